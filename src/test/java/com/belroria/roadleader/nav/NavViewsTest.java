/*
 * Two screen flows run under Robolectric. In the first, one search-history row is seeded and the
 * search screen is opened. The history is then cleared through the confirm dialog, and the dialog,
 * the clear control and the stored list are checked. In the second, navigation is started from the
 * route-plan screen and the started intent is replayed into the navigation screen. After that
 * screen is destroyed, reflection shows it is no longer among the navigation engine's listeners.
 */
package com.belroria.roadleader.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.HistoryDao;
import com.belroria.roadleader.entity.HistoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavViewsTest {

    @Test
    public void theSearchHistoryIsClearedOnceConfirmed() {
        // The uid is null when no user is set, so both the insert and the later lookup fall back
        // to "0" and address the same history.
        String uid = RoadApplication.getInstance().mUser.getUid();
        // The row is stored before the screen is created, so the screen loads a non-empty history
        // and shows the clear control.
        HistoryDao.addPoiBean(new HistoryEntity("我的位置", "泉城广场", 36.6666, 117.0478, 36.661, 117.02, uid == null ? "0" : uid));
        NavSearchA search = Robolectric.setupActivity(NavSearchA.class);
        View clear = search.findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        // getLatestDialog returns the most recently shown dialog, here the confirmation the click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_pos).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, clear.getVisibility());
        assertTrue(HistoryDao.getSearchPoiList(uid == null ? "0" : uid).isEmpty());
    }

    @Test
    public void navigationFromTheRoutePlanLeavesTheEngineWhenClosed() throws Exception {
        // The extras give a driving strategy and a start and end point; the end longitude 120.38
        // is checked on the started intent to show the route's end is passed on.
        RoutePlanInfoA plan = Robolectric.buildActivity(RoutePlanInfoA.class, new Intent()
                .putExtra("driver_type", AMapNavi.DrivingShortDistance).putExtra("start_latitude", 36.65)
                .putExtra("start_longitude", 117.12).putExtra("end_latitude", 36.06).putExtra("end_longitude", 120.38)).setup().get();
        plan.findViewById(R.id.rl_startnav).performClick();
        // getNextStartedActivity takes the intent the plan screen started; replaying it into
        // NavigationA gives that screen the same extras.
        Intent started = shadowOf(plan).getNextStartedActivity();
        assertEquals(NavigationA.class.getName(), started.getComponent().getClassName());
        assertEquals(120.38, started.getDoubleExtra("end_longitude", 0), 1e-9);
        assertTrue(plan.isFinishing());

        ActivityController<NavigationA> navigation = Robolectric.buildActivity(NavigationA.class, started).setup();
        // Idling the main looper runs everything posted during setup before the screen's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the engine refuses; the screen stays for the user to leave, and leaves the engine with it
        assertFalse(navigation.get().isFinishing());
        // The full pause, stop and destroy sequence runs, so the screen's own teardown has run
        // before its registration is checked.
        navigation.pause().stop().destroy();
        // The engine's private listeners list is read by reflection from the same instance
        // getInstance hands out.
        Field listeners = AMapNavi.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(AMapNavi.getInstance(plan))).contains(navigation.get()));
    }
}
