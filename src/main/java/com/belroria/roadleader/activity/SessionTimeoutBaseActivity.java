/*
 * Registers a local receiver for the whole life of each subclass screen, from onCreate to
 * onDestroy, and turns each broadcast into at most one non-cancellable dialog. The receiver hands
 * the "ext" text to onSessionTimeout, which subclasses may override. From the dialog the user
 * either dismisses it or opens the code login screen.
 */
package com.belroria.roadleader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sd.activity.J_LoginWithCode;
import com.sd.util.J_IMUtil;

/**
 * Base of the main screens that must react when the login ends: J_CustomeApplication's
 * showSessionTimeout (empty "ext") or a login on another device (the server's text in "ext")
 * broadcasts J_IMUtil.ACTION_SUL_MSG after clearing the login; the screen then tells the user and
 * offers to sign in again.
 */
public class SessionTimeoutBaseActivity extends BaseActivity {

    /**
     * Kept so a second broadcast does not stack another dialog, and so onDestroy can close it.
     */
    private AlertDialog mSessionTimeoutDialog;

    private final BroadcastReceiver mSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSessionTimeout(intent.getStringExtra("ext"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onResume, so screens in the background also receive
        // the broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSessionReceiver, new IntentFilter(J_IMUtil.ACTION_SUL_MSG));
    }

    protected void onSessionTimeout(String message) {
        // No dialog appears on a finishing screen or while one is already showing; the broadcast
        // is simply dropped.
        if (isFinishing() || (mSessionTimeoutDialog != null && mSessionTimeoutDialog.isShowing())) {
            return;
        }
        mSessionTimeoutDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(TextUtils.isEmpty(message) ? "登录已过期，请重新登录" : message)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login screen is started with "flag" set to true, and this screen
                        // stays open beneath it.
                        startActivity(new Intent(SessionTimeoutBaseActivity.this, J_LoginWithCode.class).putExtra("flag", true));
                    }
                })
                .create();
        mSessionTimeoutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so no broadcast reaches a destroyed screen. A showing
        // dialog is dismissed so its window does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSessionReceiver);
        if (mSessionTimeoutDialog != null && mSessionTimeoutDialog.isShowing()) {
            mSessionTimeoutDialog.dismiss();
        }
        super.onDestroy();
    }
}
