/*
 * ViewPager with a flag that blocks finger paging by refusing touch events, and setSpeed, which
 * uses reflection to swap ViewPager's private scroller for one with a fixed duration.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 可关闭手指滑动、可设置翻页时长的 ViewPager。
 */
public class CustomViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否允许手指滑动翻页
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    /**
     * 翻页动画时长（毫秒）
     */
    public void setSpeed(final int duration) {
        try {
            // If the private mScroller field cannot be found or set, the exception is printed and
            // the old scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Ease-out curve (t - 1)^5 + 1 maps 0 to 0 and 1 to 1, and t = 0.5 already
                    // gives 0.96875.
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    // Every startScroll uses the setSpeed duration and ignores the one ViewPager
                    // computed.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, both methods return false without calling super, so the pager
        // ignores swipes and leaves touches to its children.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
