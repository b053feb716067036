// Stand-in for Play billing's buy intent request (replacing SKUs): not the real library; no
// store is reached, so the answer is BILLING_UNAVAILABLE and no buy intent.
package d.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;

import java.util.concurrent.Callable;

public class g_2 implements Callable<Bundle> {
    public g_2(BillingClientImpl client, BillingFlowParams params, String sku) {
    }

    @Override
    public Bundle call() {
        return l.unavailableBundle();
    }
}
