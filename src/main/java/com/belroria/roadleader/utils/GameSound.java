/*
 * Plays the app's sounds from raw resources through one shared instance: a non-looping tip player,
 * a looping background player and a SoundPool for short effects. getInstance must be called first,
 * since it creates the instance and both MediaPlayers. Starting background audio posts a mute
 * command on the EventBus for FMPlayerService, and stopping a background track that is playing
 * posts the matching cancel-mute command.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.belroria.roadleader.service.FMPlayerService;

import org.greenrobot.eventbus.EventBus;

public class GameSound {
    private static GameSound instance;
    public static MediaPlayer mediaPlayer_tip;  //提示音
    private static MediaPlayer mediaPlayer_background; //背景音
    private Context context;
    private static SoundPool pool;

    private GameSound(Context context) {
        this.context = context;
        // The SoundPool holds at most 5 streams on the music stream. Its load listener plays every
        // sample as soon as it finishes loading, and that is how play_shortSound makes sound.
        pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {

                pool.play(sampleId, 1, 1, 1, 0, 1f);
            }
        });
    }

    /**
     * Only the first caller's context is kept; later calls return the same object whatever context
     * they pass.
     */
    public synchronized static GameSound getInstance(Context context) {
        if (instance == null) {
            instance = new GameSound(context);
            mediaPlayer_tip = new MediaPlayer();
            mediaPlayer_background = new MediaPlayer();
        }
        return instance;
    }


    public void play_tip(int soundId) {
        try {
            // Stopping and then resetting puts the player back in the idle state that
            // setDataSource requires, whether or not it was playing.
            stop_tip();
            mediaPlayer_tip.reset();
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(soundId);
            if (fd != null) {
                mediaPlayer_tip.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer_tip.setLooping(false);
                // prepare blocks until the player is ready, so start can follow at once.
                mediaPlayer_tip.prepare();
                mediaPlayer_tip.start();
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }

    public boolean play_tip_isPlaying() {
        return mediaPlayer_tip.isPlaying();
    }

    public void play_background(int soundId) {
        try {
            stop_background();
            mediaPlayer_background.reset();
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(soundId);
            if (fd != null) {
                mediaPlayer_background.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                fd.close();
                mediaPlayer_background.setLooping(true);
                mediaPlayer_background.prepare();
                mediaPlayer_background.start();
                EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_MUTE));
            }

        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }

    /**
     * The cancel-mute command is posted only when a background track was actually playing, so
     * calling this while idle leaves the FM mute state unchanged.
     */
    public void stop_background() {
        if (mediaPlayer_background.isPlaying()) {
            mediaPlayer_background.stop();
            mediaPlayer_background.reset();
            EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_CANCEL_MUTE));
        }
    }

    public void stop_tip() {
        if (mediaPlayer_tip.isPlaying()) {
            mediaPlayer_tip.stop();
            mediaPlayer_tip.reset();
        }
    }

    public void play_shortSound(final int soundId) {

        // Each call loads the resource again and gets a new sample id; playback starts in the load
        // listener set up in the constructor.
        pool.load(context, soundId, 1);


    }


}
