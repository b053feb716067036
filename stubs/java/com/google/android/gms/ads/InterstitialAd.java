// Stand-in for AdMob's InterstitialAd: not the real SDK; it never fills: every loadAd ends in
// the listener's onAdFailedToLoad(no fill), posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.e.b.c.a.b_2;
import d.e.b.c.f.a.w22;

public class InterstitialAd {
    public final w22 a = new w22();
    private b_2 adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Nothing is ever loaded, so nothing shows. */
    public void show() {
    }
}
