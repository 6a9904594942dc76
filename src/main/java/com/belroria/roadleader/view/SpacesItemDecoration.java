/*
 * Gives each item of a horizontal RecyclerView left and right offsets. Inner items get half of
 * space on each side, so two neighbours end up space apart, while the first and last items use
 * their own outer margins.
 */
package com.belroria.roadleader.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向列表的间距：每项之间 space；可给第一项左边、最后一项右边另设边距，使卡片居中。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int firstLeft;
    private int lastRight;

    public SpacesItemDecoration(int space) {
        this(space, space, space);
    }

    /**
     * The doubles are truncated toward zero, so 12.7 becomes 12.
     */
    public SpacesItemDecoration(int space, double firstLeft, double lastRight) {
        this.space = space;
        this.firstLeft = (int) firstLeft;
        this.lastRight = (int) lastRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Two adjacent half-gaps add up to space, but an odd value loses a pixel: 9 gives 4 + 4 =
        // 8.
        outRect.left = position == 0 ? firstLeft : space / 2;
        // In a one-item list that single item gets both firstLeft and lastRight.
        outRect.right = position == state.getItemCount() - 1 ? lastRight : space / 2;
    }
}
