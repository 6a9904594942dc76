/*
 * Wraps android.util.Log so all output can be switched off through the public DEBUG flag, which
 * any code can change at run time. Messages go through String.valueOf, so a null message is logged
 * as the text "null".
 */
package com.belroria.roadleader.utils;

import android.util.Log;

/**
 * Log helpers over android.util.Log; nothing is written when DEBUG is false.
 */
public class LogUtils {

    /**
     * The flag is public and not final, so it is read on every call and can be switched off or on
     * while the app runs.
     */
    public static boolean DEBUG = true;

    private static final String TAG = "LogUtils";

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void printStackTrace(Throwable tr) {
        if (DEBUG && tr != null) {
            // A null throwable is skipped, and the trace goes to standard error rather than
            // through Log with a tag.
            tr.printStackTrace();
        }
    }
}
