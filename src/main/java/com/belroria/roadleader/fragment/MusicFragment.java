/*
 * Drives a playback screen for queued audio items: it binds to the news player service, copies the
 * current item's title, artwork, tags, source, author and play count into the views, and passes
 * button, seek bar and list taps on to the player. Player callbacks (next item, progress, play
 * status) and events on the default EventBus (comment results, share rewards, queue reloads,
 * download requests) keep the views current. Player listeners are attached only once the service
 * connection delivers the player. The current item is held in newsMediaEntity and the queue in
 * mQueue. When the player moves on or a list row is tapped, the old item is marked with isPlay 2
 * and the new one with 1. Comments are fetched ten at a time and paged by the last comment's mid,
 * and shares are counted per user per day in shared preferences.
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.sd.bean.J_Usr;
import com.sd.util.SPUtils;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.TagAdapter;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.GetCommentProtocol;
import com.belroria.roadleader.net.GetMusicListNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.DisLikeDialog;
import com.belroria.roadleader.view.PlListDialog;
import com.belroria.roadleader.view.RankListDialog;
import com.belroria.roadleader.view.XListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for its own buttons, seek bar, player progress and status, share results,
 * the rank list rows and comment list refresh, so each of those callbacks below works on the same
 * shared fields.
 */
public class MusicFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
        , IQueuePlayer.OnProgressRefreshListener, IQueuePlayer.OnPlayStatusChangeCallbackListener, J_ShareUtil.ShareCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private ImageView iv_pre, iv_next, iv_to_play, iv_del, iv_oil;
    private SimpleDraweeView iv;
    private TextView tv_content, tv_cur_time, tv_total_time, tv_anchor, tv_share, tv_chat, tv_play_list, tv_chat_num, tv_link;
    private SeekBar seekBar;
    private Context context;
    private TagFlowLayout tag;
    /**
     * The item currently shown; it is replaced on connect, on the next-item callback, on a list
     * tap and on the queue reload event.
     */
    private NewsMediaEntity newsMediaEntity;
    AlertDialog vShareDialog;
    private NewsPlayer mNewsAudioPlayer;
    private ServiceConnection mNewsAudioServiceConnection;
    private String TAG = MusicFragment.class.getSimpleName();
    /**
     * True while the user drags the seek bar, so player progress updates do not move the thumb
     * under the finger.
     */
    private boolean isTouch = false;
    private static final int OIL = 100;
    /**
     * Milliseconds counted by run before the oil icon is hidden; reset to 0 each time it fires.
     */
    private int time = 0;//油滴显示时间
    /**
     * List mode passed to rankListDialog.setData; 1 after tapping rl_rank, 2 after tapping
     * rl_down.
     */
    private int type = 1;
    private TextView tv_source, tv_anchor_name, tv_playback_time, tv_playback_volume;
    private RelativeLayout rl_nav, rl_link;
    private LinearLayout ll_playback;
    private SimpleDraweeView sdv_header;
    /**
     * Snapshot of the player's queue, refreshed on connect, on each next-item callback, on the
     * reload event and before hiding; list positions and prev/next checks index into it.
     */
    private List<NewsMediaEntity> mQueue;
    J_Usr mJ_usr;
    /**
     * Loaded in onCreateView and raised by one for each share result event of type 4, then written
     * back under the same date-based key.
     */
    private int num;//每日分享次数
    private PlListDialog plListDialog;
    private RankListDialog rankListDialog;
    private DisLikeDialog disLikeDialog;
    private List<CommentBean.Comment> comments;
    /**
     * Runs on the main thread's looper because it is created on the UI thread; its only message,
     * OIL, hides the oil icon that event 3 shows.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OIL:
                    iv_oil.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        //1.注册事件
        EventBus.getDefault().register(this);
        if (RoadApplication.getInstance().mUser != null) {
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        }
    }

    //音乐下载回调
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        // Download callbacks for the queue set; only tasks tagged "music", which event 10284
        // creates, refresh the rank list when they enter the pending state or complete.
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag().equals("music")) {
                rankListDialog.notifyDataSetChanged();
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(TAG, "progress: soFarBytes:" + soFarBytes + "   totalBytes:" + totalBytes);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (task.getTag().equals("music")) {
                rankListDialog.notifyDataSetChanged();
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
    /**
     * One queue set is reused for every download request; its listener is downloadListener above.
     */
    final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
    /**
     * Task list handed to the queue set; it is cleared before each new request, so it holds at
     * most one task at a time.
     */
    final List<BaseDownloadTask> tasks = new ArrayList<>();

    /**
     * Builds the views, starts binding to the player service through initData, then creates the
     * rank list dialog. The dialog is only used from connection and event callbacks, which arrive
     * after this method returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuijian, container, false);
        initView(view);
        initData();
        rankListDialog = new RankListDialog(context, this, this);
        // Registers this fragment to receive share results; onDestroy and hiding set the callback
        // back to null.
        J_ShareUtil.get().setShareCallBack(this);

        // Today's share count for the user, read under a key of uid, an underscore, the current
        // date and SHARE_NUM, with 0 as the default. A new date makes a new key, so the count
        // starts again at 0 each day.
        num = SPUtils.getInt(context, RoadApplication.getInstance().mUser.getUid() + "_" + DateUtil.getStringYMD(DateUtil.getNow()) + "SHARE_NUM", 0);
        return view;
    }

    /**
     * Looks up every view, wires clicks to onClick and the seek bar to this fragment, and prepares
     * the bottom share dialog once so tv_share only has to show it.
     */
    private void initView(View view) {
        iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        iv_to_play = (ImageView) view.findViewById(R.id.iv_to_play);
        iv_del = (ImageView) view.findViewById(R.id.iv_del);
        iv = (SimpleDraweeView) view.findViewById(R.id.iv);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tag = (TagFlowLayout) view.findViewById(R.id.tag);
        tv_cur_time = (TextView) view.findViewById(R.id.tv_curr_time);
        tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);
        seekBar = (SeekBar) view.findViewById(R.id.progress);
        tv_anchor = (TextView) view.findViewById(R.id.tv_anchor);
        iv_oil = (ImageView) view.findViewById(R.id.iv_oil);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_chat_num = (TextView) view.findViewById(R.id.tv_chat_num);
        tv_play_list = (TextView) view.findViewById(R.id.tv_play_list);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_to_play.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        tv_play_list.setOnClickListener(this);
        tv_anchor.setVisibility(View.GONE);
        // The two share buttons live in the dialog's own layout, not the fragment's, so they are
        // wired here separately and still land in onClick.
        View shareDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_by_wechat, null, false);
        shareDialogView.findViewById(R.id.shareDialog_wechat).setOnClickListener(this);
        shareDialogView.findViewById(R.id.shareDialog_wechatCircle).setOnClickListener(this);
        vShareDialog = new AlertDialog.Builder(context, R.style.AppTheme).setView(shareDialogView).create();
        Window shareDialogWindow = vShareDialog.getWindow();
        // Anchors the share dialog to the bottom of the screen with full width and its own enter
        // and exit animation.
        shareDialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams shareDialogParams = shareDialogWindow.getAttributes();
        shareDialogParams.width = -1;
        shareDialogParams.height = -2;
        shareDialogParams.flags = 2;
        shareDialogParams.dimAmount = 0.5f;
        shareDialogWindow.setAttributes(shareDialogParams);
        shareDialogWindow.setWindowAnimations(R.style.bottomWindow_anim_style);
        rl_nav = (RelativeLayout) view.findViewById(R.id.rl_nav);
        // The navigation bar is laid out but kept invisible, still taking its space.
        rl_nav.setVisibility(View.INVISIBLE);
        rl_link = (RelativeLayout) view.findViewById(R.id.rl_link);
        tv_link = (TextView) view.findViewById(R.id.tv_link);
        tv_source = (TextView) view.findViewById(R.id.tv_source);
        ll_playback = (LinearLayout) view.findViewById(R.id.ll_playback);
        sdv_header = (SimpleDraweeView) view.findViewById(R.id.sdv_header);
        tv_anchor_name = (TextView) view.findViewById(R.id.tv_anchor_name);
        tv_playback_time = (TextView) view.findViewById(R.id.tv_playback_time);
        tv_playback_volume = (TextView) view.findViewById(R.id.tv_playback_volume);
    }

    /**
     * Creates the comment and dislike dialogs and binds to the player service. Everything that
     * needs the player happens in onServiceConnected, because the binding completes
     * asynchronously.
     */
    private void initData() {
        plListDialog = new PlListDialog(context, this, 3);
        disLikeDialog = new DisLikeDialog(context, this);
        mNewsAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder returned by the service is used directly as the player, which only
                // works while the service runs in this process.
                mNewsAudioPlayer = (NewsPlayer) service;
                mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
                mNewsAudioPlayer.addOnProgressRefreshListener(MusicFragment.this);
                mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(MusicFragment.this);
                // Reads the item the player is on and requests its first page of comments (offset
                // 0, ten items); the result comes back as event 10276.
                newsMediaEntity = mNewsAudioPlayer.getCurrentItem();
                new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), 0, 10).execute(true);
                // Only items of type 1 are shown from the player's queue here; for any other type
                // the music list is requested with the user id instead.
                if (newsMediaEntity.getType() != 1) {
                    new GetMusicListNet(mJ_usr.getId()).execute(true);
                } else {
                    mQueue = mNewsAudioPlayer.getQueue();
                    newsMediaEntity.setIsPlay(1);
                    rankListDialog.initData(mQueue, 1);
                    // The first item greys out and disables previous; otherwise the last item does
                    // the same to next. A one-item queue has index 0, so only previous is
                    // disabled.
                    if (mQueue.indexOf(newsMediaEntity) == 0) {
                        iv_pre.setImageResource(R.drawable.icon_pre_dis);
                        iv_pre.setEnabled(false);
                    } else if (mQueue.indexOf(newsMediaEntity) == mQueue.size() - 1) {
                        iv_next.setImageResource(R.drawable.icon_next_dis);
                        iv_next.setEnabled(false);
                    }
                    iv.setImageURI(newsMediaEntity.getBackgroud());
                    List<String> tags = newsMediaEntity.getTags();
                    TagAdapter tagAdapter = new TagAdapter(context, tags);
                    tag.setAdapter(tagAdapter);
                    tv_content.setText(newsMediaEntity.getTitle());

                    ll_playback.setVisibility(View.VISIBLE);
                    rl_link.setVisibility(View.VISIBLE);
                    tv_link.setVisibility(View.GONE);
                    tv_source.setVisibility(View.VISIBLE);
                    tv_source.setText("来源:" + newsMediaEntity.getSource());
                    sdv_header.setVisibility(View.GONE);
                    tv_anchor_name.setText("@" + newsMediaEntity.getNick());
                    tv_playback_time.setVisibility(View.GONE);
                    tv_playback_volume.setText(newsMediaEntity.getAcount() + "");
                    // The play button keeps its layout icon unless the player is already playing
                    // on connect.
                    if (mNewsAudioPlayer.isPlaying()) {
                        iv_to_play.setImageResource(R.drawable.icon_pause);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE starts the service if needed. Until onServiceConnected runs,
        // mNewsAudioPlayer is null. Previous, next and play check for that, while the other
        // handlers that use the player expect the connection to be in place.
        context.bindService(new Intent(context, NewsPlayerService.class), mNewsAudioServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Dispatches every click of this fragment and its dialogs by view id; ids that are not matched
     * fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                vShareDialog.show();
                break;
            // The three dislike-dialog options all call the same player method and close the
            // dialog; they differ only by id.
            case R.id.tv_report:
                mNewsAudioPlayer.dislike();
                disLikeDialog.dismiss();

                break;
            case R.id.tv_dislike:
                mNewsAudioPlayer.dislike();
                disLikeDialog.dismiss();

                break;
            case R.id.tv_rubbish:
                mNewsAudioPlayer.dislike();
                disLikeDialog.dismiss();

                break;
            // Shares the current title with a link built from the item's mid and the image cached
            // by iv. The circle share below also sends the text of tv_content, and both close the
            // dialog afterwards.
            case R.id.shareDialog_wechat:
                J_ShareUtil.get().share_WxFriend(context,
                        "[路网交通FM]" + newsMediaEntity.getTitle(),
                        "", "http://share.fmradio.example/index/lwfmshare?mid=" + newsMediaEntity.getMid() + "&type=2", iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.shareDialog_wechatCircle:
                J_ShareUtil.get().share_CircleFriend(context,
                        "[路网交通FM]" + newsMediaEntity.getTitle(),
                        tv_content.getText().toString(), "http://share.fmradio.example/index/lwfmshare?mid=" + newsMediaEntity.getMid() + "&type=2", iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.iv_pre:
                if (mNewsAudioPlayer != null) {
                    mNewsAudioPlayer.previous(true);
                }
                break;
            case R.id.iv_to_play:
                // Play and pause only act for type 1 items. Each toggle posts a BaseEvent to the
                // bus, id 2 after pausing and 1 after playing, for other subscribers.
                if (mNewsAudioPlayer != null && newsMediaEntity.getType() == 1) {
                    if (mNewsAudioPlayer.isPlaying()) {
                        mNewsAudioPlayer.pause();
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setEventId(2);
                        EventBus.getDefault().post(baseEvent);

                    } else {
                        mNewsAudioPlayer.play();
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setEventId(1);
                        EventBus.getDefault().post(baseEvent);
                    }
                }
                break;
            case R.id.iv_next:
                if (mNewsAudioPlayer != null) {
                    mNewsAudioPlayer.next(true);
                }
                break;
            case R.id.iv_del:
                disLikeDialog.show();
                break;
            // Opens the comment list for the current item's mid, starting from 0.
            case R.id.tv_chat:
                plListDialog.show();
                plListDialog.setMid(newsMediaEntity.getMid(), 0);
                break;
            case R.id.tv_play_list:
                // Opens the rank list scrolled to the current item's index in mQueue, or -1 if the
                // item is not in the snapshot.
                rankListDialog.show(mQueue.indexOf(newsMediaEntity));
                break;
            // Switches the rank list between its two modes and keeps the choice in type, so later
            // refreshes use the same mode.
            case R.id.rl_rank:
                type = 1;
                rankListDialog.setData(mQueue, type);
                break;
            case R.id.rl_down:
                type = 2;
                rankListDialog.setData(mQueue, type);
                break;
        }
    }

    /**
     * Updates only the current time label while dragging; the player is sought once, on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Treats progress as a value out of 100: progress 25 with a duration of 240000 shows
            // the time for 60000, in the same units the player uses for duration.
            long newPosition = progress * mNewsAudioPlayer.getDuration() / 100;
            String time = DateUtil.generateTime(newPosition);
            tv_cur_time.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouch = true;
    }

    /**
     * Converts the thumb position to a fraction, so progress 25 becomes 0.25. Clearing isTouch
     * afterwards lets onProgressRefresh move the bar and labels again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        mNewsAudioPlayer.seekTo(seekBar.getProgress() / 100.0f);
        seekBar.setProgress(bar.getProgress());
        isTouch = false;
    }

    /**
     * Runs when the player advances to another item. It refreshes the queue snapshot, moves the
     * isPlay marker from the old item to the new one, reloads comments and redraws every view for
     * nextItem.
     */
    private IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity> mPlayNextItemListener = new IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity>() {

        @Override
        public void onPlayNextItem(IQueuePlayer player, final NewsMediaEntity nextItem) {
            // tv_content is only set once the view exists, so calls that arrive before the views
            // are built are ignored.
            if (tv_content != null) {
                mQueue = mNewsAudioPlayer.getQueue();
                if (newsMediaEntity != null) {
                    newsMediaEntity.setIsPlay(2);
                }
                newsMediaEntity = nextItem;
                newsMediaEntity.setIsPlay(1);
                rankListDialog.setData(mQueue, type);
                new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), 0, 10).execute(true);
                tv_content.setText(nextItem.getTitle());
                iv.setImageURI(nextItem.getBackgroud());
                String time = DateUtil.generateTime(mNewsAudioPlayer.getDuration());
                tv_total_time.setText(time);
                // Index 0 disables previous. Any other index enables both buttons, which also
                // undoes a disabled next set earlier on connect or reload.
                if (mQueue.indexOf(nextItem) == 0) {
                    iv_pre.setImageResource(R.drawable.icon_pre_dis);
                    iv_pre.setEnabled(false);
                } else {
                    iv_pre.setImageResource(R.drawable.icon_pre);
                    iv_next.setImageResource(R.drawable.icon_next);
                    iv_pre.setEnabled(true);
                    iv_next.setEnabled(true);
                }
                // The play icon follows the player's state at the moment of the switch; later
                // changes come through onPlayStatusChangeCallback.
                if (mNewsAudioPlayer.isPlaying()) {
                    iv_to_play.setImageResource(R.drawable.icon_pause);
                } else {
                    iv_to_play.setImageResource(R.drawable.icon_to_play);
                }
                iv.setImageURI(newsMediaEntity.getBackgroud());
                List<String> tags = newsMediaEntity.getTags();
                TagAdapter tagAdapter = new TagAdapter(context, tags);
                tag.setAdapter(tagAdapter);
                tv_content.setText(newsMediaEntity.getTitle());

                ll_playback.setVisibility(View.VISIBLE);
                rl_link.setVisibility(View.VISIBLE);
                tv_link.setVisibility(View.GONE);
                tv_source.setVisibility(View.VISIBLE);
                tv_source.setText("来源:" + newsMediaEntity.getSource());
                sdv_header.setVisibility(View.GONE);
                tv_anchor_name.setText("@" + newsMediaEntity.getNick());
                tv_playback_time.setVisibility(View.GONE);
                tv_playback_volume.setText(newsMediaEntity.getAcount() + "");
            }
        }
    };

    /**
     * Called by the player with its duration, position and percentage progress; it updates nothing
     * while the user is dragging, so the thumb and time label do not jump back under the finger.
     */
    @Override
    public void onProgressRefresh(IQueuePlayer player, long duration, long position, int progress) {
        if (!isTouch) {
            seekBar.setProgress(progress);
            String total = DateUtil.generateTime(duration);
            tv_total_time.setText(total);
            String time = DateUtil.generateTime(position);
            tv_cur_time.setText(time);
        }
    }

    /**
     * Only statuses 2 and 3 change the icon, to pause and to play respectively; other values are
     * just logged.
     */
    @Override
    public void onPlayStatusChangeCallback(IQueuePlayer player, int status) {
        LogUtils.d(TAG, "status: " + status);
        if (status == 2) {
            iv_to_play.setImageResource(R.drawable.icon_pause);
        } else if (status == 3) {
            iv_to_play.setImageResource(R.drawable.icon_to_play);
        }
    }

    /**
     * Posted five seconds after event 3 shows the oil icon. Each run adds 5000 to time, which
     * reaches 5000 from 0, so it sends OIL to hide the icon and resets time to 0.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            time = time + 5000;
            if (time >= 5000) {
                Message message = Message.obtain();
                message.what = OIL;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
                time = 0;
            }
        }
    };

    /**
     * Unregisters from the bus first, then cancels a pending run, detaches the three player
     * listeners, unbinds the service and clears the share callback, undoing what onCreate,
     * initData and onCreateView set up.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        mHandler.removeCallbacks(run);
        mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
        mNewsAudioPlayer.removeOnProgressRefreshListener(this);
        mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
        context.unbindService(mNewsAudioServiceConnection);
        J_ShareUtil.get().setShareCallBack(null);
    }

    /**
     * Handles bus events on the main thread, choosing the branch by event id; ids that match no
     * branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Comment results carry a CommentBean as the object and the last id as the tag. The total
        // sets the badge, and the list is kept in comments so onLoadMore can page from its last
        // entry.
        if (baseEvent.getEventId() == 10276) {
            CommentBean comment = (CommentBean) baseEvent.getObject();
            // A total of 0 or less hides the badge instead of showing "0".
            if (comment.getTotal() > 0) {
                tv_chat_num.setVisibility(View.VISIBLE);
                tv_chat_num.setText(comment.getTotal() + "");
            } else {
                tv_chat_num.setVisibility(View.GONE);
            }
            comments = comment.getList();
            String lastid = baseEvent.getTag();
            plListDialog.setData(comment, lastid);
        } else if (baseEvent.getEventId() == 10279) {
            plListDialog.stop();
        } else if (baseEvent.getEventId() == 3) {
            iv_oil.setVisibility(View.VISIBLE);
            mHandler.postDelayed(run, 5 * 1000);
        } else if (baseEvent.getEventId() == 10213) {
            String type = baseEvent.getTag();
            if (type.equals("4")) {
                num = num + 1;
                // Stores the raised count under a key built the same way as in onCreateView, from
                // an id, the current date and SHARE_NUM.
                SPUtils.putInt(context, mJ_usr.getId() + "_" + DateUtil.getStringYMD(DateUtil.getNow()) + "SHARE_NUM", num);
                Bundle bundle = (Bundle) baseEvent.getObject();
                int value = bundle.getInt("value");
                int types = bundle.getInt("type");
                String oil;
                // The bundle's type picks the reward text: 1 selects the first text, any other
                // value the second; value is shown as the amount gained.
                if (types == 1) {
                    oil = "高纯度油滴";
                } else {
                    oil = "矿物质油滴";
                }
                ToastUtils.showStringToast(context, "分享成功，+" + value + oil);
            }
        } else if (baseEvent.getEventId() == 10249) {
            // Reloads the current item and queue from the player and redraws everything, using the
            // same steps as the type 1 path on connect.
            newsMediaEntity = mNewsAudioPlayer.getCurrentItem();
            newsMediaEntity.setIsPlay(1);
            mQueue = mNewsAudioPlayer.getQueue();
            rankListDialog.initData(mQueue, 1);

            if (mQueue.indexOf(newsMediaEntity) == 0) {
                iv_pre.setImageResource(R.drawable.icon_pre_dis);
                iv_pre.setEnabled(false);
            } else if (mQueue.indexOf(newsMediaEntity) == mQueue.size() - 1) {
                iv_next.setImageResource(R.drawable.icon_next_dis);
                iv_next.setEnabled(false);
            }
            iv.setImageURI(newsMediaEntity.getBackgroud());
            List<String> tags = newsMediaEntity.getTags();
            TagAdapter tagAdapter = new TagAdapter(context, tags);
            tag.setAdapter(tagAdapter);
            tv_content.setText(newsMediaEntity.getTitle());

            ll_playback.setVisibility(View.VISIBLE);
            rl_link.setVisibility(View.VISIBLE);
            tv_link.setVisibility(View.GONE);
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText("来源:" + newsMediaEntity.getSource());
            sdv_header.setVisibility(View.GONE);
            tv_anchor_name.setText("@" + newsMediaEntity.getNick());
            tv_playback_time.setVisibility(View.GONE);
            tv_playback_volume.setText(newsMediaEntity.getAcount() + "");
            if (mNewsAudioPlayer.isPlaying()) {
                iv_to_play.setImageResource(R.drawable.icon_pause);
            }
        } else if (baseEvent.getEventId() == 10271) {
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), 0, 10).execute(true);
        } else if (baseEvent.getEventId() == 10273) {
            ToastUtils.showStringToast(context, "评论发送失败");
        } else if (baseEvent.getEventId() == 10284) {
            // Each 10284 event clears the shared list, adds the new task and starts the queue set
            // with it, so earlier tasks are not handed to the queue again.
            FileDownloader.setup(getActivity());
            // The URL comes from the event's object and the file name from its message, appended
            // to the local music folder. The "music" tag makes downloadListener refresh the rank
            // list.
            tasks.clear();
            tasks.add(FileDownloader.getImpl().create((String) baseEvent.getObject())
                    .setPath(Local.VIDEO_MUSICDATA + baseEvent.getMsg(), false).setTag("music"));
            // Progress callbacks are turned off for the queue set, a failed task is retried once,
            // and tasks run one after another.
            queueSet.disableCallbackProgressTimes();
            queueSet.setAutoRetryTimes(1);
            queueSet.downloadSequentially(tasks);
            queueSet.start();
        }
    }

    /**
     * Runs when a share completes. The reward upload is only sent while today's count is still 0,
     * so a share made after the count has risen does not request it.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        if (num == 0) {
            new UploadOilNet(mJ_usr.getId(), 4, newsMediaEntity.getId()).execute(true);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    /**
     * Hiding pauses playback, detaches the player and share listeners and posts event 2. Showing
     * attaches them again, posts event 5 with the queue saved at hide time and restores the item
     * that was current.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The queue is saved before the listeners are removed, so the show branch can post it
            // even if the next-item listener has not run in between.
            mQueue = mNewsAudioPlayer.getQueue();
            mNewsAudioPlayer.pause();
            mHandler.removeCallbacks(run);
            mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.removeOnProgressRefreshListener(this);
            mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
            J_ShareUtil.get().setShareCallBack(null);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(2);
            EventBus.getDefault().post(baseEvent);
        } else {
            // Listeners are attached again here because hiding removed them, not only destroying
            // the fragment.
            mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.addOnProgressRefreshListener(MusicFragment.this);
            mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(this);
            J_ShareUtil.get().setShareCallBack(this);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(5);
            baseEvent.setObject(mQueue);
            EventBus.getDefault().post(baseEvent);
            // The player is set back to the item this fragment last showed, which may differ from
            // one played elsewhere while it was hidden.
            mNewsAudioPlayer.setItem(newsMediaEntity, false);
        }
    }

    /**
     * Plays the tapped row, using position directly as an index into mQueue. It moves the isPlay
     * marker, starts playback and redraws the views the same way the next-item callback does.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        newsMediaEntity.setIsPlay(2);
        newsMediaEntity = mQueue.get(position);
        newsMediaEntity.setIsPlay(1);
        mNewsAudioPlayer.setItem(newsMediaEntity, false);
        mNewsAudioPlayer.play();
        rankListDialog.setData(mQueue, type);
        tv_content.setText(newsMediaEntity.getTitle());
        iv.setImageURI(newsMediaEntity.getBackgroud());
        // The duration is read right after setItem and play, so the total time label shows
        // whatever the player reports at that moment.
        String time = DateUtil.generateTime(mNewsAudioPlayer.getDuration());
        tv_total_time.setText(time);
        if (mQueue.indexOf(newsMediaEntity) == 0) {
            iv_pre.setImageResource(R.drawable.icon_pre_dis);
            iv_pre.setEnabled(false);
        } else {
            iv_pre.setImageResource(R.drawable.icon_pre);
            iv_next.setImageResource(R.drawable.icon_next);
            iv_pre.setEnabled(true);
            iv_next.setEnabled(true);
        }
        if (mNewsAudioPlayer.isPlaying()) {
            iv_to_play.setImageResource(R.drawable.icon_pause);
        } else {
            iv_to_play.setImageResource(R.drawable.icon_to_play);
        }
        iv.setImageURI(newsMediaEntity.getBackgroud());
        List<String> tags = newsMediaEntity.getTags();
        TagAdapter tagAdapter = new TagAdapter(context, tags);
        tag.setAdapter(tagAdapter);
        tv_content.setText(newsMediaEntity.getTitle());

        ll_playback.setVisibility(View.VISIBLE);
        rl_link.setVisibility(View.VISIBLE);
        tv_link.setVisibility(View.GONE);
        tv_source.setVisibility(View.VISIBLE);
        tv_source.setText("来源:" + newsMediaEntity.getSource());
        sdv_header.setVisibility(View.GONE);
        tv_anchor_name.setText("@" + newsMediaEntity.getNick());
        tv_playback_time.setVisibility(View.GONE);
        tv_playback_volume.setText(newsMediaEntity.getAcount() + "");
    }

    /**
     * Pull-to-refresh always reloads the first ten comments from offset 0.
     */
    @Override
    public void onRefresh() {
        new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), 0, 10).execute(true);
    }

    /**
     * Loads the next ten comments after the last one held. With nothing loaded yet it falls back
     * to the first page.
     */
    @Override
    public void onLoadMore() {
        if (comments == null || comments.size() <= 0) {
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), 0, 10).execute(true);
        } else {
            // The last loaded comment's mid is used as the offset, so paging depends on comments
            // holding the most recent page from event 10276.
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 3, newsMediaEntity.getMid(), comments.get(comments.size() - 1).getMid(), 10).execute(true);
        }
    }
}
