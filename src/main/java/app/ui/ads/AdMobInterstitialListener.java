package app.ui.ads;

import android.util.Log;

import com.ralladex.speed.wifi.activities.MainActivity;

/* AdMob interstitial listener of MainActivity, the last fallback: a failure is only logged. */
public final class AdMobInterstitialListener extends d.e.b.c.a.b_2 {

    public final MainActivity activity;

    public AdMobInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("AdMobInterstitial", "Interstitial failed: " + errorCode);
    }
}
