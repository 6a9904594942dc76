/*
 * Shows the user's FM red-packet account (balance, number and cash value of valid voice packets)
 * above a pull-to-refresh list of packets. It first draws the cached data from FMDataDao, then
 * reloads it from the server. Home data comes back through the FMDataDao change listener, while
 * rule, open-success and open-failure results arrive as EventBus events on the main thread. Each
 * row can play audio through one shared MediaPlayer, or video through a VideoView added into the
 * row. playingRedPacket tracks the one row marked as playing, and starting either kind of playback
 * first tears down the other. The EventBus registration made in onCreate is undone in onDestroy,
 * which also releases the MediaPlayer.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FmRedPacketAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.entity.RuleEntity;
import com.belroria.roadleader.fragment.FmRedPacketFragment;
import com.belroria.roadleader.net.GetFMLkhbHomeProtocol;
import com.belroria.roadleader.net.GetRuleNet;
import com.belroria.roadleader.net.ReceiveRedPacketProtocol;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.BottomPopWindow;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Serves as the click listener for both the header buttons and the row views handed to the
 * adapter, as the XListView refresh listener and as the FMDataDao home-data receiver.
 */
public class FmRedPacketActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, FMDataDao.OnRedPacketDataChangeListener, AbsListView.OnScrollListener {

