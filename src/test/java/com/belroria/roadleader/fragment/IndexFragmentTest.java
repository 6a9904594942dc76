/*
 * Starts the main activity against a mock backend whose two camera-list paths both return one
 * camera with show_home 0, and checks that the two camera pagers end up with adapters holding no
 * pages. Exceptions thrown inside EventBus subscribers are collected through
 * SubscriberExceptionEvent. A crash in a handler therefore ends the wait and fails the first
 * assertion instead of letting the wait run on.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older home page's camera pagers: cameras of which none is marked for the home page leave
 * the pagers empty.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * A successful list with one camera; show_home 0 is the field the assertions depend on, and
     * the rest only has to parse.
     */
    private static final String CAMERAS = "{\"result\":0,\"list\":[{\"c\":\"c1\",\"rc\":\"c1\",\"g\":\"36.66,117.04\","
            + "\"loc\":\"经十路\",\"cn\":\"经十路\",\"show_home\":0}]}";

    @Rule
    public final Backend backend = new Backend();

    private final List<SubscriberExceptionEvent> thrown = new ArrayList<>();

    /**
     * EventBus posts a SubscriberExceptionEvent when another subscriber throws, so this receives
     * failures that would otherwise only be logged.
     */
    @Subscribe
    public void onThrown(SubscriberExceptionEvent event) {
        thrown.add(event);
    }

    @Test
    public void camerasNoneOfThemForTheHomePageLeaveThePagersEmpty() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Only the two camera-list paths get the camera; every other request gets a bare
                // result of 0.
                return new MockResponse().setBody(path.contains("luba_gslk_stream_list") || path.contains("luba_zjblk_getcitycam")
                        ? CAMERAS : "{\"result\":0}");
            }
        });
        EventBus.getDefault().register(this);
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            ViewPager high = (ViewPager) main.findViewById(R.id.pager_high_video);
            ViewPager city = (ViewPager) main.findViewById(R.id.pager_locus);
            // Both adapters being non-null is what the getCount calls below need, and that holds
            // here only when no subscriber has failed.
            Backend.waitFor(() -> !thrown.isEmpty() || (high.getAdapter() != null && city.getAdapter() != null));
            assertTrue(thrown.isEmpty());
            assertEquals(0, high.getAdapter().getCount());
            assertEquals(0, city.getAdapter().getCount());
        } finally {
            // Unregistered in finally so the default bus does not keep this test instance after
            // the test.
            EventBus.getDefault().unregister(this);
        }
    }
}
