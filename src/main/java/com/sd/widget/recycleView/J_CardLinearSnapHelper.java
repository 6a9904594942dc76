/*
 * Chooses the snap target as the card nearest the center, moved one step in the direction of the
 * fling, so a fling never passes more than one card.
 */
package com.sd.widget.recycleView;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 卡片列表的对齐：滑动停下时居中对齐最近的卡片，一次甩动最多翻一张
 */
public class J_CardLinearSnapHelper extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View centerView = findSnapView(layoutManager);
        // NO_POSITION tells the snap helper not to pick any target.
        if (centerView == null) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(centerView);
        // Only the axis the layout manager scrolls on counts, and the sign of its velocity sets
        // the direction.
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int target = position;
        if (velocity > 0) {
            target = position + 1;
        } else if (velocity < 0) {
            target = position - 1;
        }
        // Example: at the last of 5 cards, position 4, a forward fling gives 5, which is clamped
        // here to 4.
        if (target < 0) {
            target = 0;
        }
        if (target >= layoutManager.getItemCount()) {
            target = layoutManager.getItemCount() - 1;
        }
        return target;
    }
}
