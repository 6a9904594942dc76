/*
 * Records a series of AAC clips from the microphone, lists them for playback and deletion, and
 * joins them into one file that is returned to the calling screen. The record and finish buttons
 * drive RecorderUtils, whose tick and finish callbacks update the timer text and add a bean to the
 * adapter. Playback uses one shared MediaPlayer and the mCurrentPlayRecord field, and when a clip
 * completes it moves on through the list. Submit runs UniteAMRFileTask, which joins the clip files
 * in list order, and onDestroy deletes every listed clip.
 */
package com.belroria.roadleader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.sd.util.J_FileUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.TrafficRadioRecordListAdapter;
import com.belroria.roadleader.bean.TrafficRadioRecordBean;
import com.belroria.roadleader.utils.interphone.RecorderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The activity is its own listener for clicks, recorder ticks, list row actions and player
 * completion, so all of these callbacks share the fields below.
 */
public class TrafficRadioRecorderActivity extends BaseActivity implements View.OnClickListener, RecorderUtils.OnRecordTickListener, TrafficRadioRecordListAdapter.OnTrafficRadioRecordListener, MediaPlayer.OnCompletionListener {

	ImageView vEmptyListImage;
	ListView vList;
	ImageView vRecorderFinish;
	TextView vRecorderBtnText;
	ImageView vRecorderRipple;
	TextView vRecordTime;
	TextView vSubmitBtn;

	/**
	 * Path of the clip being recorded, set in startRecord and read later in onRecordFinished, so
	 * it must still hold the path given to startRecord when that callback runs.
	 */
	String mCurrentRecorderPath;

	RecorderUtils mRecorderUtils;

	TrafficRadioRecordListAdapter mAdapter;

	ScaleAnimation mScaleAnimation;

	MediaPlayer mMediaPlayer;

	/**
	 * The clip whose file is loaded in mMediaPlayer, or null when nothing has been played or the
	 * end of the list was reached; it is compared by path to choose between pause/resume and
	 * switching clips.
	 */
	TrafficRadioRecordBean mCurrentPlayRecord;

	KProgressHUD vHUD;

