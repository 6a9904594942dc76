/*
 * Streams camera video, and optionally microphone audio, to an RTMP server through a yasea
 * SrsEncoder, which writes to an FLV muxer for publishing and to an MP4 muxer for local recording.
 * init must run first, because it binds the SurfaceView and allocates the single YUV buffer the
 * camera fills. start connects the FLV muxer and then starts the encoder, opens the camera and
 * registers this object as a buffered preview callback. Each preview frame goes to the encoder,
 * and the buffer is then handed back to the camera. Audio is read on its own worker thread until
 * the aloop flag clears, and onDestroy shuts down audio, camera, encoder and both muxers in that
 * order.
 */
package com.sd.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.J_CustomeApplication;
import com.sd.exception.J_NoPermissionException;

import java.io.File;
import java.io.IOException;

import net.ossrs.yasea.SrsEncoder;
import net.ossrs.yasea.SrsFlvMuxer;
import net.ossrs.yasea.SrsMp4Muxer;
import net.ossrs.yasea.rtmp.RtmpPublisher;

public class J_LiveUtil implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Only reaches a caller if the Context of the bound SurfaceView implements it; startCamera and
     * onResume test this with instanceof before reporting a camera failure.
     */
    public interface OnCameraCallback {
        void onCameraFailed(Exception e);
    }

    private SurfaceView mCameraView = null;

    private Camera mCamera = null;
    /**
     * Starts at the highest camera index, so with two cameras this is 1. With no cameras it is -1,
     * and the range check in startCamera rejects that value.
     */
    private int mCamId = Camera.getNumberOfCameras() - 1;
    /**
     * Output file for record(), a fixed name in the root of external storage.
     */
    private String recPath = Environment.getExternalStorageDirectory().getPath() + "/test.mp4";
    private AudioRecord mic = null;
    /**
     * Keeps the read loop in startAudio running. It is set true before the worker starts and
     * cleared first thing in stopAudio.
     */
    private boolean aloop = false;
    private Thread aworker = null;
    /**
     * Degrees passed to J_CameraUtil.startPreview, which matches the portrait orientation that
     * init gives the encoder.
     */
    private int mPreviewRotation = 90;

    /**
     * The only buffer the camera writes preview frames into, reused for every frame.
     */
    private byte[] mYuvFrameBuffer;
    /**
     * Frame counter and window start time (ms) for the sampling-fps log in onGetYuvFrame.
     */
    private int videoFrameCount;
    private long lastTimeMillis;

    Context mContext;


    /**
     * The RTMP event handler only logs state changes and ignores output fps.
     */
    private SrsFlvMuxer flvMuxer = new SrsFlvMuxer(new RtmpPublisher.EventHandler() {
        @Override
        public void onRtmpConnecting(String msg) {
            Log.i("onRtmpConnecting-->", msg);
        }

        @Override
        public void onRtmpConnected(String msg) {
            Log.i("onRtmpConnected-->", msg);
        }

        @Override
        public void onRtmpVideoStreaming(String msg) {
            Log.i("onRtmpVideoStreaming-->", msg);
        }

        @Override
        public void onRtmpAudioStreaming(String msg) {
            Log.i("onRtmpAudioStreaming-->", msg);
        }

        @Override
        public void onRtmpStopped(String msg) {
            Log.i("onRtmpStopped-->", msg);
        }

        @Override
        public void onRtmpDisconnected(String msg) {
            Log.i("onRtmpDisconnected-->", msg);
        }

        @Override
        public void onRtmpOutputFps(final double fps) {
        }
    });
    /**
     * Recording events from the MP4 muxer are ignored.
     */
    private SrsMp4Muxer mp4Muxer = new SrsMp4Muxer(new SrsMp4Muxer.EventHandler() {
        @Override
        public void onRecordPause(String msg) {
        }

        @Override
        public void onRecordResume(String msg) {
        }

        @Override
        public void onRecordStarted(String msg) {
        }

        @Override
        public void onRecordFinished(String msg) {
        }
    });

    /**
     * Given both muxers, so each encoded frame can feed the live stream and the local recording.
     */
    private SrsEncoder mEncoder = new SrsEncoder(flvMuxer, mp4Muxer);

    /**
     * Must precede start, startCamera and startLive, because mCameraView and mYuvFrameBuffer are
     * null until it runs.
     */
    public void init(SurfaceView surfaceView) {
        mContext = surfaceView.getContext();
        // Sized at 12 bits per pixel, as YUV 4:2:0 needs: a full-size luma plane plus two
        // quarter-size chroma planes.
        mYuvFrameBuffer = new byte[SrsEncoder.VPREV_WIDTH * SrsEncoder.VPREV_HEIGHT * 3 / 2];
        mCameraView = surfaceView;
        mCameraView.getHolder().addCallback(this);
        mEncoder.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }


    public void start(String url) {
        start(url, false);
    }
    /**
     * If the RTMP connection cannot start, the method logs and returns, so neither the encoder nor
     * the camera is started. The one-argument overload passes false and streams video only.
     */
    public void start(String url, boolean isHaveAudio) {


        try {
            flvMuxer.start(url);
        } catch (IOException e) {
            J_CustomeApplication.get().log("start FLV muxer failed.");
            e.printStackTrace();
            return;
        }

        flvMuxer.setVideoResolution(384, 640);
        startEncoder(isHaveAudio);
    }

    /**
     * A failure to open the file is only logged; nothing is thrown to the caller.
     */
    void record() {
        try {
            mp4Muxer.record(new File(recPath));
        } catch (IOException e) {
            J_CustomeApplication.get().log("start MP4 muxer failed.");
            e.printStackTrace();
        }
    }

    void switchToSoftEncorder() {
        mEncoder.swithToSoftEncoder();
    }

    void switchToHardEncorder() {
        mEncoder.swithToHardEncoder();
    }

    /**
     * Does nothing unless a camera is open. The index wraps modulo the camera count, so with two
     * cameras it goes 1 → 0 → 1. A freshly opened camera has no preview callback, so frames reach
     * the encoder again only when isLive is true.
     */
    public void switchCamera(boolean isLive) {



        if (mCamera == null || mEncoder == null) {
            return;
        }
        mCamId = (mCamId + 1) % Camera.getNumberOfCameras();
        stopCamera();
        mEncoder.swithCameraFace();
        startCamera();

        if (isLive)
            startLive();
    }

    /**
     * If a camera is already open, it only re-registers the frame callback. Only
     * J_NoPermissionException is caught here: the opened camera stays in mCamera, and the failure
     * is reported to the Context if it implements OnCameraCallback.
     */
    public void startCamera() {
        if (mCamera != null) {
            startLive();
            J_CustomeApplication.get().log("start camera, already started. return");
            return;
        }

        if (mCamId > Camera.getNumberOfCameras() - 1 || mCamId < 0) {
            J_CustomeApplication.get().log("####### start camera failed, inviald params, camera No.=" + mCamId);
            return;
        }

        mCamera = Camera.open(mCamId);
        try {
            J_CameraUtil.startPreview(mCamera, mCameraView.getHolder(), mPreviewRotation);
        } catch (J_NoPermissionException e) {
            e.printStackTrace();
            if (mContext instanceof OnCameraCallback)
                ((OnCameraCallback) mContext).onCameraFailed(e);
        }

    }

    /**
     * Without this step no frames reach the encoder. Queuing the buffer and registering the
     * callback must both happen, and nothing is done when no camera is open.
     */
    public void startLive() {
        if (mCamera != null) {
            mCamera.addCallbackBuffer(mYuvFrameBuffer);
            mCamera.setPreviewCallbackWithBuffer(this);
        }
    }

    /**
     * mCamera takes whatever J_CameraUtil.destroyedCamera returns, so the null checks in
     * startCamera, switchCamera and onResume depend on that value.
     */
    public void stopCamera() {
        mCamera = J_CameraUtil.destroyedCamera(mCamera);
    }

    /**
     * The camera is stopped but mCamera keeps its reference, so onResume restarts the preview on
     * the same object instead of reopening it.
     */
    public void onPause() {

        mp4Muxer.pause();

        J_CameraUtil.stopCamera(mCamera);
    }

    public void onDestroy() {

        stopAudio();
        stopCamera();
        mEncoder.stop();
        flvMuxer.stop();
        mp4Muxer.stop();
    }

    /**
     * Runs on a new thread so the 50 ms polling for a valid surface does not block the caller. The
     * camera is reopened, and its callback reinstalled, only when mCamera is null (for example
     * after stopCamera).
     */
    public void onResume() {

        mp4Muxer.resume();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SurfaceHolder holder = mCameraView.getHolder();
                    while (!holder.getSurface().isValid())
                        Thread.sleep(50);

                    if (mCamera == null) {
                        mCamera = Camera.open(mCamId);
                        startLive();
                    }
                    J_CameraUtil.startPreview(mCamera, mCameraView.getHolder(), mPreviewRotation);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure callback runs on this background thread, so a Looper is prepared
                    // for callback code that needs one, such as creating a Handler. Looper.loop
                    // then blocks the thread from here on.
                    Looper.prepare();
                    if (mContext instanceof OnCameraCallback)
                        ((OnCameraCallback) mContext).onCameraFailed(e);
                    Looper.loop();
                }
            }
        }).start();
    }


    // Handles the output frames from the camera SDK, passes them to the encoder
    private void onGetYuvFrame(byte[] data) {
        // Show input frames rate
        if (videoFrameCount == 0) {
            // The first frame of a window only records the start time. The report fires on the
            // 48th frame: 48 frames over 1600 ms gives 48 * 1000.0 / 1600 = 30.0 fps. The count
            // then resets, so the next frame starts a new window.
            lastTimeMillis = System.nanoTime() / 1000000;
            videoFrameCount++;
        } else if (++videoFrameCount >= 48) {
            long diffTimeMillis = System.nanoTime() / 1000000 - lastTimeMillis;
            double fps = videoFrameCount * 1000.0 / diffTimeMillis;
            J_CustomeApplication.get().log(String.format("Sampling fps: %f", fps));
            videoFrameCount = 0;
        }

        // pass yuv data to encoders
        mEncoder.onGetYuvFrame(data);
    }


