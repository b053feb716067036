// Stand-in for Facebook Audience Network's InterstitialAd: not the real SDK; it never fills:
// every loadAd ends in the listener's onError (NO_FILL), posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing shows. */
    public boolean show() {
        return false;
    }
}
