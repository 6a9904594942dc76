package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The red packet map asks the packets around the user's last position and shows the user's oil
 * total; with none near it says so.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketMainActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void asksThePacketsAroundTheUserAndShowsTheTotal() throws Exception {
        J_Usr usr = new J_Usr();
        usr.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        User user = RoadApplication.getInstance().mUser;
        user.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        user.setLastGps(new LatLng(36.6666, 117.0478), RoadApplication.getInstance());
        user.setSearchGps(new LatLng(36.6666, 117.0478));
        backend.answer("{\"result\":0,\"icon_total\":88,\"rp_list\":[]}");
        final RedPacketMainActivity activity = Robolectric.setupActivity(RedPacketMainActivity.class);
        JSONObject asked = backend.asked("lwhb01");
        assertEquals("7", asked.getString("userid"));
        assertEquals("36.6666,117.0478", asked.getString("gps"));
        final TextView total = (TextView) activity.findViewById(R.id.tv_oil_total);
        Backend.waitFor(() -> "附近暂时没有可以领取的红包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("88.0", total.getText().toString());
    }
}
