/*
 * Makes a child view draggable inside its parent and turns short touches into clicks. The
 * constructor waits for the parent's first layout, then caches the parent and view sizes and
 * installs this object as the view's touch listener. Each drag moves the view by the finger's
 * movement and clamps it to those cached bounds. A release within 200 ms of the press calls the
 * listener given to setOnClickListener.
 */
package com.belroria.roadleader.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 *
 * 设置控件可拖动
 */
public class DragableUtils implements View.OnTouchListener {

    private ViewGroup vParent;
    private View vView;

    View.OnClickListener mOnClickListener;

    float touchX, touchY;
    int mViewWidth;
    int mViewHeight;
    int mParentWidth;
    int mParentHeight;
    long mMoveTime = 0;

    public DragableUtils(ViewGroup vParent, View mView) {
        this.vParent = vParent;
        this.vView = mView;

        // Sizes read as zero before layout, so caching them and attaching the touch listener wait
        // for the first layout pass; the listener then removes itself, so this runs only once.
        vParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                initView();
                vParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void initView() {
        mParentWidth = vParent.getWidth();
        mParentHeight = vParent.getHeight();
        mViewWidth = vView.getWidth();
        mViewHeight = vView.getHeight();
        vView.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                mMoveTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, so adding the change since the press
                // keeps the grabbed point under the finger: a view at x=100 grabbed at 20, with
                // the finger now at 35, moves to x=115.
                v.setX(v.getX() + event.getX() - touchX);
                v.setY(v.getY() + event.getY() - touchY);
                if (v.getX() < 0) {
                    v.setX(0);
                }
                if (v.getY() < 0) {
                    v.setY(0);
                }
                // The upper bound uses the sizes cached at layout: a 1080-wide parent and a
                // 200-wide view cap x at 880.
                if (v.getX() > mParentWidth - mViewWidth) {
                    v.setX(mParentWidth - mViewWidth);
                }
                if (v.getY() > mParentHeight - mViewHeight) {
                    v.setY(mParentHeight - mViewHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Time is measured from the press, not from the last movement, so a drag released
                // within 200 ms also counts as a click.
                if ((System.currentTimeMillis() - mMoveTime) < 200) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(vView);
                    }
                }
                break;
        }
        return true;
    }

    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }


}
