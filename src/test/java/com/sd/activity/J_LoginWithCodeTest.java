/*
 * The phone sign-in flow starts from LoginSwitchActivity: its phone button starts J_LoginWithCode,
 * and that intent is replayed into the built activity. The first test gives the Backend two canned
 * replies, used in request order for the code request and then the login. It checks each request
 * body and waits for the screen to finish before checking the stored session, the user and the
 * started home screen. The second test enters a seven-digit number and expects a toast and no
 * request at all.
 */
package com.sd.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.activity.LoginSwitchActivity;
import com.belroria.roadleader.activity.NewMainActivity;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.rooodad.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in by phone from the sign-in screen: the code is asked for, the login stores the user and
 * session and opens the home screen; a wrong number is told and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class J_LoginWithCodeTest {

    @Rule
    public final Backend backend = new Backend();

    private J_LoginWithCode openFromTheSignInScreen() {
        LoginSwitchActivity signIn = Robolectric.setupActivity(LoginSwitchActivity.class);
        signIn.findViewById(R.id.loginSwitch_phoneNum).performClick();
        // The started intent is replayed, so the login screen gets whatever extras the sign-in
        // screen put in.
        Intent opened = shadowOf(signIn).getNextStartedActivity();
        assertEquals(J_LoginWithCode.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(J_LoginWithCode.class, opened).setup().get();
    }

    @Test
    public void theCodeLoginStoresTheUserAndOpensTheHomeScreen() throws Exception {
        // The first reply answers the code request; the second is the login reply, whose sid s77
        // and id 7 are read back at the end.
        backend.answer("{\"rc\":\"0\",\"des\":\"验证码已发送\"}",
                "{\"rc\":\"0\",\"des\":\"\",\"sid\":\"s77\",\"id\":\"7\",\"tel\":\"13800000000\"}");
        final J_LoginWithCode activity = openFromTheSignInScreen();

        ((EditText) activity.findViewById(R.id.login_phone)).setText("13800000000");
        activity.findViewById(R.id.login_getCode).performClick();
        // The code request carries the entered number as tel.
        assertEquals("13800000000", backend.asked("gg_user_getvc_1_0.do").getString("tel"));

        ((EditText) activity.findViewById(R.id.login_code)).setText("123456");
        activity.findViewById(R.id.login_submit).performClick();
        JSONObject login = backend.asked("yh_user_login_1_0.do");
        assertEquals("123456", login.getString("user_code"));
        assertEquals("3", login.getString("type"));
        // The login reply is handled away from the click, so the test waits until the screen
        // finishes before reading what was stored.
        Backend.waitFor(() -> activity.isFinishing());

        assertEquals("s77", J_Config.get().getSession());
        assertEquals("7", ((J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName())).getId());
        // The home-screen intent is read from the application's shadow, not the login activity's.
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPhoneNumberIsToldAndSendsNothing() {
        J_LoginWithCode activity = openFromTheSignInScreen();
        ((EditText) activity.findViewById(R.id.login_phone)).setText("1380000");
        activity.findViewById(R.id.login_getCode).performClick();
        // Idling runs any posted work, so the toast, and any request the click might send, has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.j_PHONE_IS_NOT_RIGHT), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.server.getRequestCount());
    }
}
