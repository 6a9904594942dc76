package com.belroria.roadleader.utils.interphone;

import android.os.Environment;

import com.sd.util.J_FileUtils;

import java.io.File;

/**
 * Where the interphone's voice recording is written: one AMR file in the audio cache, replaced
 * by each recording.
 */
public class RecordFile {

    private static final String AMR_FILE_NAME = "record_voice.amr";

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAMRFilePath() {
        String dir = J_FileUtils.AUDIO_CACHE;
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory().getPath() + "/";
        }
        new File(dir).mkdirs();
        return dir + AMR_FILE_NAME;
    }
}
