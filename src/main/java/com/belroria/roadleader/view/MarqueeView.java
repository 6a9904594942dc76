/*
 * Never scrolls the HorizontalScrollView itself: all views sit in one horizontal LinearLayout, and
 * run moves that layout by setting its translationX. startScroll sets the start offset and posts
 * run, which reposts itself until stopScroll clears the flag and removes the callback. Detaching
 * from the window calls stopScroll.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向跑马灯：把排队加入的若干 View 排成一行，按步长和间隔不停平移，移出一端后从另一端重新进入。
 */
public class MarqueeView extends HorizontalScrollView implements Runnable {

    public static final int SCROLL_LEFT_TO_RIGHT = 1; // 向右移动
    public static final int SCROLL_RIGHT_TO_LEFT = 2; // 向左移动

    private LinearLayout mContent;
    private int mScrollDirection = SCROLL_RIGHT_TO_LEFT;
    private int mStep = 1;          // 每次移动的像素
    private int mScrollSpeed = 10;  // 两次移动之间的毫秒数
    private int mViewMargin = 0;    // 各 View 之间的间距
    private float mOffset;
    /**
     * Keeps a second startScroll from posting a second run loop.
     */
    private boolean isScrolling = false;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContent);
    }

    public void addViewInQueue(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // mViewMargin is read when each view is added and skipped for the first view, so
        // setViewMargin must come before the views it should space.
        lp.leftMargin = mContent.getChildCount() == 0 ? 0 : mViewMargin;
        mContent.addView(view, lp);
    }

    public void removeAllMarqueeViews() {
        mContent.removeAllViews();
    }

    public void setScrollDirection(int direction) {
        mScrollDirection = direction;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setScrollSpeed(int speed) {
        mScrollSpeed = speed;
    }

    public void setViewMargin(int margin) {
        mViewMargin = margin;
    }

    public void startScroll() {
        if (isScrolling) {
            return;
        }
        isScrolling = true;
        // Starts fully outside the view on the side the content enters from: at the view's width
        // for right-to-left, at minus the content width for left-to-right.
        mOffset = mScrollDirection == SCROLL_RIGHT_TO_LEFT ? getWidth() : -mContent.getWidth();
        post(this);
    }

    public void stopScroll() {
        isScrolling = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!isScrolling) {
            return;
        }
        int contentWidth = mContent.getWidth();
        if (mScrollDirection == SCROLL_RIGHT_TO_LEFT) {
            mOffset -= mStep;
            // Example: with a 300 px view, 500 px content and step 1, the offset falls from 300 to
            // -501, then jumps back to 300.
            if (mOffset < -contentWidth) {
                mOffset = getWidth();
            }
        } else {
            mOffset += mStep;
            if (mOffset > getWidth()) {
                mOffset = -contentWidth;
            }
        }
        mContent.setTranslationX(mOffset);
        // mScrollSpeed is a delay, so a larger value is slower; the defaults move about 100 px per
        // second.
        postDelayed(this, mScrollSpeed);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false; // 不随手指滚动
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }
}
