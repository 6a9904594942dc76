/*
 * Launch activity that marks the app status as 1 before anything else runs. When started through a
 * URI scheme, it stores the scheme and its data in SchemeUtils, runs the launcher setup, and goes
 * straight to the main screen through J_CustomeApplication.goMain, passing any J_PushMessage
 * extra. It then finishes itself. Without a scheme the normal launcher flow runs unchanged.
 */
package com.belroria.roadleader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.J_CustomeApplication;
import com.sd.activity.J_Launcher;
import com.sd.bean.J_PushMessage;
import com.sd.util.SchemeUtils;
import com.belroria.roadleader.utils.AppStatusManager;
import com.belroria.roadleader.utils.LogUtils;

public class SplashActivity extends J_Launcher {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStatusManager.getInstance().setAppStatus(1);
        String scheme = getIntent().getScheme();
        LogUtils.i("-->", TextUtils.isEmpty(scheme) ? "SplashActivity Scheme is null." : "SplashActivity Scheme is " + scheme);
        if (!TextUtils.isEmpty(scheme)) {
            // Scheme and URI are stored before super.onCreate and goMain run.
            SchemeUtils.setScheme(scheme);
            Uri uri = getIntent().getData();
            SchemeUtils.setSchemeUri(uri);
            super.onCreate(savedInstanceState);
            // If the Intent has no J_PushMessage extra, null is passed.
            J_CustomeApplication.get().goMain((J_PushMessage) getIntent().getSerializableExtra(J_PushMessage.class.getName()));
            finishSelf();
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Left empty, so this launcher shows no ad step.
     */
    @Override
    public void goAd() {
    }
}
