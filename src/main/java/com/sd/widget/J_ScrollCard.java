/*
 * Vertical drag card that moves itself by shifting its top and bottom layout margins. Touch moves
 * call updatePosition with an offset from the press point. On release, autoScrollback starts a
 * Scroller, and computeScroll turns each step of it into a margin change until the scroll ends.
 */
package com.sd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.J_CustomeApplication;
import com.belroria.rooodad.R;

/**
 * 卡片样式的滚动控件
 */
public final class J_ScrollCard extends ViewGroup implements View.OnTouchListener{
    GestureDetector mGestureDetector;
    Scroller mScroller;
    public J_ScrollCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        setOnTouchListener(this);
        setBackground(getResources().getDrawable(R.mipmap.ic_launcher));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    float mLastY;
    float mDistance;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float nowY = event.getY();
                // mLastY is set only on press, so each move applies the whole offset since the
                // press again: moves to 110 and 120 after a press at 100 add 10 and then 20.
                updatePosition((int)(nowY-mLastY));
                break;
            }
            case MotionEvent.ACTION_UP:
                mDistance = event.getY()-mLastY;
                if(Math.abs(mDistance)>getHeight()/2)autoScrollback();
                else autoScrollback();
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    void updatePosition(int ly) {
        J_CustomeApplication.get().log(" update "+ly);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A fresh MarginLayoutParams is built and set so the parent lays the view out again.
        // Params without margins start from zero margins.
        ViewGroup.MarginLayoutParams params = lp instanceof ViewGroup.MarginLayoutParams
                ? new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new ViewGroup.MarginLayoutParams(lp);
        // Top and bottom shift by the same amount, so the card moves without changing height.
        params.setMargins(params.leftMargin, params.topMargin +ly, params.rightMargin, params.bottomMargin+ly);
        setLayoutParams(params);
    }

    int mLastScrollY;

    void autoScrollback() {
        mLastScrollY = (int)getY();
        // Scrolls from the current Y by the negated release distance: Y 200 after a 50-pixel drag
        // down aims at 150. computeScroll applies the steps as margin changes.
        mScroller.startScroll(0, mLastScrollY, 0, (int)-mDistance);
    }

    void autoScrollMove() {

    }

    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()) {
            // getCurrY is an absolute position, so only the change since the last step is
            // added to the margins.
            int currY = mScroller.getCurrY();
            updatePosition(currY - mLastScrollY);
            mLastScrollY = currY;
            postInvalidate();
        }
        super.computeScroll();
    }
}