	long mRecordTimeLength;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_radio_recorder);

		initView();
		initData();
	}

	private void initView() {

		findViewById(R.id.trafficRadioRecorder_back).setOnClickListener(this);
		findViewById(R.id.trafficRadioRecorder_submit).setOnClickListener(this);
		vEmptyListImage = (ImageView) findViewById(R.id.trafficRadioRecorder_listBg);
		vList = (ListView) findViewById(R.id.trafficRadioRecorder_list);
		findViewById(R.id.trafficRadioRecorder_start).setOnClickListener(this);
		vRecorderBtnText = (TextView) findViewById(R.id.trafficRadioRecorder_recorderText);
		vRecorderFinish = (ImageView) findViewById(R.id.trafficRadioRecorder_recorderFinish);
		vRecorderFinish.setOnClickListener(this);
		vRecorderRipple = (ImageView) findViewById(R.id.trafficRadioRecorder_recordRipple);
		vRecordTime = (TextView) findViewById(R.id.trafficRadioRecorder_recorderTime);
		vSubmitBtn = (TextView) findViewById(R.id.trafficRadioRecorder_submit);

		vHUD = new KProgressHUD(this);
		vHUD.setLabel("音频正在合成...");
	}

	private void initData() {
		mRecorderUtils = new RecorderUtils();
		// ADTS output puts a header on every AAC frame, which is what lets UniteAMRFileTask join
		// clips by plain byte concatenation.
		mRecorderUtils.setOutPutFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mRecorderUtils.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// onRecordTick subtracts each tick from this 3600-second value to get the time shown.
		mRecorderUtils.setCountDownTime(3600);
		mRecorderUtils.setCountDownTimeMode(true);
		mRecorderUtils.setOnRecordTickListener(this);

		mAdapter = new TrafficRadioRecordListAdapter(this, new ArrayList<TrafficRadioRecordBean>());
		mAdapter.setOnTrafficRadioRecordListener(this);
		vList.setAdapter(mAdapter);

		// Posted so it runs after layout, when both views have real widths. fromScale is the
		// finish button's width over the ripple's width: 60 px / 120 px gives 0.5, so the ripple
		// grows from the button's size to its own size around its centre and restarts every
		// second.
		vRecorderRipple.post(new Runnable() {
			@Override
			public void run() {
				float fromScale = vRecorderFinish.getWidth() * 1f / vRecorderRipple.getWidth();
				mScaleAnimation = new ScaleAnimation(fromScale, 1, fromScale, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				mScaleAnimation.setDuration(1000);
				mScaleAnimation.setRepeatMode(ScaleAnimation.RESTART);
				mScaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.trafficRadioRecorder_back:
				// Confirmation is asked only when clips exist, because onDestroy deletes every
				// listed clip file on exit.
				if (mAdapter.getCount() != 0) {
					new AlertDialog.Builder(this).setMessage("确定要退出录制吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("取消", null).create().show();
				} else {
					finish();
				}
				break;
			case R.id.trafficRadioRecorder_submit:
				// Paths are collected in list order, which is the order the clips are joined in;
				// with an empty list the button does nothing.
				if (mAdapter.getCount() > 0) {
					String[] paths = new String[mAdapter.getCount()];
					for (int i = 0; i < mAdapter.getCount(); i++) {
						paths[i] = mAdapter.getItem(i).getPath();
					}
					new UniteAMRFileTask().execute(paths);
				}

				break;
			case R.id.trafficRadioRecorder_start:
				startRecord();
				break;
			case R.id.trafficRadioRecorder_recorderFinish:
				finishRecord();
				break;
		}
	}

	private void startRecord() {

		if (RecorderUtils.isHasPermission()) {
			vRecorderRipple.setVisibility(View.VISIBLE);
			vRecorderFinish.setVisibility(View.VISIBLE);
			vRecordTime.setVisibility(View.VISIBLE);
			vRecorderBtnText.setText("点击保存");
			// The millisecond timestamp gives each clip its own file name in the audio cache.
			mCurrentRecorderPath = J_FileUtils.AUDIO_CACHE + "/" + System.currentTimeMillis() + ".aac";
			mRecorderUtils.startRecord(mCurrentRecorderPath);
			vRecorderRipple.startAnimation(mScaleAnimation);
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前麦克风不可用！\n请检查是否允许路网录音的权限，以及是否已有其他软件占用您的麦克风").setPositiveButton("去设置权限", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent localIntent = new Intent();
					localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// API 9 and later open the app's details screen in system settings; older
					// versions reach the same screen through the settings app's
					// InstalledAppDetails activity.
					if (Build.VERSION.SDK_INT >= 9) {
						localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						localIntent.setData(Uri.fromParts("package", getPackageName(), null));
					} else if (Build.VERSION.SDK_INT <= 8) {
						localIntent.setAction(Intent.ACTION_VIEW);
						localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
					}
					startActivity(localIntent);

				}
			}).setNegativeButton("取消", null).show();

		}

	}

	private void finishRecord() {
		vRecorderRipple.setVisibility(View.INVISIBLE);
		vRecorderFinish.setVisibility(View.INVISIBLE);
		vRecordTime.setVisibility(View.INVISIBLE);
		vRecorderBtnText.setText("点击录制");
		vRecorderRipple.clearAnimation();
		mRecorderUtils.finishedRecord();
	}

	@Override
	public void onRecordTick(long second) {
		// A tick of 3475 gives 3600 - 3475 = 125 seconds, shown as 02:05; the format pads minutes
		// and seconds to two digits each.
		long l = mRecorderUtils.getCountDownTime() - second;
		int min = (int) (l / 60);
		int sec = (int) (l % 60);
		vRecordTime.setText(String.format("%1$02d:%2$02d", min, sec));
	}

	@Override
	public void onRecordCancel() {

	}

	@Override
	public void onRecordFinished(int timerNum) {

		// Each finished recording becomes one list entry, holding the length reported by the
		// recorder and the time it finished.
		TrafficRadioRecordBean bean = new TrafficRadioRecordBean();
		bean.setPath(mCurrentRecorderPath);
		bean.setCreateTime(System.currentTimeMillis());
		bean.setLength(timerNum);

		mAdapter.add(bean);

		notifySubmitEnable();
	}

	@Override
	public void onTrafficRadioRecordPlay(TrafficRadioRecordBean bean) {
		// Tapping the clip that is already loaded toggles pause and resume on the existing player;
		// tapping another clip clears the old clip's playing flag and builds a new player for the
		// new one.
		if (mCurrentPlayRecord != null && mCurrentPlayRecord.getPath().equals(bean.getPath())) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				bean.setPlaying(false);
				mAdapter.notifyDataSetChanged();
			} else {
				bean.setPlaying(true);
				mAdapter.notifyDataSetChanged();
				mMediaPlayer.start();
			}
		} else {
			if (mCurrentPlayRecord != null) {
				mCurrentPlayRecord.setPlaying(false);
			}
			mCurrentPlayRecord = bean;
			playRecord();
		}
	}

	public void playRecord() {
		try {
			// A new player is made on every switch of clip; the previous player is released
			// first.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
			//设置数据源
			mMediaPlayer.setDataSource(mCurrentPlayRecord.getPath());

			//准备播放
			mMediaPlayer.prepare();
			//开始播放
			mMediaPlayer.start();

			mCurrentPlayRecord.setPlaying(true);

			mAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mCurrentPlayRecord.setPlaying(false);
		// Playback continues with the next clip in list order; after the last clip the player is
		// stopped and released, and no clip is current.
		int currentIndex = mAdapter.getPosition(mCurrentPlayRecord);
		if (++currentIndex < mAdapter.getCount()) {
			mCurrentPlayRecord = mAdapter.getItem(currentIndex);
			playRecord();
		} else {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mCurrentPlayRecord = null;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTrafficRadioRecordDelete(TrafficRadioRecordBean bean) {
		// The player is torn down only when the deleted clip is the loaded one, so any other clip
		// keeps playing; the file is removed from disk before its entry leaves the list.
		if (mCurrentPlayRecord != null && mCurrentPlayRecord.getPath().equals(bean.getPath()) && mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		new File(bean.getPath()).delete();
		mAdapter.remove(bean);

		notifySubmitEnable();
	}

	public void notifySubmitEnable() {
		// Keeps the empty-list image and the submit button background in step with the list; it is
		// called after every add and every delete.
		if (mAdapter.getCount() > 0) {
			vEmptyListImage.setVisibility(View.INVISIBLE);
			vSubmitBtn.setBackgroundResource(R.drawable.shape_solid_cyan_16a196_corners_max);
		} else {
			vEmptyListImage.setVisibility(View.VISIBLE);
			vSubmitBtn.setBackgroundResource(R.drawable.shape_solid_cyan_84d0c9_corners_max);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The finish button is visible only between startRecord and finishRecord, so this stops a
		// recording that is still running when the screen closes.
		if (vRecorderFinish.getVisibility() == View.VISIBLE) {
			finishRecord();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Only the individual clips are deleted; the merged file is not in the list, so it stays
		// for the screen that received its path.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			new File(mAdapter.getItem(i).getPath()).delete();
		}
	}

	/**
	 * 合并录音文件的异步任务
	 */
	public class UniteAMRFileTask extends AsyncTask<String, Void, Void> {
		/**
		 * Set on the worker thread when any read or write fails, and read in onPostExecute on the
		 * main thread after doInBackground has returned.
		 */
		private boolean mFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vHUD.show();
		}

		@Override
		protected Void doInBackground(String... strings) {
			try {
				String unitedFilePath = J_FileUtils.AUDIO_CACHE + "/trafficRadioUniteAmr.aac";
				File unitedFile = new File(unitedFilePath);

				// Any earlier merged file is replaced, so each submit starts from an empty output.
				if (unitedFile.exists()) {
					unitedFile.delete();
				}
				unitedFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(unitedFile);
				RandomAccessFile ra = null;
				// Each clip is copied whole in 8 KB chunks, in the order of the paths passed to
				// execute.
				for (int i = 0; i < strings.length; i++) {
					ra = new RandomAccessFile(strings[i], "r");
					byte[] buffer = new byte[1024 * 8];
					int len = 0;
					while ((len = ra.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					ra.close();
				}
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				mFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			vHUD.dismiss();
			// On failure a toast is shown and the screen stays open with its clips; on success the
			// merged path is returned under the key path and the screen closes.
			if (mFailed) {
				Toast.makeText(TrafficRadioRecorderActivity.this, "音频合成失败", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("path", J_FileUtils.AUDIO_CACHE + "/trafficRadioUniteAmr.aac"));
			finish();
		}
	}
}
