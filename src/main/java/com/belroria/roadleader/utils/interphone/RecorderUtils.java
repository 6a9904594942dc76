/*
 * Records microphone audio into a file with MediaRecorder, AMR narrow-band by default, and can
 * stop on its own after a set number of seconds through a one-second CountDownTimer. Callers set
 * countdown mode, seconds and a tick listener, then call startRecord. cancelRecord or
 * finishedRecord stops the timer and the recorder, and in countdown mode notifies the listener.
 * The isRecording flag blocks a second start. A separate static check opens an AudioRecord to test
 * whether recording can begin.
 */
package com.belroria.roadleader.utils.interphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;

import java.io.File;
import java.io.IOException;

public class RecorderUtils implements MediaRecorder.OnErrorListener {
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	// 设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
	public static int sampleRateInHz = 44100;
	// 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	// 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 缓冲区字节大小
	public static int bufferSizeInBytes = 0;
	private boolean isCountDownTimeMode = false;// 是否为倒计时模式
	private boolean isRecording = false;// 是否正在录音
	private int mCountDownTime = 0;// 录音的时间（秒）
	private CountDownTimer mCountDownTimer;// 定时时间
	private int mTimerNum = 0;
	private MediaRecorder mMediaRecorder;// 录音类对象
	private int mOutPutFormat = MediaRecorder.OutputFormat.AMR_NB;// .amr格式
	private int mAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;

	/**
	 * 开始录音
	 */
	public void startRecord() {
		// Records to the default AMR path that RecordFile supplies.
		startRecord(RecordFile.getAMRFilePath());
	}

	/**
	 * Does nothing if already recording or no SD card is present; if prepare or start throws, the
	 * exception is printed and isRecording stays false.
	 */
	public void startRecord(String filePath) {
		// 不在录取中，并且存在SD卡
		if (!isRecording && RecordFile.isSdcardExist()) {
			// 启动倒计时
			if (isCountDownTimeMode && mCountDownTimer != null) {
				mCountDownTimer.start();
			}
			try {
				initMediaRecorder(filePath);
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				isRecording = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The source is always MIC, whatever the static audioSource holds; MediaRecorder needs the
	 * source, then the output format, then the encoder, in that order.
	 */
	private void initMediaRecorder(String filePath) {
		mMediaRecorder = null;
		mMediaRecorder = new MediaRecorder();

		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(mOutPutFormat);
		mMediaRecorder.setAudioEncoder(mAudioEncoder);
		mMediaRecorder.setOnErrorListener(this);
		// 录音存储的文件

		File mRecAudioFile = new File(filePath);
		// Any existing file at the path is deleted and recreated empty; an IOException is only
		// printed, and the path is still set as output.
		try {
			if (mRecAudioFile.exists()) {
				mRecAudioFile.delete();
			}
			mRecAudioFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mMediaRecorder.setOutputFile(filePath);
	}

	/**
	 * 取消录音
	 */
	public void cancelRecord() {

		isRecording = false;
		if (isCountDownTimeMode && onRecordTickListener != null) {
			onRecordTickListener.onRecordCancel();
		}
		mTimerNum = 0;
		// 倒计时
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// MediaRecorder.stop can throw a RuntimeException when no audio was captured; it is caught
		// and printed.
		try {
			// 停止录音
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束录音
	 */
	public void finishedRecord() {
		// The listener gets mTimerNum, the seconds ticked so far, before it is reset.
		isRecording = false;
		if (isCountDownTimeMode && onRecordTickListener != null) {
			onRecordTickListener.onRecordFinished(mTimerNum);
		}
		mTimerNum = 0;
		// 倒计时
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		try {
			// 停止录音
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RecorderUtils setCountDownTimeMode(boolean countDownTimeMode) {
		this.isCountDownTimeMode = countDownTimeMode;
		initCountDownTimer();
		return this;
	}

	/**
	 * 
	 * @param second
	 *            秒
	 * @return
	 */
	public RecorderUtils setCountDownTime(int second) {
		mCountDownTime = second;
		initCountDownTimer();
		return this;
	}

	private void initCountDownTimer() {
		if (isCountDownTimeMode && mCountDownTime > 0) {
			// Runs for n+1 seconds with one-second ticks. For n=3 (4000 ms), the ticks report 3,
			// 2, 1 and 0 while mTimerNum goes 0 to 3; on the fourth tick mTimerNum becomes 4, is
			// clamped to 3, and finishedRecord receives 3.
			mCountDownTimer = new CountDownTimer((mCountDownTime * 1000) + 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (onRecordTickListener != null) {
						onRecordTickListener
								.onRecordTick(mCountDownTime - mTimerNum);
					}
					mTimerNum++;
					// cancel suppresses the timer's own onFinish, so finishedRecord runs once,
					// from here, right after the tick that reports 0.
					if (mTimerNum > mCountDownTime) {
						mTimerNum = mCountDownTime;
						mCountDownTimer.cancel();
						mCountDownTimer.onFinish();
					}
				}

				@Override
				public void onFinish() {
					// 结束录音
					finishedRecord();
				}
			};
		}
	}

	/**
	 * Recorder errors are ignored, so isRecording is not cleared by them.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
	}

	/**
	 * onRecordTick gets the seconds remaining and onRecordFinished the seconds elapsed;
	 * RecorderUtils calls these only in countdown mode.
	 */
	public static interface OnRecordTickListener {
		public void onRecordTick(long second);

		public void onRecordFinished(int recordedTime);

		public void onRecordCancel();
	}

	private OnRecordTickListener onRecordTickListener;

	public RecorderUtils setOnRecordTickListener(
			OnRecordTickListener onRecordTickListener) {
		this.onRecordTickListener = onRecordTickListener;
		return this;
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Starts a 44100 Hz, stereo, 16-bit AudioRecord and returns false if it does not reach the
	 * recording state; the computed minimum buffer size is left in the static bufferSizeInBytes.
	 */
	public static boolean isHasPermission() {
		bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		// 获取本机最小支持的采样率，参数为通道数，数据格式，采样率
		// 创建AudioRecorder对象
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		boolean mIsHasPermission = true;

		// 根据开始录音判断有没有需要的权限
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mIsHasPermission = false;
		} else {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		return mIsHasPermission;
	}

	public int getCountDownTime() {
		return mCountDownTime;
	}

	public int getOutPutFormat() {
		return mOutPutFormat;
	}

	/**
	 * initMediaRecorder reads this format, so a change applies from the next startRecord.
	 */
	public void setOutPutFormat(int outPutFormat) {
		this.mOutPutFormat = outPutFormat;
	}

	public int getAudioEncoder() {
		return mAudioEncoder;
	}

	public void setAudioEncoder(int audioEncoder) {
		mAudioEncoder = audioEncoder;
	}

}
