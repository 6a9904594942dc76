/*
 * Draws the progress number as white text that moves along with the filled part of the bar.
 * setProgress keeps the number as text and a clamped copy for drawing. onDraw draws the normal bar
 * first, then places the text from that copy.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.belroria.roadleader.utils.DensityUtil;

public class TextProgressBar extends ProgressBar {
    private String TAG = TextProgressBar.class.getSimpleName();
    private String text;
    private Paint mPaint;
    /**
     * Clamped progress that onDraw reads, assuming a 0 to 100 scale.
     */
    private int progress;

    public TextProgressBar(Context context) {
        super(context);
        initText(context);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText(context);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText(context);
    }

    @Override
    public void setProgress(int progress) {
        // The text comes from the raw value before clamping. 150 shows "150" on a full bar, 2
        // shows "2" on a bar drawn at 3, and 0 or less keeps the previous text.
        if (progress > 0)
            setText(progress);
        if (progress > 0 && progress < 3)
            progress = 3;
        if (progress > 100)
            progress = 100;
        this.progress = progress;
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            Rect rect = new Rect();
            mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
            int x = (getWidth() / 2) - rect.centerX();
            int y = (getHeight() / 2) - rect.centerY();
            // The horizontal anchor is the fill edge: width 400 at progress 50 gives 200. The text
            // is then shifted left by three times its bounds centre, while y centres it
            // vertically.
            int posX = getWidth() * progress / 100;
            canvas.drawText(this.text, posX - rect.centerX() * 3, y, this.mPaint);
        }
    }

    // 初始化，画笔
    private void initText(Context context) {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(Color.WHITE);
        // The text size is 10 dip converted to pixels.
        this.mPaint.setTextSize(DensityUtil.dip2px(context, 10));
    }

    private void setText(int progress) {
        this.text = String.valueOf(progress) ;
    }

    @Override
    public int getDrawingCacheQuality() {
        return super.getDrawingCacheQuality();
    }
}
