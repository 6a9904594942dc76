package com.belroria.roadleader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belroria.roadleader.bean.FunTestListBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommerceAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loopPagerFoldsPositionsPastTheListBackIntoIt() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(new View(context));
        }
        LoopPagerAdapter adapter = new LoopPagerAdapter(context, views);
        FrameLayout container = new FrameLayout(context);

        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertSame(views.get(1), adapter.instantiateItem(container, 7));
        // Coming round again, a view moves to its new page instead of being added twice.
        assertSame(views.get(1), adapter.instantiateItem(container, 4));
        assertEquals(1, container.getChildCount());
        assertEquals(1, new LoopPagerAdapter(context, views.subList(0, 1)).getCount());
    }

    @Test
    public void takingATestMarksOnlyItsRowAsTested() {
        FunTestListBean bean = new Gson().fromJson("{\"list\":[{\"mid\":7,\"participated\":0},{\"mid\":8,\"participated\":0}]}",
                FunTestListBean.class);
        FunTestListAdapter adapter = new FunTestListAdapter(context, bean.getList());

        adapter.setAlreadyTest(8);
        adapter.setAlreadyTest(99);

        assertEquals(0, adapter.getItem(0).getParticipated());
        assertEquals(1, adapter.getItem(1).getParticipated());
    }
}
