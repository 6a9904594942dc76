/*
 * Drives three screens under Robolectric. The first two queue one JSON reply on the Backend rule,
 * act, and check the request body recorded for their endpoint. They then wait for the reply to
 * show in the app's state or views, since it is handled off the test thread. The car picker reads
 * local brand data loaded by J_CarUtil and involves no server.
 */
package com.sd.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.belroria.roadleader.Backend;
import com.sd.bean.J_CarBrand;
import com.sd.bean.J_Message;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_CarUtil;
import com.belroria.rooodad.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J_MeScreensTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void bindingAPhoneStoresItOnTheUserAndReturnsOk() throws Exception {
        // The bind screen updates this stored user; the tel assertion reads it back from the same
        // key.
        J_Usr usr = new J_Usr();
        usr.setId("7");
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        backend.answer("{\"rc\":\"0\",\"des\":\"\"}");
        final J_BindPhone activity = Robolectric.setupActivity(J_BindPhone.class);
        ((EditText) activity.findViewById(R.id.bind_phone)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.bind_code)).setText("654321");
        activity.findViewById(R.id.bind_submit).performClick();
        JSONObject body = backend.asked("yh_user_bindtel_1_0.do");
        assertEquals("13900000000", body.getString("user_tel"));
        assertEquals("654321", body.getString("code"));
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals("13900000000", ((J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName())).getTel());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theMessageListAsksWithTheSessionAndShowsEachMessageWithItsReplies() throws Exception {
        J_Config.get().setSession("s1");
        backend.answer("{\"rc\":\"0\",\"sum\":1,\"msg\":[{\"id\":\"m1\",\"userid\":\"2\",\"head_img\":\"\","
                + "\"car_img\":\"\",\"user_name\":\"小王\",\"time\":\"10:00\",\"is_gz\":\"0\",\"latitude\":\"\",\"longitude\":\"\","
                + "\"content\":\"路上小心\",\"replylist\":[{\"id\":\"r1\",\"user_id\":\"7\",\"user_name\":\"我\",\"time\":\"\","
                + "\"latitude\":\"\",\"longitude\":\"\",\"content\":\"谢谢\"}]}]}");
        // The list is requested as the screen is created, so the request can be checked right
        // after setup without any click.
        final J_MessageList activity = Robolectric.setupActivity(J_MessageList.class);
        JSONObject asked = backend.asked("yh_cy_msglist_1_0.do");
        assertEquals("s1", asked.getString("sid"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        // Polls until the adapter holds the one message from the reply; reading mJ_messages sooner
        // could find it empty.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);

        J_Message message = activity.mJ_messages.get(0);
        assertEquals("路上小心", message.getContent());
        assertEquals("谢谢", message.getJ_Replys().get(0).getContent());
        // With one message, the empty-state view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.message_empty).getVisibility());
    }

    @Test
    public void pickingACarReturnsThatBrand() {
        // J_CarUtil is initialised with the application before the screen is created; the picker
        // needs no server reply.
        J_CarUtil.get().init(RuntimeEnvironment.getApplication());
        J_SelectCarBards activity = Robolectric.setupActivity(J_SelectCarBards.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.car_list);
        // Measuring and laying out at an exact 480 by 800 makes the RecyclerView create rows for
        // that area, so getChildAt(1) has a view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // row 0 is the group "A", row 1 its first brand
        list.getChildAt(1).performClick();
        // The picked brand comes back with RESULT_OK as a serializable J_CarBrand under its class
        // name.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("奥迪", ((J_CarBrand) result.getSerializableExtra(J_CarBrand.class.getName())).getCar_name());
    }
}
