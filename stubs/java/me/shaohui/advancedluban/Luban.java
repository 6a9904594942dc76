// Stand-in for an image compression library: on a background thread, decodes the image scaled down
// (THIRD_GEAR: longest side at most 1280 px; CUSTOM_GEAR: width at most setMaxWidth) and writes it
// as a JPEG (quality 60) to a new file in the cache folder, then reports that file.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    public static final int THIRD_GEAR = 3;
    public static final int CUSTOM_GEAR = 4;
    private static final int THIRD_GEAR_SIDE = 1280;

    private final Context context;
    private final File source;
    private int gear = THIRD_GEAR;
    private int maxWidth;

    private Luban(Context context, File source) {
        this.context = context.getApplicationContext();
        this.source = source;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        // Every gear except CUSTOM_GEAR with a positive max width is sized as THIRD_GEAR in this
        // stub: the longest side is halved by powers of two while it stays at or above 1280 px,
        // then scaled down to at most 1280 px. The library sizes its gears by its own rules.
        int limit = gear == CUSTOM_GEAR && maxWidth > 0 ? maxWidth : THIRD_GEAR_SIDE;
        int side = gear == CUSTOM_GEAR && maxWidth > 0 ? bounds.outWidth : Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= limit) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        int decoded = gear == CUSTOM_GEAR && maxWidth > 0 ? bitmap.getWidth() : Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = Math.min(1f, (float) limit / decoded);
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
