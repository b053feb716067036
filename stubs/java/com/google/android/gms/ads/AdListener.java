// Stand-in for AdMob's AdListener: not the real SDK; since no ad fills, only the failure is
// ever reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** errorCode: 0 internal error, 1 invalid request, 2 network error, 3 no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
