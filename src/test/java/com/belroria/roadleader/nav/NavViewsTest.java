/*
 * Covers the navigation screens' views under Robolectric: clearing the search history through a
 * confirmation dialog, handing off from the route plan to NavigationA and releasing the engine,
 * and drawing highway events on planned routes. Planned paths and road guides are handed to the
 * screens through RoutePlanningDao. In one test AMapNavi's private static instance field is
 * replaced by an anonymous subclass. Event lists reach HighNavRouteOverLayActivity as a BaseEvent
 * posted on the default EventBus. Route choices are replayed by calling the cover flow's
 * item-selected listener directly.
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
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.HistoryDao;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HistoryEntity;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.utils.Local;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavViewsTest {

    @Test
    public void theSearchHistoryIsClearedOnceConfirmed() {
        String uid = RoadApplication.getInstance().mUser.getUid();
        // A null uid falls back to "0", the same key the check below reads, so the stored entry
        // and the lookup match.
        HistoryDao.addPoiBean(new HistoryEntity("我的位置", "泉城广场", 36.6666, 117.0478, 36.661, 117.02, uid == null ? "0" : uid));
        NavSearchA search = Robolectric.setupActivity(NavSearchA.class);
        View clear = search.findViewById(R.id.tv_del);
        // Visible because the history now has an entry.
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown; after btn_pos it must close, hide the clear control
        // and leave the history for the uid empty.
        dialog.findViewById(R.id.btn_pos).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, clear.getVisibility());
        assertTrue(HistoryDao.getSearchPoiList(uid == null ? "0" : uid).isEmpty());
    }

    @Test
    public void navigationFromTheRoutePlanLeavesTheEngineWhenClosed() throws Exception {
        // The plan gets a driving type plus start and end coordinates; the end longitude 120.38 is
        // checked to reach NavigationA unchanged.
        RoutePlanInfoA plan = Robolectric.buildActivity(RoutePlanInfoA.class, new Intent()
                .putExtra("driver_type", AMapNavi.DrivingShortDistance).putExtra("start_latitude", 36.65)
                .putExtra("start_longitude", 117.12).putExtra("end_latitude", 36.06).putExtra("end_longitude", 120.38)).setup().get();
        plan.findViewById(R.id.rl_startnav).performClick();
        Intent started = shadowOf(plan).getNextStartedActivity();
        assertEquals(NavigationA.class.getName(), started.getComponent().getClassName());
        assertEquals(120.38, started.getDoubleExtra("end_longitude", 0), 1e-9);
        // The plan screen finishes once navigation is started.
        assertTrue(plan.isFinishing());

        // Built from the intent the plan screen started, so it gets exactly the extras checked
        // above.
        ActivityController<NavigationA> navigation = Robolectric.buildActivity(NavigationA.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the engine refuses; the screen stays for the user to leave, and leaves the engine with it
        assertFalse(navigation.get().isFinishing());
        // Runs the rest of the lifecycle, after which the engine must no longer list this screen.
        navigation.pause().stop().destroy();
        // listeners is a private field of AMapNavi, read by reflection to see whether the
        // destroyed screen is still registered.
        Field listeners = AMapNavi.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(AMapNavi.getInstance(plan))).contains(navigation.get()));
    }

    @Test
    public void aRouteChosenAgainBeforeItsEventsAreFoundShowsThemOnceAndTheOtherHidden() throws Exception {
        // The first path runs north along 117.0 to 36.1 past the event at 36.09,117.01; the second
        // runs east along 36.0 to 117.1 and down to 35.95, past the event at 35.99,117.09.
        HighNavRouteOverLayActivity routes = routesWith(Arrays.asList(event("36.09,117.01"), event("35.99,117.09")),
                path(36.0, 117.0, 36.1, 117.0, 36.1, 117.05), path(36.0, 117.0, 36.0, 117.1, 35.95, 117.1));

        // the user flicks between the two routes before either route's events are found
        choose(routes, 1, 0, 1, 0);

        // The last choice is position 0, so eventList1 shows its one marker and eventList2 keeps
        // its one marker hidden; repeated choices added none twice.
        assertEquals(1, routes.eventList1.size());
        assertTrue(routes.eventList1.get(0).isVisible());
        assertEquals(1, routes.eventList2.size());
        for (Marker marker : routes.eventList2) assertFalse(marker.isVisible());
    }

    @Test
    public void anEventNearTwoPointsOfARouteShowsOnce() throws Exception {
        // The event at 36.0675,117.005 lies midway between the first path's points 36.045,117.0
        // and 36.09,117.0, so it is near two of its points.
        HighNavRouteOverLayActivity routes = routesWith(Arrays.asList(event("36.0675,117.005")),
                path(36.0, 117.0, 36.045, 117.0, 36.09, 117.0, 36.09, 117.01), path(36.0, 117.0, 36.0, 117.1, 35.95, 117.1));

        // Choosing route 1, then route 0, filters the first route's events.
        choose(routes, 1, 0);

        assertEquals(1, routes.eventList1.size());
    }

    @Test
    public void eventsFoundAfterTheFirstRouteIsShownAreDrawnOnIt() throws Exception {
        HighNavRouteOverLayActivity routes = routesWith(Arrays.asList(event("36.09,117.01"), event("35.99,117.09")),
                path(36.0, 117.0, 36.1, 117.0, 36.1, 117.05), path(36.0, 117.0, 36.0, 117.1, 35.95, 117.1));

        // the user keeps the first route, shown before the events came
        choose(routes);

        // With no choice made, only the first route's list is filled and the second stays empty.
        assertEquals(1, routes.eventList1.size());
        assertTrue(routes.eventList1.get(0).isVisible());
        assertTrue(routes.eventList2.isEmpty());
    }

    @Test
    public void eachPlannedRouteCardShowsTheRoadsOfItsOwnRoute() throws Exception {
        // The two paths and their road lists are kept in the same order, fastest first, then
        // shortest.
        AMapNaviPath fastest = path(36.0, 117.0, 36.1, 117.0, 36.1, 117.05), shortest = path(36.0, 117.0, 36.1, 117.05);
        List<AMapNaviGuide> fastestRoads = Arrays.asList(new AMapNaviGuide("经十路", 11000, AMapNaviGuide.IconTypeRight),
                new AMapNaviGuide("京台高速", 4000, AMapNaviGuide.IconTypeArrivedDestination));
        List<AMapNaviGuide> shortestRoads = Arrays.asList(new AMapNaviGuide("旅游路", 14000, AMapNaviGuide.IconTypeArrivedDestination));
        new RoutePlanningDao(new LatLng(36.0, 117.0), new LatLng(36.1, 117.05)).setaMapNaviPathList(new ArrayList<>(Arrays.asList(fastest, shortest)));
        RoutePlanningDao.setGuides(new ArrayList<>(Arrays.asList(fastestRoads, shortestRoads)));
        // The engine reports the shortest path and its roads, so each card must take its roads
        // from the stored guides, not from the engine.
        AMapNavi engine = plannedLast(shortest, shortestRoads);
        try {
            RoutePlanMapActivity plan = Robolectric.buildActivity(RoutePlanMapActivity.class, new Intent().putExtra("endAddress", "泰安")).setup().get();

            // Road names are joined with a comma in guide order.
            assertEquals("经十路,京台高速", ((TextView) plan.findViewById(R.id.ll_fast).findViewById(R.id.tv_wayof)).getText().toString());
            assertEquals("旅游路", ((TextView) plan.findViewById(R.id.ll_short).findViewById(R.id.tv_wayof)).getText().toString());
        } finally {
            // Destroys the engine even if an assertion above fails.
            engine.destroy();
        }
    }

    /** The navigation engine as two plans leave it: holding the route planned last, with its roads. */
    private static AMapNavi plannedLast(final AMapNaviPath path, final List<AMapNaviGuide> roads) throws Exception {
        // Overrides only the path and guide getters; every other call goes to AMapNavi's own code.
        AMapNavi engine = new AMapNavi() {
            @Override
            public AMapNaviPath getNaviPath() {
                return path;
            }

            @Override
            public List<AMapNaviGuide> getNaviGuideList() {
                return roads;
            }
        };
        Field instance = AMapNavi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Set on null because the field is static.
        instance.set(null, engine);
        return engine;
    }

    /** The high-speed route screen over the planned paths, with the events along the roads found. */
    private static HighNavRouteOverLayActivity routesWith(List<HighEventEntity> events, AMapNaviPath... paths) {
        List<AMapNaviPath> planned = new ArrayList<>();
        // The same list object is kept, so the paths added after create() reach the DAO without
        // calling the setter again.
        new RoutePlanningDao(new LatLng(36.0, 117.0), new LatLng(36.1, 117.05)).setaMapNaviPathList(planned);
        // the engine stand-in holds no path, so the screen is made before the planned routes are in
        ActivityController<HighNavRouteOverLayActivity> controller = Robolectric.buildActivity(HighNavRouteOverLayActivity.class,
                new Intent().putExtra("endAddress", "泰安")).create();
        // Paths are added between create and start; the rest of the lifecycle then runs with them
        // in place.
        planned.addAll(Arrays.asList(paths));
        HighNavRouteOverLayActivity routes = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseEvent found = new BaseEvent();
        found.setEventId(Local.HIGH_LIST_EVENT_SUCCESS);
        // A copy of the events, sent as a BaseEvent with the HIGH_LIST_EVENT_SUCCESS id on the
        // default bus.
        found.setObject(new ArrayList<>(events));
        EventBus.getDefault().post(found);
        return routes;
    }

    /** The routes chosen one after another on the cover flow, then their events filtered. */
    private static void choose(HighNavRouteOverLayActivity routes, int... positions) throws Exception {
        FancyCoverFlow flow = (FancyCoverFlow) routes.findViewById(R.id.gallery_flow);
        // Calls the listener directly, with each position as both position and id and no item
        // view.
        for (int position : positions) flow.getOnItemSelectedListener().onItemSelected(flow, null, position, position);
        // A real one-second sleep, then idle(), lets work started by the choices post its results
        // before the caller checks the markers.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AMapNaviPath path(double... latLngs) {
        List<NaviLatLng> points = new ArrayList<>();
        // Coordinates are read in latitude, longitude pairs; an odd count would throw on the last
        // index.
        for (int i = 0; i < latLngs.length; i += 2) points.add(new NaviLatLng(latLngs[i], latLngs[i + 1]));
        // Every path is built with the same 600 and 15000, so only its points differ.
        return new AMapNaviPath(600, 15000, points);
    }

    private static HighEventEntity event(String g) {
        HighEventEntity event = new HighEventEntity();
        event.setG(g);
        // Every event gets the traffic-accident type, and g holds its latitude,longitude string.
        event.setType(HighEventEntity.TYPE_TRAFFIC_ACCIDENT);
        return event;
    }
}
