/*
 * Opens the oil coin activity against a dispatcher that answers by path, waits for its text fields
 * to fill, then taps a coin and draws frames until its tip animation is over. A dispatcher is used
 * instead of a queue so the activity's requests can come in any order, and every other path gets a
 * plain success. The second half pauses the Choreographer and advances the main looper clock by
 * hand, drawing the window after each step, so time moves only as these loops move it.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.host.AppHost;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The oil coin page loads the user's oil bucket: name, level and the oil and coins gathered; a taken coin's tip goes
 * when its animation ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AntOilActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void loadsTheUsersOilBucket() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths ending lwyhz01 get the bucket page and lwyhz02 an updated coin total; the
                // single coin c1 worth 0.1 is what the tap below takes.
                return new MockResponse().setBody(request.getPath().endsWith("lwyhz01")
                        ? "{\"result\":0,\"name\":\"路友七\",\"head\":\"\",\"level\":3,\"honour\":\"LV3会员\",\"coin_total\":1.25,"
                        + "\"coin_yday\":0.5,\"oil_total\":42,\"oil_yday\":6,\"coins\":[{\"guid\":\"c1\",\"v\":0.1}],\"stealrec\":[]}"
                        : request.getPath().endsWith("lwyhz02") ? "{\"result\":0,\"coin_total\":1.35}" : "{\"result\":0}");
            }
        });
        AntOilActivity activity = Robolectric.setupActivity(AntOilActivity.class);
        final TextView name = (TextView) activity.findViewById(R.id.antOil_nickName);
        // The nickname is filled only after the reply arrives on an OkHttp thread, so it is polled
        // rather than read at once.
        Backend.waitFor(() -> "路友七的油桶".equals(name.getText().toString()));

        // The reply's level 3 and honour text combine into this one line.
        assertEquals("等级LV3:LV3会员", ((TextView) activity.findViewById(R.id.antOil_level)).getText().toString());
        // oil_total 42 is shown as a float, hence "42.0".
        assertEquals("42.0", ((TextView) activity.findViewById(R.id.antOil_oilTotalNum)).getText().toString());

        // a taken coin's "+0.1" tip rises and fades as the host draws its frames, and is hidden when that ends, a second on
        ShadowChoreographer.setPaused(true);
        // With frames paused, views animate only as the loops below advance the clock and draw;
        // the coin view exists only once the reply's coins list is bound, and clicking its parent
        // takes it.
        Backend.waitFor(() -> activity.findViewById(R.id.oilCoin_num) != null);
        ((View) activity.findViewById(R.id.oilCoin_num).getParent()).performClick();
        // its window waits for a frame, which comes as the clock runs
        for (int i = 0; i < 100 && activity.findViewById(R.id.widgetOilCoinTakeSuccTips) == null; i++) {
            // Up to 100 rounds of 25 ms real sleep plus 50 ms of looper time, until the tip view
            // is in the window.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        View tip = (View) activity.findViewById(R.id.widgetOilCoinTakeSuccTips).getParent();
        View window = activity.getWindow().getDecorView();
        // One full-window bitmap is reused as the target of every drawn frame.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // 22 rounds of 50 ms is 1.1 seconds of looper time, a little past the second the tip takes
        // to finish.
        for (int i = 0; i < 22; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AppHost.draw(window, frame);
        }
        // INVISIBLE, not GONE, is the state the end of the animation leaves.
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }
}
