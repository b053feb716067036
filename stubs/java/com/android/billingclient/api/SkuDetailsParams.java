// Stand-in for Play billing's SkuDetailsParams: not the real library.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    /** SKU type ("inapp" or "subs"). */
    public String a;
    /** The SKUs asked for. */
    public List<String> b;
}
