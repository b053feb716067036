/*
 * Falls back from a failed Facebook interstitial to AdMob: onError logs the error code and
 * message, then asks MainActivity.loadAdMobInterstitial for an ad.
 */
package app.ui.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.ralladex.speed.wifi.activities.MainActivity;

/* Facebook interstitial listener of MainActivity: when none comes, an AdMob interstitial is asked for. */
public final class FacebookInterstitialListener implements InterstitialAdListener {

    public final MainActivity activity;

    public FacebookInterstitialListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.w("FacebookInterstitialListener", "Interstitial failed: " + adError.getErrorCode() + " " + adError.getErrorMessage());
        // Runs on every failure, with no count or delay, so each failed Facebook load leads to one
        // AdMob request.
        MainActivity.loadAdMobInterstitial(activity);
    }
}
