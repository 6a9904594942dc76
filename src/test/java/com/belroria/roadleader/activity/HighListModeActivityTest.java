package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.HighEventEntity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The highway list screen shows the events handed over through HighEventEntity and opens the
 * tapped one's details.
 */
@RunWith(RobolectricTestRunner.class)
public class HighListModeActivityTest {

    @Test
    public void tappedEventOpensItsDetails() throws Exception {
        List<HighEventEntity> events = Arrays.asList(
                HighEventEntity.fromJson(new JSONObject("{\"eid\":\"e1\",\"et\":\"交通事故\",\"rc\":\"G3\",\"rn\":\"京台高速\","
                        + "\"t\":\"济南西至齐河段\",\"g\":\"36.73,116.92\",\"adminType\":\"country\"}")),
                HighEventEntity.fromJson(new JSONObject("{\"eid\":\"e3\",\"et\":\"道路拥堵\",\"rc\":\"G2\",\"rn\":\"京沪高速\","
                        + "\"t\":\"济南至泰安段\",\"g\":\"36.45,116.98\",\"adminType\":\"country\"}")));
        HighEventEntity.setHighEventEntityList(events);
        HighListModeActivity activity = Robolectric.buildActivity(HighListModeActivity.class,
                new Intent().putExtra("type", HighEventEntity.TYPE_EVENT)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);

        assertSame(events.get(1), HighEventEntity.getCurHighEventEntity());
        assertEquals(EventDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
