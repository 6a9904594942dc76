/*
 * Application base class that keeps a static reference to itself, sets up image loading and two
 * singletons on the main thread, and starts the remaining SDK setup on a background thread. It
 * wraps a shared-preference store with synchronized get and set, and routes push payloads by their
 * numeric "type" to activities, launching the app first when it is not running. Login state is the
 * presence of a stored J_Usr plus a non-empty session. Logout clears both and stops the connection
 * and push. A static list of live-room listeners is notified on join and leave, and subclasses
 * supply goMain.
 */
package com;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mob.MobSDK;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.live.J_LiveRoom;
import com.sd.activity.me.J_BindPhone;
import com.sd.activity.me.J_MessageList;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CarUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConnectUtil;
import com.sd.util.J_FrecsoImagePipelineUtil;
import com.sd.util.J_IMUtil;
import com.sd.util.J_LocationUtil;
import com.sd.util.J_PushUtil;
import com.sd.util.J_SharePreferenceUtil;
import com.sd.util.message.J_MessageVerify;
import com.sd.widget.J_MainMenuWidget;
import com.sd.widget.J_ShareUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class J_CustomeApplication extends Application {
    /**
     * Assigned in onCreate, so get() returns null until the application has been created.
     */
    static J_CustomeApplication mJCustomeApplication;
    Logger mLogger;

    /**
     * Built from the class name, so NET_CHANGED is "com.J_CustomeApplication.net.change" and
     * NET_CHANGED_ERROR is "com.J_CustomeApplication.net.change.error".
     */
    public final static String NET_CHANGED = J_CustomeApplication.class.getName() + ".net.change";
    public final static String NET_CHANGED_ERROR = J_CustomeApplication.class.getName() + ".net.change.error";


    @Override
    public void onCreate() {
        super.onCreate();
        mJCustomeApplication = this;
        mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
        // The image pipeline is set up synchronously here so that views created after onCreate can
        // load images.
        Fresco.initialize(mJCustomeApplication, J_FrecsoImagePipelineUtil.getImagePipelineConfig(getApplicationContext()));
        SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(mJCustomeApplication));
        J_ClientApi.get().init();
        J_MessageVerify.get().init(60L);
        // This work runs concurrently with everything after onCreate, so code that reads config,
        // push or share state early may find it not yet initialized; the calls run in the order
        // listed.
        new Thread() {
            public void run() {
                J_Config.get().init(getApplicationContext());
                J_AssetUtil.get().init(getApplicationContext());
                MobSDK.init(getApplicationContext());
                J_CarUtil.get().init(getApplicationContext());
                J_PushUtil.get().initJPUSH(getApplicationContext());
                J_ShareUtil.get().init(getApplicationContext());
            }
        }.start();


    }

    public void log(String msg) {
    }

    public static J_CustomeApplication get() {
        return mJCustomeApplication;
    }

    /**
     * The connection is stopped before the process is killed, because nothing runs after
     * killProcess.
     */
    public void quit() {
        onLogout();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Writes are serialized on the application instance; a failure is printed and swallowed, so
     * callers cannot tell that it failed.
     */
    public void set(String name, Object value) {
        synchronized (this) {
            try {
                J_SharePreferenceUtil.get().set(name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A fresh plain Object is passed as the default, and null is returned if the store throws;
     * isLogin checks instanceof J_Usr, so either result counts as logged out.
     */
    public Object get(String name) {
        synchronized (this) {
            Object result = null;
            try {
                result = J_SharePreferenceUtil.get().get(name, new Object());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public Object get(String name, Object object) {
        synchronized (this) {
            Object result = null;
            try {
                result = J_SharePreferenceUtil.get().get(name, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Unlike set and get, removal does not lock the application instance.
     */
    public void remove(String name) {
        J_SharePreferenceUtil.get().remove(name);
    }


    public void goLogin(boolean request) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context rather than from an Activity.
        startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", request).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void goBindPhone() {
        startActivity(new Intent(this, J_BindPhone.class));
    }

    public abstract void goMain(J_PushMessage message);

    /**
     * Login data is cleared first, so receivers of these local broadcasts already see the
     * logged-out state; the IM action carries an empty "ext" extra.
     */
    public void showSessionTimeout() {
        get().cleanLoginOutData();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(J_IMUtil.ACTION_SUL_MSG).putExtra("ext", ""));
    }

    /**
     * Returns the class name of the top activity in the most recent task, or "" when no task is
     * returned.
     */
    public String topName() {
        String className = "";
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 获取正在运行的task
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            // 获取正在运行的task中的activity栈的最上层activity
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            className = componentName.getClassName();
        }
        return className;
    }

    /**
     * Expects JSON whose "type" is a numeric string; for example {"type":"2","id":"88"} opens
     * J_LiveRoom with roomid "88". A payload without "type" is ignored, and malformed JSON is
     * printed and swallowed.
     */
    public void handlerPush(String content) {

        boolean isAppRunningForeground = J_CommonUtil.isRunningForeground(this);
        try {
            JSONObject js = new JSONObject(content);
            if (js.has("type")) {
                int type = Integer.parseInt(js.getString("type"));
                J_PushMessage msg = new J_PushMessage();
                msg.setType(type);
                switch (type) {
                    case 0://打开应用，如果应用没有打开就打开。
                        // Type 0 only brings the app up when it is not already in the foreground.
                        if (!isAppRunningForeground) {
                            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        return;
                    case 1://打开消息列表
                        // Type 1 does nothing when the message list is already the foreground
                        // activity.
                        if (!J_CommonUtil.isActivityForeground(this, J_MessageList.class.getName())) {
                            if (onNotRunning(msg)) {
                                startActivity(new Intent(this, J_MessageList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                        return;
                    case 2://打开对应直播间
                        msg.setContent(js.getString("id"));
                        // When the app is not running, onNotRunning launches it with msg attached
                        // and returns false, so the room is not opened directly here.
                        if (onNotRunning(msg)) {
                            startActivity(new Intent(this, J_LiveRoom.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("push", true).putExtra("roomid", js.getString("id")));
                        }
                        return;
                    case 3://跳转网页
                        msg.setContent(js.getString("id"));
                        if (onNotRunning(msg)) {
                            // The "id" field is used as the URL; 100 is passed under J_IBrower's
                            // simple class name.
                            startActivity(new Intent(this, J_IBrower.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", js.getString("id")).putExtra(J_IBrower.class.getSimpleName(), 100).putExtra("isHiddenTitleBar", true));
                        }
                        return;
                    default:
                        return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns whether the app is running; when it is not, this starts the launch activity with the
     * push message as an extra under J_PushMessage's class name.
     */
    boolean onNotRunning(J_PushMessage pushMessage) {

        boolean appRunning = J_CommonUtil.isAppRuning(this);
        if (!appRunning) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()).putExtra(J_PushMessage.class.getName(), pushMessage).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return appRunning;
    }

    /**
     * Starts location and the connection; onLogout stops only the connection.
     */
    public void onLogin() {
        J_LocationUtil.get().init(this);
        J_ConnectUtil.get().start(null);
    }

    public void onLogout() {
        J_ConnectUtil.get().stop();
    }

    /**
     * setLoginResult replaces the whole map, so earlier references from getLoginResult no longer
     * see later changes.
     */
    ArrayMap<String, Boolean> mLoginResult = new ArrayMap<>();

    public ArrayMap<String, Boolean> getLoginResult() {
        return mLoginResult;
    }

    public void setLoginResult(ArrayMap<String, Boolean> loginResult) {
        mLoginResult = loginResult;
    }

    public boolean isLogin() {

        Object object = get().get(J_Usr.class.getName());

        // Both the stored user and a non-empty session are required; cleanLoginOutData clears
        // both.
        return object instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession());
    }

    /**
     * The connection is stopped, the stored user and session are cleared so isLogin turns false,
     * the WeChat account is removed, and then push is stopped.
     */
    public void cleanLoginOutData() {
        get().onLogout();
        get().remove(J_Usr.class.getName());
        J_Config.get().setSession("");
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat != null) {
            wechat.removeAccount(true);
        }
        J_PushUtil.get().stopJPUSh(this);
    }


    public interface OnLiveRoomStatusListener {

        void onJoinLiveRoom();

        void onLeaveLiveRoom();
    }

    /**
     * Created lazily on the first add and not synchronized. A listener must not add or remove
     * listeners from inside a callback, because the for-each loop over the ArrayList would then
     * throw ConcurrentModificationException.
     */
    public static ArrayList<OnLiveRoomStatusListener> onLiveRoomStatusListeners;

    public static void addOnLiveRoomStatusListener(OnLiveRoomStatusListener onLiveRoomStatusListener) {
        // A null listener is ignored. Duplicates are kept, so a listener added twice is notified
        // twice.
        if (onLiveRoomStatusListener != null) {
            if (onLiveRoomStatusListeners == null) {
                onLiveRoomStatusListeners = new ArrayList<>();
            }
            onLiveRoomStatusListeners.add(onLiveRoomStatusListener);
        }
    }

    /**
     * Removes only the first matching occurrence.
     */
    public static void removeOnLiveRoomStatusListener(OnLiveRoomStatusListener onLiveRoomStatusListener) {
        if (onLiveRoomStatusListeners != null) {
            onLiveRoomStatusListeners.remove(onLiveRoomStatusListener);
        }
    }

    /**
     * Does nothing when no listener has ever been added.
     */
    public static void notifyJoinLiveRoom() {
        if (onLiveRoomStatusListeners != null) {
            for (OnLiveRoomStatusListener liveRoomStatusListener : onLiveRoomStatusListeners) {
                liveRoomStatusListener.onJoinLiveRoom();
            }
        }

    }

    public static void notifyLeaveLiveRoom() {
        if (onLiveRoomStatusListeners != null) {
            for (OnLiveRoomStatusListener liveRoomStatusListener : onLiveRoomStatusListeners) {
                liveRoomStatusListener.onLeaveLiveRoom();
            }
        }
    }
}
