/*
 * Turns a RecyclerView into a card gallery. attachToRecyclerView adds the one-step snap helper and
 * a scroll listener, and once the list is laid out it scrolls so that the card at mCurrentItemPos
 * sits in the middle. Every scroll rescales each visible card by its distance from the center.
 * Every stop reports the centered position when it differs from the one last kept.
 */
package com.sd.widget.recycleView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 卡片画廊：一次对齐一张卡片，居中的卡片原大，两侧的按离中心的距离缩小；
 * 居中卡片变化时通知 OnScorllChanged
 */
public class J_CardScaleHelper {

    public interface OnScorllChanged {
        void onScroll(int position);
    }

    /**
     * 两侧卡片的缩放比例
     */
    static final float SCALE = 0.9f;

    RecyclerView mRecyclerView;
    OnScorllChanged mOnScrollChanged;
    /**
     * Starts at 0. To open on another card, set it before the posted positioning runs; later
     * changes move nothing and only alter which stop counts as a change.
     */
    int mCurrentItemPos;
    J_CardLinearSnapHelper mSnapHelper = new J_CardLinearSnapHelper();

    public void attachToRecyclerView(final RecyclerView recyclerView, OnScorllChanged onScrollChanged) {
        mRecyclerView = recyclerView;
        mOnScrollChanged = onScrollChanged;
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = mSnapHelper.findSnapView(recyclerView.getLayoutManager());
                    if (view != null) {
                        int position = recyclerView.getLayoutManager().getPosition(view);
                        if (position != mCurrentItemPos) {
                            mCurrentItemPos = position;
                            if (mOnScrollChanged != null) {
                                mOnScrollChanged.onScroll(position);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleChildren();
            }
        });
        // Posting waits until the list has children and a width, and the offset centers a card on
        // the assumption that all cards are as wide as the first.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    View first = recyclerView.getChildAt(0);
                    int offset = first == null ? 0 : (recyclerView.getWidth() - first.getWidth()) / 2;
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(mCurrentItemPos, offset);
                }
                // Scaling waits one more pass so that it sees the children at their scrolled
                // positions.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleChildren();
                    }
                });
            }
        });
    }

    public void setCurrentItemPos(int currentItemPos) {
        mCurrentItemPos = currentItemPos;
    }

    void scaleChildren() {
        int center = mRecyclerView.getWidth() / 2;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            // Example: in a 1080 px list (center 540), a 980 px card at left 600 has distance 550
            // and fraction 0.561, so its scale is 1 - 0.1 × 0.561 ≈ 0.944. Only the height is
            // scaled.
            float distance = Math.abs(child.getLeft() + child.getWidth() / 2f - center);
            // Capping the fraction at 1 keeps every card a full width or more from the center at
            // 0.9.
            float fraction = Math.min(1f, distance / child.getWidth());
            float scale = 1f - (1f - SCALE) * fraction;
            child.setScaleY(scale);
        }
    }
}
