/*
 * Plays voice messages one at a time through a single MediaPlayer, rebuilt for every message and
 * released when it ends. playVoice starts a message. When it completes or fails, onCompletion
 * tells the listener and plays the next voice message after it in the queue, so a failed message
 * is skipped instead of ending the chain. The queue is read only when a message ends.
 */
package com.belroria.roadleader.utils.interphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sd.bean.J_AudioMessage;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

/**
 * Plays a channel's voice messages: the chosen one, then each later voice message of the queue
 * in turn until the queue ends. Listeners hear when a message starts and when it completes.
 */
public class ChannelMessagePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = ChannelMessagePlayer.class.getSimpleName();
    /** Voice messages are type 1. */
    private static final int TYPE_VOICE = 1;

    public interface OnMessagePlayListener {
        void onMessagePlay(J_AudioMessage message);

        void onMessagePlayCompletion(J_AudioMessage message);
    }

    private final Context mContext;
    private OnMessagePlayListener mOnMessagePlayListener;
    /**
     * This is the caller's list as given; its order decides what plays next.
     */
    private List<J_AudioMessage> mMessageQueue;
    private MediaPlayer mMediaPlayer;
    private J_AudioMessage mCurrentMessage;
    /**
     * True while a message is loaded, playing or paused; cleared by stopPlayer.
     */
    private boolean isPlaying;

    public ChannelMessagePlayer(Context context, OnMessagePlayListener listener) {
        mContext = context;
        mOnMessagePlayListener = listener;
    }

    public List<J_AudioMessage> getMessageQueue() {
        return mMessageQueue;
    }

    public void setMessageQueue(List<J_AudioMessage> messageQueue) {
        mMessageQueue = messageQueue;
    }

    public void setOnMessagePlayListener(OnMessagePlayListener listener) {
        mOnMessagePlayListener = listener;
    }

    /**
     * Stops what plays and plays this message from its start.
     */
    public void playVoice(J_AudioMessage message) {
        // At most one player exists: the old one is stopped and released before a new one is
        // built.
        stopPlayer();
        if (message == null) {
            return;
        }
        mCurrentMessage = message;
        // The message is marked read before playback starts, so a message that fails to play still
        // counts as read.
        message.setIsRead(true);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(message.getUrl());
            // prepare is synchronous, so this call blocks until the source at the message's url is
            // ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            isPlaying = true;
            if (mOnMessagePlayListener != null) {
                mOnMessagePlayListener.onMessagePlay(message);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Play voice Exception!", e);
            // A failure is handled like the end of the message: the listener hears completion and
            // the next voice message is tried. onMessagePlay is never called for the failed
            // message.
            onCompletion(mMediaPlayer);
        }
    }

    /** Pauses the message playing; startVoice goes on with it. */
    public void pauseVoice() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void startVoice() {
        // Resumes only a message that has started and is now paused.
        if (mMediaPlayer != null && isPlaying && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /** True from the start of a message until the queue has no more to play (paused included). */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void release() {
        stopPlayer();
        mCurrentMessage = null;
    }

    private void stopPlayer() {
        isPlaying = false;
        if (mMediaPlayer != null) {
            try {
                // stop throws on a player that was never prepared, for example when setDataSource
                // failed. That is ignored, and release still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The finished message is taken before stopPlayer clears the player. A null means nothing
        // is current, as after release, and nothing more happens.
        J_AudioMessage finished = mCurrentMessage;
        stopPlayer();
        if (finished == null) {
            return;
        }
        if (mOnMessagePlayListener != null) {
            mOnMessagePlayListener.onMessagePlayCompletion(finished);
        }
        J_AudioMessage next = nextVoice(finished);
        // Cleared before playVoice, which sets it again for the next message. When there is no
        // next message, the player stays idle.
        mCurrentMessage = null;
        if (next != null) {
            // If the next message also fails, playVoice's catch moves on again in the same way.
            next.setIsPlaying(true);
            playVoice(next);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion a
        // second time.
        onCompletion(mp);
        return true;
    }

    /** The first voice message after the given one in the queue, or null. */
    J_AudioMessage nextVoice(J_AudioMessage current) {
        if (mMessageQueue == null) {
            return null;
        }
        // indexOf matches by equals. A message not in the queue gives null, so playback stops
        // after it.
        int index = mMessageQueue.indexOf(current);
        if (index < 0) {
            return null;
        }
        // With the queue [voice A, non-voice B, voice C] and current A, the result is C; with
        // current C it is null.
        for (int i = index + 1; i < mMessageQueue.size(); i++) {
            J_AudioMessage message = mMessageQueue.get(i);
            if (message.getMessageType() == TYPE_VOICE) {
                return message;
            }
        }
        return null;
    }
}
