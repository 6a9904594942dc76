// Stand-in for a rolling (carousel) pager library's view: a ViewPager that moves on to the next page
// every play delay (back to the first after the last), with pause() and resume().
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the real view, no page-indicator hint is drawn, and XML attributes such as a play delay
 * are ignored.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager viewPager;
    private int delay;
    private boolean paused;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (!paused && adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setPlayDelay(int delayMillis) {
        delay = delayMillis;
        schedule();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    private void schedule() {
        removeCallbacks(roll);
        if (delay > 0) {
            postDelayed(roll, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }
}
