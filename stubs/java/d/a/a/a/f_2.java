// Stand-in for Play billing's buy intent request (extra params): not the real library; no
// store is reached, so the answer is BILLING_UNAVAILABLE and no buy intent.
package d.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

public class f_2 implements Callable<Bundle> {
    public f_2(BillingClientImpl client, int apiVersion, String sku, String skuType, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return l.unavailableBundle();
    }
}
