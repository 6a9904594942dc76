/*
 * Turns the push service's broadcasts into app actions. A registration id goes to J_PushUtil.
 * Message text goes to the optional running-app callback and then to the application's
 * handlerPush. The JSON in a tapped notification's extras goes only to handlerPush.
 */
package com.sd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.J_CustomeApplication;
import com.sd.util.J_PushUtil;

/**
 * Receives what the push service delivers after J_PushUtil has started it: the device's push id,
 * which goes to the server, and messages, whose JSON ({"type":"2","id":"123"}) the application
 * routes in handlerPush. A tapped notification carries that JSON in its extras, a custom message
 * as its text. The actions and extras are the push service's broadcast names (the manifest's
 * intent filter lists the same actions).
 */
public class J_PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /**
     * Static, so it outlives any one receiver instance (the system creates a new one for each
     * broadcast); the screen that sets it must clear it with null.
     */
    private static OnRuningNotificationCallback onRuningNotificationCallback;

    /** Told of each message that arrives while the app runs (the main screen sets it, null clears it). */
    public interface OnRuningNotificationCallback {
        void onRuningNotification(String content);
    }

    public static void setOnRuningNotificationCallback(OnRuningNotificationCallback callback) {
        onRuningNotificationCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras carries nothing to act on, so it is dropped.
        if (bundle == null) {
            return;
        }
        // Stays null for a registration or an unknown action, which keeps those cases out of
        // handlerPush below.
        String content = null;
        if (ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            J_PushUtil.get().register(context, bundle.getString(EXTRA_REGISTRATION_ID));
        } else if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            content = bundle.getString(EXTRA_MESSAGE);
            // The callback runs before handlerPush, so the screen sees the text first; both
            // receive the same string.
            if (onRuningNotificationCallback != null) {
                onRuningNotificationCallback.onRuningNotification(content);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // A tapped notification reaches only handlerPush, never the running-app callback.
            content = bundle.getString(EXTRA_EXTRA);
        }
        // An empty or missing payload is ignored rather than passed on to be parsed.
        if (!TextUtils.isEmpty(content)) {
            J_CustomeApplication.get().handlerPush(content);
        }
    }
}
