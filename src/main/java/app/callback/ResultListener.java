package app.callback;

/**
 * Marks the receiver of the upload test's results. UploadTestTask reads the SpeedFragment behind
 * it directly, so nothing is called through this type.
 */
public interface ResultListener {
}
