/*
 * Records AMR-NB audio from the microphone into a file path supplied by J_AudioFile, through one
 * shared instance. It drives a one-second tick through the caller's Handler. startRecordAndFile
 * stores the Handler, posts run, and then prepares and starts a MediaRecorder. run sends ONTICK
 * each second with the elapsed count, and sends FINISH once totaltime is reached. stop sends
 * FINISH with the current count and then closes and resets; close cancels the timer, stops and
 * releases the recorder, and reset zeroes the counter. stopRecordAndFile does the same cleanup
 * without the message.
 */
package com.belroria.roadleader.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.J_CustomeApplication;
import com.sd.util.recorder.J_AudioFile;

import java.io.File;

public class AudioRecorderUtils implements Runnable, MediaRecorder.OnErrorListener {

    /** 完成 */
    public static final int FINISH = 1;
    /** tick */
    public static final int ONTICK = 2;
    /** failed */
    public static final int ONFAILED = 3;
    private static AudioRecorderUtils mInstance;
    private MediaRecorder mMediaRecorder;
    /**
     * Blocks a second start while a recording is in progress; close clears it.
     */
    private boolean isRecord = false;
    /**
     * max time
     */
    private int totaltime = 20;
    Handler mHandler;
    /**
     * Elapsed seconds, advanced by run and zeroed by reset.
     */
    int time = 0;

    private AudioRecorderUtils() {

    }

    public static synchronized AudioRecorderUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecorderUtils();
        }
        return mInstance;
    }

    public MediaRecorder getMediaRecorder() {
        return mMediaRecorder;
    }

    void startTimer() {
        // The Handler must already be set. run is posted at once, so the first ONTICK carries 0.
        mHandler.post(this);
    }

    void destroyTimer() {
        if (mHandler != null)
            mHandler.removeCallbacks(this);
        mHandler = null;
    }

    void reset() {
        time = 0;
    }

    public void stop() {
        if (mHandler != null)
            mHandler.obtainMessage(FINISH, Integer.valueOf(time)).sendToTarget();
        close();
        reset();
    }

    /**
     * Returns 1000 when recording started, 1001 when J_AudioFile reports no SD card, 1002 when a
     * recording is already running, and 1003 when prepare or start threw.
     */
    public int startRecordAndFile(Handler handler) {
        mHandler = handler;
        int result = 0;
        if (J_AudioFile.isSdcardExit()) {
            if (isRecord) {
                result = 1002;
            } else {
                // The timer is posted before prepare; it is cancelled again when recording then
                // fails with 1003.
                startTimer();
                // Created on demand. close releases and nulls the recorder, so each recording
                // normally gets a new recorder and a freshly cleared output file.
                if (mMediaRecorder == null)
                    createMediaRecord();
                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                    isRecord = true;
                    result = 1000;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    close();
                    reset();
                    result = 1003;
                }
            }

        } else {
            result = 1001;
        }
        return result;
    }

    public void stopRecordAndFile() {
        close();
        reset();
    }

    public String getRecordFile() {
        return J_AudioFile.getAMRFilePath();
    }

    public long getRecordFileSize() {
        return J_AudioFile.getFileSize(J_AudioFile.getAMRFilePath());
    }

    private void createMediaRecord() {
        /* ①Initial：实例化MediaRecorder对象 */
        mMediaRecorder = new MediaRecorder();
        /* setAudioSource/setVedioSource */
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频录入源
        /* 设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default THREE_GPP(3gp格式，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB) */
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        /* 设置音频录入的编码格式：DEFAULT/AMR_NB/AMR_WB */
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOnErrorListener(this);
        // Any earlier recording at the same path is deleted, so the new one starts from an empty
        // file.
        File file = new File(J_AudioFile.getAMRFilePath());
        if (file.exists()) {
            file.delete();
        }
        mMediaRecorder.setOutputFile(J_AudioFile.getAMRFilePath());
    }

    private void close() {
        destroyTimer();
        if (mMediaRecorder != null) {

            isRecord = false;
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured; the
            // exception is swallowed so that release still runs.
            try {
                /* ⑤stop */
                mMediaRecorder.stop();
            } catch (Exception e) {
            }
            /* ⑥release */
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void run() {
        // At the limit the tick chain ends without reposting. The recorder keeps running until
        // stop or stopRecordAndFile is called.
        if (time >= totaltime) {
            mHandler.obtainMessage(FINISH, Integer.valueOf(time)).sendToTarget();
        } else {
            mHandler.obtainMessage(ONTICK, Integer.valueOf(time)).sendToTarget();
            mHandler.postDelayed(this, 1000);
            time++;
        }

    }

    /**
     * Only logs the two listed error codes through the application object; the recording state and
     * the Handler are left untouched.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                J_CustomeApplication.get().log("MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                J_CustomeApplication.get().log("MEDIA_RECORDER_ERROR_UNKNOWN");
                break;
            default:
                break;
        }

    }

    /**
     * max recoring time
     *
     * @param seconds
     */
    public void setTotaltime(int seconds) {
        // Read on every tick, so it can shorten or extend a recording that is already running.
        totaltime = seconds;
    }
}
