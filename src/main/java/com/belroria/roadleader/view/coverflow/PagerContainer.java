/*
 * A FrameLayout that takes every touch itself once it holds a ViewPager. It sorts out taps, then
 * forwards each event to the pager, shifted into the pager's coordinates. Children are not
 * clipped, so neighbouring pages show outside the narrower pager. A tap on one of them turns to
 * that page and reports it to the PageItemClickListener.
 */
package com.belroria.roadleader.view.coverflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包着一个较窄 ViewPager 的容器：两侧露出的页面也能滑动；点击某一页时翻到该页并回调它的位置。
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;
    private PageItemClickListener mPageItemClickListener;
    private float mDownX;
    private float mDownY;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the pager draw neighbour pages beyond its own bounds.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several ViewPager children exist, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                mPager = (ViewPager) getChildAt(i);
            }
        }
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        mPageItemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event sends the whole gesture to onTouchEvent below, including
        // touches outside the pager.
        return mPager != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPager == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 8 dp; at density 2 a move under 16 px on both axes counts as a tap.
                int slop = (int) (8 * getResources().getDisplayMetrics().density);
                if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                    onTap(ev.getX());
                }
                break;
        }
        // 事件换到 ViewPager 的坐标交给它，两侧也能滑动
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        boolean handled = mPager.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    private void onTap(float x) {
        if (mPager.getAdapter() == null) {
            return;
        }
        // Step between pages on screen. With left 100, width 300 and margin 20 this is 320: a tap
        // at x 50 gives floor(-0.16) = -1, at x 250 gives 0, and at x 450 gives floor(1.09) = 1.
        int pageWidth = mPager.getWidth() + mPager.getPageMargin();
        int offset = (int) Math.floor((x - mPager.getLeft()) / pageWidth);
        int position = mPager.getCurrentItem() + offset;
        // Taps beyond the first or last page are ignored.
        if (position < 0 || position >= mPager.getAdapter().getCount()) {
            return;
        }
        if (position != mPager.getCurrentItem()) {
            mPager.setCurrentItem(position);
        }
        if (mPageItemClickListener != null) {
            // The child index is capped at the last child the pager holds.
            View page = mPager.getChildAt(Math.min(position, mPager.getChildCount() - 1));
            mPageItemClickListener.onItemClick(page, position);
        }
    }
}
