package app.core.callback;

/**
 * Reports initialisation's outcome, with a numeric code on failure.
 */
public interface SdkInitCallback {
    void onSuccess();

    void onFailed(int errCode);
}
