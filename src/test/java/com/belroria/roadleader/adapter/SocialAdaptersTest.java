package com.belroria.roadleader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagerShowsTheGivenViewsAndDropsRemovedOnes() {
        List<View> views = new ArrayList<>();
        View first = new View(context), second = new View(context);
        views.add(first);
        views.add(second);
        PagerAdapter adapter = new PagerAdapter(context, views);
        FrameLayout container = new FrameLayout(context);

        assertEquals(2, adapter.getCount());
        assertSame(second, adapter.instantiateItem(container, 1));
        assertSame(container, second.getParent());

        views.remove(first);
        assertEquals(0, adapter.getItemPosition(second));
        assertEquals(android.support.v4.view.PagerAdapter.POSITION_NONE, adapter.getItemPosition(first));
        adapter.destroyItem(container, 0, second);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void modeRowShowsTheTitleBeforeTheComma() {
        ChangeControlAdapter adapter = new ChangeControlAdapter(new String[]{"车速地图,traffic_speed", "实时监控,ic_top_head"}, context);
        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals("实时监控", ((TextView) row.findViewById(R.id.changeControl_title)).getText().toString());
        assertEquals(2, adapter.getCount());
    }
}
