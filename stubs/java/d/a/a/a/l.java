// Stand-in for Play billing's response constants (BillingResults with the Play billing
// response codes): not the real library.
package d.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingResult;

public final class l {
    /** BILLING_UNAVAILABLE. */
    public static final BillingResult b = result(3, "Billing service unavailable on device.");
    /** DEVELOPER_ERROR: already connecting. */
    public static final BillingResult c = result(5, "Client is already in the process of connecting to billing service.");
    /** DEVELOPER_ERROR: no SKU list. */
    public static final BillingResult d_4 = result(5, "The list of SKUs can't be empty.");
    /** DEVELOPER_ERROR: no SKU type. */
    public static final BillingResult e = result(5, "SKU type can't be empty.");
    /** FEATURE_NOT_SUPPORTED: extra buy params. */
    public static final BillingResult f = result(-2, "Client doesn't support extra params.");
    /** ERROR. */
    public static final BillingResult g = result(6, "An internal error occurred.");
    /** DEVELOPER_ERROR: SKU null. */
    public static final BillingResult h = result(5, "SKU can't be null.");
    /** DEVELOPER_ERROR: SKU type null. */
    public static final BillingResult i = result(5, "SKU type can't be null.");
    /** OK. */
    public static final BillingResult j = result(0, "");
    /** SERVICE_DISCONNECTED. */
    public static final BillingResult k_2 = result(-1, "Service connection is disconnected.");
    /** SERVICE_TIMEOUT. */
    public static final BillingResult l = result(-3, "Timeout communicating with service.");
    /** FEATURE_NOT_SUPPORTED: subscriptions. */
    public static final BillingResult m = result(-2, "Client doesn't support subscriptions.");
    /** FEATURE_NOT_SUPPORTED: subscription updates. */
    public static final BillingResult n = result(-2, "Client doesn't support subscriptions update.");

    private l() {
    }

    private static BillingResult result(int code, String message) {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.a = code;
        builder.b = message;
        return builder.build();
    }

    /** The stand-in's answer to every buy-intent request: the store is not reachable. */
    static Bundle unavailableBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", b.a);
        bundle.putString("DEBUG_MESSAGE", b.b);
        return bundle;
    }
}
