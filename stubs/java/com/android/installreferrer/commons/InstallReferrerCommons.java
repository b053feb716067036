// Stand-in for the Play install referrer library's logging helper: not the real library.
package com.android.installreferrer.commons;

import android.util.Log;

public final class InstallReferrerCommons {

    private InstallReferrerCommons() {
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
