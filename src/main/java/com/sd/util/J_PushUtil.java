/*
 * Handles push messaging through JPush. initJPUSH starts the SDK and tags the device "Android".
 * startPush resumes delivery if stopped and, one second later, sets the user id as alias, while
 * stopJPUSh clears the alias and stops delivery. register separately sends the id to the app's own
 * server.
 */
package com.sd.util;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.J_CustomeApplication;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_PushIdRegisterServerProtocol;

import java.util.HashSet;
import java.util.Set;

public class J_PushUtil {

    static J_PushUtil util;
    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static J_PushUtil get() {
        if (util == null)
            util = new J_PushUtil();
        return util;
    }

    public void register(Context context, String id) {
        J_IProtocol protocol = new J_PushIdRegisterServerProtocol(id)
                .tag(context);

        // Both results are ignored, so registration failures go unreported.
        J_ClientApi.get().makeRequest(protocol, new J_Callback<Object>() {

            @Override
            public <T> void onSuccess(J_IProtocol protocol, String json) {

            }

            @Override
            public <T> void onFailed(J_IProtocol protocol, Exception ex) {

            }
        }, J_ClientApi.ProtocolType.TEXT);
    }

    public void initJPUSH(Context context) {
        // Turns on SDK debug logging.
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(context);     // 初始化 JPush
        Set<String> set = new HashSet<String>();
        set.add("Android");
        JPushInterface.setTags(context, set, null);

    }

    /**
     * 开启PUSH
     */
    public void startPush(final Context context, final String id) {
        if (JPushInterface.isPushStopped(context)) {
            resumePush(context);
        }

        // new Handler() binds to the calling thread's Looper, so startPush must run on a thread
        // that has one. The alias is set 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setAlias(context, id, new TagAliasCallback() {

                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // Only the result code and alias are logged; a failed code does not lead
                        // to a retry.
                        J_CustomeApplication.get().log(code + "    " + alias);
                    }
                });
            }
        }, 1000);


    }

    /**
     * 恢复PUSH
     */
    public void resumePush(Context context) {
        JPushInterface.resumePush(context);
    }

    /**
     * 停止JPUSH
     */
    public void stopJPUSh(Context context) {

        // An empty alias clears the device's alias before delivery stops.
        JPushInterface.setAlias(context, "", null);

        JPushInterface.stopPush(context);

    }


}
