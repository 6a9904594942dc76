/*
 * A SurfaceView that plays video with a new IjkMediaPlayer for each setVideoPath. Because
 * preparation is asynchronous, start() only records the wish in isStartWanted, and the prepared
 * callback starts playback if that wish still stands. The surface callbacks attach and detach the
 * display on their own, so it does not matter whether the surface or the player comes first.
 * Internal listeners update state and then pass events on to the optional outside listeners.
 * Playback calls and queries do nothing, or return 0 or false, until the player is prepared.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 基于 IjkMediaPlayer 的视频播放控件：setVideoPath 后异步准备，准备好后若已调 start 就开始播放。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null before the first setVideoPath and after stopPlayback.
     */
    protected IMediaPlayer mMediaPlayer;
    /**
     * Kept so that a player created after the surface already exists can be attached at once.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * True only between onPrepared and the next release.
     */
    private boolean isPrepared = false;
    /**
     * release() does not clear this, so a start() made before setVideoPath still plays the new
     * source once it is prepared; it is cleared by pause, completion, error and stopPlayback.
     */
    private boolean isStartWanted = false;
    /**
     * Kept so that the mute choice carries over to every new player.
     */
    private boolean hasVoice = true;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the callback makes surfaceCreated and surfaceDestroyed run for this view.
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // The previous player is stopped and released first, so there is only ever one player.
        release();
        isPrepared = false;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The flag is set before the outside listener runs, so that listener can already
                // read the duration and position.
                isPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // Without a pending start() the video stays prepared but paused.
                if (isStartWanted) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Clearing the wish here means a later setVideoPath will not play by itself unless
                // start() is called again.
                isStartWanted = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                isStartWanted = false;
                // Returns the outside listener's answer, or false when there is none.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Applies the stored mute setting to the new player.
            setVoice(hasVoice);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from setDataSource is reported to the outside error listener with the
            // unknown/IO codes, and the player is never prepared.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void start() {
        isStartWanted = true;
        // Before preparation this only records the wish; onPrepared then starts playback.
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        // Clearing the wish also stops a pending preparation from starting playback by itself.
        isStartWanted = false;
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        // A seek made before preparation is dropped, not queued.
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * 当前位置（毫秒）
     */
    public int getCurrentPosition() {
        // The long position in milliseconds is narrowed to int.
        return mMediaPlayer != null && isPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 总时长（毫秒）
     */
    public int getDuration() {
        return mMediaPlayer != null && isPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    /**
     * 是否出声
     */
    public void setVoice(boolean hasVoice) {
        // The value is stored even when there is no player, so the next player picks it up.
        this.hasVoice = hasVoice;
        if (mMediaPlayer != null) {
            // A volume of 0 mutes the sound without stopping playback.
            float volume = hasVoice ? 1f : 0f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopPlayback() {
        isStartWanted = false;
        release();
    }

    /**
     * Unlike stopPlayback, this leaves isStartWanted alone, so setVideoPath keeps a pending start.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player no longer holds a destroyed surface;
        // surfaceCreated attaches the next one.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
