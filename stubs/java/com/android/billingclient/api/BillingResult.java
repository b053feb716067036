// Stand-in for Play billing's BillingResult: not the real library.
package com.android.billingclient.api;

public final class BillingResult {
    /** Response code (Play billing codes: 0 OK, 3 billing unavailable, -1 disconnected ...). */
    public int a;
    /** Debug message. */
    public String b;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public int a;
        public String b = "";

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.a = a;
            result.b = b;
            return result;
        }
    }
}
