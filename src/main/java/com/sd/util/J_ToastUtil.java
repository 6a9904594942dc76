/*
 * Shows a short toast on the main thread by posting through a handler bound to the main looper, so
 * callers on any thread can use the one shared instance that get() returns.
 */
package com.sd.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks (request callbacks may run on a
 * worker thread).
 */
public class J_ToastUtil {
    static J_ToastUtil util = new J_ToastUtil();
    Handler mHandler = new Handler(Looper.getMainLooper());

    private J_ToastUtil() {

    }

    public static J_ToastUtil get() {
        return util;
    }

    public void showToast(final Context context, final String text) {
        // Posting defers the toast to a later pass of the main loop even when the caller is
        // already on the main thread, and the context is held until then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The resource id is turned into text on the caller's thread, and the text is then shown
     * through the posting overload.
     */
    public void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
