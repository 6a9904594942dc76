/*
 * Signs in a user whose jslst holds vehinsurance and posts a sticky location. It then opens the
 * main activity's profile tab and waits until the fragment's mInsuranceJson is filled from the
 * payment_projectQueryForSend reply. It checks that the collect-money entry is visible. It also
 * checks that clicking the insurance entry starts InsuranceAskPriceActivity with that reply as its
 * json extra, whose zt is 10. The dispatcher answers that one path with an rc/msg envelope and
 * every other path with a bare success that carries both result and rc.
 */
package com.belroria.roadleader.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.InsuranceAskPriceActivity;
import com.belroria.roadleader.activity.MainActivity;
import com.google.gson.Gson;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * My page's insurance: an insurance agent (vehinsurance in jslst) has the collect-money entry, and
 * 车险 opens the ask-price screen for a collection waiting for its price (state 10).
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentInsuranceTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anAgentCollectsMoneyAndAPriceInquiryOpensTheAskPriceScreen() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("payment_projectQueryForSend")) {
                    // msg is a JSON string holding the collection, not a nested object; its zt of
                    // 10 is what the last assertion reads back from the started intent.
                    return new MockResponse().setBody("{\"rc\":\"0\",\"msg\":\"{\\\"ddh\\\":\\\"C1\\\",\\\"plateno\\\":\\\"鲁A3K826\\\",\\\"sjh\\\":\\\"13800000009\\\",\\\"zt\\\":\\\"10\\\"}\"}");
                }
                return new MockResponse().setBody("{\"result\":0,\"rc\":\"0\"}");
            }
        });
        // Built through Gson from JSON, so jslst becomes a one-element list holding vehinsurance.
        J_Usr usr = new Gson().fromJson("{\"id\":\"7\",\"name\":\"小周\",\"tel\":\"13800000009\",\"sex\":\"1\",\"city\":\"济南市\","
                + "\"head_img\":\"\",\"jslst\":[\"vehinsurance\"]}", J_Usr.class);
        // Stored in the application under the class's name before the activity is built, so the
        // profile tab finds a signed-in user when it is created.
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        J_Config.get().setSession("s7");
        // A location from the gps provider with only latitude and longitude set.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(36.6666);
        fix.setLongitude(117.0478);
        // Sticky, so a subscriber that registers later still receives it; it is removed at the end
        // so it does not stay on the default EventBus for later tests.
        EventBus.getDefault().postSticky(fix); // the last fix, as the app's location client posts it
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rl_tab_profile).performClick();
        // mineFragment's private field is read by reflection; the wait ends once it holds the
        // collection reply.
        Backend.waitFor(() -> ReflectionHelpers.getField(main.mineFragment, "mInsuranceJson") != null); // the collection's reply is in

        assertEquals(View.VISIBLE, main.findViewById(R.id.my_carInsuranceCollectMoney).getVisibility());
        main.findViewById(R.id.my_carInsurance).performClick();
        // getNextStartedActivity hands back the recorded intent and consumes it, so it is read
        // only once.
        Intent askPrice = shadowOf(main).getNextStartedActivity();
        assertEquals(InsuranceAskPriceActivity.class.getName(), askPrice.getComponent().getClassName());
        // The json extra is parsed back and its zt compared, so the started screen carries the
        // collection from the reply.
        assertEquals("10", new JSONObject(askPrice.getStringExtra("json")).getString("zt"));
        EventBus.getDefault().removeStickyEvent(fix);
    }
}
