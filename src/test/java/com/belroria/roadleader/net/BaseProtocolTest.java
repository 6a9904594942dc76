package com.belroria.roadleader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseProtocolTest {

    private final MockWebServer server = new MockWebServer();

    /** Records what BaseProtocol hands back: the body text or the failure, and the thread. */
    static class Probe extends BaseProtocol {
        final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
        final String url;
        final RequestBody body;

        Probe(String url, RequestBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        String getUrl() {
            return url;
        }

        @Override
        protected RequestBody getRequestBody() {
            return body;
        }

        @Override
        public Map<String, String> getHeaders() {
            return Collections.singletonMap("BELRORIA_URL_TYPE", "3");
        }

        @Override
        void onReqSuccess(Response response) {
            try {
                replies.add(new Object[]{response.body().string(), Thread.currentThread()});
            } catch (Exception e) {
                replies.add(new Object[]{e, Thread.currentThread()});
            }
        }

        @Override
        void onReqFailure(Response response, Exception e) {
            replies.add(new Object[]{response == null ? null : response.code(), e});
        }

        /** Waits for the reply, running the main looper for replies delivered there. */
        Object[] reply() throws InterruptedException {
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object[] reply = replies.poll(50, TimeUnit.MILLISECONDS);
                if (reply != null) return reply;
            }
            throw new AssertionError("no reply");
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postsTheBodyWithHeadersAndCallsBackOnTheChosenThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        server.enqueue(new MockResponse().setBody("plain"));

        Probe post = new Probe(server.url("/lwae09").toString(),
                RequestBody.create(BaseProtocol.MEDIA_TYPE_JSON, "{\"userid\":\"u1\"}"));
        post.execute(true);
        Object[] reply = post.reply();
        assertEquals("{\"result\":0}", reply[0]);
        assertSame(Looper.getMainLooper().getThread(), reply[1]);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /lwae09 HTTP/1.1", request.getRequestLine());
        assertEquals("3", request.getHeader("BELRORIA_URL_TYPE"));
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"userid\":\"u1\"}", request.getBody().readUtf8());

        // no body: a GET, answered on the worker thread
        Probe get = new Probe(server.url("/luba_zjblk_newindex?city=1").toString(), null);
        get.execute(false);
        reply = get.reply();
        assertEquals("plain", reply[0]);
        assertTrue(reply[1] != Looper.getMainLooper().getThread());
        assertEquals("GET /luba_zjblk_newindex?city=1 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    @Test
    public void serverErrorAndRefusedConnectionGoToFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Probe probe = new Probe(server.url("/lwfm02").toString(), null);
        probe.execute(true);
        Object[] reply = probe.reply();
        assertEquals(500, reply[0]);
        assertTrue(reply[1] != null);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Probe refused = new Probe("http://127.0.0.1:" + closedPort + "/lwfm02", null);
        refused.execute(false);
        reply = refused.reply();
        assertNull(reply[0]);
        assertTrue(reply[1] instanceof ConnectException);
    }
}
