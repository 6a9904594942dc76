/*
 * The messaging service and the news player service run together against one mock server. The
 * server answers the first /socket/poll with a single privateMessage event from the robot user,
 * carrying a type 201 message with audio and one report, and answers every later poll with no
 * events. The test opens the IM connection, registers the user and waits for a second poll, which
 * shows the first poll was answered. It then idles the main looper, and the player's next item
 * must be the traffic item built from that message.
 */
package com.belroria.roadleader.service.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.service.BelroriaSocketDataService;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_IMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The traffic robot: a traffic message it sends over the app's messaging connection reaches the
 * news player, which plays it before the next news.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficRobotTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theRobotsTrafficMessagePlaysBeforeTheNextNews() throws Exception {
        // getAndIncrement lets only the very first poll carry the message, so it is delivered
        // once.
        final AtomicInteger polls = new AtomicInteger();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every non-poll request gets a code 0 success, so registration and other calls go
                // through.
                if (!request.getPath().contains("/socket/poll")) return new MockResponse().setBody("{\"code\":0,\"data\":\"ok\"}");
                return new MockResponse().setBody(polls.getAndIncrement() > 0 ? "{\"events\":[]}"
                        : "{\"events\":[{\"event\":\"privateMessage\",\"data\":{\"msgid\":\"m1\",\"time\":1500000000000,"
                        + "\"user\":{\"id\":\"AI#rooodad#toutiao#\",\"name\":\"路况播报\",\"hImg\":\"\"},\"msg\":{\"msgid\":\"m1\",\"type\":201,"
                        + "\"audio\":\"http://files.example/files/robot1.mp3\",\"aTime\":\"6\",\"lk\":\"历山路与文化东路口，晚高峰拥堵\","
                        + "\"list\":[{\"address\":\"历山路与文化东路口\",\"data\":\"http://files.example/files/report_r3.jpg\",\"url\":\"\",\"len\":\"\"}]}}}]}");
            }
        });
        // The user and session are set before either service is created.
        J_Usr me = new J_Usr();
        me.setId("7");
        me.setName("路友七");
        RoadApplication.getInstance().set(J_Usr.class.getName(), me);
        J_Config.get().setSession("s7");
        BelroriaSocketDataService messages = Robolectric.buildService(BelroriaSocketDataService.class).create().startCommand(0, 1).get();
        NewsPlayerService service = Robolectric.buildService(NewsPlayerService.class).create().startCommand(0, 1).get();
        NewsPlayer player = (NewsPlayer) service.onBind(new Intent());
        // Two news items are queued, and next makes n1 current, so the message has news after
        // which to play.
        player.setQueue(new ArrayList<>(Arrays.asList(news("n1"), news("n2"))));
        player.next(false);

        J_IMUtil.connectIM(RoadApplication.getInstance(), null);
        J_IMUtil.Register(me);
        // A count above one means the poll carrying the event has been answered and a new poll has
        // been sent.
        Backend.waitFor(() -> polls.get() > 1);
        // Idling runs whatever the received message posted to the main thread before the player is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The item after n1 is the traffic message rather than n2.
        player.next(false);
        assertEquals(NewsMediaEntity.TYPE_TRAFFIC_PHOTO, player.getCurrentItem().getType());
        // The item's path is the audio URL from the message.
        assertEquals("http://files.example/files/robot1.mp3", player.getCurrentItem().getPath());
        // The address of the first list entry is copied into the item's list.
        assertEquals("历山路与文化东路口", player.getCurrentItem().list.get(0).address);

        // Both services are destroyed and the relay closed, so no poll or listener from this test
        // carries into the next one.
        service.onDestroy();
        messages.onDestroy();
        backend.closeRelay();
    }

    /**
     * Unlike the queue test's helper, these items get only a mid and a url, and no type.
     */
    private static NewsMediaEntity news(String id) {
        NewsMediaEntity item = new NewsMediaEntity();
        item.setMid(id);
        item.setUrl("http://files.example/" + id + ".wav");
        return item;
    }
}
