/*
 * Drives the FM screen under Robolectric against the Backend rule's mock web server, covering
 * playback, report upload, live chat, the host's waiting list and what is left registered once the
 * screen closes. Each test installs its own dispatcher, which matches requests by the end of their
 * path and answers anything else with an empty success list. The first test starts from
 * MainActivity: it posts a sticky location, waits for event 8082, then builds NewFMActivity from
 * the intent MainActivity started, after the player service has been started and bound.
 * openWaitingList and openEachTabThenClose build shared screen states, and the teardown tests read
 * private fields and FMDataDao's static listener holders by reflection.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.fragment.FMFragment;
import com.belroria.roadleader.fragment.FmReportTrafficFragment;
import com.belroria.roadleader.fragment.FmReportTrafficWaitFragment;
import com.belroria.roadleader.service.FMPlayerService;
import com.sd.bean.J_AudioMessage;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * FM radio: the older main screen's report entry opens the FM screen on the interactive station
 * (hdState 1) at its report tab, the tabs still shown; allowed to play without Wi-Fi, its stream
 * plays, and the play button pauses it and plays it again; a report talked on its report tab is uploaded; its
 * live tab shows a room text that arrives. On the host's waiting list, a reply lands on the row
 * it was asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFMActivityTest {

    /**
     * The rule owns the mock server whose dispatcher each test replaces, so every test sets its
     * answers before the screen asks anything.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Becomes true once any BaseEvent with id 8082 reaches onFmList; the first test waits on it
     * before it clicks the report entry on MainActivity.
     */
    private boolean listed;

    /**
     * Receives every BaseEvent posted while this test object is registered, which is only during
     * MainActivity's setup in the first test.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFmList(BaseEvent event) {
        // The |= keeps the flag true once an 8082 event has been seen, so a later event with
        // another id cannot clear it.
        listed |= event.getEventId() == 8082;
    }

    @Test
    public void theReportEntryPlaysTheInteractiveStation() throws Exception {
        // One-element arrays let the anonymous dispatcher, which runs on the server's thread,
        // write values the test reads: asked counts stream fetches and uploaded holds the last
        // upload body size.
        final int[] asked = new int[1];
        final long[] uploaded = new long[1];
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/fm7.wav")) {
                    asked[0]++;
                    return new MockResponse().setBody(Backend.silence(10));
                }
                // The upload path: getserver hands back an upload URL, and luba_upload_file
                // records the size of the body sent, which the test later waits to see above zero.
                if (request.getPath().endsWith("getserver")) {
                    return new MockResponse().setBody("{\"result\":0,\"uploadurl\":\"http://upload.example/\"}");
                }
                if (request.getPath().endsWith("luba_upload_file")) {
                    uploaded[0] = request.getBodySize();
                    return new MockResponse().setBody("{\"result\":0,\"url\":\"http://files.example/r.amr\"}");
                }
                // Two stations: rid 7 has hdState 1, a room and a stream URL, while rid 8 has
                // hdState 0, so the report entry's intent is expected to carry rid 7.
                if (request.getPath().endsWith("fm_lw_4110")) {
                    return new MockResponse().setBody("{\"result\":0,\"list\":[{\"rid\":7,\"name\":\"交通广播\",\"hdState\":1,"
                            + "\"roomID\":\"fm7\",\"url\":\"http://files.example/fm7.wav\"},{\"rid\":8,\"name\":\"新闻广播\",\"hdState\":0}]}");
                }
                // Any other path, including the station list's neighbours, gets success with an
                // empty list.
                return new MockResponse().setBody("{\"result\":0,\"list\":[]}");
            }
        });
        Backend.signIn("7");
        AMapLocation fix = new AMapLocation("gps"); // as the app's locator posts it
        fix.setLatitude(36.6666);
        fix.setLongitude(117.0478);
        fix.setProvince("山东省");
        fix.setCity("济南市");
        // Posted sticky so that subscribers MainActivity registers during setup still receive this
        // location; a plain post made before setup would reach no one.
        EventBus.getDefault().postSticky(fix);
        // Registered before MainActivity is built, so an 8082 event posted during setup is not
        // missed.
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> listed);
        // Unregistered at once, so this object takes no more events in this test or after it.
        EventBus.getDefault().unregister(this);

        main.get().findViewById(R.id.tv_report).performClick();
        // getNextStartedActivity hands back the intent MainActivity fired without launching it;
        // the FM screen is then built from that same intent.
        Intent report = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(7, ((FMBean) report.getSerializableExtra("broadcast")).getRid());

        // the player service as the screen starts, then binds it
        FMPlayerService service = Backend.startBound(FMPlayerService.class);
        // onBind(null) returns the service's binder, cast to FMPlayerHandler so the test can ask
        // isPlaying directly.
        final FMPlayerService.FMPlayerHandler player = (FMPlayerService.FMPlayerHandler) service.onBind(null);
        ActivityController<NewFMActivity> screen = Robolectric.buildActivity(NewFMActivity.class, report).setup();
        NewFMActivity fm = screen.get();
        // The dialog shown on opening asks whether to play without Wi-Fi; granting it sets
        // RoadApplication.isCanUse4GPlayFM, which the end of this test resets.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_menu1).performClick(); // 允许本次
        // Waits until the fm7.wav stream plays; this is the first of the stream fetches counted in
        // asked.
        Backend.waitFor(() -> player.isPlaying());
        assertTrue(fm.findViewById(R.id.li_tab_live).isShown()); // it opens on the report tab, the tabs still there

        fm.findViewById(R.id.iv_fm_play).performClick();
        // The pause is checked at once, with no wait, so the first click has to stop playback
        // synchronously.
        assertFalse(player.isPlaying());
        fm.findViewById(R.id.iv_fm_play).performClick();
        Backend.waitFor(() -> player.isPlaying());
        // Two fetches: one when the stream first played and one on resuming, so playing again
        // requests the stream anew.
        assertEquals(2, asked[0]);

        // the report tab: a talk of six seconds on its button, then 发送, uploads that recording
        View mic = fm.getSupportFragmentManager().findFragmentByTag(FmReportTrafficFragment.class.getSimpleName()).getView().findViewById(R.id.iv_tel);
        // Both touch events share this down time so they form one gesture.
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        // Advances the main looper by seven seconds, holding the press long enough for the
        // six-second talk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The UP event takes the current uptime, which idleFor has advanced, so the gesture spans
        // the time the press was held.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        ((View) mic.getParent().getParent()).findViewById(R.id.tv_send).performClick();
        // Waits until the upload dispatcher has seen a non-empty body.
        Backend.waitFor(() -> uploaded[0] > 0);

        // the live tab opened on a room with no history: a text the relay hands on shows in its chat list
        fm.findViewById(R.id.li_tab_live).performClick();
        // Runs the main looper's pending work, so the live fragment is in place before a message
        // is handed to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        J_AudioMessage text = new J_AudioMessage();
        text.setId("m1");
        text.setContent("经十路畅通");
        text.setFromSelf(true);
        // Calls the activity's message callback directly, as the relay would deliver a message.
        fm.onChannelReceivedMessage(text);
        ListView chat = fm.getSupportFragmentManager().findFragmentByTag(FMFragment.class.getSimpleName()).getView().findViewById(R.id.interphone_list);
        // Header and footer views are subtracted so that only message rows are counted, and
        // exactly one is expected.
        assertEquals(1, chat.getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount());

        fm.findViewById(R.id.iv_back).performClick();
        screen.destroy();
        main.destroy();
        // The service from startBound has no controller, so it is destroyed by hand.
        service.onDestroy();
        // Removing the sticky location keeps it from reaching subscribers in later tests.
        EventBus.getDefault().removeStickyEvent(fix);
        RoadApplication.isCanUse4GPlayFM = false; // this run's consent, not a later test's
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the list has room for its rows
    public void theWaitingListsBroadcastLandsOnItsRowWhenAnotherRowIsLikedMeanwhile() throws Exception {
        // With a count of one, the dispatcher holds every broadcast-state reply until a like
        // request has arrived, so the like is always asked while the play reply is still pending.
        CountDownLatch liked = new CountDownLatch(1);
        ActivityController<NewFMActivity> screen = openWaitingList(liked);
        // ReflectionHelpers reads the activity's private fragment field.
        FmReportTrafficWaitFragment waiting = ReflectionHelpers.getField(screen.get(), "fmReportTrafficWaitFragment");
        ListView list = waiting.getView().findViewById(R.id.listview);
        // Data rows begin after the header views, so first is the position of the first report.
        int first = list.getHeaderViewsCount();

        // 播出 on the first row, then a like on the second before the first reply
        row(list, first).findViewById(R.id.ll_no_read).performClick();
        row(list, first + 1).findViewById(R.id.ll_dianzan).performClick();
        // Both toasts must have shown, meaning both replies came back before the rows are checked.
        Backend.waitFor(() -> ShadowToast.showedToast("播出成功") && ShadowToast.showedToast("点赞成功"));

        RedPacketBean.RedPacket played = (RedPacketBean.RedPacket) list.getItemAtPosition(first);
        RedPacketBean.RedPacket other = (RedPacketBean.RedPacket) list.getItemAtPosition(first + 1);
        // The played row has moved to state 2, while the liked row stays at state 1 with one like,
        // so the late play reply updated the row it was sent for and not the row touched last.
        assertEquals(2, played.getState());
        assertEquals(1, other.getState());
        assertEquals(1, other.getGoodNum());
        screen.destroy();
    }

    @Test
    public void theClosedHostScreensWaitingListLeavesTheBus() throws Exception {
        // A latch already at zero means state replies never wait.
        ActivityController<NewFMActivity> screen = openWaitingList(new CountDownLatch(0));
        // The waiting fragment's adapter is the object expected to leave EventBus on close, so it
        // is read by reflection before closing.
        Object list = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "fmReportTrafficWaitFragment"), "fmTrafficAdapter");
        screen.get().findViewById(R.id.iv_back).performClick();
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    @Test
    public void theClosedScreensReportListLeavesTheBus() throws Exception {
        NewFMActivity fm = openEachTabThenClose();
        // Read after destroy; the report fragment's adapter must no longer be registered on
        // EventBus.
        Object list = ReflectionHelpers.getField(ReflectionHelpers.getField(fm, "fmReportTrafficFragment"), "fmTrafficAdapter");
        assertFalse(EventBus.getDefault().isRegistered(list));
    }

    @Test
    public void theClosedScreensVoiceTabLeavesTheRoomData() throws Exception {
        NewFMActivity fm = openEachTabThenClose();
        // OnDataUpdateListers is FMDataDao's static list of data listeners; the voice fragment
        // must be gone from it after the screen closes.
        List<?> told = ReflectionHelpers.getStaticField(FMDataDao.class, "OnDataUpdateListers");
        assertFalse(told.contains(ReflectionHelpers.getField(fm, "fmAduioFragment")));
    }

    @Test
    public void theClosedScreensLiveTabLeavesTheRoomData() throws Exception {
        NewFMActivity fm = openEachTabThenClose();
        Object live = ReflectionHelpers.getField(fm, "fmFragment");
        List<?> told = ReflectionHelpers.getStaticField(FMDataDao.class, "OnDataUpdateListers");
        assertFalse(told.contains(live));
        // The live fragment must also not remain as FMDataDao's single onFMStateLister.
        assertFalse(ReflectionHelpers.getStaticField(FMDataDao.class, "onFMStateLister") == live);
    }

    @Test
    public void theClosedScreensMapTabLeavesTheRoomData() throws Exception {
        NewFMActivity fm = openEachTabThenClose();
        List<?> told = ReflectionHelpers.getStaticField(FMDataDao.class, "OnDataUpdateListers");
        assertFalse(told.contains(ReflectionHelpers.getField(fm, "fmMapFragment")));
    }

    /**
     * The host's FM screen on a station at its waiting list of two reports, its broadcast (state)
     * replies held until a like has been asked (liked counted down).
     */
    private ActivityController<NewFMActivity> openWaitingList(final CountDownLatch liked) throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The waiting list: two reports, rcID 31 and 30, both in state 1.
                if (request.getPath().endsWith("fm_get_yylk_new")) {
                    return new MockResponse().setBody("{\"result\":0,\"list\":["
                            + "{\"rcID\":31,\"uid\":\"21\",\"nick\":\"小李\",\"time\":\"1700000000\",\"mtype\":0,\"length\":5,\"state\":1},"
                            + "{\"rcID\":30,\"uid\":\"22\",\"nick\":\"小张\",\"time\":\"1700000000\",\"mtype\":0,\"length\":5,\"state\":1}]}");
                }
                if (request.getPath().endsWith("fm_hblk_action")) {
                    // A like request releases any held state reply.
                    liked.countDown();
                } else if (request.getPath().endsWith("fm_modify_lkhb_state")) {
                    // The wait is capped at ten seconds, so a like that never arrives makes the
                    // reply late rather than leaving the server thread hanging.
                    liked.await(10, TimeUnit.SECONDS); // the like is tapped before this reply comes
                }
                return new MockResponse().setBody("{\"result\":0,\"list\":[]}");
            }
        });
        Backend.signIn("7");
        FMBean station = FMBean.fromJson(new JSONObject("{\"rid\":7,\"name\":\"交通广播\",\"hdState\":1,\"roomID\":\"fm7\"}"));
        // is_host is set to true, and the waiting-list tab is clicked right after setup.
        ActivityController<NewFMActivity> screen = Robolectric.buildActivity(NewFMActivity.class,
                new Intent().putExtra("broadcast", station).putExtra("is_host", true)).setup();
        screen.get().findViewById(R.id.li_tab_wait_play).performClick();
        FmReportTrafficWaitFragment waiting = ReflectionHelpers.getField(screen.get(), "fmReportTrafficWaitFragment");
        // The adapter is created only once the fragment has loaded, so a non-null adapter means
        // the list is ready.
        Backend.waitFor(() -> ReflectionHelpers.getField(waiting, "fmTrafficAdapter") != null);
        return screen;
    }

    /** A list's row at position, scrolled into sight. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into range; the following idle lets a layout pass create
        // its child view.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays it out
        // ListView keeps views only for visible rows, so the child index is the position minus the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The FM screen on a station, its voice, report, live and map tabs opened, then closed by its back button. */
    private NewFMActivity openEachTabThenClose() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request succeeds with an empty list, so each tab can load with no data.
                return new MockResponse().setBody("{\"result\":0,\"list\":[]}");
            }
        });
        Backend.signIn("7");
        FMBean station = FMBean.fromJson(new JSONObject("{\"rid\":7,\"name\":\"交通广播\",\"hdState\":1,\"roomID\":\"fm7\"}"));
        // The player service is started before the screen so that the screen can bind it.
        FMPlayerService service = Backend.startBound(FMPlayerService.class);
        ActivityController<NewFMActivity> screen = Robolectric.buildActivity(NewFMActivity.class,
                new Intent().putExtra("broadcast", station)).setup();
        NewFMActivity fm = screen.get();
        fm.findViewById(R.id.li_tab_voice).performClick();
        fm.findViewById(R.id.li_tab_road_upload).performClick();
        // Waits until the report fragment has its adapter, so the teardown test checks an adapter
        // that actually existed before the close.
        Backend.waitFor(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(fm, "fmReportTrafficFragment"), "fmTrafficAdapter") != null);
        fm.findViewById(R.id.li_tab_live).performClick();
        fm.findViewById(R.id.li_tab_map).performClick();
        // Runs pending main-looper work so that each opened tab has finished attaching before the
        // back button.
        shadowOf(Looper.getMainLooper()).idle();
        fm.findViewById(R.id.iv_back).performClick();
        screen.destroy();
        service.onDestroy();
        // Returns the destroyed activity; its fields can still be read by reflection.
        return fm;
    }
}
