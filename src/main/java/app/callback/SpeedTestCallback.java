package app.callback;

/**
 * Marks the receiver of the download test's results. DownloadTestTask reads the SpeedFragment
 * behind it directly, so nothing is called through this type.
 */
public interface SpeedTestCallback {
}
