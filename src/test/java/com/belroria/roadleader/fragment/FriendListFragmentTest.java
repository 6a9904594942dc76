package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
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
 * The follow / friend tabs: each asks lw4203 with its mode as tag, shows the contacts of its own
 * answer, and shows the empty page when the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest {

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

    private FriendListFragment show(int mode) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendListFragment fragment = new FriendListFragment();
        fragment.setMode(mode);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheContactsOfTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[{\"nick\":\"小雨\",\"sex\":\"2\",\"age\":\"9\"},"
                + "{\"nick\":\"阿强\",\"sex\":\"1\",\"age\":\"8\"}]}"));
        FriendListFragment fragment = show(1);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST http://api.server.example:8080/lw4203 HTTP/1.1", request.getRequestLine());
        assertEquals("list", new JSONObject(request.getBody().readUtf8()).getString("token"));
        waitForAnswer();

        ListView list = (ListView) fragment.getView().findViewById(R.id.friendList_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.li_no_data).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheEmptyPage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[]}"));
        FriendListFragment fragment = show(2);
        server.takeRequest(5, TimeUnit.SECONDS);
        waitForAnswer();

        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.li_no_data).getVisibility());
    }
}
