/*
 * Checks that the profile screen fetches its head photo and draws it. Native graphics mode makes
 * bitmaps, PNG encoding and canvas drawing produce real pixels. A 64×64 solid red PNG is served
 * for any path ending in h.png, and every other request gets a profile whose head field names that
 * file. The test then idles the main looper and draws the view into a bitmap, repeating until the
 * centre pixel turns red.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Usr;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * My information: the head photo the profile names is fetched, decoded and drawn in its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileHeadPhotoTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theHeadPhotoIsDrawn() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not matter and the served bytes decode
        // back to exactly red.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the ending is matched, so the image request is recognised whatever prefix
                // its path carries.
                if (request.getPath().endsWith("h.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
                }
                return new MockResponse().setBody("{\"result\":0,\"uid\":\"7\",\"head\":\"http://files.example/h.png\",\"nick\":\"路友七\","
                        + "\"sex\":\"1\",\"hobby\":[],\"personality\":[],\"picture\":[],\"gpsaddr\":[],\"modelName\":[]}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);

        MyInformationActivity activity = Robolectric.setupActivity(MyInformationActivity.class);
        SimpleDraweeView head = (SimpleDraweeView) activity.findViewById(R.id.my_headView);
        // The frame takes the view's laid-out size. A width or height of zero would make
        // createBitmap throw, so this also requires that setupActivity measured the view.
        Bitmap frame = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
        // frames drawn as the display draws them while the picture comes and fades in
        for (int i = 0; i < 100 && frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) != Color.RED; i++) {
            Thread.sleep(25);
            // The real sleep lets background fetching and decoding progress, while idleFor
            // advances the main looper's clock by 50 ms so the fade-in moves forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            head.draw(new Canvas(frame));
        }
        // Checked again after the loop, because the loop also ends when its 100 rounds run out.
        assertEquals(Color.RED, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }
}
