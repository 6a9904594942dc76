/*
 * Two adapter-related checks. ChangeControlAdapter splits each "title,icon" entry and shows the
 * title. A car added on AddMyCarInfoActivity must appear in the QueryTrafficViolationsActivity
 * list. For that, both screens run against a MockWebServer, reached through the HTTP proxy system
 * properties, with three answers queued in request order. The try/finally clears the proxy
 * properties and shuts the server down even when an assert fails, so later tests do not send
 * traffic to a closed proxy.
 */
package com.belroria.roadleader.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.AddMyCarInfoActivity;
import com.belroria.roadleader.activity.QueryTrafficViolationsActivity;
import com.sd.bean.J_CarBrand;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void modeRowShowsTheTitleBeforeTheComma() {
        // Each entry is a title and a resource name joined by a comma; the row shows the part
        // before it.
        ChangeControlAdapter adapter = new ChangeControlAdapter(new String[]{"车速地图,traffic_speed", "实时监控,ic_top_head"}, context);
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("实时监控", ((TextView) row.findViewById(R.id.changeControl_title)).getText().toString());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void anAddedCarShowsInTheViolationList() throws Exception {
        MockWebServer server = new MockWebServer();
        // The answers, in order: an empty car list for the violation screen's first load, success
        // for the add, and then a list holding one car for the reload.
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"msg\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"des\":\"\"}"));
        server.enqueue(new MockResponse().setBody("{\"rc\":\"0\",\"msg\":[{\"carid\":\"1\",\"carnumber\":\"鲁A12345\",\"cb\":\"奥迪\"}]}"));
        server.start();
        // Routing plain-HTTP calls through a proxy sends them to the mock server without changing
        // their URLs; only clients that honour these properties are affected.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            J_Config.get().init(context);
            J_CustomeApplication.get().set(J_Usr.class.getName(), new J_Usr());
            ListView list = (ListView) Robolectric.setupActivity(QueryTrafficViolationsActivity.class).findViewById(R.id.queryTrafficViolations_list);
            AddMyCarInfoActivity add = Robolectric.setupActivity(AddMyCarInfoActivity.class);
            ((EditText) add.findViewById(R.id.addCar_plateNumber)).setText("A12345");
            add.findViewById(R.id.addCar_carName).performClick();
            J_CarBrand brand = new J_CarBrand();
            brand.setCar_name("奥迪");
            // The brand picker's result is delivered by hand, with the J_CarBrand keyed by its
            // class name.
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra(J_CarBrand.class.getName(), brand));
            add.findViewById(R.id.addCar_submit).performClick();

            // The first request is the violation list's load and is dropped; the second is the
            // add, whose body is checked.
            server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("鲁A12345", new JSONObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getString("carnumber"));
            // Polls at most 200 times at 25 ms, about 5 s of real time, idling the main looper so
            // the reload's reply reaches the list.
            for (int i = 0; i < 200 && list.getCount() == 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getCount());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }
}
