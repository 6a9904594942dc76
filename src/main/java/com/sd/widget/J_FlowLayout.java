/*
 * Lays children out in rows from left to right and starts a new row when the next child, with its
 * margins, would pass the inner width. onMeasure and onLayout apply the same wrap rule to each
 * child's measured size plus margins, so the measured size matches the rows that are placed, and
 * GONE children take no space. Children must carry this class's margin-aware LayoutParams, which
 * the generate methods supply. Removing a child through removeView or removeViewAt notifies the
 * listener after the removal.
 */
package com.sd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行（标签、照片墙）。
 * 移除子 View (removeView / removeViewAt) 后通知 onRemoveListener。
 */
public class J_FlowLayout extends ViewGroup {

    public interface onRemoveListener {
        void onRemove();
    }

    /**
     * Holds at most one listener; a later set replaces it, and null stops the notices.
     */
    onRemoveListener mOnRemoveListener;

    public J_FlowLayout(Context context) {
        super(context);
    }

    public J_FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J_FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRemoveListener(onRemoveListener onRemoveListener) {
        mOnRemoveListener = onRemoveListener;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (mOnRemoveListener != null) {
            mOnRemoveListener.onRemove();
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        if (mOnRemoveListener != null) {
            mOnRemoveListener.onRemove();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every child goes on a single row.
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No width is counted as used, so each child may take up to the full inner width of
            // the layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 test puts a child wider than a row on a row of its own instead of
            // leaving an empty row. Example: with an inner width of 300 and three children 120
            // wide, the third would make 360, so it starts row two; the width becomes 240 and the
            // height is the sum of both row heights.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here together with the
        // padding.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize clips the wanted size to an AT_MOST or EXACTLY limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds are given relative to the parent, so r - l is this view's own width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // This is the same rule as in onMeasure, in absolute coordinates: x starts at the left
            // padding, so a child that is first on its row is never moved down.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot, and the slot then advances by the full
            // width including margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The margins of an incoming MarginLayoutParams are kept; plain params start with zero
        // margins.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
