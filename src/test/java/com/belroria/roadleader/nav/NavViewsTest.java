package com.belroria.roadleader.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.nav.view.FancyCoverFlowAdapter;
import com.belroria.roadleader.nav.view.FancyCoverFlowItemChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavViewsTest {

    @Test
    public void coverFlowTellsTheCentredCardToBothListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FancyCoverFlow flow = new FancyCoverFlow(activity);
        final List<Integer> changed = new ArrayList<>();
        final List<Integer> selected = new ArrayList<>();
        flow.setAdapter(new FancyCoverFlowAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
                TextView card = new TextView(parent.getContext());
                card.setLayoutParams(new FancyCoverFlow.LayoutParams(new ViewGroup.LayoutParams(200, 100)));
                return card;
            }
        });
        flow.setonFlowItemChange(new FancyCoverFlowItemChange() {
            @Override
            public void onFlowItemChange(View view, int position) {
                changed.add(position);
            }
        });
        flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        activity.setContentView(flow, new FrameLayout.LayoutParams(600, 200));

        flow.setSelection(2);
        flow.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 600, 200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(2), changed.get(changed.size() - 1));
        assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));
    }

    @Test
    public void theBlankLastHistoryEntryIsTheClearRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<NavAddressEntity> history = new ArrayList<>();
        NavAddressEntity square = new NavAddressEntity("泉城广场", "济南", "0531");
        square.detail_address = "历下区泉城路";
        history.add(square);
        history.add(new NavAddressEntity(null, "", ""));
        NavSearchAdapter adapter = new NavSearchAdapter(activity, history, true);
        FrameLayout parent = new FrameLayout(activity);

        View place = adapter.getView(0, null, parent);
        View clear = adapter.getView(1, null, parent);

        assertTrue(adapter.isHistory());
        assertEquals("泉城广场", ((TextView) place.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("历下区泉城路", ((TextView) place.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("清空历史记录", ((TextView) clear.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, clear.findViewById(R.id.iv).getVisibility());
    }

    @Test
    public void navigationFromTheRoutePlanLeavesTheEngineWhenClosed() throws Exception {
        RoutePlanInfoA plan = Robolectric.buildActivity(RoutePlanInfoA.class, new Intent()
                .putExtra("driver_type", AMapNavi.DrivingShortDistance).putExtra("start_latitude", 36.65)
                .putExtra("start_longitude", 117.12).putExtra("end_latitude", 36.06).putExtra("end_longitude", 120.38)).setup().get();
        plan.findViewById(R.id.rl_startnav).performClick();
        Intent started = shadowOf(plan).getNextStartedActivity();
        assertEquals(NavigationA.class.getName(), started.getComponent().getClassName());
        assertEquals(120.38, started.getDoubleExtra("end_longitude", 0), 1e-9);
        assertTrue(plan.isFinishing());

        ActivityController<NavigationA> navigation = Robolectric.buildActivity(NavigationA.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the engine refuses; the screen stays for the user to leave, and leaves the engine with it
        assertFalse(navigation.get().isFinishing());
        navigation.pause().stop().destroy();
        Field listeners = AMapNavi.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(AMapNavi.getInstance(plan))).contains(navigation.get()));
    }
}
