package com.belroria.roadleader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belroria.roadleader.Backend;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The FM player service: a station's stream plays once it answers; the pause command stops it
 * and the play command asks the station again and plays on.
 */
@RunWith(RobolectricTestRunner.class)
public class FMPlayerServiceTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aStationPlaysPausesAndPlaysAgain() throws Exception {
        final int[] asked = new int[1];
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/fm/live.wav")) asked[0]++;
                return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(Backend.silence(10));
            }
        });
        // as the FM screen does: the service is started, then bound
        FMPlayerService service = Robolectric.buildService(FMPlayerService.class).create().startCommand(0, 1).get();
        final FMPlayerService.FMPlayerHandler player = (FMPlayerService.FMPlayerHandler) service.onBind(new Intent());

        player.setDataSource("http://radio.example/fm/live.wav");
        player.play();
        Backend.waitFor(() -> player.isPlaying());
        assertTrue(FMPlayerService.isPlaying());

        EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_PAUSE));
        assertFalse(player.isPlaying());
        assertFalse(FMPlayerService.isPlaying());

        EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_PLAY));
        Backend.waitFor(() -> player.isPlaying());
        assertEquals(2, asked[0]);
    }
}
