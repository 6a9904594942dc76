/*
 * The news player service plays a fetched music list against the Backend rule's server. A
 * dispatcher serves the list for paths ending in lwfm04, Backend.silence(1) for .wav paths and a
 * bare success for anything else. A user and session are set, and the service is created, started
 * and bound. The list fetch then fills the player's queue, and the loop advances real time and the
 * main looper together until the second track becomes current.
 */
package com.belroria.roadleader.service.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.net.GetMusicListNet;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Music: the user's music list becomes the player's queue; the first track plays, and at its end
 * the next one follows by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theMusicListPlaysTrackAfterTrack() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Track URLs point at the mock server's host, and every .wav path gets a playable
                // body.
                if (request.getPath().endsWith(".wav")) return new MockResponse().setBody(Backend.silence(1));
                if (request.getPath().endsWith("lwfm04")) {
                    return new MockResponse().setBody("{\"result\":0,\"list\":[{\"id\":\"m1\",\"name\":\"轻快\",\"url\":\"http://music.example/m1.wav\"},"
                            + "{\"id\":\"m2\",\"name\":\"抒情\",\"url\":\"http://music.example/m2.wav\"}]}");
                }
                // Any other call the player makes gets a plain success, so it does not fail the
                // playback.
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        // User id "7" matches the id later passed to GetMusicListNet.
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // the player service as the screens start and bind it
        NewsPlayerService service = Robolectric.buildService(NewsPlayerService.class).create().startCommand(0, 1).get();
        // The binder returned by onBind is the player itself.
        final NewsPlayer player = (NewsPlayer) service.onBind(new Intent());

        new GetMusicListNet("7").execute(true);
        // The fetched list reaches the player with no call from the test, so waitFor polls until a
        // current item appears.
        Backend.waitFor(() -> player.getCurrentItem() != null);
        assertEquals("m1", player.getCurrentItem().getId());
        player.play();
        Backend.waitFor(() -> player.isPlaying());

        // The loop runs at most 100 rounds of 50 ms real sleep plus 100 ms of looper time, about 5
        // s of wall time. Playback advances in real time, while work posted to the main looper
        // runs only when it is idled.
        for (int i = 0; i < 100 && !"m2".equals(player.getCurrentItem().getId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("m2", player.getCurrentItem().getId());
        // The second track plays with no further play() call.
        Backend.waitFor(() -> player.isPlaying());
        service.onDestroy(); // ends, as when the app closes, leaving no listener for a later test's replies
    }
}
