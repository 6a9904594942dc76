/*
 * Tests the launcher's two paths. On a first start it shows the guide, and the skip button leads
 * to LoginSwitchActivity and finishes the splash. On a later run it has a user, a session and a
 * push extra, and it starts J_IBrower with the push's url as well as NewMainActivity. The second
 * test uses a start that skips the guide: it destroys the splash two seconds into its countdown
 * and then requires that nothing at all is started during the next ten seconds.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.activity.J_IBrower;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_SharePreferenceUtil;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the first start shows the guide, then the launcher opens sign-in; signed in, it opens
 * the home screen and a push that started the app opens its target above it. A launcher closed
 * during its countdown opens nothing later.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void guideThenSignIn_signedInOpensHomeAndThePushTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Preferences and config are initialised with the application before the splash is built,
        // because the splash reads them during setup.
        J_SharePreferenceUtil.get().init(app);
        J_Config.get().init(app);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) splash.findViewById(R.id.layout);
        // The guide pager is taken as the layout's last child, the view drawn above the rest.
        ViewPager guide = (ViewPager) layout.getChildAt(layout.getChildCount() - 1);
        // Jumps to page 4 without animation. The looper is idled so its pages exist, and then
        // every child with a click listener is clicked, whichever of them closes the guide.
        guide.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) guide.getChildAt(i).performClick();
        }
        splash.findViewById(R.id.splash_jump).performClick();
        // Removes that intent from the record, so the next getNextStartedActivity below sees only
        // what the second splash starts.
        assertEquals(LoginSwitchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // An empty J_Usr together with session "s1" is the signed-in state for the second run.
        RoadApplication.getInstance().set(J_Usr.class.getName(), new J_Usr());
        J_Config.get().setSession("s1");
        J_PushMessage push = new J_PushMessage();
        // Type 3 with a url as content is the push kind that the asserts expect to open J_IBrower
        // with that url under the "url" extra.
        push.setType(3);
        push.setContent("http://news.example/1");
        // The activity manager now reports one running task whose base is SplashActivity, as when
        // the push started the app.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra(J_PushMessage.class.getName(), push)).setup().get();
        splash.findViewById(R.id.splash_jump).performClick();

        // Both intents come from this second splash. The asserts expect J_IBrower out of
        // getNextStartedActivity first and NewMainActivity second, so changing the start order
        // breaks them.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(J_IBrower.class.getName(), target.getComponent().getClassName());
        assertEquals("http://news.example/1", target.getStringExtra("url"));
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashClosedDuringTheCountdownOpensNothingLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        J_SharePreferenceUtil.get().init(app);
        J_Config.get().init(app);
        // With "First" true the guide is skipped and the splash counts down instead.
        J_SharePreferenceUtil.get().set("First", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Two seconds of looper time stops the splash partway through its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.pause().stop().destroy();

        // Ten further seconds runs any delayed task the splash had posted; none may start an
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
