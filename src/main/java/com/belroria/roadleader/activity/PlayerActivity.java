/*
 * Plays the video at the URL passed in the intent's "url" extra full screen, with a seek bar that
 * counts in whole seconds. Once the player reports it is prepared, the bar's range and end time
 * are set and a Handler task starts updating the position once a second. Dragging the bar stops
 * that task, and seeking on release restarts it. A playback error shows a message and sets
 * isError, and the next touch on the video retries the same URL. The end of playback or the
 * fullscreen button closes the screen, and taps on the upper part of the screen toggle the bottom
 * controls.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.view.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放页面
 */

public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = PlayerActivity.class.getSimpleName();
    private VideoView mVideoView;
    private LinearLayout ll_bottom;
    private TextView tv_start_time, tv_end_time, tv_error;
    private SeekBar seekbar;
    private ImageView iv_pause, iv_fullscreen, iv_volume;
    private ProgressBar pb_loading;
    /**
     * Tracks whether the bottom bar is visible. It starts true and flips on each qualifying tap in
     * onTouchEvent.
     */
    private boolean isShow = true;
    private String play_url;
    /**
     * Created on the main thread, so the progress task runs there and can update views directly.
     */
    private Handler handlerSeekBar = new Handler();

    // 每秒刷新播放进度条
    private Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            // The position comes back in milliseconds. It is converted to whole seconds to match
            // the bar's range, and the label is rebuilt from those seconds times 1000.
            int currentPositionMs = mVideoView.getCurrentPosition();
            int currentPosition = NumberUtil.convertFloatToInt(currentPositionMs / 1000f);
            if (tv_start_time != null) {
                tv_start_time.setText(DateUtil.generateTime(currentPosition * 1000));
            }
            seekbar.setProgress(currentPosition);
            // Reposts itself, so updates continue every second until a callback removal stops
            // them.
            handlerSeekBar.postDelayed(this, 1000);
        }
    };

    // 改变播放进度
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the automatic updates while dragging, so the task does not move the thumb
            // under the user's finger.
            handlerSeekBar.removeCallbacks(runnableSeekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the label here, because the task's own setProgress already
            // sets it. Progress 75 shows the time for 75000 ms.
            if (fromUser) {
                long newPosition = progress * 1000;
                String time = DateUtil.generateTime(newPosition);
                if (tv_start_time != null) {
                    tv_start_time.setText(time);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Bar units are seconds and player units are milliseconds, so progress 30 seeks to
            // 30000 ms. Updates resume a second later.
            mVideoView.seekTo(seekBar.getProgress() * 1000);
            seekbar.setProgress(seekBar.getProgress());
            handlerSeekBar.postDelayed(runnableSeekBar, 1000);
        }
    };
    private Context context;
    private boolean isError;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        play_url = getIntent().getStringExtra("url");
        initView();
        initAction_VideoView();
        // 初始化具体的播放时间
        tv_start_time.setText(DateUtil.generateTime(0));
        // Without a url extra nothing is loaded and no playback starts.
        if (play_url != null) {
            mVideoView.setVideoPath(play_url);
            mVideoView.start();
        }
    }


    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        iv_fullscreen = (ImageView) findViewById(R.id.iv_fullscreen);
        iv_volume = (ImageView) findViewById(R.id.volume);
        tv_start_time = (TextView) findViewById(R.id.startTime);
        tv_end_time = (TextView) findViewById(R.id.endTime);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        ll_bottom = (LinearLayout) findViewById(R.id.bottom_layout);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_pause.setOnClickListener(this);
        iv_fullscreen.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(mSeekListener);
    }

    private void initAction_VideoView() {
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.d(TAG, "onPrepared");
                // The maximum is the duration in whole seconds by integer division. A 95500 ms
                // clip gives 95, while the end label still uses the full millisecond duration.
                seekbar.setMax(mVideoView.getDuration() / 1000);
                seekbar.setProgress(0);
                tv_end_time.setText(DateUtil.generateTime(mVideoView.getDuration()));
                pb_loading.setVisibility(View.GONE);
                // The progress task is first posted here, after the bar's maximum is known.
                handlerSeekBar.postDelayed(runnableSeekBar, 1000);
                isError = false;
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText(context.getResources().getString(R.string.video_error));
                pb_loading.setVisibility(View.GONE);
                // isError is what lets the next touch on the video retry. onPrepared clears it
                // again after a successful load.
                isError = true;
                return false;
            }
        });

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A retry reloads the same url from the start and hides the message. Returning
                // false leaves the touch to the view's normal handling.
                if (isError) {
                    tv_error.setVisibility(View.GONE);
                    mVideoView.setVideoPath(play_url);
                    mVideoView.start();
                    isError = false;
                }
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer imp) {
                LogUtils.d(TAG, "onCompletion");
                iv_pause.setImageResource(R.drawable.pause);
                // Stops the task before finishing so it does not keep reposting after the screen
                // closes.
                handlerSeekBar.removeCallbacks(runnableSeekBar);
                finish();
            }
        });

        mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                LogUtils.d(TAG, "onBufferingUpdate percent:" + percent);
            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, "onInfo what:" + what + ",extra:" + extra);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pause:
                // Toggles on the player's own state. Resuming also reposts the progress task.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    iv_pause.setImageResource(R.drawable.pause);
                } else {
                    mVideoView.start();
                    iv_pause.setImageResource(R.drawable.start_play);
                    handlerSeekBar.postDelayed(runnableSeekBar, 1000);
                }
                break;
            case R.id.iv_fullscreen:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches in the upper 70% of the display count. On a 1920 px tall display, a release
        // above y 1344 toggles the bar and lower touches are ignored. Returning true consumes
        // every event that reaches here.
        if (event.getY() < DeviceUtil.getDisplayHeight(RoadApplication.getInstance()) * 0.7) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (isShow) {
                        ll_bottom.setVisibility(View.GONE);
                    } else {
                        ll_bottom.setVisibility(View.VISIBLE);
                    }
                    isShow = !isShow;

                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending task so it does not run after the screen is destroyed.
        handlerSeekBar.removeCallbacks(runnableSeekBar);
    }

}
