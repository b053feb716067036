// Stand-in for AdMob's AdRequest: not the real SDK.
package com.google.android.gms.ads;

public class AdRequest {
    /** The no-fill error code that every load of the stand-ins ends with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
