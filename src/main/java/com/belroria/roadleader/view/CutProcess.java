/*
 * Image pipeline postprocessor that turns each side's percentage into pixels, checks that
 * something is left, and returns the middle rectangle as a new bitmap from the pipeline's factory.
 */
package com.belroria.roadleader.view;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 图片裁边：按百分比裁去左、上、右、下四边（如监控截图边上的水印），留下中间部分显示。
 */
public class CutProcess extends BasePostprocessor {
    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * 各参数为该边裁去的百分比
     */
    public CutProcess(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String getName() {
        return "CutProcess";
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Example: a 1000×600 bitmap with left 5, top 10, right 5, bottom 0 gives x 50, y 60, w
        // 900, h 540.
        int x = (int) (width * left / 100);
        int y = (int) (height * top / 100);
        int w = width - x - (int) (width * right / 100);
        int h = height - y - (int) (height * bottom / 100);
        // If the percentages on one axis add up to 100 or more, nothing is left, so
        // BasePostprocessor's own process is used instead.
        if (w <= 0 || h <= 0) {
            return super.process(sourceBitmap, bitmapFactory);
        }
        return bitmapFactory.createBitmap(sourceBitmap, x, y, w, h);
    }
}
