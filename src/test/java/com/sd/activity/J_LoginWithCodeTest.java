package com.sd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.J_TestApplication;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.config.J_Config;
import com.belroria.rooodad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = J_TestApplication.class)
public class J_LoginWithCodeTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        J_Config.get().init(RuntimeEnvironment.getApplication());
        server.start();
        // the app's server address goes to the mock server, as the start command does with the stand-in
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    static void waitFor(Activity activity, int requests, MockWebServer server) throws InterruptedException {
        for (int i = 0; i < 200 && (server.getRequestCount() < requests || !activity.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loginWithCodeAsksForTheCodeThenStoresTheUserAndSessionAndReturnsOk() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"验证码已发送\"}"));
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\",\"sid\":\"s77\",\"id\":\"7\",\"tel\":\"13800000000\"}"));
        J_LoginWithCode activity = Robolectric.buildActivity(J_LoginWithCode.class,
                new Intent(RuntimeEnvironment.getApplication(), J_LoginWithCode.class).putExtra("flag", true)).setup().get();

        ((EditText) activity.findViewById(R.id.login_phone)).setText("13800000000");
        // no progress dialog (J_ProgressDialogUtil's dismiss reads an owner activity its dialogs never get)
        J_ClientApi.get().progress(false);
        activity.findViewById(R.id.login_getCode).performClick();
        RecordedRequest vc = server.takeRequest();
        assertTrue(vc.getPath().endsWith("gg_user_getvc_1_0.do"));
        assertTrue(vc.getBody().readUtf8().contains("\"tel\":\"13800000000\""));

        ((EditText) activity.findViewById(R.id.login_code)).setText("123456");
        J_ClientApi.get().progress(false);
        activity.findViewById(R.id.login_submit).performClick();
        waitFor(activity, 2, server);
        String login = server.takeRequest().getBody().readUtf8();
        assertTrue(login.contains("\"user_code\":\"123456\"") && login.contains("\"type\":\"3\""));

        assertEquals("s77", J_Config.get().getSession());
        assertEquals("7", ((J_Usr) J_TestApplication.get().get(J_Usr.class.getName())).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPhoneNumberSendsNothing() {
        J_LoginWithCode activity = Robolectric.setupActivity(J_LoginWithCode.class);
        ((EditText) activity.findViewById(R.id.login_phone)).setText("1380000");
        activity.findViewById(R.id.login_getCode).performClick();
        activity.findViewById(R.id.login_submit).performClick();
        assertEquals(0, server.getRequestCount());
    }
}
