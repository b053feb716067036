// Stand-in for Play billing's buy intent request: not the real library; no store is reached,
// so the answer is BILLING_UNAVAILABLE and no buy intent.
package d.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

public class h_2 implements Callable<Bundle> {
    public h_2(BillingClientImpl client, String sku, String skuType) {
    }

    @Override
    public Bundle call() {
        return l.unavailableBundle();
    }
}
