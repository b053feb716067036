// Stand-in for Play billing's SKU details query: not the real library; no store is reached,
// so the listener gets BILLING_UNAVAILABLE and no SKU.
package d.a.a.a;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.concurrent.Callable;

public class d_2 implements Callable<Void> {
    private final SkuDetailsResponseListener listener;

    public d_2(BillingClientImpl client, String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(l.b, null));
        return null;
    }
}
