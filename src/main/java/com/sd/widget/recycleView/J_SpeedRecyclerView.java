/*
 * Halves both fling velocities before RecyclerView handles them, so flings travel a shorter
 * distance.
 */
package com.sd.widget.recycleView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 限制滑动速度的 RecyclerView：卡片列表一次甩动不至于滑过太多张
 */
public class J_SpeedRecyclerView extends RecyclerView {

    /**
     * 甩动速度缩放比例
     */
    private static final float FLING_SCALE = 0.5f;

    public J_SpeedRecyclerView(Context context) {
        super(context);
    }

    public J_SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public J_SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The cast truncates toward zero, so 3001 becomes 1500; after halving, a weak fling can
        // drop below the minimum fling speed and not fling at all.
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
