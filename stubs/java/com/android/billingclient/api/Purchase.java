// Stand-in for Play billing's Purchase: not the real library; the stand-in never completes a purchase.
package com.android.billingclient.api;

public class Purchase {
}
