/*
 * Reports whether external storage is mounted, and builds the fixed path record.amr under the
 * library's audio cache, creating the folder first.
 */
package com.belroria.roadleader.utils.interphone;

import android.os.Environment;

import com.sd.util.J_FileUtils;

import java.io.File;

/**
 * Where the interphone's voice recording is written: one AMR file in the audio cache, replaced
 * by each recording. It is J_AudioFile's recording file, which AudioRecorderUtils hands on (the FM
 * report reads the talk button's recording from there).
 */
public class RecordFile {

    private static final String AMR_FILE_NAME = "record.amr";

    public static boolean isSdcardExist() {
        // MEDIA_MOUNTED means readable and writable, so a read-only card gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAMRFilePath() {
        String dir = J_FileUtils.AUDIO_CACHE;
        if (dir == null) {
            // AUDIO_CACHE is joined to the file name as it is, so it must end with a separator, as
            // this fallback path does.
            dir = Environment.getExternalStorageDirectory().getPath() + "/";
        }
        // The mkdirs result is ignored; the path is returned even when the folder could not be
        // made.
        new File(dir).mkdirs();
        return dir + AMR_FILE_NAME;
    }
}
