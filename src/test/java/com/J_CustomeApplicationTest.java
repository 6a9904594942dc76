/*
 * Tests J_CustomeApplication.handlerPush by feeding it push JSON and reading the next activity
 * started on the application. A task whose base activity is J_Launcher makes the app count as
 * running, and with no task set it counts as not running.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.rooodad.R;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_Launcher;
import com.sd.activity.live.J_LiveRoom;
import com.sd.activity.me.J_MessageList;
import com.sd.bean.J_PushMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push opened by the user: while the app runs, each type opens its screen (messages, a live
 * room, a web page, which loads the pushed address); when it does not run, the launcher gets the
 * message to hand on once the app is up.
 */
@RunWith(RobolectricTestRunner.class)
public class J_CustomeApplicationTest {
    final J_CustomeApplication app = J_CustomeApplication.get();

    /**
     * Returns null when the push starts no activity.
     */
    private Intent push(String json) {
        app.handlerPush(json);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushWhileTheAppRunsOpensTheScreenOfItsType() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, J_Launcher.class);
        // The shadow ActivityManager reports this one task for the rest of the test.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        // Type 1 opens the message list, type 2 opens a live room with the id as the extra roomid,
        // type 3 opens the browser, and type 9 starts nothing.
        assertEquals(J_MessageList.class.getName(), push("{\"type\":\"1\",\"id\":\"\"}").getComponent().getClassName());
        Intent room = push("{\"type\":\"2\",\"id\":\"123\"}");
        assertEquals(J_LiveRoom.class.getName(), room.getComponent().getClassName());
        assertEquals("123", room.getStringExtra("roomid"));
        Intent page = push("{\"type\":\"3\",\"id\":\"http://news.example/push.html\"}");
        assertEquals(J_IBrower.class.getName(), page.getComponent().getClassName());
        assertNull(push("{\"type\":\"9\",\"id\":\"1\"}"));

        // The browser is built from the exact intent the push produced, and its WebView, the first
        // child of R.id.layout, must have loaded the id of the type 3 push.
        J_IBrower browser = Robolectric.buildActivity(J_IBrower.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.layout)).getChildAt(0);
        assertEquals("http://news.example/push.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPushWhenTheAppIsNotRunningGoesThroughTheLauncher() {
        Intent intent = push("{\"type\":\"2\",\"id\":\"123\"}");

        // The intent goes to the package's launch activity and carries the parsed J_PushMessage as
        // a Serializable extra keyed by its class name, with type 2 and content 123.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), intent.getComponent());
        J_PushMessage message = (J_PushMessage) intent.getSerializableExtra(J_PushMessage.class.getName());
        assertEquals(2, message.getType());
        assertEquals("123", message.getContent());
    }
}
