package com.belroria.roadleader.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Setting the home address: the map pick's result goes back to the route search as it came.
 */
@RunWith(RobolectricTestRunner.class)
public class NavPoiSearchTest {

    @Test
    public void theHomePickedOnTheMapGoesBackToTheSearch() {
        NavPoiSearch activity = Robolectric.buildActivity(NavPoiSearch.class,
                new Intent().putExtra("action", NavSearchA.HOME)).setup().get();

        activity.findViewById(R.id.ll_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapPoiActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(NavSearchA.HOME, map.getStringExtra("action"));
        assertTrue(map.getBooleanExtra("location", false));

        shadowOf(activity).receiveResult(map, MapPoiActivity.RESULT_HOME, new Intent().putExtra("address", "经十路"));

        assertEquals(MapPoiActivity.RESULT_HOME, shadowOf(activity).getResultCode());
        assertEquals("经十路", shadowOf(activity).getResultIntent().getStringExtra("address"));
        assertTrue(activity.isFinishing());
    }
}
