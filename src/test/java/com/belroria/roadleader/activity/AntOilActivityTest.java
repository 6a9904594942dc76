package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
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

/**
 * The oil coin page loads the user's oil bucket: name, level and the oil and coins gathered.
 */
@RunWith(RobolectricTestRunner.class)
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
                return new MockResponse().setBody(request.getPath().endsWith("lwyhz01")
                        ? "{\"result\":0,\"name\":\"路友七\",\"head\":\"\",\"level\":3,\"honour\":\"LV3会员\",\"coin_total\":1.25,"
                        + "\"coin_yday\":0.5,\"oil_total\":42,\"oil_yday\":6,\"coins\":[{\"guid\":\"c1\",\"v\":0.1}],\"stealrec\":[]}"
                        : "{\"result\":0}");
            }
        });
        AntOilActivity activity = Robolectric.setupActivity(AntOilActivity.class);
        final TextView name = (TextView) activity.findViewById(R.id.antOil_nickName);
        Backend.waitFor(() -> "路友七的油桶".equals(name.getText().toString()));

        assertEquals("等级LV3:LV3会员", ((TextView) activity.findViewById(R.id.antOil_level)).getText().toString());
        assertEquals("42.0", ((TextView) activity.findViewById(R.id.antOil_oilTotalNum)).getText().toString());
    }
}
