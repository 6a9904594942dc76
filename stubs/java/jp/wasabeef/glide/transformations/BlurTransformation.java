// Stand-in for a Glide transformation library's blur: shrinks the bitmap, box-blurs it (horizontal
// then vertical passes, radius in pixels of the shrunk image) and lets Glide scale it back up.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BlurTransformation implements Transformation<Bitmap> {
    /**
     * This stub always shrinks by 4; the library's constructor that takes only a context and a
     * radius uses a sampling of 1, so it does not shrink the bitmap.
     */
    private static final int SAMPLING = 4;
    private final Context context;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.context = context.getApplicationContext();
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int w = Math.max(1, source.getWidth() / SAMPLING);
        int h = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w);
        boxBlur(pixels, h, w, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return BitmapResource.obtain(small, Glide.get(context).getBitmapPool());
    }

    /** Blurs each of 'lines' lines of 'length' pixels; step moves along a line, lineStep to the next. */
    private void boxBlur(int[] px, int length, int lines, int step, int lineStep) {
        int[] out = new int[length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = px[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
            for (int i = 0; i < length; i++) {
                px[base + i * step] = out[i];
            }
        }
    }

    @Override
    public String getId() {
        return "blur " + radius;
    }
}
