package com.sd.widget;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class J_FlowLayoutTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private J_FlowLayout layoutOf(int width, int... childWidths) {
        J_FlowLayout layout = new J_FlowLayout(activity);
        for (int w : childWidths) {
            layout.addView(new View(activity), new J_FlowLayout.LayoutParams(w, 40));
        }
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void childrenFlowLeftToRightAndWrapWhenTheRowIsFull() {
        J_FlowLayout layout = layoutOf(250, 100, 100, 100);
        assertEquals(100, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());
        assertEquals(80, layout.getMeasuredHeight());
    }
}
