/*
 * Gives the fixed path under the audio cache that recordings use, a check that external storage is
 * mounted, and a lookup of a file's size.
 */
package com.sd.util.recorder;

import android.os.Environment;

import com.sd.util.J_FileUtils;

import java.io.File;

/**
 * The one file a voice recording is written to, in the audio cache.
 */
public class J_AudioFile {

    public static boolean isSdcardExit() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAMRFilePath() {
        return J_FileUtils.AUDIO_CACHE + "record.amr";
    }

    /**
     * -1 when the file does not exist.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // An existing empty file returns 0, so 0 and -1 tell an empty recording apart from a
        // missing one.
        return file.exists() ? file.length() : -1;
    }
}
