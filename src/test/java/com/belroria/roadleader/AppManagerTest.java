/*
 * Drives a logout from the personal page under Robolectric and checks its effects across the app.
 * A signed-in user and a session are stored first, and the news player service is started and
 * bound. The home and personal activities are then created in that order, so the home screen is
 * already running when logout happens. Confirming the dialog and idling the main looper lets the
 * queued work run before the asserts read the login state, AppManager's record of running
 * activities and the next started activity.
 */
package com.belroria.roadleader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.J_CustomeApplication;
import com.belroria.roadleader.activity.LoginSwitchActivity;
import com.belroria.roadleader.activity.NewMainActivity;
import com.belroria.roadleader.activity.OneBuyMyActivity;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Logout from the personal page: the session ends, the open home screen is finished through
 * AppManager and the sign-in screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void logoutFinishesTheHomeScreenAndOpensSignIn() {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        usr.setName("路友七");
        // The user goes in under its class name as the key; together with the session on the next
        // line, this is the logged-in state that the logout is expected to clear.
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // as Android does, the news player service the home screen starts binds with its own binder
        NewsPlayerService player = Backend.startBound(NewsPlayerService.class);
        // The home screen is created before the personal page, so it is still open when logout
        // runs and its finishing can be checked.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        OneBuyMyActivity mine = Robolectric.setupActivity(OneBuyMyActivity.class);

        mine.findViewById(R.id.tv_exit_login).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The line above presses the confirm button of the latest dialog, the one the exit click
        // showed; idling then runs whatever that press posted to the main thread, so the asserts
        // below see its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(J_CustomeApplication.get().isLogin());
        assertTrue(home.isFinishing());
        assertFalse(AppManager.getAppManager().isRunningActivity(NewMainActivity.class));
        assertTrue(mine.isFinishing());
        // The intent to the sign-in screen is started by the personal page itself;
        // getNextStartedActivity takes the first intent it started.
        assertEquals(LoginSwitchActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        player.onDestroy(); // stopped as the finished home screen stops it, so no later test finds it on the EventBus
    }
}
