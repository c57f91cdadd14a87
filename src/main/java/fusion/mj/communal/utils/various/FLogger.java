/*
 * Thin wrappers over android.util.Log. Each message passes through String.valueOf, so null is
 * logged as the text "null".
 */
package fusion.mj.communal.utils.various;

import android.util.Log;

/**
 * Log helper of the shared layer.
 */
public class FLogger {
    private static final String TAG = "fusion_sdk";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void Ex(String tag, Exception e) {
        // Passes the exception as the throwable too, so its stack trace is logged.
        Log.e(tag, String.valueOf(e), e);
    }
}
