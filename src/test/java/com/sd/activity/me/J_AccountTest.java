/*
 * Runs the account screens under Robolectric against the Backend rule. Replies come either from
 * one canned JSON reply queued with answer or, in the privacy test, from a replacement dispatcher
 * that answers by request content. Each test fills the form fields, clicks, and reads back the
 * JSON body recorded for the endpoint. It then blocks in Backend.waitFor until the reply has taken
 * effect (the activity finishing or the login state changing), because replies are handled off the
 * test thread.
 */
package com.sd.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.activity.PrivacyAndSafeActivity;
import com.belroria.roadleader.activity.SettingsActivity;
import com.belroria.rooodad.R;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account: registering signs in; the password is changed from the settings; the privacy
 * switch sends its setting; a timed-out session signs out and asks for sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class J_AccountTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Stores a J_Usr with id "7" in the application under the class-name key and sets session
     * "s7"; the password test checks that "s7" is the sid it sends.
     */
    private static void signIn() {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
    }

    @Test
    public void registeringSignsIn() throws Exception {
        // Queued before the screen is built, so it is waiting when the submit request arrives; its
        // user_id "9" is what the user id assertion reads back.
        backend.answer("{\"rc\":\"0\",\"des\":\"\",\"sid\":\"s9\",\"user_id\":\"9\",\"myim_id\":\"im9\",\"head_img\":\"\",\"is_vip\":\"0\"}");
        // as the menu opens it, for the caller's request
        final J_Register activity = Robolectric.buildActivity(J_Register.class,
                new Intent().putExtra("flag", true)).setup().get();
        ((EditText) activity.findViewById(R.id.register_phone)).setText("13800000009");
        ((EditText) activity.findViewById(R.id.register_code)).setText("123456");
        ((EditText) activity.findViewById(R.id.register_pwd)).setText("secret9");
        activity.findViewById(R.id.register_submit).performClick();

        JSONObject sent = backend.asked("yh_user_reg_submit_1_0.do");
        assertEquals("13800000009", sent.getString("user_tel"));
        assertEquals("123456", sent.getString("vccode"));
        // The login and result-code checks below only hold once the reply has been handled, which
        // the activity finishing signals.
        Backend.waitFor(() -> activity.isFinishing());
        assertTrue(J_CustomeApplication.get().isLogin());
        assertEquals("9", ((J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName())).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void thePasswordIsChangedFromTheSettings() throws Exception {
        signIn();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Robolectric does not start the next activity on a click; its shadow records the intent,
        // which is then used to build the password screen with the same extras.
        settings.findViewById(com.belroria.roadleader.R.id.xiugai_mima).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(J_ChangePassWord.class.getName(), opened.getComponent().getClassName());
        backend.answer("{\"rc\":\"0\",\"des\":\"\"}");
        final J_ChangePassWord change = Robolectric.buildActivity(J_ChangePassWord.class, opened).setup().get();
        ((EditText) change.findViewById(R.id.change_old_pwd)).setText("secret7");
        ((EditText) change.findViewById(R.id.change_new_pwd)).setText("secret8");
        ((EditText) change.findViewById(R.id.change_confirm_pwd)).setText("secret8");
        change.findViewById(R.id.change_submit).performClick();

        JSONObject sent = backend.asked("yh_user_modifypwd_1_0.do");
        assertEquals("s7", sent.getString("sid"));
        // The typed "secret8" is 7 characters, so this only proves the new password is sent in
        // some transformed 32-character form.
        assertEquals(32, sent.getString("user_newpwd").length());
        Backend.waitFor(() -> change.isFinishing());
    }

    @Test
    public void thePrivacySwitchSendsItsSettingAndATimedOutSessionAsksForSignIn() throws Exception {
        signIn();
        // Synchronized because the dispatcher adds from the mock server's thread while the test
        // thread reads.
        final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());
        // Replaces reply queuing: each request is answered from its content, so a body with
        // cityinfo "2" gets rc "100" and any other gets rc "0" with both settings "1".
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject body = new JSONObject(request.getBody().readUtf8());
                    sent.add(body);
                    // the switch turned off is answered as a session the server no longer knows
                    return new MockResponse().setBody("2".equals(body.optString("cityinfo"))
                            ? "{\"rc\":\"100\",\"des\":\"登录已过期\"}"
                            : "{\"rc\":\"0\",\"des\":\"\",\"cityinfo\":\"1\",\"receiveinfo\":\"1\"}");
                } catch (Exception e) {
                    // JSONException is checked and dispatch does not declare it, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        PrivacyAndSafeActivity privacy = Robolectric.setupActivity(PrivacyAndSafeActivity.class);
        final CompoundButton location = (CompoundButton) privacy.findViewById(com.belroria.roadleader.R.id.switchButton);
        // Turning the switch off before the loading reply (cityinfo "1") has checked it would race
        // that reply.
        Backend.waitFor(() -> location.isChecked());

        // Unchecking sends cityinfo "2", which the dispatcher answers with rc "100"; the wait
        // below then needs the app to sign out on that code.
        location.setChecked(false);
        Backend.waitFor(() -> !J_CustomeApplication.get().isLogin());
        // the replies to the switches' own echoes may come after it and send the setting again, so it is found by its value
        JSONObject off;
        // Iterating a Collections.synchronizedList requires holding its lock while the dispatcher
        // may still add; findFirst().get() throws if no body had cityinfo "2".
        synchronized (sent) {
            off = sent.stream().filter(body -> "2".equals(body.optString("cityinfo"))).findFirst().get();
        }
        assertEquals(2, off.getInt("type"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(J_LoginWithCode.class.getName(), next.getComponent().getClassName());
    }
}
