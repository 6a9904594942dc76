package com.belroria.roadleader.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * Navigation from the route search: the home address set through the search and the map pick
 * shows on the search screen; a route home is asked of the route services, and their refusal is
 * told on the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavPoiSearchTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theHomeIsSetFromTheSearchAndARouteThereIsRefused() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the route services are out of reach here
                return new MockResponse().setResponseCode(503);
            }
        });
        J_Usr me = new J_Usr();
        me.setId("7");
        RoadApplication.getInstance().set(J_Usr.class.getName(), me);
        J_Config.get().setSession("s7");
        User user = RoadApplication.getInstance().mUser;
        user.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        NavSearchA search = Robolectric.setupActivity(NavSearchA.class);

        search.findViewById(R.id.rl_home).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        NavPoiSearch home = Robolectric.buildActivity(NavPoiSearch.class, asked.intent).setup().get();
        home.findViewById(R.id.ll_map).performClick();
        Intent map = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MapPoiActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(NavSearchA.HOME, map.getStringExtra("action"));
        // the map pick saves the point and hands back its address
        user.setHomeLatlng("36.661,117.02", home);
        shadowOf(home).receiveResult(map, MapPoiActivity.RESULT_HOME, new Intent().putExtra("address", "经十路"));
        assertTrue(home.isFinishing());
        shadowOf(search).receiveResult(asked.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertEquals("经十路", ((TextView) search.findViewById(R.id.tv_set_home)).getText().toString());

        search.findViewById(R.id.rl_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView tips = (TextView) search.findViewById(R.id.tips_amap_loading_msg);
        Backend.waitFor(() -> "路线规划失败".equals(tips.getText().toString()));
    }
}
