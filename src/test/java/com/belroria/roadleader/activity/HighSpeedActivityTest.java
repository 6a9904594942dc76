/*
 * Robolectric tests of the highway screens against the Backend server. Each test installs an
 * OkHttp Dispatcher that answers by the ending of the request path, with "{}" for any other path.
 * One test drives a location fix through the app's location client and then checks the distance
 * shown in the event list. Others check the own-position marker on the event map, and the hotline
 * screen both with server data and when the server answers 500. The user's state lives on
 * RoadApplication's singleton, which the tests set directly before building each screen.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.HotLineEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.HighPoliceFragment;
import com.belroria.roadleader.map.AMapLocationUtils;
import com.sd.bean.J_Usr;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's GPS fix reaches the app through its location client; the highway screen then opens
 * at that position and lists the province's events with their distance from it.
 */
@RunWith(RobolectricTestRunner.class)
public class HighSpeedActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @After
    public void tearDown() {
        // host.location is set by one test only. Clearing it after every test keeps it from
        // reaching later ones.
        System.clearProperty("host.location");
    }

    @Test
    public void opensAtTheDevicesFixAndListsEventsByDistance() throws Exception {
        // the device stands in Qingdao, away from the app's own fallback position in Jinan
        System.setProperty("host.location", "36.0671,120.3826");
        // A dispatcher answers any number of requests in any order, unlike replies queued with
        // answer().
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Both the start-up reply and the event-list reply serve this one event. It lies
                // 0.0029° north and 0.0074° east of the fix, which is roughly 0.32 km and 0.60 km,
                // so about 0.68 km away.
                String event = "{\"eid\":\"e1\",\"et\":\"交通事故\",\"rc\":\"G22\",\"rn\":\"青兰高速\",\"t\":\"青岛段\","
                        + "\"g\":\"36.0700,120.3900\",\"adminType\":\"country\"}";
                if (request.getPath().endsWith("lwzhgs01")) {
                    return new MockResponse().setBody("{\"result\":0,\"event\":[" + event + "],\"mod\":[1,1,1,1,1,1],"
                            + "\"prov\":[{\"prov_id\":1,\"prov_name\":\"山东高速\"}]}");
                }
                if (request.getPath().endsWith("luba_gslk_eventlist")) {
                    return new MockResponse().setBody("{\"result\":0,\"list\":[" + event + "]}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        // A user with id 1001 is stored under the J_Usr class name before any screen opens.
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);

        // the location client started as the home screen starts it; the locating screen takes the fix
        AMapLocationUtils.getInstance(RuntimeEnvironment.getApplication()).startLocation();
        Robolectric.buildActivity(GetLocationActivity.class).setup();
        User user = RoadApplication.getInstance().mUser;
        // Waits up to 100 rounds, each 20 ms of real sleep plus 100 ms of looper time, for the fix
        // to reach mUser.
        for (int i = 0; i < 100 && user.getLocatedCityGPS() == null; i++) {
            settle();
        }
        assertNotNull("no fix reached the app", user.getLocatedCityGPS());
        // The host.location value 36.0671,120.3826 lies within the 0.01 tolerance of both asserted
        // numbers.
        assertEquals(36.07, user.getLocatedCityGPS().latitude, 0.01);
        assertEquals(120.39, user.getLocatedCityGPS().longitude, 0.01);

        HighSpeedActivity activity = Robolectric.buildActivity(HighSpeedActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        Backend.waitFor(() -> list.getAdapter() != null);
        TextView distance = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_dis);
        // Strips the 距离 prefix and the 公里 suffix to get kilometres. For example, "距离0.7公里" gives
        // 0.7, inside the allowed range of 0 to 1.
        float km = Float.parseFloat(distance.getText().toString().replace("距离", "").replace("公里", ""));
        assertEquals(0.5, km, 0.5);
    }

    @Test
    public void tappingMyOwnPositionOnTheEventMapKeepsTheScreen() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // The fix is set directly, so this test needs no location client.
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.0671, 120.3826));
        HighSpeedActivity activity = Robolectric.buildActivity(HighSpeedActivity.class).setup().get();
        activity.findViewById(R.id.iv_road).performClick();
        settle();
        // the map's markers and the listener a finger's tap reaches, as the host's map keeps them
        Object map = Shadow.extract(((TextureMapView) activity.findViewById(R.id.map)).getMap());
        Marker mine = null;
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            // The own-position marker is taken to be one with no attached object. If several
            // match, the last one found is used.
            if (m.getObject() == null) mine = m;
        }
        assertNotNull("no marker of my position", mine);
        ReflectionHelpers.<AMap.OnMarkerClickListener>getField(map, "markerListener").onMarkerClick(mine);
        settle();
        // Tapping one's own marker must leave pop_view not shown.
        assertFalse(activity.findViewById(R.id.pop_view).isShown());
    }

    @Test
    public void theHotlineScreenShowsThePileNumbersInMetres() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Serves startPileNo 290.0 and endPileNo 320.8. The screen is expected to show
                // K320, with +800 for the end and +0 for the start, so the fraction .8 appears as
                // 800.
                return new MockResponse().setBody(request.getPath().endsWith("luba_gslk_servicehotline")
                        ? "{\"result\":0,\"roadCode\":\"G20\",\"roadName\":\"青银高速\",\"attachName\":\"章丘高速交警大队\","
                        + "\"hotline\":\"96659\",\"startPileNo\":290.0,\"endPileNo\":320.8}" : "{}");
            }
        });
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.71, 117.54));
        HighPoliceFragment police = Robolectric.buildActivity(HighPoliceFragment.class).setup().get();
        final TextView end = (TextView) police.findViewById(R.id.tv_right_info);
        Backend.waitFor(() -> end.getText().length() > 0);
        assertEquals("K320", ((TextView) police.findViewById(R.id.tv_right)).getText().toString());
        assertEquals("+800公里处", end.getText().toString());
        assertEquals("+0公里处", ((TextView) police.findViewById(R.id.tv_left_info)).getText().toString());
    }

    @Test
    public void theHotlineScreenListsTheProvincesLinesWhenTheServerFails() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the hotline request fails, with HTTP 500; every other path still gets "{}".
                return request.getPath().endsWith("luba_gslk_servicehotline")
                        ? new MockResponse().setResponseCode(500) : new MockResponse().setBody("{}");
            }
        });
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.71, 117.54));
        // With the server failing, the located province decides what is shown: the no-data view,
        // the province name, and a list whose first line is 山东高速服务热线.
        RoadApplication.getInstance().mUser.setLocatedProvince("山东省");
        HighPoliceFragment police = Robolectric.buildActivity(HighPoliceFragment.class).setup().get();
        final ListView lines = (ListView) police.findViewById(R.id.listView);
        Backend.waitFor(() -> lines.getAdapter() != null);
        assertEquals(View.VISIBLE, police.findViewById(R.id.ll_none).getVisibility());
        assertEquals("山东省", ((TextView) police.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("山东高速服务热线", ((HotLineEntity) lines.getAdapter().getItem(0)).getName());
    }

    /**
     * A short real sleep lets background threads post their work, then 100 ms of main-looper time
     * runs it.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
