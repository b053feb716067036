package app.devicescan;

import com.stealthcopter.networktools.Ping;

/**
 * The ping listener of the SpeedFragment it was constructed with: each result goes to
 * onPingResult on the UI thread, and when pinging ends the download test starts there.
 */
public class PingResultListener implements Ping.PingListener {

    public final SpeedFragment callback;

    public PingResultListener(SpeedFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(double timeMs) {
        if (callback.getActivity() != null) {
            callback.getActivity().runOnUiThread(() -> callback.onPingResult(timeMs));
        }
    }

    @Override
    public void onFinished() {
        if (callback.getActivity() != null) {
            callback.getActivity().runOnUiThread(() -> {
                callback.showDownloadStatus();
                callback.downloadTest.execute();
            });
        }
    }
}
