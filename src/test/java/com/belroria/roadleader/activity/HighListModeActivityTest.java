/*
 * Starts the highway screen for a user located in Shandong. Its dispatcher answers the highway
 * overview and the event list with the same two events. The test switches to the road tab, then
 * follows the running events entry into the list screen. The intent the highway screen started is
 * used unchanged to build the list screen, so its extras decide the list. The list must show both
 * events, and a tap on the second must make it the current event and open its details.
 */
package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.User;
import com.sd.bean.J_Usr;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A highway screen's running events open as a list (type 1, the events its map shows); a tapped
 * one opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class HighListModeActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theRunningEventsOpenAsAListAndATappedOneItsDetails() throws Exception {
        // Both events are on the same road; the second, e2, has the section 泰安段 that the final
        // check expects.
        final String events = "{\"eid\":\"e1\",\"et\":\"交通事故\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"t\":\"济南段\",\"g\":\"36.55,117.05\","
                + "\"adminType\":\"country\"},{\"eid\":\"e2\",\"et\":\"养护施工\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"t\":\"泰安段\","
                + "\"g\":\"36.20,117.10\",\"adminType\":\"country\"}";
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The overview reply carries the events along with mod and prov arrays. The event
                // list path gets the same events as a list, and everything else gets result 0.
                if (request.getPath().endsWith("lwzhgs01")) {
                    return new MockResponse().setBody("{\"result\":0,\"event\":[" + events + "],\"mod\":[1,1,1,1,1,1],"
                            + "\"prov\":[{\"prov_id\":1,\"prov_name\":\"山东高速\"}]}");
                }
                return new MockResponse().setBody(request.getPath().endsWith("luba_gslk_eventlist")
                        ? "{\"result\":0,\"list\":[" + events + "]}" : "{\"result\":0}");
            }
        });
        J_Usr usr = new J_Usr();
        usr.setId("1001");
        RoadApplication.getInstance().set(J_Usr.class.getName(), usr);
        User user = RoadApplication.getInstance().mUser;
        user.setLocatedProvince("山东省");
        user.setLocatedCityGPS(new LatLng(36.6666, 117.0478));
        HighSpeedActivity highway = Robolectric.buildActivity(HighSpeedActivity.class).setup().get();
        // in Shandong the screen opens on its live tab; the road tab shows the events
        highway.findViewById(R.id.iv_road).performClick();
        final ListView shown = (ListView) highway.findViewById(R.id.list);
        // The wait is for the road list to get an adapter before the running events entry is
        // tapped.
        Backend.waitFor(() -> shown.getAdapter() != null);

        highway.findViewById(R.id.ll_event_run).performClick();
        Intent opened = shadowOf(highway).getNextStartedActivity();
        HighListModeActivity activity = Robolectric.buildActivity(HighListModeActivity.class, opened).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // There are two rows, one per event, and no header is counted.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second event, e2.
        list.performItemClick(null, 1, 1);

        // The tapped event is read back from HighEventEntity's static current event.
        assertEquals("泰安段", HighEventEntity.getCurHighEventEntity().getT());
        assertEquals(EventDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
