/*
 * Static helpers that draw a view into a bitmap, decode and resize bitmaps, and write them as JPEG
 * at quality 90. The capture path chains them: getBitmap draws the view through
 * createBitmapFromView, then storeImage writes it under the SD card root and a toast reports the
 * outcome. scaleImageTo is the one resize point. It clamps each side to at least 1 pixel, so
 * rounding a small scale never asks for an empty bitmap.
 */
package com.belroria.roadleader.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.belroria.roadleader.RoadApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps from views, files and links, scaled and written as JPEG files.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Draws the view on white with the given margins around it; a view not yet laid out is
     * measured at its natural size first.
     */
    public static Bitmap createBitmapFromView(View view, int left, int top, int right, int bottom) {
        // Measuring with UNSPECIFIED lets the view take the size its content wants; layout at 0,0
        // then makes getWidth and getHeight return that size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Margins widen the canvas, e.g. a 100x50 view with left 10 and right 10 gives a bitmap
        // 120 pixels wide; Math.max keeps it at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() + left + right),
                Math.max(1, view.getHeight() + top + bottom), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Translating before draw puts the view's origin at the left/top margin instead of the
        // corner.
        canvas.translate(left, top);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap createBitmapFromView(View view) {
        return createBitmapFromView(view, 0, 0, 0, 0);
    }

    /** The view drawn at the given scale (1 keeps its size). */
    public static Bitmap createBitmapFromView(View view, float scale) {
        Bitmap bitmap = createBitmapFromView(view, 0, 0, 0, 0);
        if (scale == 1f) {
            return bitmap;
        }
        // e.g. a 300x200 capture at scale 0.5 becomes 150x100.
        return scaleImageTo(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    /** Writes the bitmap as a JPEG file, making its folder. */
    public static void storeImage(Bitmap bitmap, String path) throws FileNotFoundException {
        File file = new File(path);
        // The mkdirs result is not checked; if the folder can't be made, FileOutputStream throws
        // FileNotFoundException to the caller.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Always JPEG at quality 90, whatever extension the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Writes the bitmap as a JPEG file; failures are logged. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            storeImage(bitmap, path);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "Save bitmap failed: " + path, e);
        }
    }

    public static Bitmap scaleImageTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * Decodes an image file scaled down to fit within the width and height, keeping its aspect.
     */
    public static Bitmap ratio(String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more would still reach a limit on either side; the
        // loop needs positive limits to end. e.g. 4000x3000 under 1000x1000: 4000/2 ≥ 1000 gives
        // 2, 4000/4 ≥ 1000 gives 4, and 4000/8 < 1000 stops, so decoding is at 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Sampling only halves, so one side can still exceed its limit; this exact scale finishes
        // the fit. e.g. 1300x900 under 1000x1000 keeps sample 1 (650 and 450 are below 1000), then
        // scale 1000/1300 ≈ 0.769 gives 1000x692.
        float scale = Math.min(1f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = scaleImageTo(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
        }
        return bitmap;
    }

    /** A thumbnail of the image file at the given size; null when it can't be decoded. */
    public static Bitmap createBitmapThumbnail(String path, int width, int height) {
        // Decodes at full size before scaling and ignores aspect, so the thumbnail is stretched to
        // exactly width x height (each at least 1).
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return scaleImageTo(bitmap, width, height);
    }

    /** Downloads and decodes an image; null on failure. */
    public static Bitmap getBitMap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits for connecting and reading; a timeout lands in the catch and
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data that isn't an image, and that null is returned as
            // is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "Get bitmap failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Captures what the view shows into the app's images folder and tells the user where it went.
     */
    public static void getBitmap(Activity activity, View view) {
        Bitmap bitmap = createBitmapFromView(view, 0, 0, 0, 0);
        // The file is named by the current time in milliseconds, under the SD card root, then the
        // app_identity folder, then images.
        String fileName = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images/"
                + System.currentTimeMillis() + ".jpg";
        try {
            storeImage(bitmap, fileName);
            ToastUtils.showStringToast(activity, "截图已保存至" + fileName);
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "Capture failed", e);
            ToastUtils.showStringToast(activity, "截图失败");
        }
    }
}
