package app.ui.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.ralladex.speed.wifi.activities.MainActivity;

/* AdMob interstitial listener of MainActivity, the last fallback: a failure is only logged. */
public final class AdMobInterstitialListener extends AdListener {

    public final MainActivity activity;

    public AdMobInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("AdMobInterstitial", "Interstitial failed: " + errorCode);
    }
}
