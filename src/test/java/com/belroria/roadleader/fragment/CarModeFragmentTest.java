/*
 * Opens the traffic screen in mode 1 against a dispatcher that answers the luba_zjblk_cartraffic
 * request with one car trip and every other request with an empty list. tapACar stores a user and
 * creates ChangeDataService before opening the activity. It then reads the map's shadow, waits for
 * a marker carrying an ItemSmallCM, and hands that marker to the marker listener the map holds.
 * The first test checks the cover-flow card and then the pictures view after tapping the card. The
 * second test taps the slideshow's picture marker and expects the card to stay up. The activity
 * and map fields are filled by tapACar and read by both tests.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.service.ChangeDataService;
import com.sd.bean.J_Usr;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The traffic screen's car mode: a tapped car marker brings its card up in the cover flow, and a
 * tap on the card opens the car's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeFragmentTest {

    /**
     * %d is replaced by 0 and 1 to make the car's two pictures, whose urls differ only in that
     * digit.
     */
    private static final String PIC = "{\"tu\":\"http://files.example/files/c1_%d.jpg\",\"g\":\"36.66,117.04,36.662,117.07\",\"is\":32,\"t\":\"2017-07-14 10:40:00\"}";
    /**
     * One car, c1, with a two-point track, the two pictures from PIC, and an linfo block; it is
     * the only entry in the list.
     */
    private static final String CARS = "{\"result\":0,\"list\":[{\"oid\":\"c1\",\"stime\":1500000000,\"etime\":1500000600,\"jt\":600,\"avs\":32,"
            + "\"tl\":5000,\"pg\":[\"36.6600_117.0400\",\"36.6620_117.0700\"],\"res\":[" + String.format(PIC, 0) + "," + String.format(PIC, 1) + "],"
            + "\"linfo\":{\"red\":{\"time\":200,\"dis\":1000},\"blue\":{\"time\":200,\"dis\":1000},\"green\":{\"time\":200,\"dis\":1000}}}]}";

    @Rule
    public final Backend backend = new Backend();

    private CityTrafficMainActivity activity;
    /**
     * The shadow behind the map is typed Object; its markers and markerListener fields are read by
     * reflection.
     */
    private Object map;

    @Test
    public void aTappedCarShowsItsCardThenItsPictures() throws Exception {
        tapACar();
        FancyCoverFlow flow = (FancyCoverFlow) activity.findViewById(R.id.gallery_flow);
        assertEquals(View.VISIBLE, flow.getVisibility());
        // There is only one car, so the selected card is its card and tv_num reads "1".
        assertEquals("1", ((TextView) flow.getSelectedView().findViewById(R.id.tv_num)).getText().toString());

        flow.performItemClick(flow.getSelectedView(), 0, 0);
        // A second of looper time lets the pictures view come up before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.radioGroupType).isShown());
    }

    @Test
    public void aTappedPictureMarkerOfTheSlideshowKeepsTheCard() throws Exception {
        AMap.OnMarkerClickListener listener = tapACar();

        // the slideshow of the car's two pictures puts the shown picture's marker on the map
        Marker picture = null;
        // The picture marker is the one whose object is the string "flag"; if none is found,
        // picture stays null.
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            if ("flag".equals(m.getObject())) picture = m;
        }
        // onMarkerClick must return true, meaning the listener handled the tap.
        assertTrue(listener.onMarkerClick(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_flow).getVisibility());
    }

    /**
     * The city traffic screen in car mode, its car tapped once the car is on the map; the listener a finger's tap
     * reaches, as the host's map keeps it and its markers.
     */
    private AMap.OnMarkerClickListener tapACar() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().contains("luba_zjblk_cartraffic") ? CARS : "{\"result\":0,\"list\":[]}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // The service is created, not started, before the activity is built.
        Robolectric.buildService(ChangeDataService.class).create();
        activity = Robolectric.buildActivity(CityTrafficMainActivity.class,
                new Intent().putExtra("mode", 1)).setup().get();
        // Shadow.extract returns the shadow behind the map, whose fields hold the markers and the
        // listener the activity registered.
        map = Shadow.extract(((TextureMapView) activity.findViewById(R.id.map)).getMap());
        // The car marker appears only after the car-traffic reply is handled, so it is polled for.
        Backend.waitFor(() -> car(map) != null);
        AMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "markerListener");
        // Calls the listener directly, as the map would on a tap.
        listener.onMarkerClick(car(map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return listener;
    }

    /**
     * Returns the first marker whose object is an ItemSmallCM, or null while there is none yet;
     * the wait in tapACar polls on that null.
     */
    private static Marker car(Object map) {
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            if (m.getObject() instanceof ItemSmallCM) return m;
        }
        return null;
    }
}
