/*
 * Fills in the real-name form for a stored user with id 7 and confirms it, then checks the phone
 * number and verify code that the confirm request sent. The Backend rule answers requests with the
 * given body and records what each path was asked.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Real-name authentication of a user without a bound phone: the phone is bound by the verify code
 * sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthenticationActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void sendsTheVerifyCodeWithThePhone() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        // Stores the user in the application under its class name, where the screen finds the
        // signed-in user.
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // Sets a plain success reply for the request the confirm button triggers.
        backend.answer("{\"result\":0}");
        RealNameAuthenticationActivity activity = Robolectric.buildActivity(RealNameAuthenticationActivity.class,
                new Intent().putExtra("state", "0")).setup().get();
        ((EditText) activity.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_id_number)).setText("11010519491231002X");
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("13800000011");
        ((EditText) activity.findViewById(R.id.et_verification_code)).setText("123456");
        activity.findViewById(R.id.ll_determine).performClick();

        // Returns the JSON body sent to the path ending in /lwtt21.
        JSONObject asked = backend.asked("/lwtt21");
        // The typed phone number comes back as mobile, read as a long, and the typed code as a
        // string.
        assertEquals(13800000011L, asked.getLong("mobile"));
        assertEquals("123456", asked.getString("code"));
    }
}
