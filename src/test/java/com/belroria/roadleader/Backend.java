package com.belroria.roadleader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's backend answered in a test: a MockWebServer that the app reaches through the JVM's
 * HTTP proxy setting, as the start command reaches stubs/server.
 */
public class Backend extends ExternalResource {

    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // the location SDK's own lookups (its threads outlive earlier tests) go past the backend, as a phone's go to AMap
        System.setProperty("http.nonProxyHosts", "apilocate.amap.com");
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Answers https instead, through the proxy's tunnel (its CONNECT answered first), under the
     * tests' host certificate (host-tls.p12), which the test JVM trusts as a device trusts its CAs.
     */
    public Backend https() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/host-tls.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), true);
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders());
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Shuts the backend and lets the messaging client's poller see the relay gone, so it stops (it would ask the next test's backend). */
    public void closeRelay() throws Exception {
        server.shutdown();
        Thread.sleep(1500);
    }

    /** Queues the replies, one a request, in order. */
    public Backend answer(String... bodies) {
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        return this;
    }

    /** The next request, which must go to the path ending given; its body as JSON ({} if none). */
    public JSONObject asked(String pathEnd) throws Exception {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue("no request to " + pathEnd, request != null);
        assertTrue(request.getPath() + " is not " + pathEnd, request.getPath().endsWith(pathEnd));
        String body = request.getBody().readUtf8();
        return new JSONObject(body.startsWith("{") ? body : "{}");
    }

    /** Seconds of silence as a WAV file (8 kHz, 16 bit, mono), a served sound's body. */
    public static Buffer silence(int seconds) {
        int data = 8000 * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return new Buffer().write(wav.array());
    }

    /** The app signed in as the user of this id, with a session of its own. */
    public static void signIn(String id) {
        J_Usr usr = new J_Usr();
        usr.setId(id);
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s" + id);
    }

    /**
     * A service started and bound as the app asks for both at once (in one turn of the main thread, so no reply comes
     * in between), which hands its own binder to whoever binds it, as Android does.
     */
    public static <T extends Service> T startBound(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), cls), 0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds (replies come on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
