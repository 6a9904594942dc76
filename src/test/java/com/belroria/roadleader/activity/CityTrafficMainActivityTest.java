/*
 * Sets up a signed-in user and two cities, picks the second city in the city picker, starts the
 * traffic data service and then the home screen. It then scans the requests the mock backend
 * recorded until it finds the traffic request for the picked city. Twenty empty success replies
 * are queued first so that every request the screens and the service send gets an answer. Requests
 * of other kinds, and traffic requests whose location starts at the first city's latitude, are
 * passed over. At most ten recorded requests are looked at before the test fails.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ListView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.service.ChangeDataService;
import com.belroria.roadleader.utils.Local;
import com.sd.bean.J_Usr;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Home & city traffic: with another city picked, the home screen's map moves to it once loaded
 * and the traffic around its centre is asked for that city.
 */
@RunWith(RobolectricTestRunner.class)
public class CityTrafficMainActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void asksThePickedCitysArea() throws Exception {
        Local.showTrafficDetail = false; // a new process's value; a card left open by an earlier test keeps it set
        // Twenty is a margin over the number of requests the picker, the service and the home
        // screen send, so none of them goes without a reply.
        for (int i = 0; i < 20; i++) backend.server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[]}"));
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        CityListDao.deleteAll();
        CityListDao.addCity(1, "TNA", "济南市", "36.6666,117.0478", 50, "山东省");
        CityListDao.addCity(2, "TAO", "青岛市", "36.0671,120.3826", 40, "山东省");
        // The click on position 1 is what makes TAO the picked city that the assertions below
        // expect.
        CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        ((ListView) picker.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        // the traffic data service as the app's start service starts it
        Robolectric.buildService(ChangeDataService.class).create();

        Robolectric.buildActivity(CityTrafficMainActivity.class).setup();

        for (int i = 0; i < 10; i++) {
            Backend.waitFor(() -> backend.server.getRequestCount() > 0);
            // takeRequest removes the oldest recorded request, so each pass of the loop looks at
            // the next request in arrival order.
            RecordedRequest request = backend.server.takeRequest(10, TimeUnit.SECONDS);
            Uri asked = Uri.parse(request.getPath());
            // A traffic request around the first city (latitude 36.66…) is skipped rather than
            // failed, so only a request for another area reaches the checks.
            if (!request.getPath().contains("luba_zjblk_newindex") || asked.getQueryParameter("location").startsWith("36.66")) continue;
            assertEquals("TAO", asked.getQueryParameter("city"));
            String[] at = asked.getQueryParameter("location").split(",");
            // The 1e-3 degree tolerance lets the location be sent rounded. For example, 36.0671
            // sent as 36.067 differs by 0.0001 and still passes.
            assertEquals(36.0671, Double.parseDouble(at[0]), 1e-3);
            assertEquals(120.3826, Double.parseDouble(at[1]), 1e-3);
            return;
        }
        // This is reached only when ten recorded requests held no traffic request for another
        // area.
        assertTrue("the picked city's area was not asked", false);
    }
}
