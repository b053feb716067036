// Stand-in for Play billing's SKU details timeout: not the real library.
package d.a.a.a;

import com.android.billingclient.api.SkuDetailsResponseListener;

public class e_2 implements Runnable {
    private final SkuDetailsResponseListener listener;

    public e_2(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(l.l, null);
    }
}
