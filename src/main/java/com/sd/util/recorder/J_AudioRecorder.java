/*
 * Singleton that records microphone audio as AMR-NB into the path from
 * J_AudioFile.getAMRFilePath() and runs a countdown on the caller's Handler. startRecordAndFile
 * stores the handler, posts this Runnable and starts the recorder. run then sends ONTICK with 9,
 * 8, … 1 at one-second intervals and finally FINISH with 0. The countdown does not stop recording
 * itself; the receiver must call stop or stopRecordAndFile. Both release the recorder and reset
 * the counter, so the next start builds a new MediaRecorder and overwrites the file.
 */
package com.sd.util.recorder;

import android.media.MediaRecorder;
import android.os.Handler;

import com.J_CustomeApplication;

import java.io.File;

/**
 * 录音工具类
 *
 */
@Deprecated
public class J_AudioRecorder implements Runnable, MediaRecorder.OnErrorListener {

    /**
     * 完成录制
     */
    public static final int FINISH = 0x1;
    /**
     * 检测到失败
     */
    public static final int ONFAILED = 0x3;
    /**
     * 计时
     */
    public static final int ONTICK = 0x2;


    private MediaRecorder mMediaRecorder;

    private static J_AudioRecorder mInstance;
    /**
     * Guards against a second start while recording; cleared only in close.
     */
    private boolean isRecord = false;

    private J_AudioRecorder() {

    }

    /**
     * Lazily created shared instance, so recording state is common to every caller.
     */
    public synchronized static J_AudioRecorder getInstance() {
        if (mInstance == null)
            mInstance = new J_AudioRecorder();
        return mInstance;
    }

    public MediaRecorder getMediaRecorder() {
        return mMediaRecorder;
    }

    Handler mHandler;

    void startTimer() {
        mHandler.post(this);
    }

    void destroyTimer() {
        // Removing the callback stops the countdown; nulling the handler makes a later stop send
        // no FINISH.
        if (mHandler != null)
            mHandler.removeCallbacks(this);
        mHandler = null;
    }

    void reset() {
        time = 9;
    }

    public void stop() {
        if (mHandler != null) {
            // Unlike stopRecordAndFile, stop reports FINISH with the seconds still left before
            // releasing.
            mHandler.obtainMessage(J_AudioRecorder.FINISH, time)
                    .sendToTarget();
        }
        close();
        reset();
    }

    /**
     * 开始录制
     *
     * @return <ul>
     * <li><code>SUCCESS</code>开始录制</li>
     * <li><code>E_NOSDCARD</code> sd卡不可用</li>
     * <li><code>E_STATE_RECODING</code> 状态异常</li>
     * <li><code>E_UNKOWN</code> 其他未知问题</li>
     * </ul>
     */
    public int startRecordAndFile(Handler handler) {
        int status;
        // The handler is stored before the state check, so a call rejected with E_STATE_RECODING
        // still redirects later tick messages to the new handler.
        mHandler = handler;

        if (J_AudioFile.isSdcardExit()) {
            if (isRecord) {
                status = J_ErrorCode.E_STATE_RECODING;
            } else {
                // The countdown starts before prepare; on failure close removes it again.
                startTimer();
                if (mMediaRecorder == null)
                    createMediaRecord();
                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                    isRecord = true;
                    status = J_ErrorCode.SUCCESS;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    close();
                    reset();
                    status = J_ErrorCode.E_UNKOWN;
                }
            }
        } else {
            status = J_ErrorCode.E_NOSDCARD;
        }
        return status;
    }

    /**
     * 结束录制
     */
    public void stopRecordAndFile() {
        close();
        reset();
    }

    /**
     * 得到录制文件
     */
    public String getRecordFile() {
        return J_AudioFile.getAMRFilePath();
    }

    /**
     * 获取录制文件大小
     */
    public long getRecordFileSize() {
        return J_AudioFile.getFileSize(J_AudioFile.getAMRFilePath());
    }

    /**
     * 创建录音对象
     */
    private void createMediaRecord() {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOnErrorListener(this);

        // Any previous recording at the same path is deleted so the new one replaces it.
        File mRecAudioFile = new File(J_AudioFile.getAMRFilePath());
        if (mRecAudioFile.exists()) {
            mRecAudioFile.delete();
        }
        mMediaRecorder.setOutputFile(J_AudioFile.getAMRFilePath());
    }

    /**
     * 释放录音对象及计时器
     */
    private void close() {
        destroyTimer();
        if (mMediaRecorder != null) {
            isRecord = false;

            try {
                // MediaRecorder.stop throws when no valid audio was captured, for example when it
                // is stopped right after starting; release in finally still frees the recorder.
                mMediaRecorder.stop();
            } catch (Exception ex) {

            } finally {
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
        }
    }

    /**
     * 最大录音时长
     */
    public final static int TIME = 9;

    @Override
    public void run() {
        // With time starting at 9, nine ONTICK messages (9 down to 1) go out a second apart, then
        // time 0 sends FINISH and posts nothing more.
        if (time == 0) {
            mHandler.obtainMessage(J_AudioRecorder.FINISH,
                    time).sendToTarget();
        } else {
            mHandler.obtainMessage(ONTICK, time).sendToTarget();
            mHandler.postDelayed(this, 1000);
            time--;
        }
    }

    int time = TIME;

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Errors are only logged; isRecord and the recorder are left unchanged.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                J_CustomeApplication.get().log("MEDIA_RECORDER_ERROR_UNKNOWN");
                break;
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                J_CustomeApplication.get().log("MEDIA_ERROR_SERVER_DIED");
                break;
        }
    }
}
