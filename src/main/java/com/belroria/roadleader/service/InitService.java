/*
 * An IntentService that runs once on its worker thread. It calls RoadApplication.onLogin when a
 * stored J_Usr and a non-empty session exist, then starts BelroriaSocketDataService and
 * ChangeDataService.
 */
package com.belroria.roadleader.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.RoadApplication;

public class InitService extends IntentService {

    public static final String TAG = IntentService.class.getSimpleName();

    public InitService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Object o = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (o instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            RoadApplication.getInstance().onLogin();
        }
        // Both services are started whether or not the login step ran.
        startService(new Intent(this, BelroriaSocketDataService.class));
        startService(new Intent(this, ChangeDataService.class));
    }
}
