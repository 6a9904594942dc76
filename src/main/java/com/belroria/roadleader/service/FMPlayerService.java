/*
 * Keeps one radio player alive across screens and exposes it in two ways. Clients bind to get
 * FMPlayerHandler, which wraps an IjkMediaPlayer, audio focus and listener forwarding, while other
 * components post FMPlayCommand on EventBus for the service to handle on the main thread. Order
 * matters: onStartCommand must run first, because it sets the AudioManager used by every focus
 * call and registers the bus subscriber, and a bind must have happened before commands arrive,
 * since the command handler uses the bound handler. The static playing flag and lock-screen info
 * are shared through static getters.
 */
package com.belroria.roadleader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.belroria.roadleader.activity.FMLockScreenActivity;
import com.belroria.roadleader.bean.FMBean;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * FM全局播放服务
 */

public class FMPlayerService extends Service {


    /**
     * Set by play, start and restart and cleared by pause, release and transient focus loss; it
     * records requested playback, not the player's own state.
     */
    private static boolean playing = false;
    private AudioManager mAudioManager;
    /**
     * Static so the lock screen can read it without binding; setCurrentFMSpeakerInfo fills it and
     * onDestroy clears it.
     */
    private static FMLockScreenActivity.FMLockInfoEntity mFMLockInfoEntity;
    private FMPlayerHandler mFMPlayerHandler;

    /**
     * 锁屏时要显示的内容
     */
    public static FMLockScreenActivity.FMLockInfoEntity getFMLockInfoEntity() {
        return mFMLockInfoEntity;
    }

    /**
     * Posted on EventBus from onError, carrying the player's what and extra codes.
     */
    public static class FMPlayState {
        public int what;
        public int extra;

        public FMPlayState() {
        }

        public FMPlayState(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }
    }

    /**
     * PREVIOUS is 0, the int default, so a command built with the no-argument constructor counts
     * as PREVIOUS.
     */
    public static class FMPlayCommand {
        public static final int COMMAND_PLAY = 1;
        public static final int COMMAND_PAUSE = 2;
        public static final int COMMAND_NEXT = 3;
        public static final int COMMAND_PREVIOUS = 0;
        public static final int COMMAND_MUTE = 4;
        public static final int COMMAND_CANCEL_MUTE = 5;

        public int command;

        public FMPlayCommand() {
        }

        public FMPlayCommand(int commmand) {
            this.command = commmand;
        }
    }

    public class FMPlayerHandler extends Binder implements AudioManager.OnAudioFocusChangeListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener {

        /**
         * Swapped for a fresh instance whenever playback stops or the source changes; those new
         * players have no listeners until initFMPlayer runs again, which play and restart do
         * first.
         */
        IjkMediaPlayer mFMPlayer;
        /**
         * Kept so restart can rebuild the stream after the player has been released.
         */
        private String mFMUrl = "";
        private IMediaPlayer.OnPreparedListener mOnPrepareListener;
        private IMediaPlayer.OnErrorListener mOnErrorListener;
        private IMediaPlayer.OnCompletionListener onCompletionListener;
        /**
         * Whether the player was playing when focus was lost; a later focus gain posts PLAY only
         * if this is true.
         */
        private boolean mPlayStateBackup;
        /**
         * mute sets the player to 0 without changing this value, so a focus gain brings the volume
         * back to it.
         */
        private float currentVolume = 1.0f;

        public FMPlayerHandler() {
            initFMPlayer();
        }

        /**
         * Can be called again at any time: it keeps the existing player and only attaches this
         * handler as its listener.
         */
        private void initFMPlayer() {
            if (mFMPlayer == null) {
                mFMPlayer = new IjkMediaPlayer();
            }
            mFMPlayer.setOnErrorListener(this);
            mFMPlayer.setOnPreparedListener(this);
            mFMPlayer.setOnCompletionListener(this);
        }

        public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
            mOnPrepareListener = onPreparedListener;
        }

