/*
 * Wraps a video player inflated from a layout together with a SeekBar that follows playback
 * position. A java.util.Timer ticks once a second on its own thread, and each tick posts a
 * Runnable to a Handler, which reads the player position and sets the seek bar progress. The bar's
 * maximum is set to the duration once the player is prepared. When playback completes, progress
 * resets and start() runs again. Player callbacks go to optional outer listeners stored by the
 * setters, and tapping the inflated content toggles play and pause.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoViewWithProgress extends RelativeLayout {
    private static final String TAG = "VideoViewProgress";
    private VideoView videoView; //首先需要播放控件
    private Context context;
    private SeekBar seekBar; //播放进度条
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private View.OnClickListener onClickListener;
    /**
     * Created by startTimer and nulled by stopTimer. A cancelled Timer or TimerTask cannot be
     * scheduled again, so both are rebuilt on every start.
     */
    private Timer timer;
    private TimerTask task;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private Handler handler;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public VideoViewWithProgress(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public VideoViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public VideoViewWithProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * The listeners registered here use seekBar, which is only assigned further down. They run
     * once a video has been set, which can only happen after construction.
     */
    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_videoview, null);
        videoView = (VideoView) view.findViewById(R.id.viewVideo);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The maximum and the progress the runnable writes both come from this player, so
                // they share units. Halfway through, progress equals half of this value.
                seekBar.setMax(videoView.getDuration());
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The timer and any queued tick are removed before progress is reset, so a pending
                // update cannot overwrite the 0. start() then schedules a new timer.
                stopTimer();
                seekBar.setProgress(0);
                start();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (onErrorListener == null) {
                    // With no outer listener, the error is reported as not handled.
                    return false;
                }
                return onErrorListener.onError(mp, what, extra);
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mp, what, extra);
                }
                // Returns false whatever the outer listener does, because that listener's return
                // value is ignored.
                return false;
            }
        });
        videoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
                }
            }
        });
        // The click listener sits on the inflated child, not on this layout. Toggling here calls
        // the player directly, so the progress timer is neither started nor stopped, unlike
        // start() and pause().
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        seekBar = (SeekBar) view.findViewById(R.id.seekBarPlayer);
        seekBar.setPadding(0, 0, 0, 0);
        // The Handler is bound to the thread that runs the constructor. Ticks posted from the
        // Timer thread therefore touch the seek bar on that thread.
        handler = new Handler();
        addView(view);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void stopPlayback() {
        stopTimer();
        // The null check lets stopPlayback run even when inflation did not produce a player view.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public void setVideoPath(String video_url) {
        videoView.setVideoPath(video_url);
    }

    public void start() {
        // startTimer cancels any earlier schedule first, so repeated start() calls never stack
        // timers.
        startTimer();
        videoView.start();
    }

    /**
     * Called on the Timer thread; it only posts work and does not touch views.
     */
    private void changeProgressView() {
        handler.post(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Any exception from the player or view is printed and swallowed, and the next tick
            // tries again.
            try {
                int percent = videoView.getCurrentPosition();
                LogUtils.d(TAG, percent + "============================");
                seekBar.setProgress(percent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    /**
     * Overrides the View method so the listener is stored instead of attached to this layout. The
     * child's click handler invokes it after toggling playback.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void pause() {
        stopTimer();
        videoView.pause();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    /**
     * 开启计时器
     */
    private void startTimer() {
        // stopTimer has just nulled both fields, so the checks below always create a fresh timer
        // and task.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    changeProgressView();
                }
            };
        }
        // No initial delay and a 1000 ms period: the first update runs at once, then one runs
        // every second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // runnable is set when the object is built. Removing it drops a tick already posted but
        // not yet run.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
