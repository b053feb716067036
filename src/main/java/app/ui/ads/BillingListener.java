/*
 * When setup finishes, billingResult.a is read as the response code: 0, the billing library's OK
 * code, goes on to MainActivity.querySkuDetails, and any other value is logged together with
 * billingResult.b. A lost connection is only logged.
 */
package app.ui.ads;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ralladex.speed.wifi.activities.MainActivity;

/* Billing setup listener of MainActivity: once the store is connected, the SKU details are asked for. */
public final class BillingListener implements BillingClientStateListener {

    public final MainActivity activity;

    public BillingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.a == 0) {
            MainActivity.querySkuDetails(activity);
        } else {
            Log.w("BillingListener", "Billing setup failed: " + billingResult.a + " " + billingResult.b);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only a warning is written; nothing here reconnects or asks for SKU details again.
        Log.w("BillingListener", "Billing service disconnected");
    }
}
