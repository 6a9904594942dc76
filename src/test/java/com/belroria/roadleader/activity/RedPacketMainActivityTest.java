/*
 * Tests the red packet map screen with user 7 signed in and all three stored positions set to one
 * point before each test. One test checks that lwhb01 sends the user id and that point as a
 * "lat,lng" string. It also checks that an empty rp_list brings up the no-packets toast and that
 * icon_total is shown as a decimal. The other test moves the camera away and checks that the
 * locate button brings it back to the located city at a fixed zoom.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The red packet map asks the packets around the user's last position and shows the user's oil
 * total; with none near it says so. Its 定位 button takes the camera back to the located city.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketMainActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * All three positions are the same point, so any of them would satisfy the gps assertion; the
     * tests cannot tell which one the screen reads.
     */
    @Before
    public void signIn() {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        User user = RoadApplication.getInstance().mUser;
        user.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        user.setLastGps(new LatLng(36.6666, 117.0478), RoadApplication.getInstance());
        user.setSearchGps(new LatLng(36.6666, 117.0478));
    }

    @Test
    public void asksThePacketsAroundTheUserAndShowsTheTotal() throws Exception {
        backend.answer("{\"result\":0,\"icon_total\":88,\"rp_list\":[]}");
        final RedPacketMainActivity activity = Robolectric.setupActivity(RedPacketMainActivity.class);
        JSONObject asked = backend.asked("lwhb01");
        assertEquals("7", asked.getString("userid"));
        assertEquals("36.6666,117.0478", asked.getString("gps"));
        final TextView total = (TextView) activity.findViewById(R.id.tv_oil_total);
        Backend.waitFor(() -> "附近暂时没有可以领取的红包".equals(ShadowToast.getTextOfLatestToast()));
        // The answer 88 is displayed as 88.0, so the total is formatted as a floating-point value.
        assertEquals("88.0", total.getText().toString());
    }

    @Test
    public void theLocateButtonTakesTheCameraBackToTheLocatedCity() {
        backend.answer("{\"result\":0,\"icon_total\":0,\"rp_list\":[]}");
        RedPacketMainActivity activity = Robolectric.setupActivity(RedPacketMainActivity.class);
        AMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
        // The camera is first moved to a different target and zoom, so the assertions can only
        // pass if the button really moves it back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9087, 116.3975), 10f));
        activity.findViewById(R.id.iv_red_packet_location).performClick();
        CameraPosition at = map.getCameraPosition();
        assertEquals(new LatLng(36.6666, 117.0478), at.target);
        // The zoom the button sets must be 12.73, compared to within 0.001.
        assertEquals(12.73f, at.zoom, 0.001f);
    }
}
