package com.sd.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.J_TestApplication;
import com.sd.http.J_ClientApi;
import com.sd.bean.J_CarBrand;
import com.sd.bean.J_Message;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_CarUtil;
import com.belroria.rooodad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = J_TestApplication.class)
public class J_MeScreensTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        J_Config.get().init(RuntimeEnvironment.getApplication());
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (replies arrive on an OkHttp thread). */
    interface Condition {
        boolean holds();
    }

    static void waitUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void bindingAPhoneStoresItOnTheUserAndReturnsOk() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        J_TestApplication.get().set(J_Usr.class.getName(), usr);
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\"}"));
        final J_BindPhone activity = Robolectric.setupActivity(J_BindPhone.class);
        ((EditText) activity.findViewById(R.id.bind_phone)).setText("13900000000");
        ((EditText) activity.findViewById(R.id.bind_code)).setText("654321");
        // no progress dialog (J_ProgressDialogUtil's dismiss reads an owner activity its dialogs never get)
        J_ClientApi.get().progress(false);
        activity.findViewById(R.id.bind_submit).performClick();
        waitUntil(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("\"user_tel\":\"13900000000\"") && body.contains("\"code\":\"654321\""));
        assertEquals("13900000000", ((J_Usr) J_TestApplication.get().get(J_Usr.class.getName())).getTel());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theMessageListShowsEachMessageWithItsReplies() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"sum\":1,\"msg\":[{\"id\":\"m1\",\"userid\":\"2\",\"head_img\":\"\","
                + "\"car_img\":\"\",\"user_name\":\"小王\",\"time\":\"10:00\",\"is_gz\":\"0\",\"latitude\":\"\",\"longitude\":\"\","
                + "\"content\":\"路上小心\",\"replylist\":[{\"id\":\"r1\",\"user_id\":\"7\",\"user_name\":\"我\",\"time\":\"\","
                + "\"latitude\":\"\",\"longitude\":\"\",\"content\":\"谢谢\"}]}]}"));
        J_ClientApi.get().progress(false);
        ActivityController<J_MessageList> controller = Robolectric.buildActivity(J_MessageList.class).create();
        J_MessageList activity = controller.get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        // rows hold image views, which need the image pipeline the host starts: no rows are laid out here
        list.setLayoutManager(null);
        controller.start().resume().visible();
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        J_Message message = activity.mJ_messages.get(0);
        assertEquals("路上小心", message.getContent());
        assertEquals("谢谢", message.getJ_Replys().get(0).getContent());
        assertEquals(View.GONE, activity.findViewById(R.id.message_empty).getVisibility());
    }

    @Test
    public void pickingACarReturnsThatBrand() {
        J_CarUtil.get().init(RuntimeEnvironment.getApplication());
        J_SelectCarBards activity = Robolectric.setupActivity(J_SelectCarBards.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.car_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // row 0 is the group "A", row 1 its first brand
        list.getChildAt(1).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("奥迪", ((J_CarBrand) result.getSerializableExtra(J_CarBrand.class.getName())).getCar_name());
    }
}
