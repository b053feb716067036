// Stand-in for Facebook Audience Network's AdListener: not the real SDK; only the error is
// ever reported, since no ad fills.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);
}
