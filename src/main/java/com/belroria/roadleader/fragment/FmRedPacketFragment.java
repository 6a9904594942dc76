/*
 * Shows the red packets of the current FM live room, with one layout for the room's host (anchor
 * mode, type 1) and another for a listener (type 2). onCreateView registers the fragment with
 * FMDataDao, binds the views and runs initData, which shows cached data and sends the home and
 * rule requests. Their results come back through onGetRedPacketHome and onGetRedPacketRule, and
 * setViewData then sorts the list and rebinds the adapter. The adapter gets this fragment as its
 * click listener, so voice taps start MediaPlayer audio and "get" taps send
 * ReceiveRedPacketProtocol; EventBus delivers the outcome of a receive and taps on video rows.
 * playingRedPacket is the one item the list marks as playing, and the audio and video paths both
 * set and clear it.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FmHostRedPacketAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.net.GetFMLkhbHomeProtocol;
import com.belroria.roadleader.net.GetFMLkhbRuleProtocol;
import com.belroria.roadleader.net.ReceiveRedPacketProtocol;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.Channel;
import com.belroria.roadleader.view.BottomPopWindow;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FmRedPacketFragment extends Fragment implements View.OnClickListener, FMDataDao.OnRedPacketDataChangeListener,
        XListView.IXListViewListener, AbsListView.OnScrollListener {
    private static final String TAG = FmRedPacketFragment.class.getSimpleName();
    private ImageView iv_back;
    private LinearLayout ll_tatal;
    private LinearLayout ll_balance;
    private TextView tv_explain;
    private TextView tv_regulation;
    private TextView tv_exchange_red_packet;
    private TextView tv_apply_exchange_detail;
    private TextView tv_total;
    private TextView tv_balance;
    private TextView tv_red_packet_num;
    private RelativeLayout rl_videoView;
    private VideoView videoView;
    private RelativeLayout rl_info;
    private RelativeLayout rl_info_host;
    private TextView textView6;
    private LinearLayout ll_no_red_packet;
    private LinearLayout ll_info_red_packet;
    private LoadingDialog loadingDialog;
    private SortComparator sortComparator;
    /**
     * Set once in initData from FMDataDao. It chooses the layout and the type, and when true the
     * audio paths leave the playing flag of an item unchanged.
     */
    private boolean is_host;// 房主为true  听众为false
    /**
     * Item whose isPlaying flag is set, by either audio or video playback. clearVideoView expects
     * it to be non-null whenever videoView exists.
     */
    private RedPacketBean.RedPacket playingRedPacket;
    /**
     * Item whose receive request is in flight; it is set just before ReceiveRedPacketProtocol is
     * sent.
     */
    private RedPacketBean.RedPacket openingRedPacket;
    private RedPacketBean redPacketBean;
    private BottomPopWindow bottomPopWindow;
    private RedPacketRule redPacketRule;
    private XListView listView;
    private FmHostRedPacketAdapter adapter;
    private MediaPlayer mMp;
    private Context context;

    private SimpleDraweeView iv_video;
    private ImageView iv_play;
    /**
     * Set when the video player reports an error. The next touch on the video restarts it from the
     * same URL and clears the flag.
     */
    private boolean isError;
    private RelativeLayout ll_top;
    private XListView listview;
    /**
     * Defaults to 2 (listener) and becomes 1 in host mode. It is passed to the home request and to
     * each adapter.
     */
    private int type = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView, because the adapters and the AudioManager lookup in
        // play use it.
        context = this.getActivity();
    }


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_red_packet, null);
        // Registration comes before initData because the requests sent there report back through
        // onGetRedPacketHome and onGetRedPacketRule.
        FMDataDao.setOnRedPacketDataChangeListener(this);
        // initView must run first: initData and setViewData write to the views it looks up.
        initView(view);
        initData();
        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the packet list is fetched afresh with the
        // current type, and the response rebuilds the list.
        if (!hidden) {
            new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
        }
    }

    private void initData() {
        is_host = FMDataDao.isAnchorMode();
        // This registration comes before any early return, so the unregister in onDestroyView
        // always has a matching register.
        EventBus.getDefault().register(this);
        redPacketBean = FMDataDao.getRedPacketBean();
        redPacketRule = FMDataDao.getRedPacketRule();
        if (is_host) {
            rl_info_host.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.GONE);
            type = 1;
            // The rule popup is built only when a rule is already cached. Rule type 1 is shown as
            // random amount and any other type as fixed amount, with its max and initial values.
            if (redPacketRule != null) {
                View view = View.inflate(getActivity(), R.layout.layout_red_packet_regulation, null);
                bottomPopWindow = new BottomPopWindow(getActivity(), view);
                ((TextView) view.findViewById(R.id.tv_rule)).setText(redPacketRule.getType() == 1 ? "随机金额红包" : "固定金额红包");
                ((TextView) view.findViewById(R.id.tv_max_money)).setText(redPacketRule.getMaxVal() + "");
                ((TextView) view.findViewById(R.id.tv_min_money)).setText(redPacketRule.getInitVal() + "");

            } else {
                // With no rule and no FM bean it returns before the home request and setViewData,
                // so nothing is fetched or bound.
                if (FMDataDao.getFmBean() == null) {
                    return;
                }
                // onGetRedPacketRule only stores the result and never builds a popup, so in this
                // case bottomPopWindow stays null for the host and tapping the rules text shows
                // the failure toast.
                new GetFMLkhbRuleProtocol(FMDataDao.getFmBean().getRid() +
                        "").execute(true);
            }
        } else {
            rl_info_host.setVisibility(View.GONE);
            rl_info.setVisibility(View.VISIBLE);
            View.inflate(context, R.layout.layout_red_packet_explain, null);
            // For a listener the explanation popup is always built from its layout id, so the
            // tv_explain tap always has a window here.
            bottomPopWindow = new BottomPopWindow(getActivity(), R.layout.layout_red_packet_explain);
            type = 2;
            bottomPopWindow.setTitle("兑换说明");
        }
        // Without FM room data no request can be sent, since each one needs the room id.
        if (FMDataDao.getFmBean() == null) {
            ToastUtils.showStringToast(getActivity(), "直播信息获取失败");
        } else {
            // A cached packet bean is shown as it is and only a missing rule is requested; without
            // one, the home request runs and its response calls setViewData again.
            if (redPacketBean == null) {
                new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
            } else {
                if (redPacketRule == null) {
                    new GetFMLkhbRuleProtocol(FMDataDao.getFmBean().getRid() +
                            "").execute(true);
                }
            }
            // Binds whatever is cached now, even null, so the list gets an adapter before any
            // response arrives.
            setViewData();
        }
    }

    /**
     * Rebuilds the adapter on every call instead of updating it. With a null bean or a count of
     * zero, an empty list and the empty-state layout are shown. The balance text gets getTotal and
     * the total text gets getSumMoney.
     */
    private void setViewData() {
        if (redPacketBean != null && redPacketBean.getRcNum() > 0) {
            ll_info_red_packet.setVisibility(View.VISIBLE);
            ll_no_red_packet.setVisibility(View.GONE);
            sortComparator = new SortComparator();
            // Sorts the bean's own list in place, newest rcID first, so the adapter and the cached
            // bean share one order.
            Collections.sort(redPacketBean.getRcList(), sortComparator);
            adapter = new FmHostRedPacketAdapter(context, redPacketBean.getRcList(), type, this);
            listView.setAdapter(adapter);
            tv_balance.setText(String.valueOf(redPacketBean.getTotal()));
            tv_total.setText(String.valueOf(redPacketBean.getSumMoney()));
            tv_red_packet_num.setText(redPacketBean.getRcNum() + "");
        } else {
            ArrayList<RedPacketBean.RedPacket> redPacketList = new ArrayList<>();
            ll_info_red_packet.setVisibility(View.GONE);
            ll_no_red_packet.setVisibility(View.VISIBLE);
            adapter = new FmHostRedPacketAdapter(context, redPacketList, type, this);
            listView.setAdapter(adapter);
        }

    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.listview);
        // Only pull-to-refresh is enabled, which is why onLoadMore can stay empty. A pull calls
        // onRefresh.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        tv_explain = (TextView) view.findViewById(R.id.tv_explain);
        tv_explain.setOnClickListener(this);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_balance.setOnClickListener(this);
        ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
        ll_balance.setOnClickListener(this);
        textView6 = (TextView) view.findViewById(R.id.textView6);
        textView6.setOnClickListener(this);
        rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
        rl_info.setOnClickListener(this);
        tv_regulation = (TextView) view.findViewById(R.id.tv_regulation);
        tv_regulation.setOnClickListener(this);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_total.setOnClickListener(this);
        ll_tatal = (LinearLayout) view.findViewById(R.id.ll_tatal);
        ll_tatal.setOnClickListener(this);
        rl_info_host = (RelativeLayout) view.findViewById(R.id.rl_info_host);
        rl_info_host.setOnClickListener(this);
        tv_exchange_red_packet = (TextView) view.findViewById(R.id.tv_exchange_red_packet);
        tv_exchange_red_packet.setOnClickListener(this);
        tv_apply_exchange_detail = (TextView) view.findViewById(R.id.tv_apply_exchange_detail);
        tv_apply_exchange_detail.setOnClickListener(this);
        ll_no_red_packet = (LinearLayout) view.findViewById(R.id.ll_no_red_packet);
        ll_no_red_packet.setOnClickListener(this);
        ll_info_red_packet = (LinearLayout) view.findViewById(R.id.ll_info_red_packet);
        tv_red_packet_num = (TextView) view.findViewById(R.id.tv_red_packet_num);
        ll_top = (RelativeLayout) view.findViewById(R.id.ll_top);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        FMBean fmBean = FMDataDao.getFmBean();
        // The top bar is hidden for the FM type and shown otherwise, including when no FM bean is
        // loaded.
        if (fmBean != null && fmBean.isFmType()) {
            ll_top.setVisibility(View.GONE);
        } else {
            ll_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // rl_voice and tv_get_packet are not bound in initView. They reach here from adapter rows,
        // which carry their RedPacket in the view tag.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.rl_voice://语音红包
                //播放语音
                if (v.getTag() != null) {
                    // Any running video is cleared and any audio stopped first, so only the new
                    // item ends up marked as playing.
                    clearVideoView();
                    stop();
                    playingRedPacket = ((RedPacketBean.RedPacket) v.getTag());
                    play(playingRedPacket.getUrl());
                    playingRedPacket.setPlaying(true);
                    // Redraws the rows so the new playing flag shows.
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.tv_explain:
                bottomPopWindow.show();
                break;
            case R.id.tv_exchange_red_packet:
                ToastUtils.showStringToast(getActivity(), "账户余额不足200元，无法兑换微信红包");
                break;
            case R.id.tv_apply_exchange_detail:
                ToastUtils.showStringToast(getActivity(), "没有兑换信息");
                break;
            case R.id.tv_regulation:
                // Null for a host whose rule was not cached when initData ran.
                if (bottomPopWindow != null) {
                    bottomPopWindow.show();
                } else {
                    ToastUtils.showStringToast(getActivity(), "获取红包规则失败");
                }

                break;
            case R.id.tv_get_packet:
                if (v.getTag() != null) {
                    openingRedPacket = ((RedPacketBean.RedPacket) v.getTag());
                    // An rbID that can't be parsed is sent as -1. The result comes back as
                    // EventBus event 9005 or 9006.
                    new ReceiveRedPacketProtocol(RoadApplication.getInstance().mUser.getUid(), openingRedPacket.getRcID(), NumberUtil.parseInt(openingRedPacket.getRbID(), -1)).execute(true);
                    // The success handler acts only while this dialog is showing, so the dialog
                    // also marks a request as pending.
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();

                }

        }
    }

    /**
     * 播放初始化
     */
    void initMediaPlayer() {
        // Created lazily by play and reused after that. stop and play reset it between sources.
        mMp = new MediaPlayer();

        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener next, so an error
                // also clears the playing item.
                return false;
            }
        });

        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The host's items are never marked as playing by this listener, and a detached
                // fragment must not touch the adapter.
                if (is_host) return;
                if (getActivity() == null) {
                    return;
                }
                if (playingRedPacket == null) {
                    return;
                }
                playingRedPacket.setPlaying(false);
                adapter.notifyDataSetChanged();
                playingRedPacket = null;
            }
        });

        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Pairs with prepareAsync in play: playback starts only once the source is ready.
                mp.start();
            }
        });

    }

    /**
     * A playing player is paused and stopped, and for a listener the marked item is cleared. Any
     * other player is reset to idle so play can set a new source.
     */
    public void stop() {
        if (mMp != null) {
            if (mMp.isPlaying()) {
                mMp.pause();
                mMp.stop();
                if (is_host) return;
                if (getActivity() == null) {
                    return;
                }
                if (playingRedPacket == null) {
                    return;
                }
                playingRedPacket.setPlaying(false);
                adapter.notifyDataSetChanged();
                playingRedPacket = null;
            } else {
                mMp.reset();
            }
        }

    }

    /**
     * 开始播放
     */
    void play(String url) {
        // The player is created on first use, for both the host and a listener.
        if (mMp == null) {
            initMediaPlayer();
        }
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        // reset returns the player to idle from any state, which setDataSource requires.
        mMp.reset();
        try {
            mMp.setDataSource(url);

            // prepareAsync returns at once; playback starts in the prepared listener once the
            // audio source is ready.
            mMp.prepareAsync();
            // For the host the music stream is raised to its maximum as playback is requested, with
            // FLAG_PLAY_SOUND giving audible feedback of the change.
            if (is_host) {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_PLAY_SOUND);
            }

        } catch (IOException e) {
            // If setDataSource fails, prepareAsync and the volume change are skipped, and nothing
            // plays.
            e.printStackTrace();
        }

    }

    @Override
    public void onGetRedPacketHome(RedPacketBean redPacketBean) {
        // Replaces the cached bean. setViewData then re-sorts and rebinds, and stopRefresh ends
        // any pull-to-refresh animation.
        this.redPacketBean = redPacketBean;
        setViewData();
        listView.stopRefresh();
    }

    @Override
    public void onGetRedPacketRule(RedPacketRule redPacketRule) {
        // Only stored. The popup built in initData is not rebuilt here.
        this.redPacketRule = redPacketRule;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 9005://领取红包成功
                // A success event is acted on only while this fragment's loading dialog is up, so
                // an event with no pending request here is ignored.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    // Refreshes the list so the opened packet and the new totals show.
                    new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
                    // The event's object is taken as a Double amount. For example, 1.5 is shown as
                    // "1.5" and sent to the channel as "1.5".
                    double money = (Double) baseEvent.getObject();
                    showCustomizeDialog(money);
                    // When a voice channel exists, the room is told who received how much, using
                    // the current user's id, name and avatar.
                    Channel mChannel = FMDataDao.getChannel();
                    if (mChannel != null) {
                        J_Friend friend = new J_Friend();
                        J_Usr j_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                        friend.setId(j_usr.getId());
                        friend.setName(j_usr.getName());
                        friend.setHead_img(j_usr.getHead_img());
                        mChannel.sendReceivedRedPacketMessage(friend, money + "");
                    }
                }
                break;
            case 9006://领取红包失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                }
                // The failure toast shows even when no loading dialog was open.
                ToastUtils.showStringToast(getActivity(), "打开红包失败！");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in initData. A running video is stopped and detached before the
        // view goes away.
        EventBus.getDefault().unregister(this);
        clearVideoView();
        super.onDestroyView();
    }

    /**
     * 显示领取到的红包金额
     */
    private void showCustomizeDialog(double money) {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(getActivity(), R.style.dialog);
        final View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_open_red_packet, null);
        ((TextView) dialogView.findViewById(R.id.tv_money)).setText(money + "");
        customizeDialog.setView(dialogView);
        customizeDialog.show();
    }

    @Override
    public void onRefresh() {
        // Sends the same request as onHiddenChanged. The response's onGetRedPacketHome stops the
        // refresh animation.
        new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), FMDataDao.getFmBean().getRid() + "", type).execute(true);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Handles a tap on a video row. The event carries the row view and its RedPacket.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent adapterEvent) {
        LogUtils.d(TAG, "adapterCallBack: ");
        // The previous video and audio are cleared before the new row's views are taken, or the
        // old VideoView would stay in its row.
        clearVideoView();
        stop();
        View view = adapterEvent.getView();
        // These three views come from the tapped row. clearVideoView later restores them and drops
        // the references.
        rl_videoView = (RelativeLayout) view.findViewById(R.id.rl_video);
        iv_video = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        // Assigned before initVideoView so that clearVideoView, which sets this item's flag,
        // always finds it.
        playingRedPacket = ((RedPacketBean.RedPacket) adapterEvent.getObject());
        initVideoView(playingRedPacket.getVideourl());
        playingRedPacket.setPlaying(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no video exists. Otherwise it stops and detaches the VideoView, shows the
     * cover and play icon again, unmarks the item and drops every reference, so a second call does
     * nothing.
     */
    private void clearVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
            rl_videoView.removeView(videoView);
            if (iv_video != null) {
                iv_video.setVisibility(View.VISIBLE);
            }
            if (iv_play != null) {
                iv_play.setVisibility(View.VISIBLE);
            }
            playingRedPacket.setPlaying(false);
            videoView = null;
            iv_video = null;
            iv_play = null;

        }
    }

    /**
     * 播放视频
     */
    private void initVideoView(String play_url) {
        // The play icon hides at once, while the cover stays until the video is prepared, so the
        // cover shows during loading.
        iv_play.setVisibility(View.GONE);
        videoView = new VideoView(getActivity());
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        rl_videoView.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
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
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isError) {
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
                // The cover and play icon are restored, and clearVideoView removes the finished
                // player and unmarks the item.
                videoView.stopPlayback();
                iv_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                clearVideoView();
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG, "onScrollStateChanged");
        switch (scrollState) {
            // A video is attached to one row's view, so it is removed as soon as the user starts
            // dragging the list.
            case SCROLL_STATE_TOUCH_SCROLL:
                clearVideoView();
                break;
            case SCROLL_STATE_IDLE:
                // Redraws the rows once scrolling stops, so their playing flags show again.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Orders items by rcID from largest to smallest. For example, with 7 and 3, compare(7, 3)
     * returns 3 - 7 = -4, so 7 sorts first.
     */
    static public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            RedPacketBean.RedPacket cclhs = (RedPacketBean.RedPacket) lhs;
            RedPacketBean.RedPacket ccrhs = (RedPacketBean.RedPacket) rhs;
            return ccrhs.getRcID() - cclhs.getRcID();
        }
    }

}
