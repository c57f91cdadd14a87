package cn.mj.sdk.util;

import android.util.Log;

/**
 * SDK log. Messages are written only when debug mode is on (init(true) / setDebuggable).
 */
public class Logger {

    public static final String TAG = "qianxi_sdk";

    private static boolean debug = false;
    private static LogListener logListener;

    /** Receives each line written while debug mode is on (the float log view). */
    public interface LogListener {
        void onLog(String tag, String msg);
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        d(msg, TAG);
    }

    public static void d(String msg, String tag) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
            if (logListener != null) {
                logListener.onLog(tag, String.valueOf(msg));
            }
        }
    }
}
