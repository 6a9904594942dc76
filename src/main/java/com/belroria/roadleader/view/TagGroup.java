/*
 * Lays out tags in rows, moving to a new row when the next tag does not fit. setTags builds one
 * TextView per tag, and a tap on a tag passes its entity to the listener. onMeasure and onLayout
 * walk the children in the same order with the same wrapping rule, so the height found while
 * measuring matches the rows that are actually placed. One spacing value, 8 dp, separates tags
 * within a row and separates the rows.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.entity.TagEntity;

import java.util.List;

/**
 * 标签组：把标签按行排开，一行放不下换到下一行；点标签回调该标签。
 */
public class TagGroup extends ViewGroup {

    private OnTagClickListener mOnTagClickListener;
    /**
     * This 8 dp gap in pixels is also the base for the tag padding in setTags.
     */
    private int mSpacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<? extends TagEntity> tags) {
        // Old tags are removed first, so calling setTags again replaces the tags instead of adding
        // to them.
        removeAllViews();
        // At density 2, mSpacing is 16, which gives 24 px of horizontal and 8 px of vertical
        // padding.
        int padH = mSpacing * 3 / 2;
        int padV = mSpacing / 2;
        // The tag is final so that each click listener keeps its own entity.
        for (final TagEntity tag : tags) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag.name);
            tagView.setTextSize(13);
            tagView.setTextColor(Color.parseColor("#333333"));
            tagView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            tagView.setPadding(padH, padV, padH, padV);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes straight from the spec, so the group takes the full width it is offered;
        // resolveSize is applied only to the height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wraps when it would pass the right edge, but never while it is first in its
            // row, so a tag too wide for any row gets a row of its own. For example, with maxRight
            // 300, x 250 and a child 80 wide, 330 > 300 starts a new row.
            if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            // The spacing added after the last tag of a row only moves x and never adds to the
            // height.
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // y is the top of the last row, so adding rowHeight gives its bottom; with no children the
        // height is just the top and bottom padding.
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width r - l matches the width set in onMeasure, so the same tags wrap here as there.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);

        void onTagClick(TagEntity entity);
    }
}
