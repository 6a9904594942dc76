/*
 * Routes J_ClientApi's shared OkHttp client through a MockWebServer as its proxy and queues one
 * canned response per request. The callback puts either the response text or the exception into a
 * blocking queue. The test thread takes it with a 10-second poll, so each assertion checks the
 * type and fields of that single outcome. setUp must start the server, config and session before
 * any request, and tearDown clears the proxy so the shared client stops using the stopped server.
 */
package com.sd.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.J_CustomeApplication;
import com.sd.bean.J_Condition;
import com.sd.config.J_Config;
import com.sd.exception.J_ServerErrorException;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_GetMessageListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ProgressCallback;
import com.sd.http.protocol.J_downloadProtocol;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The failures of J_ClientApi's text and download paths against a local server standing in for the app's host
 * (as its HTTP proxy, so the protocol's own URL is used); its success is J_MeScreensTest's message list.
 */
@RunWith(RobolectricTestRunner.class)
public class J_ClientApiTest {
    final MockWebServer server = new MockWebServer();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled from the client's callback thread and read by the test thread; a result that never
     * arrives makes poll return null, which fails the instanceof checks or throws when its fields
     * are read.
     */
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
        // mOkHttpClient belongs to the J_ClientApi singleton, so this proxy stays set for every
        // later request until tearDown.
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

    /**
     * Asks for 20 messages from start id 0.
     */
    static J_GetMessageListProtocol messageList() {
        J_Condition<Object> condition = new J_Condition<>();
        condition.setStart_id(0);
        condition.setSum(20);
        return new J_GetMessageListProtocol(condition);
    }

    @Test
    public void serverErrors_failWithTheirCode() throws Exception {
        // An HTTP 503 status reaches onFailed as a J_ServerErrorException carrying 503.
        server.enqueue(new MockResponse().setResponseCode(503));
        Object status = request(messageList());
        assertEquals(503, ((J_ServerErrorException) status).getCauseCode());

        // A 200 reply with rc "500" also fails: the string code becomes the int 500 and des
        // becomes the message.
        server.enqueue(new MockResponse().setBody("{\"rc\":\"500\",\"des\":\"busy\"}"));
        Object rc = request(messageList());
        assertEquals(500, ((J_ServerErrorException) rc).getCauseCode());
        assertEquals("busy", ((J_ServerErrorException) rc).getMessage());
    }

    @Test
    public void aReplyThatIsNotJson_fails() throws Exception {
        // A body that is not JSON reaches onFailed as the JSONException itself.
        server.enqueue(new MockResponse().setBody("<html>gateway</html>"));

        assertTrue(request(messageList()) instanceof JSONException);
    }

    @Test
    public void aDownloadTheServerRefuses_fails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        // Through the proxy, the file host is never contacted; the 404 from the mock server is the
        // answer.
        J_ClientApi.get().makeRequest(new J_downloadProtocol(folder.getRoot().getPath(), "http://files.example/files/rooodad-1.1.apk"),
                new J_ProgressCallback<Object>() {
                    @Override
                    public void onSuccess(File file) {
                        results.add(file);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        results.add(throwable);
                    }

                    @Override
                    public <T> void onProgress(long progress, long total) {
                    }

                    @Override
                    public <T> void onStart(long total) {
                    }

                    @Override
                    public <T> void onSuccess(J_IProtocol protocol, String resp) {
                    }

                    @Override
                    public <T> void onFailed(J_IProtocol protocol, Exception e) {
                    }
                }, J_ClientApi.ProtocolType.DOWNLOAD);

        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof IOException);
    }
}
