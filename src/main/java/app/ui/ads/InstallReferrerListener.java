/*
 * Handles the install referrer client's setup result. Code 0, the library's OK, goes on to
 * MainActivity.logInstallReferrer. Codes 1 and 2 (service unavailable, feature not supported) and
 * any other value only write a warning.
 */
package app.ui.ads;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.ralladex.speed.wifi.activities.MainActivity;

/* Install referrer setup listener of MainActivity: once connected, the referrer is read. */
public final class InstallReferrerListener implements InstallReferrerStateListener {

    public final MainActivity activity;

    public InstallReferrerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The cases follow the install referrer library's response codes; the default branch keeps
        // an unexpected code visible in the log rather than dropping it.
        switch (responseCode) {
            case 0:
                MainActivity.logInstallReferrer(activity);
                break;
            case 1:
                Log.w("InstallReferrerListener", "Install referrer service unavailable");
                break;
            case 2:
                Log.w("InstallReferrerListener", "Install referrer not supported");
                break;
            default:
                Log.w("InstallReferrerListener", "Install referrer setup failed: " + responseCode);
                break;
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A disconnect is only logged; nothing here reconnects.
        Log.w("InstallReferrerListener", "Install referrer service disconnected");
    }
}
