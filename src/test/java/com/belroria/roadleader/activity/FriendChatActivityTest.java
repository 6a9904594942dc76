/*
 * Opens a chat with friend 9 as signed-in user 7. The mock server answers the messaging relay's
 * poll and emit calls and the image upload call. Every emit body is kept in emitted and every
 * upload is counted, so the tests read back what the chat actually sent. Text messages are checked
 * in the relay payload and in the last list row. Gallery pictures are checked through the picker
 * result, the upload and the sent URL, and a cancelled camera result through the upload count.
 * Each test ends by closing the relay on the backend rule.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.service.BelroriaSocketDataService;
import com.sd.activity.me.J_UsrPhotos;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_IMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelector;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A chat with a friend: a typed message goes to the friend through the messaging relay and shows
 * in the conversation once the relay has taken it; a gallery picture is uploaded, sent as its URL, and
 * opens in the photo viewer when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChatActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The list is synchronised because the dispatcher adds to it from the server's thread while
     * the test reads it in sent().
     */
    private final List<JSONObject> emitted = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final AtomicInteger uploads = new AtomicInteger();

    /** Signed in with the messaging relay answering, the chat with a friend open. */
    private FriendChatActivity openChat() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                try {
                    // Polls are answered with no events.
                    if (request.getPath().contains("/socket/poll")) return new MockResponse().setBody("{\"events\":[]}");
                    if (request.getPath().contains("/socket/emit")) {
                        JSONObject emit = new JSONObject(request.getBody().readUtf8());
                        emitted.add(emit);
                        // Only sendPrivateMessage gets data carrying a time; every other event
                        // gets the string ok.
                        return new MockResponse().setBody("sendPrivateMessage".equals(emit.getString("event"))
                                ? "{\"code\":0,\"data\":{\"time\":\"1500000000000\"}}" : "{\"code\":0,\"data\":\"ok\"}");
                    }
                    if (request.getPath().contains("yh_cy_imgmic_upload")) {
                        uploads.incrementAndGet();
                        return new MockResponse().setBody("{\"rc\":\"0\",\"url\":\"http://files.example/files/up1.jpg\"}");
                    }
                } catch (Exception e) {
                    // Parse failures are rethrown unchecked because dispatch may only throw
                    // InterruptedException.
                    throw new IllegalStateException(e);
                }
                // Any other call is answered with result 0.
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr me = new J_Usr();
        me.setId("7");
        me.setName("路友七");
        RoadApplication.getInstance().set(J_Usr.class.getName(), me);
        J_Config.get().setSession("s7");
        // what the app starts and connects once signed in
        Robolectric.buildService(BelroriaSocketDataService.class).create().startCommand(0, 1);
        J_IMUtil.connectIM(RoadApplication.getInstance(), null);
        // Friend id 9 is the id the sent message must name as its user.
        return Robolectric.buildActivity(FriendChatActivity.class, new Intent()
                .putExtra("to_user_id", "9").putExtra("to_user_name", "小雨").putExtra("to_user_head_img", "")).setup().get();
    }

    /** The message sent to the friend through the relay last. */
    private JSONObject sent() throws Exception {
        JSONObject sent = null;
        // The loop keeps overwriting, so the last sendPrivateMessage wins. It returns null until
        // one has been emitted, which the waits below poll on.
        for (JSONObject e : emitted) if ("sendPrivateMessage".equals(e.getString("event"))) sent = e.getJSONObject("data");
        return sent;
    }

    @Test
    public void aSentMessageReachesTheRelayAndShows() throws Exception {
        final FriendChatActivity chat = openChat();

        ((EditText) chat.findViewById(R.id.edit_message)).setText("前方事故，绕行");
        chat.findViewById(R.id.iv_change_send).performClick();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The adapter count includes the header and footer views, so one message means one more
        // than those.
        Backend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);

        assertEquals("9", sent().getJSONObject("user").getString("id"));
        assertEquals("前方事故，绕行", sent().getJSONObject("msg").getString("data"));
        // The message row is the first one after the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("前方事故，绕行", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The empty-state view must be hidden once there is a message.
        assertEquals(View.GONE, chat.findViewById(R.id.li_no_data).getVisibility());

        backend.closeRelay();
    }

    @Test
    public void aGalleryPictureIsUploadedSentAndOpens() throws Exception {
        final FriendChatActivity chat = openChat();
        chat.findViewById(R.id.widgetChatMore_selectImgByGallery).performClick();
        // A path under DCIM/Camera is handed back as the picker's result; the test does not create
        // the file.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        ShadowActivity screen = shadowOf(chat);
        // receiveResult delivers the result to the request the chat started for the picker, as if
        // one picture had been chosen.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelector.EXTRA_RESULT, new ArrayList<>(Arrays.asList(new File(camera, "IMG_0001.jpg").getPath()))));

        Backend.waitFor(() -> sent() != null);
        // The message carries the URL from the upload reply, so the upload completed before the
        // send.
        assertEquals("http://files.example/files/up1.jpg", sent().getJSONObject("msg").getString("url"));
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // it shows, last, once the relay has taken it
        final View[] row = new View[1];
        Backend.waitFor(() -> {
            // The last message row is at count minus footers minus one. It is fetched again on
            // each pass, so a row that becomes an image row later is still seen.
            row[0] = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() - 1, null, list);
            // The null check covers rows whose layout has no image container.
            return row[0].findViewById(R.id.li_chat_imageContainer) != null && row[0].findViewById(R.id.li_chat_imageContainer).getVisibility() == View.VISIBLE;
        });
        row[0].findViewById(R.id.li_chat_image).performClick();
        assertEquals(J_UsrPhotos.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        backend.closeRelay();
    }

    @Test
    public void aCancelledCameraSendsNothing() throws Exception {
        final FriendChatActivity chat = openChat();
        chat.findViewById(R.id.widgetChatMore_selectImgByCamera).performClick();
        ShadowActivity screen = shadowOf(chat);
        // A cancelled camera result comes back with no intent data.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // a gallery picture chosen next is the only one uploaded and sent
        chat.findViewById(R.id.widgetChatMore_selectImgByGallery).performClick();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelector.EXTRA_RESULT, new ArrayList<>(Arrays.asList(new File(camera, "IMG_0001.jpg").getPath()))));
        Backend.waitFor(() -> sent() != null);
        // A single upload shows that the cancelled camera result started no upload of its own.
        assertEquals(1, uploads.get());

        backend.closeRelay();
    }
}
