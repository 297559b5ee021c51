package app.wechat;

import android.util.Log;

/**
 * The SDK's log, one level a method over android.util.Log under one tag.
 */
public class Logger {
    public static final String TAG = "beldaFen";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
