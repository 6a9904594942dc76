/*
 * init builds the root path on external storage and creates its subfolders, putting their paths in
 * static fields that stay null until init runs. The read, exists and delete helpers take any path
 * and do not depend on init.
 */
package com.sd.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's cache folders on external storage, under the root named at init (each path ends with
 * '/'), and plain file helpers.
 */
public class J_FileUtils {
    /**
     * Each path ends with '/', so a file name can be joined to it directly.
     */
    public static String ROOT;
    public static String AUDIO_CACHE;
    public static String CHAT_CACHE;
    public static String COMMENTS_CACHE;
    public static String IMAGE_CACHE;
    public static String DOWNLOAD;

    public static void init(String rootName) {
        // Every call rebuilds all the paths, so a later init with another name moves all of them.
        ROOT = Environment.getExternalStorageDirectory().getPath() + "/" + rootName + "/";
        AUDIO_CACHE = mkdirs(ROOT + "audio/");
        CHAT_CACHE = mkdirs(ROOT + "chat/");
        COMMENTS_CACHE = mkdirs(ROOT + "comments/");
        IMAGE_CACHE = mkdirs(ROOT + "image/");
        DOWNLOAD = mkdirs(ROOT + "download/");
    }

    static String mkdirs(String path) {
        // The result of mkdirs is ignored: a folder that already exists, or one that cannot be
        // made, still returns its path.
        new File(path).mkdirs();
        return path;
    }

    /**
     * The whole file's bytes; an empty array when it cannot be read.
     */
    public static byte[] toByteArray(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A failure partway through still returns the bytes read before it, not an empty
            // array.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return out.toByteArray();
    }

    public static boolean isExists(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        // A null path is skipped; a missing file is deleted without any error.
        if (path != null) {
            new File(path).delete();
        }
    }
}
