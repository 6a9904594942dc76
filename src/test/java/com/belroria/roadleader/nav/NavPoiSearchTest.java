/*
 * Robolectric tests of the route search NavSearchA and the place search NavPoiSearch, with AMap's
 * web service answered by an HTTPS mock server reached through a CONNECT proxy. searchScreen signs
 * in user 7 in Jinan and installs a dispatcher: place text search gets one place chosen by
 * keyword, the driving route gets one path, and any other path gets 503. type and found wait for
 * the place list under the fields to be replaced after each edit, so every step sees the results
 * of its own typing. Home and company are stored per account and read back through User.
 */
package com.belroria.roadleader.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation from the route search: the home found through the place search shows on the search
 * screen; a route home is asked of the route services, and the map maker's route is shown while
 * the two that refuse are told on the result page; the installed map app offers to navigate.
 */
@RunWith(RobolectricTestRunner.class)
public class NavPoiSearchTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theHomeIsFoundBySearchAndARouteThereIsPlanned() throws Exception {
        // Registers a package with AMap's name in the shadow package manager, so the AMap app
        // counts as installed while Baidu's does not.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RoadApplication.getInstance().getPackageManager()).installPackage(amap);
        NavSearchA search = searchScreen();
        User user = RoadApplication.getInstance().mUser;

        search.findViewById(R.id.rl_home).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        // Robolectric records the activity that was started but does not start it, so the place
        // search is built here from the recorded intent.
        NavPoiSearch home = Robolectric.buildActivity(NavPoiSearch.class, asked.intent).setup().get();
        ((EditText) home.findViewById(R.id.et)).setText("泉城广场");
        final ListView found = (ListView) home.findViewById(R.id.listView);
        // searchScreen's dispatcher answers one place for any keyword, so the list settles at one
        // row.
        Backend.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertTrue(home.isFinishing());
        // The reply gives the location longitude first, "117.0197,36.6615"; the stored home is
        // latitude first, "36.6615,117.0197".
        assertEquals("36.6615,117.0197", user.getHomeLatlng(home));
        // The result is handed back by hand, just as the start was recorded by hand.
        shadowOf(search).receiveResult(asked.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertEquals("泉城广场", ((TextView) search.findViewById(R.id.tv_set_home)).getText().toString());

        // With a home now set, the same tap plans a route there instead of opening the place
        // search.
        search.findViewById(R.id.rl_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView distance = (TextView) search.findViewById(R.id.tv_amap_distance);
        final TextView refused = (TextView) search.findViewById(R.id.tips_loading_msg);
        final TextView refusedToo = (TextView) search.findViewById(R.id.tips_tencent_loading_msg);
        // The 3104 m in the driving reply shows as "3.1公里"; both other result panels must show the
        // failure text at the same time.
        Backend.waitFor(() -> "3.1公里".equals(distance.getText().toString()) && "路线规划失败".equals(refused.getText().toString())
                && "路线规划失败".equals(refusedToo.getText().toString()));
        // AMap's start button shows because its package was installed above, while Baidu's panel
        // reports its app as not installed.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_amap_navi_start).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_baidu_no_install).getVisibility());
    }

    @Test
    public void eachAccountOnTheDeviceHasItsOwnHomeAndCompany() throws Exception {
        Backend.signIn("7");
        User user = RoadApplication.getInstance().mUser;
        user.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        NavSearchA first = Robolectric.setupActivity(NavSearchA.class);
        // Home and company for user 7 are written with the activity as context.
        user.setHomeAddress("泉城广场", first);
        user.setHomeLatlng("36.6615,117.0197", first);
        user.setCompanyAddress("济南西站", first);
        user.setCompanyLatlng("36.6690,116.8900", first);

        Backend.signIn("8");
        NavSearchA second = Robolectric.setupActivity(NavSearchA.class);
        assertEquals("设置家的地址", ((TextView) second.findViewById(R.id.tv_set_home)).getText().toString());
        assertEquals("设置公司地址", ((TextView) second.findViewById(R.id.tv_set_company)).getText().toString());
        // A fresh User reading what is stored finds no home for user 8, so the values are kept per
        // account and not only in the shared object.
        assertNull(new User(RoadApplication.getInstance()).getHomeLatlng(second));

        Backend.signIn("7");
        NavSearchA again = Robolectric.setupActivity(NavSearchA.class);
        assertEquals("泉城广场", ((TextView) again.findViewById(R.id.tv_set_home)).getText().toString());
        // Back as user 7, both the home name and the company coordinates written earlier are found
        // again.
        assertEquals("36.6690,116.8900", user.getCompanyLatlng(again));
    }

    @Test
    public void aStartPickedWhileTheEndIsOnlyTypedWaitsForTheEndToBePicked() throws Exception {
        NavSearchA search = searchScreen();
        View planned = search.findViewById(R.id.ll_search_result);

        type(search, R.id.et_end, "大明湖");
        type(search, R.id.et_start, "泉城广场");
        // Picking the start while the end holds only typed text must not plan a route.
        found(search).performItemClick(null, 0, 0);
        assertEquals("泉城广场", ((TextView) search.findViewById(R.id.et_start)).getText().toString());
        assertEquals(View.GONE, planned.getVisibility());

        type(search, R.id.et_end, "大明湖");
        // Typing the end again and picking it fills the field with the place's full name and shows
        // the planned result.
        found(search).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, planned.getVisibility());
        assertEquals("大明湖风景区", ((TextView) search.findViewById(R.id.et_end)).getText().toString());
    }

