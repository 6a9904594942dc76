/*
 * Prepares the application state the highway screen reads (config, and a stored user with a
 * located position), shows its share panel and clicks the WeChat share. Idling the main looper
 * runs the work the click posted, after which the panel must be hidden.
 */
package com.sd.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.HighSpeedActivity;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A share is built and sent to the platform; its answer reaches the callback set when the answer
 * comes, as the highway screen sets its callback after asking.
 */
@RunWith(RobolectricTestRunner.class)
public class J_ShareUtilTest {

    @Test
    public void theHighwayShareAnswerReachesTheCallbackSetAfterAsking() {
        J_Config.get().init(RuntimeEnvironment.getApplication());
        RoadApplication.getInstance().set(J_Usr.class.getName(), new J_Usr());
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.65, 117.12));
        HighSpeedActivity activity = Robolectric.setupActivity(HighSpeedActivity.class);
        View layoutShare = activity.findViewById(R.id.layout_share);
        // Made visible first, so the GONE check shows the click's effect.
        layoutShare.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.tv_share_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, layoutShare.getVisibility());
        // Clears the callback on the J_ShareUtil singleton so it does not outlast this test.
        J_ShareUtil.get().setShareCallBack(null);
    }
}
