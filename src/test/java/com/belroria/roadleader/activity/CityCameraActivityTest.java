/*
 * Runs the city camera activity against its own MockWebServer, reached through the JVM HTTP proxy
 * properties that setUp sets and tearDown clears. Replies are queued before each action that makes
 * requests, and takeRequest reads the requests back in the order sent. The test opens the activity
 * for a camera entity, checks the first comment request and that both comments are listed, then
 * sends a comment and checks the post and the list request that follows it.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MapEntity;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A city camera from the map: its comments (type 1) are listed, and a comment the user sends is
 * posted and the list asked again.
 */
@RunWith(RobolectricTestRunner.class)
public class CityCameraActivityTest {

    /**
     * Two comments, ids 502 then 501, with total 2 matching the list length.
     */
    private static final String PAGE = "{\"result\":0,\"total\":2,\"list\":["
            + "{\"mid\":502,\"head\":\"\",\"nick\":\"路友阿杰\",\"time\":\"08:30\",\"comm\":\"现在好多了\"},"
            + "{\"mid\":501,\"head\":\"\",\"nick\":\"路友小王\",\"time\":\"08:12\",\"comm\":\"很堵\"}]}";
    /**
     * Managed by setUp and tearDown rather than the Backend rule, and with no nonProxyHosts
     * setting.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Sleeps 100 ms then idles the main looper, 30 times (about three seconds), with no condition
     * to stop early, so replies from background threads get delivered.
     */
    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheCommentsAndPostsOne() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        usr.setName("路友七");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        MapEntity camera = new MapEntity();
        camera.setId("cc1");
        camera.setType(MapEntity.TYPE_CAMERA);
        camera.setLoc("经十路与舜耕路路口");
        // Queued before the activity is built, because it asks for the first page during setup.
        server.enqueue(new MockResponse().setBody(PAGE));
        CityCameraActivity activity = Robolectric.buildActivity(CityCameraActivity.class,
                new Intent().putExtra("data", camera)).setup().get();

        // takeRequest gives null after ten seconds with nothing sent, which makes this line throw
        // and the test fail.
        JSONObject asked = new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // ctype is 1, mid carries the camera's id cc1, and lastid is 0.
        assertEquals(1, asked.getInt("ctype"));
        assertEquals("cc1", asked.getString("mid"));
        assertEquals(0, asked.getInt("lastid"));
        waitForAnswer();
        // Both comments in the reply become items of the list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_comment)).getAdapter().getItemCount());

        // Two replies in order: the first answers the post, the second the list request that
        // follows it.
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        server.enqueue(new MockResponse().setBody(PAGE));
        ((EditText) activity.findViewById(R.id.et_comment)).setText("一路畅通");
        activity.findViewById(R.id.tv_send).performClick();

        RecordedRequest post = server.takeRequest(10, TimeUnit.SECONDS);
        // The post is the next request after the first page, sent to a path ending lwfm12.
        assertTrue(post.getPath().endsWith("lwfm12"));
        JSONObject sent = new JSONObject(post.getBody().readUtf8());
        assertEquals("一路畅通", sent.getString("comm"));
        // The nick comes from the user stored at the start of the test, not from the camera
        // entity.
        assertEquals("路友七", sent.getString("nick"));
        // Lets the post's reply be handled before the follow-up request is read.
        waitForAnswer();
        RecordedRequest again = server.takeRequest(10, TimeUnit.SECONDS);
        // The list is asked again with lastid 0, the same as the first request.
        assertEquals(0, new JSONObject(again.getBody().readUtf8()).getInt("lastid"));
        // By now the comment box has been emptied.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
    }
}
