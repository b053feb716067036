package c.x;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * The app's connection check and logging helpers.
 */
public final class u {

    private u() {
    }

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isConnectedWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                && activeNetwork.isConnected();
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
