/*
 * Drives the go-live screen against a dispatcher that answers each backend call by path: anchor
 * permissions, the album's cover file list, the push address from the media host and the room
 * opening. goLive signs a user in and waits until the permission request has made that user an
 * anchor. It then builds the screen, picks video, ticks the agreement, types the topic, taps the
 * start button and waits for the push address request. The two tests differ only in the status
 * code of that reply: 200 leads on to the room request, while 404 leads to an error toast and no
 * room.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.GetAnchorPermissionNet;
import com.belroria.roadleader.utils.Local;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Going live: a certified anchor, video preselected and the cover of its album shown, ticks the agreement, types a
 * topic and taps 开启直播; the push address is asked for the user's stream path, then the video room is opened with
 * topic and cover, and the user's own station (first of the answered list) becomes its station. A refused push
 * address says so and opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FmToLiveActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Both fields are written on the server's dispatch thread and read on the test thread, hence
     * volatile. Each stays null until its request arrives, and aRefusedPushAddressOpensNothing
     * relies on that for opened.
     */
    private volatile String pushPath, opened;

    private ActivityController<FmToLiveActivity> goLive(final int pushCode) throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("fm_lw_4108")) {
                    return new MockResponse().setBody("{\"result\":0,\"info\":{\"fm_type\":1,\"fm_canvideo\":1,\"fm_canaudio\":1}}");
                } else if (path.endsWith("gl_query_files")) {
                    return new MockResponse().setBody("{\"list\":[{\"url\":\"http://files.example/cover.jpg\"}]}");
                } else if (path.startsWith("http://swlive.media.example")) {
                    pushPath = request.getHeader("BELRORIA_URL");
                    return new MockResponse().setResponseCode(pushCode).setBody("rtmp://" + pushPath);
                } else if (path.endsWith("fm_lw_4103")) {
                    opened = request.getBody().readUtf8();
                    // The first listed station, rid 30001, is the one the test expects as the
                    // user's own. The second, rid 7, must not be taken.
                    return new MockResponse().setBody("{\"result\":0,\"list\":[{\"rid\":30001,\"name\":\"路况主播阿杰\"},{\"rid\":7}]}");
                }
                // Any other call gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("20");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s20");
        final User user = RoadApplication.getInstance().mUser;
        new GetAnchorPermissionNet("20").execute(true); // as 我的 asks it before 开通直播
        Backend.waitFor(() -> user.isAnchor());

        ActivityController<FmToLiveActivity> screen = Robolectric.buildActivity(FmToLiveActivity.class).setup();
        final FmToLiveActivity live = screen.get();
        Backend.waitFor(() -> live.findViewById(R.id.tv_tip).getVisibility() == View.GONE); // the album's cover
        assertFalse(live.findViewById(R.id.ll_fm).isEnabled());
        live.findViewById(R.id.ll_video).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_video_select).getVisibility());
        ((CheckBox) live.findViewById(R.id.check_box)).setChecked(true);
        ((EditText) live.findViewById(R.id.et_topic)).setText("经十路早高峰");
        live.findViewById(R.id.tv_to_live).performClick();
        // goLive returns as soon as the push address has been asked for. The outcome depends on
        // pushCode, so each test waits for its own result.
        Backend.waitFor(() -> pushPath != null);
        return screen;
    }

    @Test
    public void anAnchorOpensAVideoRoomAsItsOwnStation() throws Exception {
        ActivityController<FmToLiveActivity> screen = goLive(200);
        // The screen finishing marks the room as opened. Only after that are the captured room
        // body and the station checked.
        Backend.waitFor(() -> screen.get().isFinishing());
        assertTrue(pushPath, pushPath.startsWith("swpush.cast.example/rooodad/"));
        JSONObject room = new JSONObject(opened);
        assertEquals(1, room.getInt("type"));
        assertEquals("经十路早高峰", room.getString("topic"));
        assertEquals("http://files.example/cover.jpg", room.getString("cover"));
        assertEquals(30001, RoadApplication.getInstance().mUser.getFmBean().getRid());
        // Local.isLive is static, so it is cleared here along with destroying the screen, or the
        // live state would reach later tests.
        screen.destroy();
        Local.isLive = false;
    }

    @Test
    public void aRefusedPushAddressOpensNothing() throws Exception {
        ActivityController<FmToLiveActivity> screen = goLive(404);
        Backend.waitFor(() -> "获取直播地址失败".equals(ShadowToast.getTextOfLatestToast()));
        // opened stays null because the room request never reached the dispatcher.
        assertNull(opened);
        assertFalse(screen.get().isFinishing());
        screen.destroy();
    }
}
