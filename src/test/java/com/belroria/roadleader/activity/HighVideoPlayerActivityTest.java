/*
 * Robolectric tests for the camera picture player and the snapshot tab. Each test gets its own
 * MockWebServer, routed in as the HTTP proxy through system properties that setUp sets and
 * tearDown clears. The first two tests queue a single answer, check the request's cid, and use
 * waitForAnswer to let the reply reach the main looper before they assert the counter, play
 * button, toast or progress bar. The third installs a dispatcher for the index path. It follows
 * HighSpeedActivity's snapshot tab to HighOverViewActivity and then to the Intent that would start
 * HighMonitorActivity.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.RoadEntity;
import com.sd.config.J_Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The highway camera player: fetches the camera's pictures and shows them one a second; at the
 * end the play button comes back. A camera without pictures says so.
 */
@RunWith(RobolectricTestRunner.class)
public class HighVideoPlayerActivityTest {

    /**
     * JUnit creates a new instance for every test, so each test has its own server and its own
     * queue of answers.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The server must be started before its host and port can be read for the proxy
        // properties.
        server.start();
        // With these properties, plain http requests that go through the JVM's default proxy
        // selection reach this server whatever host the URL names.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The config is initialised with the application before any activity is built.
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The properties are cleared before shutdown, so later tests do not send requests to a
        // proxy that is gone.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Thirty rounds of a 100 ms sleep and a looper idle give the background reply about 3 s to
     * arrive and be handled on the main thread.
     */
    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsTheCameraPicturesInTurn() throws Exception {
        // Three picture URLs are queued, so the counter should run from 1/3 to 3/3.
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[{\"u\":\"http://files.example/files/a.jpg\"},"
                + "{\"u\":\"http://files.example/files/b.jpg\"},{\"u\":\"http://files.example/files/c.jpg\"}]}"));
        HighVideoPlayerActivity activity = Robolectric.buildActivity(HighVideoPlayerActivity.class,
                new Intent().putExtra("cid", "c1")).setup().get();
        // takeRequest waits up to 10 s. The body is then parsed as JSON to check that the cid
        // extra was sent.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("c1", new JSONObject(request.getBody().readUtf8()).getString("cid"));
        waitForAnswer();

        TextView num = (TextView) activity.findViewById(R.id.tv_num);
        // Right after the answer, the first picture shows as 1/3 and the play button is hidden
        // while playback runs.
        assertEquals("1/3", num.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_play).getVisibility());
        // Three seconds of looper time at one picture a second moves the counter through 2/3 to
        // 3/3 and lets playback end, so the play button returns.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("3/3", num.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void cameraWithoutPicturesSaysSo() throws Exception {
        // An empty list makes the player show its no-pictures toast instead of starting playback.
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[]}"));
        HighVideoPlayerActivity activity = Robolectric.buildActivity(HighVideoPlayerActivity.class,
                new Intent().putExtra("cid", "c9")).setup().get();
        // The request is awaited only so that the answer is known to be on its way; its body is
        // not checked.
        server.takeRequest(10, TimeUnit.SECONDS);
        waitForAnswer();

        assertEquals("当前摄像头没有更多图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void snapshotTabListsTheCapturesByHighwayAndOpensOne() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the luba_gslk_index path is answered. Its three cameras are c1 and c3 on G2
                // and c2 on G20.
                return new MockResponse().setBody(!request.getPath().endsWith("luba_gslk_index") ? "{}"
                        : "{\"result\":0,\"list\":[{\"cid\":\"c1\",\"g\":\"36.70,117.10\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"cn\":\"济南东\"},"
                        + "{\"cid\":\"c2\",\"g\":\"36.60,117.20\",\"rc\":\"G20\",\"rn\":\"青银高速\",\"cn\":\"章丘\"},"
                        + "{\"cid\":\"c3\",\"g\":\"36.50,116.90\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"cn\":\"济南西\"}]}");
            }
        });
        // The located province is set before the screen is built.
        RoadApplication.getInstance().mUser.setLocatedProvince("山东省");
        HighSpeedActivity highSpeed = Robolectric.buildActivity(HighSpeedActivity.class).setup().get();
        // The iv_pic click switches to the snapshot tab, which fetches the camera index.
        highSpeed.findViewById(R.id.iv_pic).performClick();
        waitForAnswer();
        // The two counts match the data: 3 cameras and 2 distinct road codes, G2 and G20.
        assertEquals("3", ((TextView) highSpeed.findViewById(R.id.tv_num_run)).getText().toString());
        assertEquals("2", ((TextView) highSpeed.findViewById(R.id.tv_num_station)).getText().toString());

        // The click records the Intent for the overview screen, and that Intent is reused to build
        // HighOverViewActivity.
        highSpeed.findViewById(R.id.ll_event_run).performClick();
        HighOverViewActivity overView = Robolectric.buildActivity(HighOverViewActivity.class,
                shadowOf(highSpeed).getNextStartedActivity()).setup().get();
        ListView list = (ListView) overView.findViewById(R.id.list);
        // There is one row per road code, so two rows.
        assertEquals(2, list.getCount());
        // The first row opens the monitor for G2 with 2 cameras, c1 and c3. This shows that
        // cameras are grouped by rc and that G2 comes first.
        list.performItemClick(null, 0, 0);
        Intent monitor = shadowOf(overView).getNextStartedActivity();
        assertEquals(HighMonitorActivity.class.getName(), monitor.getComponent().getClassName());
        RoadEntity road = (RoadEntity) monitor.getSerializableExtra("data");
        assertEquals("G2", road.code);
        assertEquals(2, road.getCamNum());
    }
}
