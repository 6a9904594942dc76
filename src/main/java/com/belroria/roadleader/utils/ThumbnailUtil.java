package com.belroria.roadleader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

/**
 * Builds a thumbnail at the requested size, falling back to a bundled image.
 */
public class ThumbnailUtil {

    /**
     * 获取视频缩略图
     *
     * @param context           上下文
     * @param filePath          视频地址
     * @param width             期望的宽
     * @param height            期望的高
     * @param kind              缩略图类型
     * @param defaultDrawableID 默认图片
     * @return
     */
    public static Bitmap getVideoThumbnail(Context context, String filePath, int width, int height, int kind, int defaultDrawableID) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        // OPTIONS_RECYCLE_INPUT frees the full-size frame. A null frame passes through as null and
        // triggers the fallback below.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), defaultDrawableID);
        }
        return bitmap;
    }
}
