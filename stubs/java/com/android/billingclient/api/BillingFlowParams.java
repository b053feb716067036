// Stand-in for Play billing's BillingFlowParams: not the real library.
package com.android.billingclient.api;

public class BillingFlowParams {
    public SkuDetails a;
    /** Old SKU to replace. */
    public String b;
    /** Old SKU's purchase token. */
    public String c;
    /** Account id. */
    public String d;
    /** VR purchase flow. */
    public boolean e;
    /** Proration mode. */
    public int f;
    /** Developer id. */
    public String g;
}
