/*
 * Captures an activity's window as a bitmap, layers one bitmap over another into a new ARGB_8888
 * bitmap of the background's size, and writes a bitmap to a file through BitmapUtil.
 */
package com.belroria.roadleader.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Screen shots of a screen joined with a map shot, saved for sharing.
 */
public class ScreenShotUtil {

    /** The activity's window content as a bitmap. */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        return BitmapUtil.createBitmapFromView(view, 0, 0, 0, 0);
    }

    /** The second bitmap drawn over the first, both from the top left. */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        // The result takes the background's size, so any part of the foreground beyond it is cut
        // off. Neither input bitmap is changed.
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return result;
    }

    /** The second bitmap drawn over the first, top offset by the given height. */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground, int top) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        // Only the vertical position shifts: top 120 puts the foreground's first row on row 120 of
        // the result.
        canvas.drawBitmap(foreground, 0, top, null);
        return result;
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            BitmapUtil.storeImage(bitmap, file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            LogUtils.printStackTrace(e);
        }
    }
}
