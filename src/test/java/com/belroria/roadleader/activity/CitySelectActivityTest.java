/*
 * Checks the city picker both when the local city table is filled and when it is empty. setUp
 * starts a MockWebServer behind the JVM's HTTP proxy properties, initialises J_Config and empties
 * the table through CityListDao, so every test starts with no stored cities. The first test stores
 * two cities and picks one, then reads the choice back from the application's user object and from
 * the activity result. The second queues a service city reply and waits until the table holds it
 * before counting the list.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.User;
import com.sd.config.J_Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The city picker: the picked service city becomes the user's selected city, which the five
 * screens that start it read back; with no city stored yet it asks the service cities first.
 */
@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        J_Config.get().init(RuntimeEnvironment.getApplication());
        // Emptied before each test so only the test itself decides what the table holds; the
        // empty-table test depends on this.
        CityListDao.deleteAll();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void pickedCityBecomesTheSelectedOne() {
        // Arguments run as id, code, name, a "lat,lng" position, a radius and dn; the 36.0671 in
        // the second row is what the latitude check reads back.
        CityListDao.addCity(1, "TNA", "济南市", "36.6666,117.0478", 50, "山东省");
        CityListDao.addCity(2, "TAO", "青岛市", "36.0671,120.3826", 40, "山东省");
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_city);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second row, the city with code TAO; the clicked view is passed as
        // null.
        list.performItemClick(null, 1, 1);

        User user = RoadApplication.getInstance().mUser;
        assertEquals("青岛市", user.getSelectedCity());
        assertEquals("TAO", user.getSelectedCityCode());
        // The stored "36.0671,120.3826" string comes back as a LatLng, compared within 1e-6.
        assertEquals(36.0671, user.getSelectCityGPS().latitude, 1e-6);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the code is checked in the result intent.
        assertEquals("TAO", shadowOf(activity).getResultIntent().getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTableAsksTheServiceCities() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0,\"list\":[{\"id\":1,\"code\":\"TNA\","
                + "\"name\":\"济南市\",\"d_gps\":\"36.6666,117.0478\",\"radius\":50,\"dn\":\"山东省\"}]}"));
        CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class).setup().get();

        // The request is made during setup because the table is empty.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("luba_zjblk_servcity"));
        // Polls up to 30 times, 100 ms apart, until the reply has been written to the table.
        for (int i = 0; i < 30 && CityListDao.getCityList().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second of looper time lets any delayed main-thread work run before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The one city in the reply gives one row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_city)).getAdapter().getCount());
    }
}
