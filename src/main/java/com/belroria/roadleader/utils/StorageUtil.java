/*
 * Gives the path of the app's files folder, falling back from external to internal storage. Also
 * copies the bundled luba.mp4 asset into internal storage once, in 8 KB chunks.
 */
package com.belroria.roadleader.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's storage folders and the intro video kept in internal storage.
 */
public class StorageUtil {

    private static final String VIDEO_NAME = "luba.mp4";

    /** The app's external files folder, or its internal one when no external storage is there. */
    public static String getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The mkdirs result is not checked; the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Makes sure the intro video is in internal storage as luba.mp4, copying it from the assets
     * the first time; false when it is not available.
     */
    public static boolean storeVideoFile(Context context) {
        File file = new File(context.getFilesDir(), VIDEO_NAME);
        // A zero-length file counts as absent and is copied again.
        if (file.exists() && file.length() > 0) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(VIDEO_NAME);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            // Deleting the partial copy stops the check above from taking a broken file as done,
            // so a later call retries the copy.
            file.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
