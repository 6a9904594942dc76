/*
 * Robolectric tests of picking places and starting routes. A collected place opens the route
 * planner, and a nearby place picked on the map becomes the company address. A road route is
 * refused when an end is missing or no route can be planned, and a stored destination is not
 * routed while the device has no fix. The map-pick test serves its geocoding and nearby-place
 * answers over https through the Backend proxy tunnel. The other tests rely only on local data and
 * the application's user.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiCollectionDao;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.db.NavAddressDao;
import com.belroria.roadleader.nav.MapPoiActivity;
import com.belroria.roadleader.nav.NavSearchA;
import com.belroria.roadleader.nav.RoutePlanningDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The collected places, the map pick's nearby places and the road route planner.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsPickersTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aCollectedPlacePlansTheRouteThere() {
        // Clears the places collected under id "0", so the list holds exactly the one added next.
        PoiCollectionDao.deleteAllById("0");
        PoiCollectionDao.addPoiBean(new PoiCollectionEntity(new PoiHistoryEvent("济南", "0531", "泉城广场", 36.661, 117.02, "0"), "0"));
        PoiCollectionActivity activity = Robolectric.buildActivity(PoiCollectionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        // Clicks position 0 with no view, which is the single place added above.
        list.performItemClick(null, 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePlanningDialog.class.getName(), next.getComponent().getClassName());
        assertEquals("泉城广场", next.getStringExtra("address"));
        assertEquals(36.661, next.getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void aNearbyPlaceOfTheMapPickBecomesTheCompany() throws Exception {
        // This reply answers the proxy's CONNECT and then switches the connection to TLS. The same
        // object serves every tunnel.
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
        backend.https().server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // CONNECT requests get the tunnel reply. Inside the tunnel, the regeo and
                // place/around paths get their JSON, and any other path gets 503.
                if ("CONNECT".equals(request.getMethod())) return tunnel;
                if (request.getPath().startsWith("/v3/geocode/regeo")) {
                    return new MockResponse().setBody("{\"status\":\"1\",\"infocode\":\"10000\",\"regeocode\":{\"formatted_address\":"
                            + "\"山东省济南市历下区历山路147号\",\"addressComponent\":{\"streetNumber\":{\"street\":\"历山路\"}}}}");
                }
                if (request.getPath().startsWith("/v3/place/around")) {
                    return new MockResponse().setBody("{\"status\":\"1\",\"infocode\":\"10000\",\"count\":\"1\",\"pois\":[{\"name\":\"历山剧院\","
                            + "\"location\":\"117.046,36.665\",\"address\":\"历山路147号\",\"distance\":\"210\"}]}");
                }
                return new MockResponse().setResponseCode(503);
            }

            @Override
            public MockResponse peek() {
                return tunnel; // each connection through the proxy opens with its CONNECT
            }
        });
        MapPoiActivity pick = Robolectric.buildActivity(MapPoiActivity.class,
                new Intent().putExtra("action", NavSearchA.COMPANY).putExtra("location", true)).setup().get();
        final ListView list = (ListView) pick.findViewById(R.id.listView);
        // the map's centre on its street first, then the places around it
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Row 1 is the nearby place, and clicking its tv_set view chooses it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_set).performClick();

        User user = RoadApplication.getInstance().mUser;
        assertEquals(MapPoiActivity.RESULT_COMPANY, shadowOf(pick).getResultCode());
        assertEquals("历山剧院", user.getCompanyAddress(pick));
        // The place is stored as "lat,lng", the reverse of the served location "117.046,36.665".
        assertEquals("36.665,117.046", user.getCompanyLatlng(pick));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void aRoadRouteNeedsBothEndsAndAnEngine() {
        // Only the start is given, so the screen must finish at once and show the address-error
        // toast.
        RestRouteNavActivity missing = Robolectric.buildActivity(RestRouteNavActivity.class, new Intent().putExtra("start", "36.7,116.9")).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.nav_address_error), ShadowToast.getTextOfLatestToast());

        // Here all three points are given, so the failure below comes from planning, not from
        // missing input.
        Intent road = new Intent().putExtra("start", "37.3,116.63").putExtra("end", "36.2,117.1").putExtra("midGps", "36.9,116.9");
        RestRouteNavActivity planned = Robolectric.buildActivity(RestRouteNavActivity.class, road).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The navigation engine stand-in refuses every route.
        assertTrue(planned.isFinishing());
        assertEquals(planned.getString(R.string.nav_plan_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestinationPickedBeforeTheDeviceIsLocatedIsNotRouted() {
        User user = RoadApplication.getInstance().mUser;
        NavAddressEntity square = new NavAddressEntity("泉城广场", "济南", "0531");
        square.latitude = 36.661;
        square.longitude = 117.02;
        square.type = 3;
        // Stores one destination for the current user, so the list has a row at position 0.
        NavAddressDao.intoDatabase(square, user.getUid());
        SearchDestinationActivity search = Robolectric.buildActivity(SearchDestinationActivity.class).setup().get();
        // The fix is cleared after the screen is built, so it is the click, not the start-up, that
        // meets the missing position.
        user.setLocatedCityGPS(null);

        ((ListView) search.findViewById(R.id.lv_info)).performItemClick(null, 0, 0);

        // A missing fix must give the 定位失败 toast and keep the screen open.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
