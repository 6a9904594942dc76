/*
 * ViewFlipper that shows its child views one at a time: the constructor sets a 3000 ms interval
 * with fade-in and fade-out, and startScroll starts the flipping.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * 在固定高度里一条条向上滚动显示条目（首页语音消息）。
 */
public class LimitScrollerView extends ViewFlipper {

    public LimitScrollerView(Context context) {
        // Goes through the two-argument constructor, so both constructors set the same interval
        // and animations.
        this(context, null);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * 开始逐条滚动
     */
    public void startScroll() {
        startFlipping();
    }

    /**
     * 条目的数据来源
     */
    public interface LimitScrollAdapter {
        int getCount();

        View getView(int index);
    }
}
