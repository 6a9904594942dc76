package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.sd.activity.J_Launcher;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J_CustomeApplicationTest {
    J_CustomeApplication app;

    @Before
    public void setUp() {
        app = J_CustomeApplication.get();
        J_Config.get().init(app);
    }

    @Test
    public void isLogin_needsBothTheStoredUserAndASession_andLogoutClearsBoth() {
        J_Config.get().setSession("");
        app.set(J_Usr.class.getName(), new J_Usr());
        assertFalse(app.isLogin());

        J_Config.get().setSession("s1");
        assertTrue(app.isLogin());

        app.cleanLoginOutData();
        assertFalse(app.isLogin());
        assertEquals("", J_Config.get().getSession());
        assertFalse(app.get(J_Usr.class.getName()) instanceof J_Usr);
    }

    @Test
    public void handlerPush_sendsTheMessageThroughTheLauncherWhenTheAppIsNotRunning() {
        app.handlerPush("{\"type\":\"2\",\"id\":\"123\"}");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), intent.getComponent());
        J_PushMessage message = (J_PushMessage) intent.getSerializableExtra(J_PushMessage.class.getName());
        assertEquals(2, message.getType());
        assertEquals("123", message.getContent());
    }

    @Test
    public void handlerPush_opensTheRoomItselfWhenRunning_andIgnoresUnknownOrMissingTypes() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, J_Launcher.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        app.handlerPush("{\"type\":\"2\",\"id\":\"123\"}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(J_LiveRoom.class.getName(), intent.getComponent().getClassName());
        assertEquals("123", intent.getStringExtra("roomid"));

        app.handlerPush("{\"type\":\"9\",\"id\":\"1\"}");
        app.handlerPush("{\"id\":\"1\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
