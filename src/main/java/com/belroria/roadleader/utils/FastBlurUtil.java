/*
 * Fetches a picture with BitmapUtil.getBitMap, shrinks it by an integer factor and softens it with
 * a repeated box blur for use as a background. doBlur works on a mutable ARGB copy. blurLine moves
 * the pixels between two int arrays, first along rows and then along columns, and the result is
 * written back once all passes are done.
 */
package com.belroria.roadleader.utils;

import android.graphics.Bitmap;

/**
 * A blurred, scaled-down copy of an image from a link, for page backgrounds.
 */
public class FastBlurUtil {

    /**
     * Downloads the image, scales it down by the ratio and blurs it; null when it can't be loaded.
     * Runs the download on the calling thread.
     */
    public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
        Bitmap origin = BitmapUtil.getBitMap(url);
        if (origin == null) {
            return null;
        }
        // Ratios below 1 become 1, and each side keeps at least one pixel: a 1080×720 image at
        // ratio 8 becomes 135×90, and a 5-pixel-wide one stays 1 wide. Shrinking first also cuts
        // the blur work, which grows with pixel count times radius.
        int ratio = Math.max(1, scaleRatio);
        Bitmap scaled = Bitmap.createScaledBitmap(origin, Math.max(1, origin.getWidth() / ratio),
                Math.max(1, origin.getHeight() / ratio), false);
        return doBlur(scaled, 8);
    }

    /**
     * Box blur of the given radius, run twice across and down.
     */
    static Bitmap doBlur(Bitmap source, int radius) {
        // Copying leaves the source bitmap untouched and gives a mutable bitmap, which setPixels
        // requires.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Running the row and column passes twice gives a smoother falloff than one box pass. The
        // column pass writes back into pixels, so each round starts from the previous result.
        for (int pass = 0; pass < 2; pass++) {
            blurLine(pixels, temp, w, h, radius, true);
            blurLine(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurLine(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is cut off at the edges, so edge pixels average fewer neighbours:
                // with radius 8, index 0 averages nine values, against 17 in the middle.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in the range 0 to 255, where a signed shift
                    // would carry the sign bit and go negative.
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                // Each average is at most 255, so the four channels pack back into the int without
                // overlapping.
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
