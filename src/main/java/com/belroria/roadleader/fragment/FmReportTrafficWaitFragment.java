/*
 * Shows a paged list of FM records and plays a row's audio through one shared MediaPlayer, or its
 * video inline in an embedded VideoView. Pages are requested through GetFMRecordProtocol and
 * answered on the EventBus as BaseEvent 8101, which carries data, or 8102, which shows a failure
 * toast; the fields maxid and action decide whether a result replaces or extends redPacketList.
 * Audio taps arrive through the adapter's AudioOnClick callback and video taps as AdapterEvent
 * posts. Both paths first tear down any live video and then move the single playing mark to the
 * chosen row. Hiding the fragment, touch-scrolling and destruction all stop playback or remove the
 * video view.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.FmTrafficWaitAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.net.GetFMRecordProtocol;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FmReportTrafficWaitFragment extends Fragment implements FmTrafficWaitAdapter.AudioOnClick, XListView.IXListViewListener, AbsListView.OnScrollListener {
    private static final String TAG = FmReportTrafficWaitFragment.class.getSimpleName();

    private XListView listView;
    private TextView tv_time;
    /**
     * Taken from FMDataDao's bean and reused by every later page request; stays 0 if no bean was
     * found when the view was created.
     */
    private int fmid;
    private List<RedPacketBean.RedPacket> redPacketList;
    private FmTrafficWaitAdapter fmTrafficAdapter;
    private Context context;
    /**
     * Paging cursor: 0 requests the first page, otherwise it holds the rcID of the last loaded
     * row.
     */
    private int maxid = 0;
    /**
     * 0 means the next result replaces the list (refresh) and 1 means it is appended (load more);
     * it also picks which XListView indicator to stop.
     */
    private int action = 0;
    private LoadingDialog loadingDialog;
    /**
     * Created lazily by play(), then reused and reset for each new URL.
     */
    private MediaPlayer mMp;
    /**
     * Row currently marked as playing, for audio or video; it stays set after playback ends so the
     * next selection can unmark it.
     */
    private RedPacketBean.RedPacket redPacket;
    /**
     * Non-null only while a video is embedded in a row; clearVideoView treats it as the sign that
     * there is something to tear down.
     */
    private VideoView videoView;
    private  RelativeLayout rl_videoView;
    private SimpleDraweeView iv_video;
    private ImageView iv_play;
    /**
     * Set by the video error listener and consumed by the touch listener, which retries the same
     * URL.
     */
    private boolean isError;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so list results are received even while
        // the fragment is hidden.
        EventBus.getDefault().register(this);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_traffic_wait, null);
        initView(view);
        tv_time.setText(DateUtil.getMonthAndDate(System.currentTimeMillis()));
        FMBean fmBean = FMDataDao.getFmBean();
        redPacketList = new ArrayList<>();
        // Without a saved FM bean, no request or dialog is made here, and later refreshes use fmid
        // 0.
        if (fmBean != null) {
            maxid = 0;
            action = 0;
            fmid = fmBean.getRid();
            new GetFMRecordProtocol(fmid, 10, maxid, 1, action).execute(true);
            // The dialog is dismissed in dataCallBack on either result event.
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        }

        return view;
    }

    private void initView(View view) {
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        listView = (XListView) view.findViewById(R.id.listview);
        // onRefresh and onLoadMore below turn these two pull gestures into page requests.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        listView.setOnScrollListener(this);
    }

    void initMediaPlayer() {
        mMp = new MediaPlayer();
        // Returning false from onError makes MediaPlayer call the completion listener next, so a
        // failed stream also clears the row's playing mark.
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears only the mark; redPacket stays set for the next click to compare against.
                if (redPacket != null) {
                    redPacket.setPlaying(false);
                    fmTrafficAdapter.notifyDataSetChanged();
                }
            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts playback as soon as prepareAsync in play() finishes, so preparation stays
                // off the main thread.
                mp.start();
            }
        });
    }

    /**
     * Prepares the stream in the background and starts it once it is ready. An
     * IOException is only printed: the row is still marked as playing, and no completion callback
     * will clear that mark.
     */
    void play(String url) {
        if (mMp == null) {
            initMediaPlayer();
        }
        // Any current sound is stopped first; reset() then returns the player to the idle state
        // that setDataSource requires, whatever state it was in.
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        mMp.reset();
        try {
            mMp.setDataSource(url);
            mMp.prepareAsync();
            //播放时，音量调到最大
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the sound if it is playing; otherwise resets the player to idle.
     */
    public void stop() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        } else if (mMp != null) {
            mMp.reset();
        }
    }

    @Override
    public void onClickLister(int position) {
        // Audio and inline video never run together: any embedded video is removed before audio
        // starts.
        clearVideoView();
        RedPacketBean.RedPacket red = redPacketList.get(position);
        // Rows are compared by rcID, so tapping the same row again keeps its mark and restarts its
        // audio from the beginning, because play() resets the player.
        if (redPacket != null && red.getRcID() != redPacket.getRcID()) {
            redPacket.setPlaying(false);
        }
        play(red.getUrl());
        red.setPlaying(true);
        fmTrafficAdapter.notifyDataSetChanged();
        redPacket = red;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // 8101 carries a RedPacketBean whose list becomes the page content.
            case 8101:

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // action still holds the value set by the latest request, which tells which pull
                // indicator is pending.
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }
                RedPacketBean redPacketBean = (RedPacketBean) baseEvent.getObject();
                if (redPacketBean != null) {
                    List<RedPacketBean.RedPacket> list = redPacketBean.getList();
                    // The first result creates the adapter and uses the list as it is, whatever
                    // action was; later results replace the list when action is 0 or append to it
                    // when action is 1. Example: with 10 rows loaded, a load-more returning 10
                    // gives a list of 20.
                    if (fmTrafficAdapter == null) {
                        redPacketList = list;
                        fmTrafficAdapter = new FmTrafficWaitAdapter(context, redPacketList);
                        listView.setAdapter(fmTrafficAdapter);
                        fmTrafficAdapter.setListener(this);
                    } else if (action == 0) {
                        redPacketList = list;
                        fmTrafficAdapter.setList(redPacketList);
                        fmTrafficAdapter.notifyDataSetChanged();
                    } else {
                        redPacketList.addAll(list);
                        fmTrafficAdapter.setList(redPacketList);
                        fmTrafficAdapter.notifyDataSetChanged();
                    }

                    // An empty list, such as a first page with no records, removes the load-more
                    // footer.
                    if (redPacketList == null || redPacketList.size() == 0) {
                        listView.removeFootView();
                    }
                }

                break;
            // On failure the adapter is still created over the current list, which is empty at
            // first, so the list view gets an adapter after the first reply either way.
            case 8102:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (fmTrafficAdapter == null) {
                    fmTrafficAdapter = new FmTrafficWaitAdapter(context, redPacketList);
                    listView.setAdapter(fmTrafficAdapter);
                    fmTrafficAdapter.setListener(this);
                }

                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                }

                if (redPacketList == null || redPacketList.size() == 0) {
                    listView.removeFootView();
                }

                ToastUtils.showLongToast(context, context.getString(R.string.toast_get_data_fail));
                break;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        clearVideoView();
        EventBus.getDefault().unregister(this);
        if (fmTrafficAdapter != null) EventBus.getDefault().unregister(fmTrafficAdapter);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() already reflects the new state here. Showing the fragment again reloads from
        // the first page and replaces the list; hiding it stops audio and removes the video.
        if (!isHidden()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
            maxid = 0;
            action = 0;
            new GetFMRecordProtocol(fmid, 10, maxid, 1, action).execute(true);
        } else {
            stop();
            clearVideoView();
        }

    }

    @Override
    public void onRefresh() {
        maxid = 0;
        action = 0;
        new GetFMRecordProtocol(fmid, 10, maxid, 1, action).execute(true);
    }

    @Override
    public void onLoadMore() {
        // No request is sent when nothing is loaded, so maxid always refers to a loaded row.
        if (redPacketList != null && redPacketList.size() > 0) {
            // Example: if the last loaded row has rcID 4711, the request sends maxid 4711 with
            // action 1, and the returned rows are appended.
            maxid = redPacketList.get(redPacketList.size() - 1).getRcID();
            action = 1;
            new GetFMRecordProtocol(fmid, 10, maxid, 1, action).execute(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent adapterEvent) {
        LogUtils.d(TAG, "adapterCallBack: ");
        // Audio is stopped and the old video removed before the row fields below are reassigned,
        // because clearVideoView works on the previous row's container and icons.
        stop();
        clearVideoView();
        RedPacketBean.RedPacket red = redPacketList.get(adapterEvent.getPosition());
        if (redPacket != null && red.getRcID() != redPacket.getRcID()) {
            redPacket.setPlaying(false);
        }
        View view = adapterEvent.getView();
        // These views belong to the tapped row and are held until clearVideoView drops them.
        rl_videoView = (RelativeLayout) view.findViewById(R.id.rl_video);
        iv_video = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        String url = (String) adapterEvent.getObject();

        initVideoView(url);
        red.setPlaying(true);
        fmTrafficAdapter.notifyDataSetChanged();
        redPacket = red;
    }

    /**
     * Does nothing without an embedded video. Otherwise it stops the video, removes it from its
     * row container, restores the cover and play icons, unmarks the row and drops the references,
     * so a repeated call is a no-op.
     */
    private void clearVideoView() {
        if(videoView != null){
            videoView.stopPlayback();
            rl_videoView.removeView(videoView);
            if (iv_video != null) {
                iv_video.setVisibility(View.VISIBLE);
            }
            if (iv_play != null) {
                iv_play.setVisibility(View.VISIBLE);
            }
            redPacket.setPlaying(false);
            videoView = null;
            iv_video = null;
            iv_play = null;
        }
    }


    private void initVideoView(final String play_url) {
        // The play icon hides at once, but the cover stays until onPrepared, covering the row
        // until the first frame is ready.
        iv_play.setVisibility(View.GONE);
        videoView = new VideoView(getActivity());
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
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
                // Returning false leaves the player's own error handling in place; the flag lets a
                // later touch retry.
                isError = true;
                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // One reload per touch after an error; returning false lets the touch reach other
                // handlers.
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
                // Ends in clearVideoView, which removes the view and unmarks the row, so each
                // finished video returns the row to its cover state.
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
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Redraws rows when scrolling stops, so recycled row views show the current
                // playing marks.
                if (fmTrafficAdapter != null)
                    fmTrafficAdapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // A touch scroll removes the inline video, because the row that hosts it may
                // scroll away and be reused.
                clearVideoView();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
