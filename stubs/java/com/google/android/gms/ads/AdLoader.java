// Stand-in for AdMob's native AdLoader: not the real SDK; it never fills: every loadAd ends in
// the listener's onAdFailedToLoad(no fill), posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.e.b.c.a.b_2;

public class AdLoader {
    private final b_2 adListener;

    private AdLoader(b_2 adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private b_2 adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder withAdListener(b_2 adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
