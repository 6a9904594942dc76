/*
 * Wraps one IjkMediaPlayer in a Binder that plays a list of items and pushes status, progress and
 * item-change events to registered listeners. play() either resumes the loaded source or resets
 * the player and prepares the item's path asynchronously. onPrepared, onError, onSeekComplete and
 * onCompletion then move the state on, and onCompletion and some errors call next(true) to walk
 * the queue. The flag playing holds the requested state and is read by those callbacks, while
 * mPlayStatus holds the last status set. A Handler loop reports progress every 500 ms while
 * playing, and audio focus is requested on start and given up on pause, stop and reset.
 */
package com.belroria.roadleader.service.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public abstract class IQueuePlayer<T extends IQueuePlayerItemEntity> extends Binder implements
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Only MODE_SINGLE and MODE_QUEUE have cases in previous() and next(); MODE_SINGLE_CYCLE, like
     * any other value, keeps the current item.
     */
    public static final class PlayMode {
        // 单一模式
        public static final int MODE_SINGLE = 0;
        // 单列循环模式
        public static final int MODE_SINGLE_CYCLE = 1;
        // 列表模式
        public static final int MODE_QUEUE = 2;
    }

    /**
     * Values passed to OnPlayStatusChangeCallbackListener; mPlayStatus keeps the last one set,
     * which is not always reported (see onError).
     */
    public static final class PlayStatus {
        // 准备中
        public static final int STATUS_PREPARING = 0;
        // 准备完成
        public static final int STATUS_PREPARED = 1;
        // 播放中
        public static final int STATUS_PLAYING = 2;
        // 已暂停
        public static final int STATUS_PAUSED = 3;
        // 播放完成
        public static final int STATUS_COMPLETED = 4;
        // 已停止
        public static final int STATUS_STOPED = 5;
        // 播放错误
        public static final int STATUS_ERROR = 6;
        // seek中
        public static final int STATUS_SEEKING = 7;
        // seek完成
        public static final int STATUS_SEEK_COMPLETED = 8;
    }

    /**
     * Message code for the progress loop in mHandler.
     */
    public static final int WHAT_REFRESH_PROGRESS = 1000;
    /**
     * Last volumes set by the caller, restored when audio focus returns after ducking to 0.2.
     */
    protected float mLeftVolume = 1.0f, mRightVolume = 1.0f;
    protected List<T> mQueue;
    protected IjkMediaPlayer mMediaPlayer;
    /**
     * mPlayingStateBackup keeps the playing flag from the moment focus was lost, so
     * AUDIOFOCUS_GAIN resumes only what was playing.
     */
    protected boolean mPlayingStateBackup, autoPlay = true;
    protected int mPlayMode = PlayMode.MODE_QUEUE, mPlayStatus = PlayStatus.STATUS_STOPED;
    protected T mCurrentItem;
    /**
     * playing is the requested state rather than the player's: onPrepared, onSeekComplete and
     * onCompletion check it to decide whether to start, keep refreshing or advance.
     */
    protected boolean playing = false, autoQueueDistinct = false;
    protected List<OnPlayNextItemListener<T>> mOnPlayNextItemListeners;
    protected List<OnPlayStatusChangeCallbackListener> mOnPlayStatusChangeCallbackListeners;
    protected List<OnProgressRefreshListener> mOnProgressRefreshListeners;
    /**
     * The what code of the last onError call; it is not cleared when later playback succeeds.
     */
    protected int mErrorCode;

    protected Context mContext;
    private AudioManager mAudioManager;

    private boolean mErrorAutoPlayNext = true;//播放错误时是否自动跳到下一个
    /**
     * Counts setDataSource failures in a row; play() stops skipping once it reaches the queue
     * size, so a queue where every path fails ends in STATUS_ERROR instead of looping.
     */
    private int mErrorSkipCount;//连续因路径错误跳过的次数

    public IQueuePlayer(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mQueue = new ArrayList<>();
        mOnPlayNextItemListeners = new ArrayList<>();
        mOnPlayStatusChangeCallbackListeners = new ArrayList<>();
        mOnProgressRefreshListeners = new ArrayList<>();
        // Creates the first IjkMediaPlayer; mHandler is a field initializer and already exists
        // when reset() uses it. That Handler binds to the constructing thread's Looper, so the
        // player must be built on a thread that has one.
        reset();
    }

    public void play() {
        // A call while playing is ignored; next() and previous() call pause() first so their
        // nested play() gets through.
        if (!playing) {
            playing = true;
            if (mCurrentItem == null) {
                // With no current item, next(true) picks index 0 (indexOf gives -1) and calls
                // play() again; next() first calls pause(), which clears playing, so that nested
                // call is not ignored.
                if (mQueue.size() != 0)
                    next(true);
            } else {
                try {
                    // Same path as the loaded source means the item was paused: start() resumes
                    // without preparing again and restarts the 500 ms progress loop.
                    if (mMediaPlayer.getDataSource() != null && mMediaPlayer.getDataSource().equals(mCurrentItem.getPath())) {//resume时不需要再次prepareAsync
                        requestAudioFocus();
                        mMediaPlayer.start();
                        mHandler.sendEmptyMessage(WHAT_REFRESH_PROGRESS);
                        mPlayStatus = PlayStatus.STATUS_PLAYING;
                        callOnPlayStatusChangeCallbackListener();
                    } else {
                        // A new path needs the player stopped and reset before setDataSource;
                        // playback itself starts in onPrepared, which checks playing.
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mCurrentItem.getPath());
                        // Cleared only once a path has been accepted, so the count measures
                        // consecutive failures.
                        mErrorSkipCount = 0;
                        mMediaPlayer.prepareAsync();
                        mPlayStatus = PlayStatus.STATUS_PREPARING;
                        callOnPlayStatusChangeCallbackListener();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Example with 3 items whose paths all fail: counts 1 and 2 skip ahead, count
                    // 3 is not below 3, so status becomes ERROR and the count returns to 0.
                    if (mErrorAutoPlayNext && ++mErrorSkipCount < mQueue.size()) {
                        next(true);
                    } else {
                        mErrorSkipCount = 0;
                        mPlayStatus = PlayStatus.STATUS_ERROR;
                        callOnPlayStatusChangeCallbackListener();
                    }
                }


            }
        }
    }

    /**
     * Clears playing, stops the progress loop and gives up audio focus; next() and previous() call
     * it first, so listeners see STATUS_PAUSED on every item change.
     */
    public void pause() {
        playing = false;
        mMediaPlayer.pause();
        mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
        abandonAudioFocus();
        mPlayStatus = PlayStatus.STATUS_PAUSED;
        callOnPlayStatusChangeCallbackListener();
    }

    /**
     * Like pause(), but stops the player and reports STATUS_STOPED.
     */
    public void stop() {
        playing = false;
        mMediaPlayer.stop();
        mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
        abandonAudioFocus();
        mPlayStatus = PlayStatus.STATUS_STOPED;
        callOnPlayStatusChangeCallbackListener();
    }

    /**
     * Releases the old native player if there is one and builds a new one with this object as its
     * listener; the new player has no data source, so the next play() prepares again.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        playing = false;
        mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
        abandonAudioFocus();
        mPlayStatus = PlayStatus.STATUS_STOPED;
        callOnPlayStatusChangeCallbackListener();

        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Needs a loaded source; the progress loop is removed here and restarted by onSeekComplete,
     * which sees playing set to true.
     */
    public void replay() {
        if (mCurrentItem != null && mMediaPlayer.getDataSource() != null) {
            requestAudioFocus();
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
            playing = true;
            mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
            mPlayStatus = PlayStatus.STATUS_PLAYING;
            callOnPlayStatusChangeCallbackListener();
        }
    }

    public void previous() {
        previous(autoPlay);
    }

    /**
     * Moves one item back in MODE_QUEUE and stops at the first item without wrapping; at index 0
     * or in MODE_SINGLE it returns after pause() without notifying item listeners.
     */
    public void previous(boolean autoPlay) {
        pause();
        int currentIndex = mQueue.indexOf(mCurrentItem);
        switch (mPlayMode) {
            case PlayMode.MODE_SINGLE:
                return;
            case PlayMode.MODE_QUEUE:
                if (currentIndex > 0) {
                    currentIndex--;
                    mCurrentItem = mQueue.get(currentIndex);
                } else {
                    return;
                }
                break;
        }
        // Item listeners run after play(), so with autoPlay on they see the new item already
        // preparing.
        if (autoPlay)
            play();
        callOnPlayNextItemListener();
    }

    public void next() {
        next(autoPlay);
    }

    /**
     * @param autoPlay 指定是否需要自动开始播放，用于暂停后调用
     */
    public void next(boolean autoPlay) {
        pause();
        // Example: with 3 items, current index 2 becomes 3 and wraps to 0; a current item not in
        // the queue gives -1, so the first item is chosen.
        int currentIndex = mQueue.indexOf(mCurrentItem);
        switch (mPlayMode) {
            case PlayMode.MODE_SINGLE:
                return;
            case PlayMode.MODE_QUEUE:
                if (mQueue.size() != 0 && currentIndex != mQueue.size()) {
                    currentIndex++;
                    if (currentIndex >= mQueue.size()) {
                        currentIndex = 0;
                    }
                    mCurrentItem = mQueue.get(currentIndex);
                } else {
                    return;
                }
                break;
        }
        if (autoPlay)
            play();
        callOnPlayNextItemListener();
    }

    //value 为 0~1.0之间的小数
    public void seekTo(float value) {
        if (mCurrentItem != null && mMediaPlayer.getDataSource() != null) {
            // Example: a duration of 200000 ms and a value of 0.25 seek to 50000 ms.
            seekTo((long) (mMediaPlayer.getDuration() * value));
        }
    }

    public void seekTo(long msec) {
        // Progress is reported once right away and the loop is stopped; onSeekComplete restarts it
        // if playing is still set.
        if (mCurrentItem != null && mMediaPlayer.getDataSource() != null) {
            mMediaPlayer.seekTo(msec);
            mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
            callOnProgressRefreshListener();
            mPlayStatus = PlayStatus.STATUS_SEEKING;
            callOnPlayStatusChangeCallbackListener();

        }
    }

    /**
     * Reports progress, then re-posts itself after 500 ms; removing pending messages first keeps a
     * single loop even when play() or onPrepared has sent another.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_REFRESH_PROGRESS:
                    callOnProgressRefreshListener();
                    if (mHandler.hasMessages(WHAT_REFRESH_PROGRESS)) {
                        mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
                    }
                    mHandler.sendEmptyMessageDelayed(WHAT_REFRESH_PROGRESS, 500);
                    break;
            }
        }
    };

    private void requestAudioFocus() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses without calling pause(), so audio focus is kept and AUDIOFOCUS_GAIN can follow;
        // the previous playing flag is saved first.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { //暂时失去音频焦点。这种情况主要是由电话引起。这种情况下，应该立即暂停音频播放。AudioManager应该会给你提供一个回调短暂丢失焦点期望。焦点返回时，就会收到 AUDIOFOCUS_GAIN 回调。
            mPlayingStateBackup = playing;
            playing = false;
            mMediaPlayer.pause();
            mHandler.removeMessages(WHAT_REFRESH_PROGRESS);
            mPlayStatus = PlayStatus.STATUS_PAUSED;
            callOnPlayStatusChangeCallbackListener();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { // 获得了音频焦点时
            // Restores the caller's volume after a duck, then resumes only if playback was on
            // before the loss.
            mMediaPlayer.setVolume(mLeftVolume, mRightVolume);
            if (mPlayingStateBackup)
                play();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {//失去音频焦点。这种情况的一些例子包括其他媒体应用程序开始播放。由于预计会潜在地长时间丢失焦点，所以应该结束所有音频播放。
            // A full loss goes through pause(), which also gives up focus.
            mPlayingStateBackup = playing;
            pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {//瞬时焦点丢失，但是不需要完全停止。如果使用音频，音量降低，但应该可以继续播放。
            mMediaPlayer.setVolume(0.2f, 0.2f);
        }
    }

    protected void callOnPlayNextItemListener() {
        for (OnPlayNextItemListener listener : mOnPlayNextItemListeners) {
            if (listener != null)
                listener.onPlayNextItem(this, mCurrentItem);
        }

    }

    protected void callOnProgressRefreshListener() {
        for (OnProgressRefreshListener listener : mOnProgressRefreshListeners) {
            if (listener != null) {
                long duration = mMediaPlayer.getDuration();
                long progress = mMediaPlayer.getCurrentPosition();
                // Whole percentage of the track: 30000 of 120000 ms gives 25. With a duration of 0
                // the float division gives NaN or Infinity, which the cast turns into 0 or
                // Integer.MAX_VALUE.
                int rate = (int) ((float) progress / (float) duration * 100f);
                listener.onProgressRefresh(this, duration, progress, rate);
            }
        }
    }

    protected void callOnPlayStatusChangeCallbackListener() {
        for (OnPlayStatusChangeCallbackListener listener : mOnPlayStatusChangeCallbackListeners) {
            if (listener != null)
                listener.onPlayStatusChangeCallback(this, mPlayStatus);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // PREPARED is always reported; playback starts only if playing is still true, so a pause()
        // during preparation leaves the item prepared but idle.
        mPlayStatus = PlayStatus.STATUS_PREPARED;
        callOnPlayStatusChangeCallbackListener();
        if (playing) {
            requestAudioFocus();
            mp.start();
            mHandler.sendEmptyMessage(WHAT_REFRESH_PROGRESS);
            mPlayStatus = PlayStatus.STATUS_PLAYING;
            callOnPlayStatusChangeCallbackListener();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Status becomes ERROR for every code, but listeners hear it only for the four codes below
        // with auto-next off; with it on, next(true) runs pause(), so they see PAUSED and then, in
        // queue mode, PREPARING for the next item. Other codes change the status without a
        // callback.
        mErrorCode = what;
        abandonAudioFocus();
        mPlayStatus = PlayStatus.STATUS_ERROR;
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_IO:
            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (mErrorAutoPlayNext) {
                    next(true);
                } else {
                    callOnPlayStatusChangeCallbackListener();
                }
        }
        return true;//表示错误已处理
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Restarts the progress loop only while playing; otherwise audio focus is released.
        mPlayStatus = PlayStatus.STATUS_SEEK_COMPLETED;
        callOnPlayStatusChangeCallbackListener();
        if (playing) {
            mHandler.sendEmptyMessage(WHAT_REFRESH_PROGRESS);
        } else {
            abandonAudioFocus();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        mPlayStatus = PlayStatus.STATUS_COMPLETED;
        callOnPlayStatusChangeCallbackListener();
        // Clears playing before next(true): in MODE_QUEUE the last item wraps to the first, so the
        // queue loops; in MODE_SINGLE playback stays paused; in MODE_SINGLE_CYCLE play() finds the
        // same source and calls start() again.
        if (playing) {
            playing = false;
            next(true);
        }
    }

    public List<T> getQueue() {
        return mQueue;
    }

    public void setQueue(List<T> queue) {
        // Null or empty input keeps the old queue. mCurrentItem is left alone; if it is not in the
        // new list, next() starts from index 0.
        if (queue == null || queue.size() == 0)
            return;
        mQueue = queueDistinct(queue);

    }

    public void addQueue(List<T> queue) {
        if (queue == null || queue.size() == 0)
            return;
        // Appends, then deduplicates the whole list, keeping the first item per id, so new items
        // whose id is already queued are dropped.
        mQueue.addAll(queue);
        mQueue = queueDistinct(mQueue);

    }

    /**
     * Keeps the first item for each id and preserves order: ids a, b, a, c give a, b, c. Returns a
     * new list rather than changing the input.
     */
    protected List<T> queueDistinct(List<T> list) {
        HashMap<String, T> map = new HashMap<>();
        List<T> newQueue = new ArrayList<>();
        for (T t : list) {
            if (!map.containsKey(t.getId())) {
                map.put(t.getId(), t);
                newQueue.add(t);
            }
        }
        return newQueue;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * @param autoPlay 指定切换或者覆盖数据源时是否需要自动开始播放
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public T getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Null is ignored; the same listener added twice is called twice.
     */
    public void addOnPlayNextItemListener(OnPlayNextItemListener<T> listener) {
        if (listener != null)
            mOnPlayNextItemListeners.add(listener);
    }

    public void removeOnPlayNextItemListener(OnPlayNextItemListener<T> listener) {
        if (listener != null)
            mOnPlayNextItemListeners.remove(listener);
    }

    public void addOnPlayStatusChangeCallbackListener(OnPlayStatusChangeCallbackListener listener) {
        if (listener != null)
            mOnPlayStatusChangeCallbackListeners.add(listener);
    }

    public void removeOnPlayStatusChangeCallbackListener(OnPlayStatusChangeCallbackListener listener) {
        if (listener != null)
            mOnPlayStatusChangeCallbackListeners.remove(listener);
    }

    /**
     * 播放进度回调，{@link #play()}后调用
     *
     * @param listener
     */
    public void addOnProgressRefreshListener(OnProgressRefreshListener listener) {
        if (listener != null)
            mOnProgressRefreshListeners.add(listener);
    }

    public void removeOnProgressRefreshListener(OnProgressRefreshListener listener) {
        if (listener != null)
            mOnProgressRefreshListeners.remove(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public boolean isAutoQueueDistinct() {
        return autoQueueDistinct;
    }

    public void setAutoQueueDistinct(boolean autoQueueDistinct) {
        this.autoQueueDistinct = autoQueueDistinct;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Stored as well as applied, so regaining focus after ducking restores these values.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public float getLeftVolume() {
        return mLeftVolume;
    }

    public void setLeftVolume(float leftVolume) {
        mLeftVolume = leftVolume;
        mMediaPlayer.setVolume(leftVolume, mRightVolume);
    }

    public float getRightVolume() {
        return mRightVolume;
    }

    public void setRightVolume(float rightVolume) {
        mRightVolume = rightVolume;
        mMediaPlayer.setVolume(mLeftVolume, rightVolume);
    }

    /**
     * 设置播放模式
     * 单一、单循环、列表
     *
     * @param playMode
     */
    public void setPlayMode(int playMode) {
        // Not checked against PlayMode; an unknown value behaves like MODE_SINGLE_CYCLE in next()
        // and previous().
        mPlayMode = playMode;
    }

    public boolean isErrorAutoPlayNext() {
        return mErrorAutoPlayNext;
    }

    /**
     * 播放出现错误时是否自动播放下一个
     *
     * @param errorAutoPlayNext
     */
    public void setErrorAutoPlayNext(boolean errorAutoPlayNext) {
        mErrorAutoPlayNext = errorAutoPlayNext;
    }

    public interface OnPlayNextItemListener<T extends IQueuePlayerItemEntity> {
        void onPlayNextItem(IQueuePlayer iQueuePlayer, T currentItem);
    }

    public interface OnPlayStatusChangeCallbackListener {
        void onPlayStatusChangeCallback(IQueuePlayer player, int currentStatus);
    }

    public interface OnProgressRefreshListener {
        /**
         * rate is the whole percentage computed in callOnProgressRefreshListener.
         */
        void onProgressRefresh(IQueuePlayer player, long duration, long currentProgress, int rate);
    }
}
