package com.sd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Draws mBitmap over the loaded image, scaled to the view's width and pinned near the bottom edge,
 * lifted by mOffset. Nothing in this class sets either field.
 */
public class J_IconView extends SimpleDraweeView{
    Bitmap mBitmap;
    float mOffset;
    Paint mPaint = new Paint();

    public J_IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
    }

    /**
     * Only schedules a redraw from any thread and changes no state.
     */
    public void setUsrType() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBitmap!=null) {
            Matrix matrix = new Matrix();

            // Width ratio. A 200px-wide view with a 100px bitmap gives scale 2.0.
            float scale = (float) getWidth() / (float) mBitmap.getWidth();
            // The bitmap is scaled before it is moved, so the offset stays in view pixels. With
            // view height 300, bitmap height 50, scale 2 and mOffset 0, ty is 200 and the bitmap
            // ends at the bottom edge.
            matrix.postTranslate(0, getHeight() - mBitmap.getHeight() * scale - mOffset);
            matrix.preScale(scale, scale);

            canvas.drawBitmap(mBitmap, matrix, mPaint);
        }
    }
}
