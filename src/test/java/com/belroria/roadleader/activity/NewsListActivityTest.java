/*
 * Drives the news list screen against a local MockWebServer that acts as the HTTP proxy, so the
 * screen's requests are answered from its queue of canned responses in order. setUp starts the
 * server and sets the proxy properties before initialising the config, and tearDown removes them
 * again. The test checks the first request's start_id, waits for the answer to reach the main
 * thread and taps the second news row. It then taps the last child to trigger the load-more
 * request.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.webview.BrowserActivity;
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
 * The news list: asks the first ten pages, shows them, opens a tapped one in the browser; loading
 * more asks the next ten after them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // These two system properties send plain HTTP from clients that honour them through the
        // mock server, so they must be set before the activity makes its first request.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        J_Config.get().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The properties are cleared before shutdown, so later tests in the same JVM do not send
        // traffic to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /**
     * Runs 30 rounds of 100 ms, about three seconds, idling the main looper each round so that an
     * answer delivered from a background thread is applied to the views. It always takes the full
     * time, whether or not the answer arrived.
     */
    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsThePagesAndOpensTheTappedOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\",\"msg\":["
                + "{\"type\":\"1\",\"title\":\"雨天出行提示\",\"imgurl\":\"\",\"detailurl\":\"http://news.example/1.html\"},"
                + "{\"type\":\"1\",\"title\":\"高速通行指南\",\"imgurl\":\"\",\"detailurl\":\"http://news.example/2.html\"}]}"));
        // This empty page serves the load-more request, because MockWebServer hands out queued
        // responses in the order the requests arrive.
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\",\"msg\":[]}"));
        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        RecordedRequest first = server.takeRequest(10, TimeUnit.SECONDS);
        // takeRequest blocks for up to ten seconds and returns null on timeout, so a missing
        // request makes this line throw instead of failing the assertion.
        assertEquals("0", new JSONObject(first.getBody().readUtf8()).getString("start_id"));
        waitForAnswer();

        XListView list = (XListView) activity.findViewById(R.id.newsList_list);
        assertEquals(4, list.getAdapter().getCount()); // header, two pages, footer
        // Position 2 is the second news item because position 0 is the header, so the opened url
        // must be the one ending in 2.html.
        View row = list.getAdapter().getView(2, null, list);
        list.performItemClick(row, 2, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.example/2.html", opened.getStringExtra("url"));

        // the list's "more" row, as a tap reaches it
        list.getChildAt(list.getChildCount() - 1).performClick();
        RecordedRequest more = server.takeRequest(10, TimeUnit.SECONDS);
        // The test expects 10 although only two items came back, so it fixes the next offset as a
        // step of ten rather than the number of items received.
        assertEquals("10", new JSONObject(more.getBody().readUtf8()).getString("start_id"));
    }
}
