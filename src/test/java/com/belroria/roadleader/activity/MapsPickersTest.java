package com.belroria.roadleader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiCollectionDao;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.nav.RoutePlanningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The collected places and the road route planner.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsPickersTest {

    @Test
    public void aCollectedPlacePlansTheRouteThere() {
        PoiCollectionDao.deleteAllById("0");
        PoiCollectionDao.addPoiBean(new PoiCollectionEntity(new PoiHistoryEvent("济南", "0531", "泉城广场", 36.661, 117.02, "0"), "0"));
        PoiCollectionActivity activity = Robolectric.buildActivity(PoiCollectionActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePlanningDialog.class.getName(), next.getComponent().getClassName());
        assertEquals("泉城广场", next.getStringExtra("address"));
        assertEquals(36.661, next.getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void aRoadRouteNeedsBothEndsAndAnEngine() {
        RestRouteNavActivity missing = Robolectric.buildActivity(RestRouteNavActivity.class, new Intent().putExtra("start", "36.7,116.9")).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.nav_address_error), ShadowToast.getTextOfLatestToast());

        Intent road = new Intent().putExtra("start", "37.3,116.63").putExtra("end", "36.2,117.1").putExtra("midGps", "36.9,116.9");
        RestRouteNavActivity planned = Robolectric.buildActivity(RestRouteNavActivity.class, road).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The navigation engine stand-in refuses every route.
        assertTrue(planned.isFinishing());
        assertEquals(planned.getString(R.string.nav_plan_error), ShadowToast.getTextOfLatestToast());
    }
}
