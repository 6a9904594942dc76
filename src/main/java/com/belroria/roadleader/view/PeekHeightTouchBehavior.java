/*
 * Bottom-sheet behavior that passes touches to the standard drag handling only inside a band as
 * tall as the peek height, and otherwise leaves them to the content.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public  class PeekHeightTouchBehavior extends BottomSheetBehavior {


    public PeekHeightTouchBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeekHeightTouchBehavior() {
        super();
    }

    /**
     * When false, onInterceptTouchEvent never intercepts, so the sheet cannot be dragged.
     */
    private boolean isEnable = true;


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {

        if (isEnable) {
            // Expanded: only touches above y = peek height; collapsed: only touches in the last
            // peek-height strip of the parent, e.g. parent 1000 and peek 200 means 800 < y < 1000.
            // Every other case returns false.
            if (getState() == BottomSheetBehavior.STATE_EXPANDED && event.getY() < getPeekHeight()) {
                return super.onInterceptTouchEvent(parent, child, event);

            } else if (getState() == BottomSheetBehavior.STATE_COLLAPSED && event.getY() > parent.getHeight() - getPeekHeight() && event.getY() < parent.getHeight()) {
                return  super.onInterceptTouchEvent(parent, child, event);
            }
        }
        return false;
    }


    public void setBehaviorEnable(boolean enable) {
        isEnable = enable;
    }

}
