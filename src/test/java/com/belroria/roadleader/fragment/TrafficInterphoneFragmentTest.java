package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.utils.interphone.RecordFile;
import com.sd.bean.J_Usr;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The traffic screen's interphone tab: holding the microphone button records a voice clip to the
 * SD card and counts the seconds down while it records; letting it go hides the countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficInterphoneFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void holdingTheMicRecordsAndCountsDown() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        CityTrafficMainActivity activity = Robolectric.buildActivity(CityTrafficMainActivity.class,
                new Intent().putExtra("position", 3)).setup().get();
        View mic = activity.findViewById(R.id.interphone_micButton);
        new File(RecordFile.getAMRFilePath()).delete();

        long now = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        assertTrue(new File(RecordFile.getAMRFilePath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.interphone_micTickTipsContainer).getVisibility());
        TextView tick = (TextView) activity.findViewById(R.id.interphone_micTickTips);
        assertEquals("7", tick.getText().toString());

        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 2500, MotionEvent.ACTION_UP, mic.getWidth() / 2f, mic.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tick.isShown());
    }
}
