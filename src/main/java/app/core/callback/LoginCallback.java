package app.core.callback;

/**
 * Reports a login's outcome, with an integer code on failure.
 */
public interface LoginCallback {
    void onSuccess();

    void onFailed(int errCode);
}
