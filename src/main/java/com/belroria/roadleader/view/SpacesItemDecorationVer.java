/*
 * Leaves a fixed gap of space pixels under every item of a vertical RecyclerView, the last item
 * included, and leaves the other sides at zero.
 */
package com.belroria.roadleader.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表的间距：每项下方留 space
 */
public class SpacesItemDecorationVer extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecorationVer(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
