/*
 * Loads bitmaps from the app's assets for a given file name through a single shared instance,
 * which needs init with a Context before it returns anything. Any failure gives null instead of an
 * exception, so callers can pass the result directly to an ImageView.
 */
package com.sd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the assets: the car brand logos under cars/, named by the car_img of the
 * brand list (cars/car).
 */
public class J_AssetUtil {
    static J_AssetUtil util = new J_AssetUtil();
    /**
     * Null until init runs; until then every lookup returns null.
     */
    Context mContext;

    private J_AssetUtil() {

    }

    public static J_AssetUtil get() {
        return util;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * null when there is no such image (no car chosen), which clears an ImageView.
     */
    public Bitmap getImageFromAsset(String name) {
        if (mContext == null || TextUtils.isEmpty(name)) {
            return null;
        }
        InputStream in = null;
        // The name is joined under cars/ as given, so it must be the bare file name with its
        // extension.
        try {
            in = mContext.getAssets().open("cars/" + name);
            // BitmapFactory also returns null when the file exists but is not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path, including after a successful decode, and an
            // error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Bitmap getCarLogoFromAsset(String name) {
        return getImageFromAsset(name);
    }
}
