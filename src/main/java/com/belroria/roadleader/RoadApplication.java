/*
 * Fills the shared statics and opens the database when the process starts, then starts
 * InitService. goMain later picks the first screen by sign-in state and forwards a launching push
 * message as JSON. The statics and the tag bean live as long as the process and are shared by
 * every screen through getInstance.
 */
package com.belroria.roadleader;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.J_CustomeApplication;
import com.sd.bean.J_PushMessage;
import com.sd.config.FSK;
import com.belroria.roadleader.activity.LoginSwitchActivity;
import com.belroria.roadleader.activity.NewMainActivity;
import com.belroria.roadleader.bean.TagBean;
import com.belroria.roadleader.db.DatabaseHelper;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.service.InitService;
import com.belroria.roadleader.utils.interphone.InterphoneListModeUtils;

import org.json.JSONObject;

/**
 * The app's Application: holds the session user, the local database, the screen metrics and the
 * state screens share (navigation destination, mall tags, the running interphone), and opens the
 * main screen.
 */
public class RoadApplication extends J_CustomeApplication {

    private static final String DATABASE_NAME = "roadleader.db";
    private static final int DATABASE_VERSION = 1;

    private static RoadApplication instance;

    public static SQLiteDatabase database;
    public static DisplayMetrics displayMetrics;
    /**
     * Folder name of the app's files under the SD card root.
     */
    public static String app_identity;
    public static String packageName;
    public static String push_token = "";
    public static boolean isShowMode;
    /**
     * Mobile-data consent for FM playback, for this run only.
     */
    public static boolean isCanUse4GPlayFM;
    public static InterphoneListModeUtils mInterphone;

    /**
     * Navigation destination shared by all screens; null until a screen sets it.
     */
    private static NavAddressEntity desNavAddressEntity;

    public User mUser;
    private TagBean tagBean;

    public static RoadApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate(), so the instance and these statics are already filled when
        // the parent's onCreate runs.
        instance = this;
        packageName = getPackageName();
        app_identity = packageName;
        displayMetrics = getResources().getDisplayMetrics();
        super.onCreate();
        mUser = new User(this);
        // Opened once per process and kept open as one shared writable handle.
        database = new DatabaseHelper(this, DATABASE_NAME, DATABASE_VERSION).getWritableDatabase();
        Object showMode = get(FSK.SPK_IS_SHOW_MOED, false);
        // get returns an Object, so anything but a Boolean true, including the false default,
        // leaves show mode off.
        isShowMode = showMode instanceof Boolean && (Boolean) showMode;
        startService(new Intent(this, InitService.class));
    }

    /**
     * Opens the main screen when signed in, else the sign-in screen; a push message that started
     * the app (may be null) is then routed by handlerPush, so its target opens above the main screen.
     */
    @Override
    public void goMain(J_PushMessage message) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the screen is started from the Application, not
        // from an activity.
        startActivity(new Intent(this, isLogin() ? NewMainActivity.class : LoginSwitchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (message != null && isLogin()) {
            // Only the content is JSON-quoted. For type 3 and content abc the string is
            // {"type":"3","id":"abc"}.
            handlerPush("{\"type\":\"" + message.getType() + "\",\"id\":" + JSONObject.quote(message.getContent()) + "}");
        }
    }

    public static NavAddressEntity getDesNavAddressEntity() {
        return desNavAddressEntity;
    }

    public static void setDesNavAddressEntity(NavAddressEntity navAddressEntity) {
        desNavAddressEntity = navAddressEntity;
    }

    public TagBean getTagBean() {
        return tagBean;
    }

    public void setTagBean(TagBean tagBean) {
        this.tagBean = tagBean;
    }
}
