/*
 * Keeps a single ProgressDialog in a shared instance and does all showing and dismissing on the
 * main thread. Build and cancel are posted in the order they are called, so a cancel made after a
 * build always runs after the dialog has shown.
 */
package com.sd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The one waiting dialog shown while a request runs. It shows only over an Activity (the request's
 * tag); for any other tag it shows nothing. Cancel may come from a worker thread.
 */
public class J_ProgressDialogUtil {
    static J_ProgressDialogUtil util = new J_ProgressDialogUtil();
    /**
     * Bound to the main looper, so posts from any thread touch the dialog on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    ProgressDialog mProgressDialog;

    private J_ProgressDialogUtil() {

    }

    public static J_ProgressDialogUtil get() {
        return util;
    }

    public void buildProgressDialog(final Object tag) {
        if (!(tag instanceof Activity) || ((Activity) tag).isFinishing()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is dismissed first, which keeps at most one on screen.
                dismiss();
                mProgressDialog = new ProgressDialog((Activity) tag);
                mProgressDialog.setOwnerActivity((Activity) tag);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        });
    }

    public void cancelProgressDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    void dismiss() {
        if (mProgressDialog != null) {
            // A dialog whose owner is finishing is not dismissed, since its window is already
            // being taken down; the reference is dropped either way.
            if (mProgressDialog.isShowing() && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
