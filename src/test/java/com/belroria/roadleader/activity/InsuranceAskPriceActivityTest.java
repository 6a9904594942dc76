/*
 * One Robolectric test of the insurance ask-price screen. The Backend rule answers an https
 * request, and user id 7 with a session is set before the screen opens with a JSON extra holding
 * the phone and status. Submitting a plate typed in lower case must send payment_request with the
 * phone, the user id and the plate upper-cased behind the picked prefix. The test then waits for
 * the start of FriendChatActivity.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Insurance: the ask-price screen, opened with the user's insurance record, sends the phone and the
 * plate (the picked prefix and the typed number) over https; once the inquiry is taken, the chat with
 * customer service opens.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceAskPriceActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aValidPlateAsksThePrice() throws Exception {
        // The answer is served over https, which is why the first recorded request is the proxy
        // CONNECT.
        backend.https().answer("{\"rc\":\"0\"}");
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        InsuranceAskPriceActivity ask = Robolectric.buildActivity(InsuranceAskPriceActivity.class,
                new Intent().putExtra("json", "{\"sjh\":\"13800000001\",\"zt\":\"10\"}")).setup().get();

        ((EditText) ask.findViewById(R.id.insuranceAskPrice_plate)).setText("a12345");
        // The plate typed just before this, a12345, must be sent as 鲁A12345: the picked prefix
        // followed by the typed number in upper case.
        ask.findViewById(R.id.insuranceAskPrice_submit).performClick();

        // Because the request is https, the tunnel's CONNECT is recorded first; the request itself
        // is read afterwards by name.
        assertEquals("CONNECT", backend.server.takeRequest().getMethod());
        JSONObject asked = backend.asked("payment_request");
        assertEquals("鲁A12345", asked.getString("plateno"));
        assertEquals("13800000001", asked.getString("sjh"));
        assertEquals("7", asked.getString("userid"));
        // The chat starts only once the answer has been handled, so the test peeks until an Intent
        // exists before taking it.
        Backend.waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null);
        Intent chat = shadowOf(ask).getNextStartedActivity();
        assertEquals(FriendChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must target this fixed user id whatever the signed-in user is.
        assertEquals("b352456791b24579809c5641d110bc15", chat.getStringExtra("to_user_id"));
    }
}
