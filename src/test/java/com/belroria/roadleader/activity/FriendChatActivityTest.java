package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.service.BelroriaSocketDataService;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_IMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat with a friend: a typed message goes to the friend through the messaging relay and shows
 * in the conversation once the relay has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendChatActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aSentMessageReachesTheRelayAndShows() throws Exception {
        final List<JSONObject> emitted = Collections.synchronizedList(new ArrayList<JSONObject>());
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                try {
                    if (request.getPath().contains("/socket/poll")) return new MockResponse().setBody("{\"events\":[]}");
                    if (request.getPath().contains("/socket/emit")) {
                        JSONObject emit = new JSONObject(request.getBody().readUtf8());
                        emitted.add(emit);
                        return new MockResponse().setBody("sendPrivateMessage".equals(emit.getString("event"))
                                ? "{\"code\":0,\"data\":{\"time\":\"1500000000000\"}}" : "{\"code\":0,\"data\":\"ok\"}");
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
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
        final FriendChatActivity chat = Robolectric.buildActivity(FriendChatActivity.class, new Intent()
                .putExtra("to_user_id", "9").putExtra("to_user_name", "小雨").putExtra("to_user_head_img", "")).setup().get();

        ((EditText) chat.findViewById(R.id.edit_message)).setText("前方事故，绕行");
        chat.findViewById(R.id.iv_change_send).performClick();
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        Backend.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);

        JSONObject sent = null;
        for (JSONObject e : emitted) if ("sendPrivateMessage".equals(e.getString("event"))) sent = e.getJSONObject("data");
        assertEquals("9", sent.getJSONObject("user").getString("id"));
        assertEquals("前方事故，绕行", sent.getJSONObject("msg").getString("data"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("前方事故，绕行", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.li_no_data).getVisibility());

        // the relay gone, the messaging client stops polling (it would ask the next test's backend)
        backend.server.shutdown();
        Thread.sleep(1500);
    }
}