//    When got YUV frames from camera.
    @Override
    public void onPreviewFrame(byte[] frame, Camera c) {
        onGetYuvFrame(frame);
        // The buffer is returned only after the encoder has taken the frame. With
        // setPreviewCallbackWithBuffer, the camera drops frames while no buffer is queued, so
        // leaving this out stops the stream after one frame.
        c.addCallbackBuffer(mYuvFrameBuffer);
    }



    private void onGetPcmFrame(byte[] data, int size) {

        // Pass the data to mEncoder
        mEncoder.onGetPcmFrame(data, size);
    }


    /**
     * Runs on aworker and blocks in the read loop until aloop clears, the thread is interrupted,
     * or a read returns no data. Returns at once if a recorder already exists.
     */
    private void startAudio() {
        if (mic != null) {
            return;
        }
        // 44.1 kHz, stereo, 16-bit PCM, with twice the platform minimum buffer size.
        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        mic = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 2);

        mic.startRecording();
        // PCM block size in bytes
        byte[] pcmBuffer = new byte[4096];
        // Each 4096-byte read holds at most 1024 stereo 16-bit frames, about 23.2 ms of audio at
        // 44100 Hz. Leaving the loop does not stop the recorder; stopAudio does that.
        while (aloop && !Thread.interrupted()) {
            int size = mic.read(pcmBuffer, 0, pcmBuffer.length);
            if (size <= 0) {
                J_CustomeApplication.get().log("***** audio ignored, no data to read.");
                break;
            }
            onGetPcmFrame(pcmBuffer, size);
        }

    }

    /**
     * Clearing the flag, then interrupting and joining the worker, ends the read loop before the
     * recorder is stopped and released beneath it. If the join is interrupted, the worker is
     * interrupted again. mic is nulled so a later startAudio can create a new recorder.
     */
    private void stopAudio() {
        aloop = false;
        if (aworker != null) {
            J_CustomeApplication.get().log("stop audio worker thread");
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                aworker.interrupt();
            }
            aworker = null;
        }

        if (mic != null) {
            mic.setRecordPositionUpdateListener(null);
            mic.stop();
            mic.release();
            mic = null;
        }
    }

    private void startEncoder(boolean isHaveAudio) {
        // If the encoder cannot start, the camera and microphone are left untouched.
        if (!mEncoder.start()) {
            return;
        }

        // start camera.
        boolean cameraWasOpen = mCamera != null;
        // startCamera already calls startLive when the camera was open, so startLive is added here
        // only for a freshly opened camera.
        startCamera();
        if (!cameraWasOpen) {
            startLive();
        }

//        开启音频输出
        if (isHaveAudio) {
            aworker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Audio thread priority lowers the chance of buffer overruns while reading the
                    // microphone.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    startAudio();
                }
            });
            // Must be set before start(), or the worker's loop condition fails immediately and no
            // audio is read.
            aloop = true;
            aworker.start();
        }
    }

    /**
     * The surface callbacks do nothing; onResume polls the surface itself instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
