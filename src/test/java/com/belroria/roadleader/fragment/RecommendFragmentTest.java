/*
 * Starts NewsPlayerService against a server that serves one news item from lwtt02 and a one-second
 * silent clip for any .wav path, then opens RoadTrafficRidioActivity over the playing player. The
 * first test follows the item's s_link from the tv_link view into OriginalLinkActivity's web view.
 * It then queues a traffic report, skips to it and checks that the link view is no longer shown.
 * The second test plays an item with s_type 4 and an empty tags array and checks that the player's
 * current item carries the tag UGC主播. playTheNews must run first in each test: it sets the
 * dispatcher and the user and fills the service field that the test destroys at its end.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OriginalLinkActivity;
import com.belroria.roadleader.activity.RoadTrafficRidioActivity;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.sd.bean.J_Usr;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A news item with an original link: the recommend tab shows 查看原文, which opens the link's page;
 * the robot's traffic report played next shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Set by playTheNews; each test calls onDestroy on it after its checks.
     */
    private NewsPlayerService service;

    @Test
    public void theOriginalLinkOpensItsPage() throws Exception {
        NewsPlayer player = playTheNews("{\"mid\":\"n1\",\"title\":\"地铁开工\",\"tags\":[\"济南\"],"
                + "\"url\":\"http://files.example/n1.wav\",\"s_link\":\"http://news.example/news_original.html?mid=n1\"}");

        RoadTrafficRidioActivity activity = Robolectric.setupActivity(RoadTrafficRidioActivity.class);
        final View link = activity.findViewById(R.id.tv_link);
        // The wait ends when the link view becomes visible; a click before that could land on a
        // hidden view.
        Backend.waitFor(() -> link.getVisibility() == View.VISIBLE);
        link.performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OriginalLinkActivity.class.getName(), page.getComponent().getClassName());
        // The captured intent is given to a new controller, so OriginalLinkActivity gets the same
        // extras the click produced.
        OriginalLinkActivity original = Robolectric.buildActivity(OriginalLinkActivity.class, page).setup().get();
        WebView web = (WebView) original.findViewById(R.id.originalLink_webView);
        // The shadow records the last URL the web view was asked to load, which must be the item's
        // s_link unchanged, query included.
        assertEquals("http://news.example/news_original.html?mid=n1", shadowOf(web).getLastLoadedUrl());

        final NewsMediaEntity report = new NewsMediaEntity();
        report.setType(NewsMediaEntity.TYPE_TRAFFIC_PHOTO);
        report.setLk("经十路燕山立交东，两车追尾");
        report.setAudio("http://files.example/r1.wav");
        // The report is queued on the player, and the next button then moves playback to it.
        player.addTrafficMessage(report);
        activity.findViewById(R.id.iv_next).performClick();
        final TextView content = (TextView) activity.findViewById(R.id.tv_content);
        // The wait is on the report's lk text, so the link check below runs only once the report
        // is on screen.
        Backend.waitFor(() -> report.getLk().equals(content.getText().toString()));
        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse(link.isShown());
        service.onDestroy();
    }

    @Test
    public void aUgcItemWithoutTagsShowsAsUgc() throws Exception {
        NewsPlayer player = playTheNews("{\"mid\":\"u1\",\"title\":\"早高峰随手拍\",\"tags\":[],"
                + "\"s_type\":4,\"url\":\"http://files.example/u1.wav\"}");

        RoadTrafficRidioActivity activity = Robolectric.setupActivity(RoadTrafficRidioActivity.class);
        final TextView content = (TextView) activity.findViewById(R.id.tv_content);
        Backend.waitFor(() -> "早高峰随手拍".equals(content.getText().toString()));
        // The item arrived with an empty tags array, so this first tag was added after the item
        // was received.
        assertEquals("UGC主播", player.getCurrentItem().getTags().get(0));
        service.onDestroy();
    }

    /** A signed-in user's news player, started and bound as the home screen does, holding the one news item given. */
    private NewsPlayer playTheNews(final String item) throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any audio request gets Backend.silence(1) as its body, so the player fetches a
                // clip without a real file.
                if (request.getPath().endsWith(".wav")) {
                    return new MockResponse().setBody(Backend.silence(1));
                }
                // Only the lwtt02 reply carries the item; every other call gets a bare success.
                if (request.getPath().endsWith("lwtt02")) {
                    return new MockResponse().setBody("{\"result\":0,\"list\":[" + item + "]}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        service = Backend.startBound(NewsPlayerService.class);
        // onBind(null) returns the binder, which is cast to NewsPlayer, the player the tests
        // drive.
        final NewsPlayer player = (NewsPlayer) service.onBind(null);
        // The player has a current item only once the lwtt02 reply has loaded, so callers begin
        // with the item in place.
        Backend.waitFor(() -> player.getCurrentItem() != null);
        return player;
    }
}
