/*
 * Clips everything ImageView draws in onDraw to a rounded rectangle that covers the whole view.
 * The corner radius is fixed at 5 dp, and the clip shape is rebuilt on every draw so that it
 * follows any change in size.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {

    /**
     * Path and rect are reused across frames so that onDraw does not allocate new objects each
     * time.
     */
    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The radius is 5 dp converted to pixels, so at density 3.0 it is 15 px.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without reset, addRoundRect would add another shape to the path left over from earlier
        // frames.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The save/restore pair limits the clip to this view's own drawing, so later drawing on
        // the same canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
