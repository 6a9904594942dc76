/*
 * Sizes the cards of a horizontal card list. onCreateViewHolder narrows each card to the list
 * width less 50 dp, and onBindViewHolder gives every card a 5 dp margin on each side, with 25 dp
 * more outside the first and last cards. Example at density 2 with a 1080 px list: cards are 980
 * px wide, neighbours sit 20 px apart, and the first card starts 60 px in.
 */
package com.sd.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片列表的条目尺寸：每张卡片比列表窄，两侧露出相邻卡片；首尾卡片加宽外边距以便居中
 */
public class J_CardAdapterHelper {

    /**
     * 卡片之间的间距(dp)
     */
    static final int PAGE_PADDING = 10;
    /**
     * 两侧露出的相邻卡片宽度(dp)
     */
    static final int SHOW_LEFT_CARD_WIDTH = 15;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        // The parent must already have its width when this runs, and the item view must already
        // carry RecyclerView LayoutParams.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lp.width = parent.getWidth() - dip2px(parent.getContext(), 2 * (PAGE_PADDING + SHOW_LEFT_CARD_WIDTH));
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = dip2px(itemView.getContext(), PAGE_PADDING);
        int leftMargin = position == 0 ? padding + dip2px(itemView.getContext(), SHOW_LEFT_CARD_WIDTH) : 0;
        // A single card is both first and last, so it gets the wide margin on both sides.
        int rightMargin = position == itemCount - 1 ? padding + dip2px(itemView.getContext(), SHOW_LEFT_CARD_WIDTH) : 0;
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        lp.setMargins(leftMargin + padding / 2, 0, rightMargin + padding / 2, 0);
        itemView.setLayoutParams(lp);
    }

    static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel, so 10 dp at density 1.5 becomes 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
