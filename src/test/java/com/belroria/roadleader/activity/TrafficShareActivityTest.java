/*
 * Checks that the share screen finishes setting up while the request for its picture is still
 * unanswered. The dispatcher signals when the picture is asked for and then holds the reply, so
 * setup can only complete if it does not wait for the picture.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belroria.roadleader.Backend;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The share screen for a traffic picture or video.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficShareActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theScreenOpensWhileItsPictureIsStillOnItsWay() throws Exception {
        // asked opens when the picture request reaches the server, release lets the held reply go,
        // and answered records that the reply was sent.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Any other path gets an immediate 404, so only the picture request is held.
                if (!request.getPath().endsWith("/files/cam_1_0.jpg")) return new MockResponse().setResponseCode(404);
                asked.countDown();
                // Holds the reply for up to five seconds unless released sooner.
                release.await(5, TimeUnit.SECONDS); // a slow network
                answered.set(true);
                return new MockResponse().setResponseCode(404);
            }
        });

        TrafficShareActivity share = Robolectric.buildActivity(TrafficShareActivity.class, new Intent().putExtra("id", "1")
                .putExtra("u", "x").putExtra("imageUrl", "http://files.example/files/cam_1_0.jpg")).setup().get();

        // The request has arrived but has not been answered, and the activity is still open, so
        // setup did not wait for the picture.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        assertFalse(answered.get());
        assertFalse(share.isFinishing());
        // Releasing the latch lets the dispatcher thread finish now instead of waiting out its
        // five seconds.
        release.countDown();
    }
}