    XListView vXListView;
    View vEmptyRedPacketListTips;
    RedPacketBean mRedPacketBean;
    TextView vBalance;
    TextView vValidVoiceNum;//有效语音红包数
    TextView fmRedPacket_validVoiceMoney;//可提取现金金额数目
    private FmRedPacketAdapter mFmRedPacketAdapter;
    BottomPopWindow vBottomPopWindow;
    private RuleEntity ruleEntity;
    /**
     * Withdrawal threshold used until a rule is known; RuleEntity.getMinM() replaces it, either
     * from the cached rule in initData or from the rule event.
     */
    private int minWithdrawLimit = 200;
    /**
     * Sent unchanged with every home-data request and to every adapter this activity creates.
     */
    private int type = 2;
    private LoadingDialog loadingDialog;
    /**
     * Packet whose open request is in flight, set when its open button is tapped.
     */
    private RedPacketBean.RedPacket openingRedPacket;
    private MediaPlayer mMp;
    /**
     * Row currently marked as playing, for audio or video alike; null once playback is stopped,
     * completed or cleared.
     */
    private RedPacketBean.RedPacket playingRedPacket;
    private FmRedPacketFragment.SortComparator mSortComparator;
    /**
     * Set by the VideoView error listener and consumed by its touch listener, which retries the
     * same URL on the next touch.
     */
    private boolean isError;//视频是否加载错误
    private VideoView videoView;
    private SimpleDraweeView iv_video;
    private RelativeLayout rl_videoView;
    private ImageView iv_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_red_packet);
        // Registered before initData starts any request, so the rule and open-packet events posted
        // for those requests already have a subscriber.
        EventBus.getDefault().register(this);//注册event事件
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.fmRedPacket_back).setOnClickListener(this);
        vBalance = (TextView) findViewById(R.id.fmRedPacket_balance);
        findViewById(R.id.fmRedPacket_exchengeGuide).setOnClickListener(this);
        vValidVoiceNum = (TextView) findViewById(R.id.fmRedPacket_validVoiceNum);
        fmRedPacket_validVoiceMoney = (TextView) findViewById(R.id.fmRedPacket_validVoiceMoney);
        vXListView = (XListView) findViewById(R.id.listview);
        // Only pull-to-refresh is used; load-more stays off, matching the empty onLoadMore.
        vXListView.setPullLoadEnable(false);
        vXListView.setPullRefreshEnable(true);
        vXListView.setXListViewListener(this);
        vXListView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        vEmptyRedPacketListTips = findViewById(R.id.ll_no_red_packet);
        findViewById(R.id.fmRedPacket_exchangeRedPacket).setOnClickListener(this);
        findViewById(R.id.fmRedPacket_exchangeLog).setOnClickListener(this);
        // The popup's explanatory content is filled later through setInfo, once a rule entity is
        // available.
        vBottomPopWindow = new BottomPopWindow(this, R.layout.layout_red_packet_explain);
        vBottomPopWindow.setTitle("兑换说明");
    }


    private void initData() {
        // The player must exist before any row can be tapped; play() also recreates it if it has
        // been nulled.
        initMediaPlayer();
        // Cached values give an immediate display; the server request below replaces them through
        // onGetRedPacketHome.
        mRedPacketBean = FMDataDao.getRedPacketBean();
        ruleEntity = FMDataDao.getRuleEntity();
        FMDataDao.setOnRedPacketDataChangeListener(this);
        if (mRedPacketBean != null) {
            vBalance.setText(String.valueOf(mRedPacketBean.getTotal()));
            vValidVoiceNum.setText(String.valueOf(mRedPacketBean.getRcNum()));
        }
        setViewData();
        // The room id from FMDataDao.getFmBean() is turned into a string by concatenation; the
        // same request is sent on refresh and after a packet is opened.
        new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
        if (ruleEntity != null) {
            vBottomPopWindow.setInfo(ruleEntity);
            minWithdrawLimit = ruleEntity.getMinM();
        } else {//规则为空时重新获取规则
            // The result returns as a rule event, whose handler also caches the rule in FMDataDao
            // so the next visit skips this request.
            new GetRuleNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmRedPacket_back:
                finish();
                break;
            case R.id.fmRedPacket_exchangeLog://兑换记录
                startActivity(new Intent(this, ExchangeLogActivity.class));
                break;
            case R.id.fmRedPacket_exchangeRedPacket://兑换红包
                // The comparison is "<=", so with the default limit of 200 a total of 200 shows
                // the toast while 201 opens the exchange screen; a null bean also shows the toast.
                if (mRedPacketBean == null || mRedPacketBean.getTotal() <= minWithdrawLimit) {
                    ToastUtils.showStringToast(this, String.format("账户余额不足%1$d元，无法兑换支付宝红包", minWithdrawLimit));
                } else {
                    startActivity(new Intent(this, ExchangeRedPacketActivity.class));
                }
                break;
            case R.id.fmRedPacket_exchengeGuide://兑换指南
                vBottomPopWindow.show();
                break;
            case R.id.rl_voice://点击红包
                // The tag carries the row's RedPacket; an untagged view does nothing.
                if (v.getTag() != null) {
                    // Any video and current audio are torn down before the tapped packet becomes
                    // playingRedPacket.
                    clearVideoView();
                    stop();
                    playingRedPacket = (RedPacketBean.RedPacket) v.getTag();
                    // prepareAsync means sound starts later, but the playing flag is set now so
                    // the redraw below marks the row at once.
                    play(playingRedPacket.getUrl());
                    playingRedPacket.setPlaying(true);
                    mFmRedPacketAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_get_packet://开红包
                if (v.getTag() != null) {
                    openingRedPacket = (RedPacketBean.RedPacket) v.getTag();
                    // rbID is parsed with -1 passed as the fallback value.
                    new ReceiveRedPacketProtocol(RoadApplication.getInstance().mUser.getUid(), openingRedPacket.getRcID(), NumberUtil.parseInt(openingRedPacket.getRbID(), -1)).execute(true);
                    // The showing dialog also marks the request as pending: the success handler
                    // acts only while it is still visible.
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                }
                break;
        }
    }

    /**
     * 设置红包数据
     */
    private void setViewData() {
        // The packet count, not the list size, decides between the sorted list and the empty-state
        // tips.
        if (mRedPacketBean != null && mRedPacketBean.getRcNum() > 0) {//redPacketBean.getRcNum() = 0没有红包
            vEmptyRedPacketListTips.setVisibility(View.GONE);
            mSortComparator = new FmRedPacketFragment.SortComparator();
            // Sorts the bean's own list in place, so the adapter receives it already ordered by
            // the fragment's comparator.
            Collections.sort(mRedPacketBean.getRcList(), mSortComparator);
            mFmRedPacketAdapter = new FmRedPacketAdapter(this, mRedPacketBean.getRcList(), type, this);
            vXListView.setAdapter(mFmRedPacketAdapter);
            vBalance.setText(String.valueOf(mRedPacketBean.getTotal()));
            vValidVoiceNum.setText(mRedPacketBean.getRcNum() + "");
            fmRedPacket_validVoiceMoney.setText(StringUtils.getMoneyFormat(mRedPacketBean.getSumMoney()));
        } else {
            // An empty list still gets an adapter, keeping mFmRedPacketAdapter non-null for the
            // notifyDataSetChanged calls in stop, audio completion and scroll handling.
            List<RedPacketBean.RedPacket> list=new ArrayList<>();
            vEmptyRedPacketListTips.setVisibility(View.VISIBLE);
            if (mRedPacketBean != null) {
                vBalance.setText(String.valueOf(mRedPacketBean.getTotal()));
                vValidVoiceNum.setText(mRedPacketBean.getRcNum() + "");
                fmRedPacket_validVoiceMoney.setText(StringUtils.getMoneyFormat(mRedPacketBean.getSumMoney()));
            }
            // A new adapter is built on every call, so each refresh rebinds the list from scratch.
            mFmRedPacketAdapter = new FmRedPacketAdapter(this, list, type, this);
            vXListView.setAdapter(mFmRedPacketAdapter);
        }
    }

    @Override
    public void onRefresh() {
        new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onGetRedPacketHome(RedPacketBean redPacketBean) {
        // The whole bean is replaced by the server result before the views are redrawn.
        mRedPacketBean = redPacketBean;
        setViewData();
        vXListView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        // Ends the pull-to-refresh animation and stamps the time of this load.
        vXListView.stopRefresh();
    }

    @Override
    public void onGetRedPacketRule(RedPacketRule redPacketRule) {

    }

    /**
     * Dispatches on event id: one id carries a RuleEntity, one a double amount for a successful
     * open, and one marks a failed open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(final BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8133://获取规则
                ruleEntity = (RuleEntity) baseEvent.getObject();
                // Updates the threshold used by the exchange check and caches the rule, so later
                // visits read it from FMDataDao.
                minWithdrawLimit = ruleEntity.getMinM();
                FMDataDao.setRuleEntity(ruleEntity);
                vBottomPopWindow.setInfo(ruleEntity);
                break;
            case 9005://开红包成功
                // If the loading dialog was already dismissed, the success event is ignored: no
                // reload and no result dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
                    // The event object is cast to double, so it must be a Double for the unboxing
                    // to succeed.
                    double money = (double) baseEvent.getObject();
                    showCustomizeDialog(money);
                }
                break;
            case 9006://开红包失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The toast appears whether or not the dialog was still showing.
                ToastUtils.showStringToast(this, "打开红包失败！");
                break;
        }
    }

    /**
     * 开红包成功对话框
     */
    private void showCustomizeDialog(double money) {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this, R.style.dialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_open_red_packet, null);
        TextView tvOpenMoney = (TextView) dialogView.findViewById(R.id.tv_money);
        // Plain double concatenation, so 1.5 shows as "1.5" and 2 shows as "2.0".
        tvOpenMoney.setText(money + "");
        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    void initMediaPlayer() {
        mMp = new MediaPlayer();
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Returning false makes MediaPlayer call the completion listener, which clears the
                // row's playing mark.
                return false;
            }
        });

        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingRedPacket != null) {
                    playingRedPacket.setPlaying(false);
                    mFmRedPacketAdapter.notifyDataSetChanged();
                    playingRedPacket = null;
                }
            }
        });

        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Audio starts only when no video view is active; otherwise the prepared audio
                // stays silent.
                if (videoView == null) {
                    mp.start();
                }
            }
        });
    }


    public void stop() {
        if (mMp != null) {
            // Only a player that is currently playing is stopped and has its row's playing mark
            // cleared.
            if (mMp.isPlaying()) {
                mMp.pause();
                mMp.stop();
                if (playingRedPacket != null) {
                    playingRedPacket.setPlaying(false);
                    mFmRedPacketAdapter.notifyDataSetChanged();
                    playingRedPacket = null;
                }
            }
        }
    }

    void play(String url) {
        if (mMp == null) {
            initMediaPlayer();
        }
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }

        // reset returns a used player to the idle state, which setDataSource requires.
        mMp.reset();
        try {
            mMp.setDataSource(url);
            // prepareAsync() returns at once; playback starts in the prepared listener.
            mMp.prepareAsync();
        } catch (IOException e) {
            // Failures are only logged, so no sound plays.
            e.printStackTrace();
        }
    }

    /**
     * Both the video player and mMp are released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in onCreate so the bus keeps no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        clearVideoView();
        if (mMp != null) {
            mMp.release();
            // Nulled so that a later play() call builds a fresh player instead of using the
            // released one.
            mMp = null;
        }
    }

    /**
     * Receives a row view and its packet from the adapter and starts that packet's video inside
     * the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent adapterEvent) {
        clearVideoView();
        stop();
        View v = adapterEvent.getView();
        // The row's container, cover and play icon are kept in fields so clearVideoView can later
        // remove the video and restore them.
        rl_videoView = (RelativeLayout) v.findViewById(R.id.rl_video);
        iv_video = (SimpleDraweeView) v.findViewById(R.id.iv_cover);
        iv_play = (ImageView) v.findViewById(R.id.iv_play);
        playingRedPacket = (RedPacketBean.RedPacket) adapterEvent.getObject();
        initVideoView(playingRedPacket.getVideourl());
        playingRedPacket.setPlaying(true);
        mFmRedPacketAdapter.notifyDataSetChanged();
    }

    /**
     * Undoes initVideoView: stops playback, removes the view from its row, restores the cover and
     * play icon, and clears the playing mark. It relies on rl_videoView and playingRedPacket being
     * set whenever videoView is non-null.
     */
    private void clearVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
            rl_videoView.removeView(videoView);
            if (iv_video != null) {
                iv_video.setVisibility(View.VISIBLE);
            }
            if (iv_play != null)
                iv_play.setVisibility(View.VISIBLE);
            playingRedPacket.setPlaying(false);
            // With videoView null again, the audio prepared listener may start sound.
            videoView = null;
            iv_video = null;
            iv_play = null;
        }
    }

    private void initVideoView(final String play_url) {
        // The play icon hides at once, while the cover stays until the video is prepared.
        iv_play.setVisibility(View.GONE);
        videoView = new VideoView(FmRedPacketActivity.this);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        rl_videoView.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The cover is hidden only after the video is ready, so the row is never blank
                // while loading.
                iv_video.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                isError = true;
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After an error, touching the video retries the same URL and clears the flag;
                // returning false passes the touch on.
                if (isError) {//视频播放出错
                    videoView.setVideoPath(play_url);
                    videoView.start();
                    isError = false;
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                videoView.stopPlayback();
                // The cover and icon are restored and the view is removed from the row, leaving
                // the row as it was before playback.
                iv_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                clearVideoView();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Idle redraws the rows; a touch scroll removes any video, since the row holding it
            // may scroll away.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mFmRedPacketAdapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                clearVideoView();
                break;
            case SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * No per-scroll work; only state changes are handled.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
