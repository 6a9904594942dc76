/*
 * Robolectric tests that open J_LiveRoom as if from a push for room 30001 while the Backend rule's
 * server answers through a dispatcher. The join path gets the ROOM reply and every other path gets
 * "{}". The bodies the app sends are captured inside the dispatcher. Because the join runs in the
 * background, each test waits until the title view shows ROOM's zb_title before asserting.
 */
package com.sd.activity.live;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.rooodad.R;
import com.belroria.roadleader.Backend;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A live room opened from a push: the viewer joins it and sees its host and title.
 */
@RunWith(RobolectricTestRunner.class)
public class J_LiveRoomTest {

    /**
     * Supplies the server whose dispatcher each test replaces.
     */
    @Rule
    public final Backend backend = new Backend();

    /** The join answer of room 30001, hosted by 20020, with the viewer 7 in its audience. */
    static final String ROOM = "{\"rc\":\"0\",\"des\":\"\",\"back_img\":\"\",\"live_url\":\"http://files.example/files/live_30001.mp3\","
            + "\"is_video\":\"0\",\"zb_userid\":\"20020\",\"zb_headimg\":\"\",\"zb_nic\":\"路况主播阿杰\",\"is_gz\":\"0\","
            + "\"zb_title\":\"经十路晚高峰路况直播\",\"zb_jf\":\"60\",\"audiencelist\":[{\"id\":\"7\",\"name\":\"我\",\"headImage\":\"\"}]}";

    @Test
    public void aViewerJoinsTheRoomAndSeesItsHostAndTitle() throws Exception {
        // The signed-in viewer is 7, the id that ROOM's audience list holds.
        Backend.signIn("7");
        // A one-element array lets the anonymous dispatcher store the body while the reference
        // stays final.
        final JSONObject[] joined = new JSONObject[1];
        // A dispatcher answers by path rather than by queue order, so other requests made at
        // startup get "{}" without displacing the join reply.
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith("yh_cy_ltsuser_op_1_0.do")) {
                    return new MockResponse().setBody("{}");
                }
                try {
                    // dispatch runs on the server's thread and cannot throw checked exceptions, so
                    // a body that fails to parse is rethrown unchecked.
                    joined[0] = new JSONObject(request.getBody().readUtf8());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return new MockResponse().setBody(ROOM);
            }
        });
        // The push flag and roomid are the extras the room is opened with; setup() runs the
        // activity's lifecycle up to resumed.
        final J_LiveRoom room = Robolectric.buildActivity(J_LiveRoom.class,
                new Intent().putExtra("push", true).putExtra("roomid", "30001")).setup().get();

        final TextView title = (TextView) room.findViewById(R.id.live_room_title);
        // joined[0] is stored before the reply is returned, so it is set once the title shows.
        Backend.waitFor(() -> "经十路晚高峰路况直播".equals(title.getText().toString()));
        assertEquals("30001", joined[0].getString("lts_id"));
        // The join is sent with op 1.
        assertEquals(1, joined[0].getInt("op"));
        assertEquals("路况主播阿杰", ((TextView) room.findViewById(R.id.live_room_host_name)).getText().toString());
    }

    @Test
    public void aMessageLeftInTheRoomGoesToItsHost() throws Exception {
        Backend.signIn("7");
        final JSONObject[] left = new JSONObject[1];
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Answering the join with ROOM makes 20020 the host that the message must reach.
                if (request.getPath().endsWith("yh_cy_ltsuser_op_1_0.do")) {
                    return new MockResponse().setBody(ROOM);
                }
                if (request.getPath().endsWith("yh_cy_reply_1_0.do")) {
                    try {
                        left[0] = new JSONObject(request.getBody().readUtf8());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"留言成功\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        final J_LiveRoom room = Robolectric.buildActivity(J_LiveRoom.class,
                new Intent().putExtra("push", true).putExtra("roomid", "30001")).setup().get();
        final TextView title = (TextView) room.findViewById(R.id.live_room_title);
        Backend.waitFor(() -> "经十路晚高峰路况直播".equals(title.getText().toString()));

        // The click opens an AlertDialog whose custom frame holds the EditText as its first child.
        room.findViewById(R.id.live_room_leave_message).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("前方拥堵");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.waitFor(() -> left[0] != null);
        // The message goes to the host's id, 20020, not to the viewer's id, 7.
        assertEquals("20020", left[0].getString("user_id"));
        assertEquals("前方拥堵", left[0].getString("content"));
    }
}
