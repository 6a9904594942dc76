/*
 * Reads the camera entity from the intent, fills in the title and time, and starts playback at
 * once. The prepared listener then hides the spinner, while the error listener swaps it for the
 * error text. Tapping that text runs play again with the same stream address, and the player is
 * stopped in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.view.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 直播摄像头视频：the live stream of a highway camera (extra "entity", a HighResEntity) in a
 * dialog window; a tap outside the video closes it.
 */
public class VideoInfoDialog extends Activity implements View.OnClickListener {

    private VideoView video_view;
    private ProgressBar pb_loading;
    private TextView tv_error;
    /**
     * Read without any null check, so the screen cannot open without the "entity" extra.
     */
    private HighResEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_info);
        video_view = (VideoView) findViewById(R.id.video_view);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_error = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.rl_bg).setOnClickListener(this);
        tv_error.setOnClickListener(this);
        // Cast without a check; an extra of another type throws here.
        entity = (HighResEntity) getIntent().getSerializableExtra("entity");
        ((TextView) findViewById(R.id.tv_title)).setText(entity.getLocation());
        ((TextView) findViewById(R.id.tv_time)).setText(entity.getTime());
        video_view.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                pb_loading.setVisibility(View.GONE);
            }
        });
        video_view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The spinner is replaced by the error text, which is also the retry button.
                pb_loading.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                return false;
            }
        });
        play();
    }

    private void play() {
        // Each attempt starts with the error hidden and the spinner shown; one of the two
        // listeners later undoes this.
        tv_error.setVisibility(View.GONE);
        pb_loading.setVisibility(View.VISIBLE);
        // Every retry uses the same address from the entity.
        video_view.setVideoPath(entity.getU());
        video_view.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bg:
                finish();
                break;
            case R.id.tv_error:
                play();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before the activity is torn down, so playback ends together with the window.
        video_view.stopPlayback();
        super.onDestroy();
    }
}