        /**
         * Releases the current player, so any playing stream stops; it does not prepare, which
         * play does.
         */
        public void setDataSource(String urlString) {
            try {
                mFMUrl = urlString;
                mFMPlayer.release();
                mFMPlayer = new IjkMediaPlayer();
                mFMPlayer.setDataSource(urlString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setCurrentFMSpeakerInfo(FMBean fmBean) {
            mFMLockInfoEntity = new FMLockScreenActivity.FMLockInfoEntity();
            mFMLockInfoEntity.fmSpeakerAvatarUrl = fmBean.getLogo();
            mFMLockInfoEntity.fmSpeakerName = fmBean.getName();
        }

        public boolean isPlaying() {
            return mFMPlayer.isPlaying();
        }

        /**
         * Meant to follow setDataSource: it attaches the listeners, takes audio focus and starts
         * async preparation, and onPrepared passes the result on to the registered listener.
         */
        public void play() {
            initFMPlayer();
            requestAudioFocus();
            mFMPlayer.prepareAsync();
            mFMPlayer.start();
            playing = true;
        }

        /**
         * Resumes the current player as it is, with no preparation and no listener setup.
         */
        public void start() {
            requestAudioFocus();
            mFMPlayer.start();
            playing = true;
        }

        /**
         * release drops focus and installs an empty player, so the stream is rebuilt from the
         * remembered URL; the PLAY command uses this.
         */
        public void restart() {
            if (mFMUrl != null) {
                try {
                    release();
                    initFMPlayer();
                    requestAudioFocus();
                    mFMPlayer.setDataSource(mFMUrl);
                    mFMPlayer.prepareAsync();
                    mFMPlayer.start();
                    playing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // The state event is posted before the external listener is called, so bus subscribers
            // hear of the error even when no listener is set.
            EventBus.getDefault().post(new FMPlayState(what, extra));
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mp, what, extra);
            }
            return false;
        }

        public void mute() {
            mFMPlayer.setVolume(0, 0);
        }

        public void setVolume(float volume) {
            currentVolume = volume;
            mFMPlayer.setVolume(volume, volume);
        }

        /**
         * Stops by releasing the player, so there is nothing left to resume; playback needs
         * setDataSource and play again, or restart.
         */
        public void pause() {
            abandonAudioFocus();
            mFMPlayer.release();
            mFMPlayer = new IjkMediaPlayer();
            playing = false;
        }

        public void release() {
            abandonAudioFocus();
            mFMPlayer.release();
            mFMPlayer = new IjkMediaPlayer();
            playing = false;
        }

        /**
         * Needs mAudioManager, which is set only in onStartCommand.
         */
        private void requestAudioFocus() {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        private void abandonAudioFocus() {
            mAudioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

            // Permanent focus loss is turned into a PAUSE command on the bus, so it goes through the
            // same path as a user pause; transient loss stops the player here, keeping focus so the
            // gain callback arrives, and posts PAUSE only so the screens show the pause.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                //短暂丢失焦点
                mPlayStateBackup = mFMPlayer.isPlaying();
                // Only the static flag decides whether to stop here, while the backup above comes
                // from the player itself.
                if (playing) {
                    mFMPlayer.release();
                    mFMPlayer = new IjkMediaPlayer();
                    playing = false;
                    EventBus.getDefault().post(new FMPlayCommand(FMPlayCommand.COMMAND_PAUSE));
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                //获得焦点
                mFMPlayer.setVolume(currentVolume, currentVolume);
                // Example: transient loss while playing releases the player and sets playing to
                // false with the backup true; on gain PLAY is posted, the service sees isPlaying()
                // false and calls restart.
                if (mPlayStateBackup) {
                    EventBus.getDefault().post(new FMPlayCommand(FMPlayCommand.COMMAND_PLAY));
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //长时间丢失焦点
                mPlayStateBackup = mFMPlayer.isPlaying();
                EventBus.getDefault().post(new FMPlayCommand(FMPlayCommand.COMMAND_PAUSE));
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                //短暂丢失焦点，允许ducking
                mFMPlayer.setVolume(0.2f, 0.2f);
            }
        }

        public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
            mOnErrorListener = onErrorListener;
        }

        public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
            this.onCompletionListener = onCompletionListener;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Forwarded only when a listener was registered; otherwise preparation finishes
            // silently.
            if (mOnPrepareListener != null) {
                mOnPrepareListener.onPrepared(mp);
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if(onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Created lazily, so every bind gets the same handler until onDestroy clears it.
        if (mFMPlayerHandler == null) {
            mFMPlayerHandler = new FMPlayerHandler();
        }
        return mFMPlayerHandler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The guard is needed because onStartCommand runs on every start, and EventBus throws when
        // a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayCommandEventBus(FMPlayCommand commandEvent) {
        // PLAY and PAUSE check the static flag, while MUTE and CANCEL_MUTE check the player's own
        // isPlaying; PREVIOUS and NEXT do nothing.
        switch (commandEvent.command) {
            case FMPlayCommand.COMMAND_PLAY: {
                if (!isPlaying())
                    mFMPlayerHandler.restart();
                break;
            }
            case FMPlayCommand.COMMAND_PREVIOUS: {

                break;
            }
            case FMPlayCommand.COMMAND_NEXT: {
                break;
            }
            case FMPlayCommand.COMMAND_PAUSE: {
                if (isPlaying())
                    mFMPlayerHandler.release();
                break;
            }
            case FMPlayCommand.COMMAND_MUTE: {
                if (mFMPlayerHandler.isPlaying())
                    mFMPlayerHandler.mute();
                break;
            }
            case FMPlayCommand.COMMAND_CANCEL_MUTE: {
                if (mFMPlayerHandler.isPlaying())
                    mFMPlayerHandler.setVolume(1.0f);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFMPlayerHandler = null;
        mFMLockInfoEntity = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the requested-playback flag, not the player's own state.
     */
    public static boolean isPlaying() {
        return playing;
    }
}
