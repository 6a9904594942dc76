/*
 * Sends a traffic report end to end. The Backend rule answers three requests in order: lwfm02 at
 * start-up and then two more. The test reads what lwfm02 and lwfm03 sent. The map pick runs for
 * real: the report screen's started-for-result intent builds SelectPointOnMapActivity, its confirm
 * button sets a result, and that result is handed back, so the pick must finish before the
 * direction and report taps.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A traffic report: the type tapped, the point picked on the map and the direction go to the
 * backend, and the screen says it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTrafficActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void sendsTheTypeThePickedPointAndTheDirection() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // The gps sent below equals this located city point, because confirm is tapped without
        // moving the map.
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.65, 117.12));
        backend.answer("{\"result\":0,\"list\":[{\"sr\":\"Li\"}]}", "{\"result\":0}", "{\"result\":0}");
        final ReportTrafficActivity activity = Robolectric.setupActivity(ReportTrafficActivity.class);
        assertEquals("7", backend.asked("lwfm02").getString("userid"));

        // ll_water is the type that must arrive as 4 in the report.
        activity.findViewById(R.id.ll_water).performClick();
        activity.findViewById(R.id.tv_select_pos).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelectPointOnMapActivity map = Robolectric.buildActivity(SelectPointOnMapActivity.class, pick.intent).setup().get();
        map.findViewById(R.id.tv_confirm).performClick();
        // The map screen's own result code and intent are passed back unchanged, so the report
        // screen receives exactly what confirm set.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        activity.findViewById(R.id.tv_opposite_direction).performClick();
        activity.findViewById(R.id.tv_report).performClick();

        JSONObject sent = backend.asked("lwfm03");
        assertEquals(4, sent.getInt("type"));
        assertEquals("36.65,117.12", sent.getString("gps"));
        assertEquals("对向", sent.getString("way"));
        // loc must both equal the text shown in tv_address and be non-empty, so an empty address
        // on both sides cannot pass.
        assertEquals(((TextView) activity.findViewById(R.id.tv_address)).getText().toString(), sent.getString("loc"));
        assertTrue(sent.getString("loc").length() > 0);
        // String.valueOf turns a missing toast into the text "null", so startsWith cannot throw
        // while the test waits.
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("路况上报成功"));
    }
}
