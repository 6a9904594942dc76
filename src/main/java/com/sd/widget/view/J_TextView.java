/*
 * Draws its text twice in onDraw, first as a 4 px translucent black stroke and then filled in the
 * view's own colors on top.
 */
package com.sd.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字：先画深色描边再画文字本身，礼物数量在任何背景上都看得清
 */
public class J_TextView extends TextView {

    /**
     * 描边宽度(px)
     */
    static final float STROKE_WIDTH = 4f;

    boolean isDrawingStroke;

    public J_TextView(Context context) {
        super(context);
    }

    public J_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J_TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidate() {
        // 描边时改字色会触发重绘，此时不再重绘
        if (!isDrawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving the whole ColorStateList keeps the state colors, such as the pressed color.
        ColorStateList textColors = getTextColors();
        Paint paint = getPaint();
        // The flag is raised before the first setTextColor and lowered only after the color is
        // restored, so neither color change triggers a redraw.
        isDrawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        setTextColor(Color.parseColor("#99000000"));
        super.onDraw(canvas);
        // The paint is the view's shared paint, so it must be back to FILL before the second pass
        // and for any later drawing.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        isDrawingStroke = false;
        super.onDraw(canvas);
    }
}
