// Stand-in for AdMob's InterstitialAd: not the real SDK; it never fills: every loadAd ends in
// the listener's onAdFailedToLoad(no fill), posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Nothing is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing shows. */
    public void show() {
    }
}
