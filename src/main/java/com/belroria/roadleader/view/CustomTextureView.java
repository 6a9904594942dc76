/*
 * VideoView that remembers the last path given to setVideoPath, so stop can end playback and load
 * that source again; the setm methods only forward listeners to VideoView.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播画面播放控件：即 VideoView，加上停止（保留播放源，可再 start）和直播页用的监听设置。
 */
public class CustomTextureView extends VideoView {

    private String mPath;

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        mPath = path;
        super.setVideoPath(path);
    }

    /**
     * 停止播放；之后 start 会从头重新连接同一个源
     */
    public void stop() {
        stopPlayback();
        // Before any path is set, stop only stops playback; reloading goes through super, so mPath
        // is left as it is.
        if (mPath != null) {
            super.setVideoPath(mPath);
        }
    }

    public void setmOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(listener);
    }

    public void setmOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        setOnInfoListener(listener);
    }
}
