package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.view.XListView;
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
 * The channel list: asks the city channels (then the personal ones on their tab), checks the
 * caller's current channel and hands the tapped one back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {

    private static final String CHANNELS = "{\"rc\":\"0\",\"pd\":["
            + "{\"pd_id\":\"370100\",\"pd_name\":\"济南城市频道\",\"pd_ucount\":\"9\",\"pd_online\":\"3\",\"type\":\"2\"},"
            + "{\"pd_id\":\"370200\",\"pd_name\":\"青岛城市频道\",\"pd_ucount\":\"5\",\"pd_online\":\"1\",\"type\":\"2\"}]}";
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

    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void checksTheCurrentChannelAndReturnsThePickedOne() throws Exception {
        server.enqueue(new MockResponse().setBody(CHANNELS));
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent().putExtra("channelId", "370200")).setup().get();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("1", new JSONObject(request.getBody().readUtf8()).getString("type"));
        waitForAnswer();

        XListView list = (XListView) activity.findViewById(R.id.channel_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount()); // header, two channels, footer
        View checked = adapter.getView(2, null, new FrameLayout(activity));
        assertEquals(View.VISIBLE, checked.findViewById(R.id.iv_channel_icon).getVisibility());
        View other = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.iv_channel_icon).getVisibility());

        list.performItemClick(other, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("370100", result.getStringExtra("pd_id"));
        assertEquals("济南城市频道", result.getStringExtra("name"));
        assertEquals(1, result.getIntExtra("mSelectPosition", -1));
    }

    @Test
    public void personalTabAsksThePersonalChannels() throws Exception {
        server.enqueue(new MockResponse().setBody(CHANNELS));
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"pd\":[]}"));
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        server.takeRequest(10, TimeUnit.SECONDS);

        activity.findViewById(R.id.tv_person_pd).performClick();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("2", new JSONObject(request.getBody().readUtf8()).getString("type"));
        waitForAnswer();
        assertEquals(2, ((XListView) activity.findViewById(R.id.channel_list)).getAdapter().getCount());
    }
}
