package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.Backend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighEventEntity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A highway's overview counts its service areas and toll stations; the service areas open as a
 * list, and a tapped one opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class HighListModeActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theHighwaysServiceAreasOpenAsAListAndATappedOneItsDetails() throws Exception {
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().endsWith("luba_gslk_eventlist")
                        ? "{\"result\":0,\"list\":[{\"eid\":\"s1\",\"et\":\"服务区\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"t\":\"济南服务区\","
                        + "\"g\":\"36.55,117.05\"},{\"eid\":\"s2\",\"et\":\"服务区\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"t\":\"泰安服务区\","
                        + "\"g\":\"36.20,117.10\"},{\"eid\":\"t1\",\"et\":\"收费站\",\"rc\":\"G2\",\"rn\":\"京沪高速\",\"t\":\"济南东收费站\","
                        + "\"g\":\"36.68,117.20\"}]}"
                        : "{\"result\":0}");
            }
        });
        final HighTotalActivity highway = Robolectric.buildActivity(HighTotalActivity.class,
                new Intent().putExtra("num", "G2").putExtra("name", "京沪高速")).setup().get();
        Backend.waitFor(() -> "2".equals(((TextView) highway.findViewById(R.id.tv_service)).getText().toString()));
        assertEquals("1", ((TextView) highway.findViewById(R.id.tv_toll_gate)).getText().toString());

        highway.findViewById(R.id.ll_service).performClick();
        Intent opened = shadowOf(highway).getNextStartedActivityForResult().intent;
        HighListModeActivity activity = Robolectric.buildActivity(HighListModeActivity.class, opened).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);

        assertEquals("泰安服务区", HighEventEntity.getCurHighEventEntity().getT());
        assertEquals(EventDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
