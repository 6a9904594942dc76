/*
 * Plays a camera's pictures as a slideshow. onCreate registers with EventBus and starts
 * CameraPicListNet. A reply event with a non-empty list starts play, which resets playPosition and
 * posts playNext. playNext shows one picture and its counter, advances, and re-posts itself every
 * PLAY_INTERVAL until the last picture, then shows the replay button. onDestroy removes both the
 * handler callbacks and the bus registration.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.net.CameraPicListNet;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Full screen player of a highway camera (extra "cid"): fetches the camera's latest pictures and
 * shows them one after another, one a second; a tap plays them again.
 */
public class HighVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    private static final int PLAY_INTERVAL = 1000;
    private SimpleDraweeView iv_video;
    private ProgressBar pb_loading;
    private ImageView iv_play;
    private TextView tv_num;
    private List<ResEntity> resEntityList;
    /**
     * Index of the next picture to show, from 0 to size; it equals size once a run has ended.
     */
    private int playPosition;
    private Handler handler = new Handler();

    private Runnable playNext = new Runnable() {
        @Override
        public void run() {
            iv_video.setImageURI(resEntityList.get(playPosition).getU());
            // The counter is 1-based and taken before the increment, so with 5 pictures it runs
            // from 1/5 to 5/5, the last one 4 s after the start.
            tv_num.setText((playPosition + 1) + "/" + resEntityList.size());
            playPosition++;
            // With 3 pictures, steps run at 0, 1 and 2 s; after the third, playPosition is 3,
            // nothing is re-posted, and the play button appears.
            if (playPosition < resEntityList.size()) {
                handler.postDelayed(this, PLAY_INTERVAL);
            } else {
                iv_play.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_video_player);
        EventBus.getDefault().register(this);
        iv_video = (SimpleDraweeView) findViewById(R.id.iv_video);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_num = (TextView) findViewById(R.id.tv_num);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_play.setOnClickListener(this);
        new CameraPicListNet(RoadApplication.getInstance().mUser.getUid(), getIntent().getStringExtra("cid")).execute(true);
    }

    private void play() {
        // Removing any queued step first makes a replay during a run restart from 0, instead of
        // two sequences advancing the same index.
        handler.removeCallbacks(playNext);
        iv_play.setVisibility(View.GONE);
        playPosition = 0;
        handler.post(playNext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent event) {
        switch (event.getEventId()) {
            case 1040:
                pb_loading.setVisibility(View.GONE);
                resEntityList = (List<ResEntity>) event.getObject();
                // Only a non-empty list starts playback; a null or empty list gets the same toast
                // as the failure event.
                if (resEntityList != null && resEntityList.size() > 0) {
                    play();
                } else {
                    ToastUtils.showStringToast(this, "当前摄像头没有更多图片");
                }
                break;
            case 1041:
                pb_loading.setVisibility(View.GONE);
                ToastUtils.showStringToast(this, "当前摄像头没有更多图片");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_play:
                // A tap before any pictures have arrived does nothing.
                if (resEntityList != null && resEntityList.size() > 0) {
                    play();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(playNext);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
