/*
 * Renders text as a QR code bitmap with ZXing. QRCodeWriter produces a matrix at the requested
 * pixel size, each cell becomes an opaque black or white ARGB pixel, and an optional logo is
 * scaled and painted over the centre with a Canvas. Any failure, from encoding to bitmap creation,
 * is logged through LogUtils and returns null.
 */
package com.belroria.roadleader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes for sharing links.
 */
public class EncodingUtils {

    /**
     * A black-on-white QR code of the text at the given size, with the logo (may be null) drawn
     * at a fifth of the width in the middle; null when the text can't be encoded.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets a QR code still be read with roughly 30% of it covered, which leaves
            // room for the logo drawn over the middle.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A quiet zone of one module keeps the white border thin, instead of the usual
            // four-module margin.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Pixels are stored one int each in row-major order at y * width + x, which matches
            // the stride of widthPix passed to setPixels.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                int logoWidth = widthPix / 5;
                // The logo keeps its aspect ratio, and max(1, ...) keeps both sizes at least 1.
                // For example, a 300×60 logo on a 500-pixel-wide code becomes 100 × 20.
                int logoHeight = logoWidth * logoBm.getHeight() / Math.max(1, logoBm.getWidth());
                Bitmap logo = Bitmap.createScaledBitmap(logoBm, logoWidth, Math.max(1, logoHeight), true);
                Canvas canvas = new Canvas(bitmap);
                // The Canvas draws straight onto the result bitmap, so the returned image carries
                // the logo.
                canvas.drawBitmap(logo, (widthPix - logo.getWidth()) / 2f, (heightPix - logo.getHeight()) / 2f, null);
            }
            return bitmap;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }
}
