// Stand-in for Play billing's BillingClient: not the real library; it never reaches the store.
package com.android.billingclient.api;

public abstract class BillingClient {
}
