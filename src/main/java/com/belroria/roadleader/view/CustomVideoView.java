/*
 * Wraps an IjkMediaPlayer in a layout with a cover image, play button, loading spinner, progress
 * bar, time label and error panel, and drives them through a small state machine kept in STAT. The
 * usual path is setVideoPath, then a play-button tap that calls openVideo, which rebuilds the
 * player and starts an asynchronous prepare. onPrepared then sets STATE_PREPARED and calls
 * start(), which begins playback and a 500 ms timer whose task posts progress updates through the
 * handler. pause(), stop() and onCompletion move STAT onward and report it to the status listener,
 * while onError sets STATE_ERROR and tells the error listener. Portrait or landscape, judged from
 * the body's measured width, decides what surface taps do and which overlays appear.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CustomVideoView extends RelativeLayout implements onConfigurationChangedVideo, SurfaceHolder.Callback, View.OnClickListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnBufferingUpdateListener {


    private static final String TAG = "CustomVideoView";
    private RelativeLayout rl_video_body;
    private RelativeLayout rl_video_top;
    private RelativeLayout rl_video_bottom;
    private LinearLayout ll_error;
    private SimpleDraweeView iv_img_video;
    private ProgressBar video_loading;
    private TextView tv_video_back;
    private TextView tv_time;
    private TextView tv_toast;
    private SurfaceView surfaceView;
    private ProgressBar seekPlayer;
    private ImageButton ib_pause;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ImageView iv_play;
    private LinearLayout ll_des;
    private Handler handler;
    private SurfaceHolder holder;
    /**
     * Whether the body overlay is shown in landscape. A surface tap in landscape toggles it, and a
     * configuration change forces it back to true.
     */
    private boolean isShow;
    private OnErrorListener onErrorListener;
    private OnPlayingStatusListener onPlayingStatusListener;
    /**
     * Progress updates are skipped while this is true; start() resets it to false before it
     * schedules the timer.
     */
    private boolean isChanging;

    /**
     * Created in initVideoView during construction and recreated in openVideo. After
     * releaseMediaPlayer it is null until the next openVideo.
     */
    protected IMediaPlayer mMediaPlayer;

    private String image_url;
    private String strFile;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mTargetState;                                  //目标状态
    public static final int STATE_ERROR = -1;               //错误状态
    public static final int STATE_IDEA = 0;                 //闲置状态
    public static final int STATE_PREPARING = 1;           //准备中
    public static final int STATE_PREPARED = 2;            //准备完成
    public static final int STATE_PLAYING = 3;              //播放中
    public static final int STATE_PAUSED = 4;               //暂停
    public static final int STATE_STOP = 5;                 //停止
    public static final int STATE_PLAYBACK_COMPLETED = 6;   //完成

    private Context context;
    /**
     * Current playback state, one of the STATE_ constants. It starts at 0 (STATE_IDEA) and is the
     * value passed to the status listener and returned by getSTAT().
     */
    private int STAT;

    long exitTime = 0;
    /**
     * Only a value of 0 is ever applied, in onPrepared. Any other value leaves the player at the
     * full volume that openVideo sets.
     */
    private float volume = 1.0f;

    public CustomVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }


    /**
     * volume 为 0 时静音
     *
     * @param volume
     */
    public void setVolume(float volume) {
        // Only stored here. It takes effect at the next onPrepared, so to mute, set it before the
        // video is opened.
        this.volume = volume;
    }

    /**
     * Creates the player first so its listeners are attached before any view exists. It then
     * inflates the layout, sends clicks on the play button, surface, pause button and error panel
     * to onClick, and registers this view for surface callbacks.
     */
    private void initView() {
        initVideoView();
        View view = LayoutInflater.from(context).inflate(R.layout.view_video, null);
        rl_video_body = (RelativeLayout) view.findViewById(R.id.rl_video_body);
        rl_video_top = (RelativeLayout) view.findViewById(R.id.rl_video_top);
        rl_video_bottom = (RelativeLayout) view.findViewById(R.id.rl_video_bottom);
        iv_img_video = (SimpleDraweeView) view.findViewById(R.id.iv_img_video);
        video_loading = (ProgressBar) view.findViewById(R.id.video_loading);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewVideo);
        tv_time = (TextView) view.findViewById(R.id.tv_video_time);
        ib_pause = (ImageButton) view.findViewById(R.id.ib_pause);
        tv_video_back = (TextView) view.findViewById(R.id.tv_video_back);
        tv_toast = (TextView) view.findViewById(R.id.tv_toast);
        ll_error = (LinearLayout) view.findViewById(R.id.ll_error);

        iv_play.setVisibility(View.VISIBLE);
        video_loading.setVisibility(View.GONE);

        iv_play.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        ib_pause.setOnClickListener(this);
        ll_error.setOnClickListener(this);
        handler = new Handler();

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        seekPlayer = (ProgressBar) view.findViewById(R.id.seekBarPlayer);
        addView(view);
    }

    public void setBackListener(OnClickListener onClickListener) {
        if (tv_video_back != null) {
            tv_video_back.setOnClickListener(onClickListener);
        }
    }

    /**
     * Resets and releases the player, stops the progress timer and drops any queued progress
     * posts. Each part is checked for null first, so a second call does nothing.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;

            mTimer.cancel();
            mTimer = null;
        }

        if (handler != null) {
            // Clearing the handler keeps progress runnables the timer has already posted from
            // running after the player is gone.
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * A null path hides the cover. Otherwise the cover gets an animated loading drawable and falls
     * back to the logo image if the picture fails to load.
     */
    public void setVideoImage(String path) {
        image_url = path;

        if (image_url == null) {
            iv_img_video.setVisibility(View.GONE);
        } else {
            iv_img_video.setVisibility(View.VISIBLE);

            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            AnimationLoadingDrawable animationLoadingDrawable = new AnimationLoadingDrawable(context);
            GenericDraweeHierarchy hierarchy = builder
                    .setProgressBarImage(animationLoadingDrawable)
                    .setFailureImage(R.drawable.load_logo)
                    .build();

            iv_img_video.setHierarchy(hierarchy);
            iv_img_video.setImageURI(Uri.parse(image_url));
        }

    }

    /**
     * Sets only the hierarchy, with a center-cropped placeholder and the loading drawable; no
     * image URI is set here.
     */
    public void setVideoImage() {
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        AnimationLoadingDrawable animationLoadingDrawable = new AnimationLoadingDrawable(context);
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(animationLoadingDrawable)
                .setPlaceholderImage(R.drawable.iv_bg)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        iv_img_video.setHierarchy(hierarchy);
    }

    public void setDes(LinearLayout ll_des) {
        this.ll_des = ll_des;
    }

    /**
     * Only stores the path and resets the overlays to the idle look. Nothing loads until openVideo
     * runs, usually from a play-button tap while STAT is STATE_IDEA.
     */
    public void setVideoPath(String path) {
        // Going back to STATE_IDEA makes the next play tap call openVideo rather than start().
        STAT = STATE_IDEA;
        strFile = path;
        if (iv_play != null)
            iv_play.setVisibility(VISIBLE);
        if (rl_video_top != null) {
            rl_video_top.setVisibility(GONE);
        }
        if (video_loading != null) {
            video_loading.setVisibility(View.GONE);
        }
        if (tv_toast != null) {
            tv_toast.setVisibility(View.GONE);
        }
        if (ll_error != null) {
            ll_error.setVisibility(View.GONE);
        }

    }

    /**
     * From paused, stopped or completed it resumes the player. From STATE_ERROR it reopens the
     * source and returns early. From STATE_PREPARED it starts playback. In every case except the
     * error one, it then restarts the progress timer, sets STAT to STATE_PLAYING and notifies the
     * status listener.
     */
    public void start() {
        mMediaPlayer.setDisplay(holder);
        if (STAT == STATE_PAUSED || STAT == STATE_STOP || STAT == STATE_PLAYBACK_COMPLETED) {
            if (mMediaPlayer != null) {
                iv_img_video.setVisibility(View.GONE);
                iv_play.setVisibility(View.GONE);
                video_loading.setVisibility(View.GONE);
                if (ll_des != null) {
                    ll_des.setVisibility(View.GONE);
                }
                mMediaPlayer.start();
            }
        }

        // Retries by reopening the source. Playback is started by onPrepared once the async
        // prepare has finished.
        if (STAT == STATE_ERROR) {
            openVideo();
            video_loading.setVisibility(View.VISIBLE);
            return;

        }

        // Reached from onPrepared, which sets STATE_PREPARED just before calling start().
        if (STAT == STATE_PREPARED) {
            mMediaPlayer.start();

            iv_img_video.setVisibility(View.GONE);
            video_loading.setVisibility(View.GONE);
            iv_play.setVisibility(View.GONE);
            tv_toast.setVisibility(View.GONE);
        }
        isChanging = false;
        // Each call schedules a new timer at 500 ms intervals. Any timer left from an earlier
        // start() is cancelled first.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                changeProgressView();
            }
        };
        // A delay of 0 makes the first update run at once; changeProgressView hands each update
        // over to the handler's thread.
        mTimer.schedule(mTimerTask, 0, 500);

        STAT = STATE_PLAYING;
        mTargetState = STATE_PLAYING;
        if (onPlayingStatusListener != null) {
            onPlayingStatusListener.onPlayingStatusChange(STAT);
        }
    }

    /**
     * Expects the player to exist. The progress timer keeps running, but the reported position
     * stops advancing while the player is paused.
     */
    public void pause() {
        STAT = STATE_PAUSED;
        mTargetState = STAT;
        mMediaPlayer.pause();
        if (onPlayingStatusListener != null) {
            onPlayingStatusListener.onPlayingStatusChange(STAT);
        }

    }

    /**
     * Rewinds only when the player is playing; otherwise it just zeroes the progress bar. Either
     * way the cover, play button and description come back, and the player is kept so a later
     * start() resumes it.
     */
    public void stop() {
        STAT = STATE_STOP;
        mTargetState = STAT;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.pause();
            } else {
                seekPlayer.setProgress(0);
                mMediaPlayer.pause();
            }
        }
        iv_img_video.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        if (ll_des != null) {
            ll_des.setVisibility(View.VISIBLE);
        }
        if (onPlayingStatusListener != null) {
            onPlayingStatusListener.onPlayingStatusChange(STAT);
        }


    }

    public boolean isPlaying() {

        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Creates the player only when none exists, then attaches this view as its buffering,
     * completion, prepared, size-change and error listener.
     */
    protected void initVideoView() {
        if (mMediaPlayer == null) {
           mMediaPlayer = new IjkMediaPlayer();
        }
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Shows the spinner. If a path is set, it replaces any existing player with a fresh one and
     * starts an asynchronous prepare, and onPrepared carries on from there. With a null path only
     * the spinner appears and STAT is unchanged.
     */
    public void openVideo() {
        video_loading.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.GONE);
        if (ll_des != null) {
            ll_des.setVisibility(View.GONE);
        }

        if (strFile != null) {
            ll_error.setVisibility(GONE);

            if (isPortrait()) {
                tv_toast.setVisibility(View.VISIBLE);
            }
            if (mMediaPlayer != null) {
                // Releasing also cancels the progress timer and clears the handler, so no queued
                // update reads the old player.
                releaseMediaPlayer();
            }
            try {
                initVideoView();
                mMediaPlayer.setDataSource(strFile);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setVolume(1f, 1f);

                // onPrepared starts playback only when it finds STAT at STATE_PREPARING.
                STAT = STATE_PREPARING;
                mTargetState = STATE_PREPARING;

            } catch (Exception ex) {
                // If setting the source or preparing throws, the error is logged and STAT keeps
                // its previous value.
                LogUtils.e(TAG, "playVideo error: " + ex.getMessage(), ex);
            }
        }
    }


    /**
     * Runs on the timer's thread and posts the real work to the handler, which was created with
     * the view. The progress bar and time label are therefore updated only on the handler's
     * thread.
     */
    private void changeProgressView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isChanging) {
                    try {
                        //update progress
                        int percent = (int) mMediaPlayer.getCurrentPosition();
                        // When the position equals the duration, the last shown values are kept.
                        if (percent != mMediaPlayer.getDuration()) {
                            seekPlayer.setProgress(percent);
                            // The position is in milliseconds, matching the bar's max set in
                            // onPrepared. For example, 75000 ms gives sec_count 75, which displays
                            // as 01:15.
                            int sec_count = percent / 1000;
                            String str = getTimeSecDesc(sec_count);
                            if (tv_time != null) {
                                tv_time.setText(str);
                            }
                        }
                    } catch (Exception e) {
                        // A failed read, for example after the player has been released and set to
                        // null, is printed and that tick is skipped.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Formats whole seconds as mm:ss with two-digit fields: 125 gives secs 5 and minute 2, so
     * 02:05. Minutes are not capped, so 6000 seconds shows 100:00.
     */
    private String getTimeSecDesc(int sec_count) {
        int secs = sec_count % 60;//取余数
        int minute = (sec_count - secs) / 60;

        return String.format("%02d:%02d", minute, secs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Counts as portrait when the body is exactly screen-wide, or wider than the screen width but
     * narrower than the screen height. On a 1080x1920 screen a 1080-wide body is portrait and a
     * 1920-wide body is not; before layout the width is 0, so the result is false.
     */
    private boolean isPortrait() {
        int screenWidth = RoadApplication.displayMetrics.widthPixels;
        int screenHeight = RoadApplication.displayMetrics.heightPixels;

        boolean portrait = rl_video_body.getMeasuredWidth() == screenWidth || (rl_video_body.getMeasuredWidth() > screenWidth && rl_video_body.getMeasuredWidth() < screenHeight);
        return portrait;
    }


    /**
     * The host should call this when the screen goes away, so the player, timer and queued posts
     * are released.
     */
    public void onDestroy() {
        releaseMediaPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The play button and error panel share one path. Before anything is opened, the
            // source is opened; in any other state start() resumes, reopens after an error, or
            // starts the prepared player.
            case R.id.iv_play:
            case R.id.ll_error:
                video_loading.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.GONE);
                if (STAT == STATE_ERROR) {
                    ll_error.setVisibility(View.GONE);
                }
                LogUtils.e(TAG, "STAT=" + STAT + "&STATE_IDEA=" + STATE_IDEA);
                if (STAT == STATE_IDEA) {
                    openVideo();
                } else {
                    start();
                }
                break;
            // In portrait a surface tap toggles between playing and paused. In landscape it shows
            // or hides the body overlay instead.
            case R.id.surfaceViewVideo:
                if (isPortrait()) {
                    if (STAT == STATE_PLAYING) {
                        pause();
                    } else if (STAT == STATE_PAUSED) {
                        start();
                    }
                } else {
                    if (isShow) {
                        rl_video_body.setVisibility(INVISIBLE);
                    } else {
                        rl_video_body.setVisibility(VISIBLE);
                    }
                    isShow = !isShow;
                }
                break;
            // The icon is set after the action, so the pause drawable shows after pausing and the
            // start_play drawable after starting.
            case R.id.ib_pause:
                if (mMediaPlayer.isPlaying()) {
                    pause();
                    ib_pause.setImageResource(R.drawable.pause);
                } else {
                    start();
                    ib_pause.setImageResource(R.drawable.start_play);
                }
                break;
        }

    }

    @Override
    public void onConfigurationChangedVideo(Configuration newConfig) {
        if (holder.getSurface().isValid()) {
            if (!isShow) {
                rl_video_body.setVisibility(VISIBLE);
                isShow = true;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rl_video_top.setVisibility(RelativeLayout.GONE);
                rl_video_bottom.setVisibility(RelativeLayout.GONE);
                // In landscape the cover and play button stay only while nothing has been opened
                // yet.
                if (STAT == STATE_IDEA) {
                    iv_play.setVisibility(VISIBLE);
                    iv_img_video.setVisibility(VISIBLE);
                } else {
                    iv_play.setVisibility(GONE);
                    iv_img_video.setVisibility(GONE);
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rl_video_top.setVisibility(RelativeLayout.GONE);
                rl_video_bottom.setVisibility(RelativeLayout.GONE);
                iv_play.setVisibility(VISIBLE);
                iv_img_video.setVisibility(VISIBLE);
            }
            holder.setFixedSize(rl_video_body.getMeasuredWidth(), rl_video_body.getMeasuredHeight());
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
            // While playing, start() runs the playing path again and reschedules the progress
            // timer, which hides the overlays shown above.
            if (STAT == STATE_PLAYING) {
                iv_play.setVisibility(GONE);
                iv_img_video.setVisibility(GONE);
                start();
            }
        }

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (STAT == STATE_ERROR) {
            ll_error.setVisibility(VISIBLE);
        } else {
            STAT = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (isPortrait()) {
                iv_img_video.setVisibility(VISIBLE);
                iv_play.setVisibility(VISIBLE);
                if (ll_des != null) {
                    ll_des.setVisibility(VISIBLE);
                }
            } else {
                ib_pause.setImageResource(R.drawable.traffic_list_ic_play);
            }
        }

        if (onPlayingStatusListener != null) {
            onPlayingStatusListener.onPlayingStatusChange(STAT);
        }
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    /**
     * Sets the error state first, so a later play tap goes through start() into openVideo. The
     * error listener receives the play button view and the what code. Returning false reports the
     * error as not handled here.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        STAT = STATE_ERROR;
        if (onErrorListener != null) {
            onErrorListener.onError(iv_play, what);
        }
        iv_play.setVisibility(View.GONE);
        video_loading.setVisibility(View.GONE);
        tv_toast.setVisibility(GONE);
        LogUtils.v(TAG, "Play Error onError called");
        // The what code is compared with the platform MediaPlayer constants, and only those two
        // get their own log lines.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.e(TAG, "Play Error: MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                /* Error: Server died */
                LogUtils.e(TAG, "Play Error: MEDIA_ERROR_SERVER_DIED");
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Does nothing unless the surface is valid. A prepare that finishes before the surface exists
     * therefore leaves STAT at STATE_PREPARING, and playback does not start.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (holder.getSurface().isValid()) {
            if (volume == 0) {
                mp.setVolume(volume, volume);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mVideoHeight != 0 && mVideoHeight != 0) {
                holder.setFixedSize(mVideoWidth, mVideoHeight);
            }
            mMediaPlayer.setDisplay(holder);
            // The duration in milliseconds becomes the bar's max, matching the millisecond
            // positions that changeProgressView writes.
            seekPlayer.setMax((int) mMediaPlayer.getDuration());
            // Only a prepare started by openVideo moves on here; start() then sees STATE_PREPARED
            // and begins playback.
            if (STAT == STATE_PREPARING) {
                STAT = STATE_PREPARED;
                start();
            }
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    /**
     * Ignores reports with a zero width or height. Otherwise it stores the size, sizes the surface
     * buffer to the video's pixel dimensions, and in landscape also hides the toast.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (width != 0 && height != 0) {
            mVideoWidth = width;
            mVideoHeight = height;
            if (isPortrait()) {
                rl_video_top.setVisibility(RelativeLayout.GONE);
                rl_video_bottom.setVisibility(RelativeLayout.GONE);
            } else {
                rl_video_top.setVisibility(RelativeLayout.GONE);
                rl_video_bottom.setVisibility(RelativeLayout.GONE);
                tv_toast.setVisibility(GONE);
            }
            if (mVideoHeight != 0 && mVideoHeight != 0) {
                holder.setFixedSize(mVideoWidth, mVideoHeight);
            }
        }
    }


    public void setOnPlayingStatusListener(OnPlayingStatusListener onPlayingStatusListener) {
        this.onPlayingStatusListener = onPlayingStatusListener;
    }

    /**
     * Receives STAT, one of the STATE_ constants, after start, pause, stop and completion.
     */
    public interface OnPlayingStatusListener {
        public void onPlayingStatusChange(int status);
    }

    public int getSTAT() {
        return STAT;
    }

    /**
     * onError passes the play button as the view and the player's what code as errorCode.
     */
    public interface OnErrorListener {
        public void onError(View v, int errorCode);
    }

}
