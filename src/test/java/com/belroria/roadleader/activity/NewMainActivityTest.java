/*
 * A Robolectric test of the home screen's first location. The host.location property gives the
 * device fix, and the dispatcher records the bodies posted to /socket/emit. Any sticky
 * AMapLocation left from earlier tests is removed, and NewsPlayerService is started and bound
 * before the home screen is built. The test polls until the user has a search position, checks it
 * against the fix, and then waits for a regist emit naming user 1001. tearDown clears the property
 * and destroys the player.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.sd.bean.J_Usr;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Home: the location client's first answer is the device's fix, so the home screen searches
 * around it before any city is picked; the messaging client is registered as the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private NewsPlayerService player;

    @After
    public void tearDown() {
        System.clearProperty("host.location");
        if (player != null) player.onDestroy();
    }

    @Test
    public void searchesAroundTheFirstFix() throws Exception {
        System.setProperty("host.location", "36.0671,120.3826");
        // The list is synchronized because the dispatcher adds to it on server threads while
        // waitFor reads it on the test thread.
        final List<String> emitted = Collections.synchronizedList(new ArrayList<String>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("/socket/emit")) emitted.add(request.getBody().readUtf8());
                return new MockResponse().setBody("{\"result\":0,\"list\":[]}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // With no sticky fix left, the search position can come only from the location client.
        EventBus.getDefault().removeStickyEvent(AMapLocation.class);
        player = Backend.startBound(NewsPlayerService.class);

        // the home screen's worker, which reads the signed-in user too, waits until onCreate is done
        ActivityController<NewMainActivity> home = Robolectric.buildActivity(NewMainActivity.class);
        // The application's monitor is held only while create runs, and the later lifecycle steps
        // run outside it.
        synchronized (RoadApplication.getInstance()) {
            home.create();
        }
        home.start().postCreate(null).resume().visible();
        // Up to 100 rounds of a 20 ms sleep and 100 ms of looper time, stopping as soon as a
        // search position exists.
        for (int i = 0; i < 100 && RoadApplication.getInstance().mUser.getSearchGps() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        LatLng searched = RoadApplication.getInstance().mUser.getSearchGps();
        assertNotNull("the home screen has no searched position", searched);
        // The fix 36.0671,120.3826 is within 0.01 of 36.07,120.39, differing by 0.0029 and 0.0074.
        assertEquals(36.07, searched.latitude, 0.01);
        assertEquals(120.39, searched.longitude, 0.01);
        Backend.waitFor(() -> {
            // toArray takes a snapshot, so entries added by the server thread during the loop
            // cannot disturb it.
            for (String e : emitted.toArray(new String[0])) {
                JSONObject emit = new JSONObject(e);
                // The first regist emit decides the result; one naming any other user id makes
                // this check false.
                if ("regist".equals(emit.getString("event"))) return "1001".equals(emit.getJSONObject("data").getJSONObject("user").getString("id"));
            }
            return false;
        });

        backend.closeRelay();
    }
}
