// Stand-in for Play billing's BillingHelper: not the real library (logging and bundle reading).
package com.android.billingclient.util;

import android.os.Bundle;
import android.util.Log;

public final class BillingHelper {
    private BillingHelper() {
    }

    public static void logVerbose(String tag, String msg) {
        // Logs every message, without the Log.isLoggable check for the tag that the Play billing
        // library's helper makes before logging.
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            logVerbose(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        logWarn(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null || bundle.getString("DEBUG_MESSAGE") == null) {
            return "";
        }
        return bundle.getString("DEBUG_MESSAGE");
    }
}
