/*
 * Starts the live screen with one camera entry and a mock server that serves 60 seconds of silent
 * audio for that entry's stream path, then waits for the video view to report that it is playing.
 * Every other request gets an empty list. The checks are that the duration is 60000 ms, that the
 * loading spinner is hidden and that the entry's address is shown.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.view.CustomTextureView;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A highway camera tapped on the map: the live screen plays the camera's stream, its loading spinner gone.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadLiveActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aCamerasLiveStreamPlays() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The entry's stream URL ends in /live_c1.mp3, and this is the only request that
                // receives audio.
                if (request.getPath().endsWith("/live_c1.mp3")) {
                    return new MockResponse().setBody(Backend.silence(60));
                }
                return new MockResponse().setBody("{\"rc\":\"0\",\"sum\":0,\"list\":[]}");
            }
        });
        ArrayList<CityCamEntity> cameras = new ArrayList<>();
        cameras.add(new CityCamEntity("G3", "36.6830,116.9950", "http://files.example/files/live_c1.mp3", "c1", "",
                "http://files.example/files/cam_c1_0.jpg", "济南西收费站", "", 2, "0", "", 1));
        // The list of entries and position 0 choose which camera the screen opens.
        RoadLiveActivity activity = Robolectric.buildActivity(RoadLiveActivity.class,
                new Intent().putExtra("list", cameras).putExtra("position", 0)).setup().get();

        final CustomTextureView video = (CustomTextureView) activity.findViewById(R.id.video);
        // isPlaying is polled until the stream has been fetched and playback has started.
        Backend.waitFor(video::isPlaying);
        // 60000 ms is the 60 seconds passed to Backend.silence, so the duration comes from the
        // served stream.
        assertEquals(60000, video.getDuration());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        assertEquals("济南西收费站", ((TextView) activity.findViewById(R.id.tv_address)).getText().toString());
    }
}