    @Test
    public void aSwapWhileTheEndIsOnlyTypedAsksForTheEnd() throws Exception {
        NavSearchA search = searchScreen();

        type(search, R.id.et_start, "泉城广场");
        type(search, R.id.et_end, "大明湖");
        // The swap is refused because the end is still typed only; the typed text stays and no
        // result is shown.
        search.findViewById(R.id.iv_exchange).performClick();

        assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
        assertEquals("大明湖", ((TextView) search.findViewById(R.id.et_end)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_result).getVisibility());
    }

    /**
     * The route search of a signed-in user located in Jinan, with the map maker's place search
     * (a place for each keyword) and its driving route answered; the other route services refuse.
     */
    private NavSearchA searchScreen() throws Exception {
        // Answers the proxy's CONNECT and then switches the socket to TLS after the response, with
        // the default headers cleared.
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
        backend.https().server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) return tunnel;
                if (request.getPath().startsWith("/v3/place/text")) {
                    // The keyword is read from the request body, URL-encoded as UTF-8. "大明湖" gets
                    // the scenic area, and every other keyword gets the square.
                    String place = request.getBody().readUtf8().contains("keywords=" + URLEncoder.encode("大明湖", StandardCharsets.UTF_8))
                            ? "{\"name\":\"大明湖风景区\",\"location\":\"117.0226,36.6752\",\"address\":\"大明湖路271号\""
                            : "{\"name\":\"泉城广场\",\"location\":\"117.0197,36.6615\",\"address\":\"泺源大街\"";
                    return new MockResponse().setBody("{\"status\":\"1\",\"infocode\":\"10000\",\"count\":\"1\",\"pois\":[" + place
                            + ",\"cityname\":\"济南市\",\"adname\":\"历下区\"}]}");
                }
                if (request.getPath().contains("/v3/direction/driving")) {
                    return new MockResponse().setBody("{\"status\":\"1\",\"route\":{\"paths\":[{\"distance\":\"3104\",\"duration\":\"279\"}]}}");
                }
                return new MockResponse().setResponseCode(503);
            }

            @Override
            public MockResponse peek() {
                return tunnel; // each connection through the proxy opens with its CONNECT
            }
        });
        Backend.signIn("7");
        RoadApplication.getInstance().mUser.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        return Robolectric.setupActivity(NavSearchA.class);
    }

    /** Types into a field of the route search, as a finger taps it first, and waits for the places found. */
    private static void type(NavSearchA search, int field, String text) throws Exception {
        EditText edit = (EditText) search.findViewById(field);
        edit.requestFocus();
        // The adapter shown before typing is kept, so the wait below requires a new one rather
        // than accepting the list already on screen.
        final ListAdapter before = found(search).getAdapter();
        edit.setText(text);
        final ListView found = found(search);
        Backend.waitFor(() -> found.getAdapter() != before && found.getAdapter().getCount() == 1);
    }

    /** The list of places found (or of the addresses used before) under the two fields. */
    private static ListView found(NavSearchA search) {
        return (ListView) search.findViewById(R.id.ll_search).findViewById(R.id.lv_history);
    }
}
