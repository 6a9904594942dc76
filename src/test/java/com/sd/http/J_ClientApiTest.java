package com.sd.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.J_CustomeApplication;
import com.J_TestApplication;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Message;
import com.sd.config.J_Config;
import com.sd.exception.J_ServerErrorException;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_GetMessageListProtocol;
import com.sd.http.protocol.J_IProtocol;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The text path of J_ClientApi against a local server standing in for the app's host (as its
 * HTTP proxy, so the protocol's own URL is used).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = J_TestApplication.class)
public class J_ClientApiTest {
    final MockWebServer server = new MockWebServer();
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    final J_Callback<Object> callback = new J_Callback<Object>() {
        @Override
        public <T> void onSuccess(J_IProtocol protocol, String resp) {
            results.add(resp);
        }

        @Override
        public <T> void onFailed(J_IProtocol protocol, Exception e) {
            results.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        J_Config.get().init(J_CustomeApplication.get());
        J_Config.get().setSession("s1");
        J_ClientApi.get().mOkHttpClient.setProxy(server.toProxyAddress());
    }

    @After
    public void tearDown() throws Exception {
        J_ClientApi.get().mOkHttpClient.setProxy(null);
        server.shutdown();
    }

    Object request(J_IProtocol protocol) throws InterruptedException {
        J_ClientApi.get().makeRequest(protocol, callback, J_ClientApi.ProtocolType.TEXT);
        return results.poll(10, TimeUnit.SECONDS);
    }

    static J_GetMessageListProtocol messageList() {
        J_Condition<Object> condition = new J_Condition<>();
        condition.setStart_id(0);
        condition.setSum(20);
        return new J_GetMessageListProtocol(condition);
    }

    @Test
    public void success_postsTheProtocolBodyAndParsesTheReply() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"sum\":1,\"msg\":[{\"id\":\"m1\",\"userid\":\"u1\","
                + "\"head_img\":\"\",\"car_img\":\"\",\"user_name\":\"Li\",\"time\":\"t\",\"is_gz\":\"0\",\"latitude\":\"1\","
                + "\"longitude\":\"2\",\"content\":\"hi\",\"replylist\":[{\"id\":\"r1\",\"user_id\":\"u2\",\"user_name\":\"Wu\","
                + "\"time\":\"t\",\"latitude\":\"1\",\"longitude\":\"2\",\"content\":\"ok\"}]}]}"));
        J_GetMessageListProtocol protocol = messageList();

        Object result = request(protocol);

        assertTrue(result instanceof String);
        RecordedRequest sent = server.takeRequest();
        assertTrue(sent.getPath().endsWith("/rooodad/yh_cy_msglist_1_0.do"));
        JSONObject body = new JSONObject(sent.getBody().readUtf8());
        assertEquals("s1", body.getString("sid"));
        assertEquals(20, body.getInt("sum"));
        List<J_Message> messages = protocol.getResponse();
        assertEquals("m1", messages.get(0).getId());
        assertEquals("ok", messages.get(0).getJ_Replys().get(0).getContent());
        assertEquals(1, protocol.getSum());
    }

    @Test
    public void serverErrors_failWithTheirCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        Object status = request(messageList());
        assertEquals(503, ((J_ServerErrorException) status).getCauseCode());

        server.enqueue(new MockResponse().setBody("{\"rc\":\"500\",\"des\":\"busy\"}"));
        Object rc = request(messageList());
        assertEquals(500, ((J_ServerErrorException) rc).getCauseCode());
        assertEquals("busy", ((J_ServerErrorException) rc).getMessage());
    }

    @Test
    public void aReplyThatIsNotJson_fails() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>gateway</html>"));

        assertTrue(request(messageList()) instanceof JSONException);
    }
}
