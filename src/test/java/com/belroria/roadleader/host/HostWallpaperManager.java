/*
 * Shadows WallpaperManager.getDrawable to build, on each call, a new single-colour bitmap the size
 * of the system display, wrapped in a BitmapDrawable.
 */
package com.belroria.roadleader.host;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper: a plain picture of the screen's size that getDrawable hands out as a
 * BitmapDrawable, as a phone with its default wallpaper does. (Robolectric's own wallpaper shadow
 * names an SDK 36 class that android-all 15 lacks, so it cannot be loaded here.)
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        // The size comes from the system resources' display metrics, not from any activity's
        // window.
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x2c, 0x3e, 0x50));
        return new BitmapDrawable(bitmap);
    }
}
