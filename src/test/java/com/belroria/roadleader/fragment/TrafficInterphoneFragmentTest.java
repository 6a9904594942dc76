/*
 * Robolectric tests of CityTrafficMainActivity opened as user 1001, with the Backend rule's mock
 * server answering both the HTTP calls and the channel relay. The tests drive time themselves.
 * idleFor on the main looper advances the clock so that posted countdown and playback work runs.
 * Backend.waitFor polls for work that completes later. The relay tests answer the relay's poll
 * requests from a queue the test fills, so a voice reaches the tab only when the test adds one.
 * The panel tests build an InterphoneExpandablePanelWidget on the screen's own AMap and count
 * markers by kind through the map shadow's marker list.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.utils.interphone.RecordFile;
import com.belroria.roadleader.view.interphone.InterphoneExpandablePanelWidget;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The traffic screen's interphone tab: holding the microphone button records a voice clip to the
 * SD card and counts the seconds down while it records; letting it go hides the countdown. A voice
 * from the channel plays as it comes, paused while the user records. Another tab moves the map the
 * tab left. The older interphone screen's channel panel is tried on this screen's map.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficInterphoneFragmentTest {

    /**
     * A fresh Backend for each test; the two relay-driven tests install their own dispatchers on
     * its server.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void holdingTheMicRecordsAndCountsDown() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // Opened with position 3, the extra every interphone test here uses, so the mic button
        // read next is on this screen.
        CityTrafficMainActivity activity = Robolectric.buildActivity(CityTrafficMainActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        View mic = activity.findViewById(R.id.interphone_micButton);
        // Deleting any earlier recording first means the exists check below can only pass if this
        // hold wrote the file.
        new File(RecordFile.getAMRFilePath()).delete();

        long now = SystemClock.uptimeMillis();
        // A press at the button's centre. The release reuses the same downTime, so the two events
        // form one gesture.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        // idleFor moves the clock on by 2.5 s and runs every tick the countdown posted in that
        // span; the tip is expected to read "7" at that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertTrue(new File(RecordFile.getAMRFilePath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interphone_micTickTipsContainer).getVisibility());
        TextView tick = (TextView) activity.findViewById(R.id.interphone_micTickTips);
        assertEquals("7", tick.getText().toString());

        // Released at the centre, unlike the slide to (-1000, -1000) in the next test, so this is
        // an ordinary let-go rather than a cancelled recording.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 2500, MotionEvent.ACTION_UP, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is false once the tip or any of its parents is hidden, so hiding the container
        // is enough.
        assertFalse(tick.isShown());
    }

    /** A voice from the channel, as the relay hands it to the room's members. */
    private static JSONObject roomVoice(String id, int seconds) throws Exception {
        // The clip is Backend.silence of the given length, Base64-encoded without line breaks so
        // it fits in one JSON string. len carries the same seconds, and msgId lets the test tell
        // clips apart.
        return new JSONObject().put("event", "roomMessage").put("data", new JSONObject().put("room", "370100")
                .put("user", new JSONObject().put("id", "9").put("name", "小雨").put("hImg", ""))
                .put("msg", new JSONObject().put("msgId", id).put("type", 1).put("len", seconds).put("time", 1500000000000L)
                        .put("data", Base64.encodeToString(Backend.silence(seconds).readByteArray(), Base64.NO_WRAP))).toString());
    }

    @Test
    public void aCancelledRecordingLetsTheNextVoicePlay() throws Exception {
        // A concurrent queue, because the mock server's dispatcher thread drains it while the test
        // thread fills it.
        final Queue<JSONObject> relayed = new ConcurrentLinkedQueue<>();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each poll hands out everything queued since the previous poll as one events
                // array, or an empty array when nothing is waiting.
                if (request.getPath().contains("/socket/poll")) {
                    JSONArray events = new JSONArray();
                    for (JSONObject e; (e = relayed.poll()) != null; ) events.put(e);
                    return new MockResponse().setBody("{\"events\":" + events + "}");
                }
                if (request.getPath().contains("/socket/emit")) {
                    // A queryMessage emit gets an empty list, so the room has no history to replay
                    // and only the queued voices reach the player.
                    return new MockResponse().setBody(request.getBody().readUtf8().contains("queryMessage")
                            ? "{\"code\":0,\"data\":{\"list\":[]}}" : "{\"code\":0,\"data\":\"ok\"}");
                }
                // Every other request gets a plain result 0.
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        CityTrafficMainActivity activity = Robolectric.buildActivity(CityTrafficMainActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        // The tab is found among the activity's fragments so that its mInterphone player can be
        // queried directly.
        final TrafficInterphoneFragment tab = (TrafficInterphoneFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TrafficInterphoneFragment).findFirst().get();
        relayed.add(roomVoice("m1", 2));
        // m1 lasts 2 s and must be playing before the press, so that the pause below can be
        // observed.
        Backend.waitFor(() -> tab.mInterphone.isPlaying());

        // the user starts to speak, which pauses the voice, then slides away and lets go
        View mic = activity.findViewById(R.id.interphone_micButton);
        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Checked 1.5 s into the hold, before the 2-second m1 could have ended, so not playing
        // means it was paused.
        assertFalse(tab.mInterphone.isPlaying());
        // The move takes the finger off the button, and the release there follows at +1.6 s.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_MOVE, -1000, -1000, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 1600, MotionEvent.ACTION_UP, -1000, -1000, 0));
        // Another three seconds pass after the cancelled recording, and the assertion checks that
        // nothing is playing then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(tab.mInterphone.isPlaying());

        relayed.add(roomVoice("m2", 1));
        Backend.waitFor(() -> tab.mInterphone.isPlaying());
        // getNextVoice names m2, so the player holds the new clip and not the paused m1.
        assertEquals("m2", tab.mInterphone.getNextVoice().getId());
        backend.closeRelay();
    }

    @Test
    public void theLiveTabMovesTheMapTheInterphoneTabLeft() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // The locate button on the live tab is expected to centre the map on this located-city
        // point; latitude 36.6666 is checked within 1e-4.
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        CityTrafficMainActivity activity = Robolectric.buildActivity(CityTrafficMainActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        // Lets the work the screen posted during setup run before the tabs are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // the live tab, then its locate button, which moves the map this tab has left
        activity.findViewById(R.id.rl_tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AMap map = ((TextureMapView) activity.findViewById(R.id.map)).getMap();
        assertEquals(36.6666, map.getCameraPosition().target.latitude, 1e-4);
        backend.closeRelay();
    }

    /*
     * The channel panel of the older interphone screen (InterphoneExpandablePanelWidget), on this
     * screen's map.
     */

    @Test
    public void theChannelPanelLeavesTheMapItNoLongerShows() throws Exception {
        CityTrafficMainActivity activity = trafficScreen();
        AMap map = mapOf(activity);
        InterphoneExpandablePanelWidget panel = new InterphoneExpandablePanelWidget(activity);
        panel.bindMap(RoadApplication.getInstance().mUser, map);
        // Unbinding right after binding leaves the panel with no map; the move below must keep its
        // own target.
        panel.unbindMap();

        // another screen moves the map
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.6, 117.1), 13));
        shadowOf(Looper.getMainLooper()).idle();
        // The camera must still be at 36.6 (within 1e-4) once the looper has run what the move
        // posted.
        assertEquals(36.6, map.getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void theChannelPanelsCameraMarkerStaysOneAsTheMapMoves() throws Exception {
        CityTrafficMainActivity activity = trafficScreen();
        AMap map = mapOf(activity);
        InterphoneExpandablePanelWidget panel = new InterphoneExpandablePanelWidget(activity);
        panel.bindMap(RoadApplication.getInstance().mUser, map);
        CityCamEntity camera = new CityCamEntity();
        camera.setId("c1");
        camera.setG("36.6700,117.0500");
        panel.addAllCityCameraMarkers(Collections.singletonList(camera));

        // Two camera moves, each idled through, give the panel two chances to redraw its markers;
        // the camera marker must still be counted once, not once per move.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.6, 117.1), 13));
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.7, 117.0), 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, markersOf(map, CityCamEntity.class));

        panel.removeCityCameraMarkers();
        // Removal must leave no CityCamEntity marker; markersOf skips markers that are marked
        // removed.
        assertEquals(0, markersOf(map, CityCamEntity.class));
    }

    @Test
    public void theChannelPanelListsEachTextOnceAfterTextsOnlyInTheVoicePanel() throws Exception {
        InterphoneExpandablePanelWidget panel = new InterphoneExpandablePanelWidget(trafficScreen());
        // The voice panel is the one shown while the texts arrive.
        panel.changeShowPanel(InterphoneExpandablePanelWidget.STATE_PANEL_SHOW_INTER_PHTON);
        ArrayList<J_AudioMessage> queue = new ArrayList<>();
        for (String id : new String[]{"t1", "t2", "t3"}) {
            J_AudioMessage text = new J_AudioMessage();
            text.setId(id);
            // Each message has type 2, its own id and the same content.
            text.setMessageType(2);
            text.setContent("路口拥堵");
            queue.add(text);
            // The growing queue is passed in each time along with its newest entry, so t1 is
            // offered three times, t2 twice and t3 once, yet each must be listed only once.
            panel.addNewVoice(queue, text);
        }

        // the voice panel shows none of the texts; the broadcast panel shows each once
        panel.changeShowPanel(InterphoneExpandablePanelWidget.STATE_PANEL_SHOW_FM);
        ListView list = (ListView) panel.findViewById(R.id.interphone_list);
        // Header and footer rows are subtracted, leaving only the three text rows.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void theChannelPanelShowsTheLiveRoomsAroundTheMap() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the user-list call gets data: one user in room r31 at 36.67, 117.05. Every
                // other call gets result 0.
                if (request.getPath().endsWith("yh_cy_list_1_0.do")) {
                    return new MockResponse().setBody("{\"user\":[{\"id\":\"31\",\"name\":\"阿杰\",\"head_img\":\"\",\"car_img\":\"\","
                            + "\"index_img\":\"\",\"is_gz\":\"0\",\"room_id\":\"r31\",\"current_latitude\":\"36.67\","
                            + "\"current_longitude\":\"117.05\",\"car_name\":\"\",\"zjb_id\":\"\",\"sign\":\"\",\"sex\":\"1\","
                            + "\"yhs\":\"0\",\"title\":\"\",\"jl\":\"1\",\"dlsj\":\"\",\"addrlist\":[],\"frequentlist\":[]}],\"rc\":\"0\"}");
                }
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        CityTrafficMainActivity activity = trafficScreen();
        AMap map = mapOf(activity);
        InterphoneExpandablePanelWidget panel = new InterphoneExpandablePanelWidget(activity);
        panel.bindMap(RoadApplication.getInstance().mUser, map);
        // Live markers are switched on before the join and the camera move, so the fetched users
        // can be drawn.
        panel.setShowLiveMarker(true);
        // a channel that shows the live rooms, and the map settles
        panel.joinChannel("c1", "1", null);
        // Centring on the user's position puts that user inside the area the map shows.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.67, 117.05), 13));

        // The marker appears only after the user-list reply has been handled, so it is polled for.
        Backend.waitFor(() -> markersOf(map, J_Friend.class) == 1);
        panel.leaveChannel();
    }

    @Test
    public void theChannelPanelsLocationStopsBlinkingOnceHiddenAfterTwoVoicePanels() throws Exception {
        CityTrafficMainActivity activity = trafficScreen();
        InterphoneExpandablePanelWidget panel = new InterphoneExpandablePanelWidget(activity);
        panel.bindMap(RoadApplication.getInstance().mUser, mapOf(activity));
        // Records the Timer threads alive before the panel runs, so that only threads it starts
        // are checked.
        final Set<Thread> before = timerThreads();
        panel.showMyPosition(new LatLng(36.67, 117.05));
        // the voice panel, shown twice, blinks the location; then the location is hidden
        panel.changeShowPanel(InterphoneExpandablePanelWidget.STATE_PANEL_SHOW_INTER_PHTON);
        panel.changeShowPanel(InterphoneExpandablePanelWidget.STATE_PANEL_SHOW_INTER_PHTON);
        panel.hideMyPosition();

        // Passes once every Timer- thread alive now was already alive before, which means the
        // blink timer has ended.
        Backend.waitFor(() -> before.containsAll(timerThreads()));
    }

    /** The traffic screen, its map laid out and loaded. */
    private static CityTrafficMainActivity trafficScreen() {
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        // No position extra here, unlike the interphone-tab tests above.
        CityTrafficMainActivity activity = Robolectric.buildActivity(CityTrafficMainActivity.class).setup().get();
        // Idles the main looper so the map layout and loading posted during setup have run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AMap mapOf(CityTrafficMainActivity activity) {
        return ((TextureMapView) activity.findViewById(R.id.map)).getMap();
    }

    /** The threads of the timers still running. */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" followed by a counter unless it is given a
            // name.
            if (t.getName().startsWith("Timer-")) timers.add(t);
        }
        return timers;
    }

    /** The markers on the map for things of the kind given. */
    private static int markersOf(AMap map, Class<?> kind) {
        int n = 0;
        // The shadow keeps the map's markers in a private field named markers, read here by
        // reflection. Removed markers, and markers whose attached object is of another class, are
        // skipped.
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(Shadow.extract(map), "markers")) {
            if (!m.isRemoved() && kind.isInstance(m.getObject())) n++;
        }
        return n;
    }
}
