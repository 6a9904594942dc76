/*
 * Video view whose player is an IjkMediaPlayer with an analyze duration of 1 microsecond, so
 * stream probing ends almost at once and playback can start sooner. It also exposes the player's
 * current position.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CustomFastLoadLiveVideoView extends CustomVideoView {
    public CustomFastLoadLiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFastLoadLiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFastLoadLiveVideoView(Context context) {
        super(context);
    }

    @Override
    protected void initVideoView() {
        // The player is built only once; later calls only register this view again as each
        // listener.
        if (mMediaPlayer == null) {
            mMediaPlayer = new IjkMediaPlayer();
            //开启加速秒开
            ((IjkMediaPlayer) mMediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
        }
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Fails if called before initVideoView has created the player.
     */
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }
}
