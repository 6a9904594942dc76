/*
 * Drives the audiobook playback screen. It shows a book's current chapter and binds to the news
 * player service to play, pause, seek and switch chapters. It also keeps the comments dialog,
 * play-list dialog and chapter downloads up to date. Chapter changes use one path: if a file named
 * "<bookId>_<chapter>" already exists under Local.VIDEO_MUSICDATA, a 10257 event is posted on
 * EventBus; otherwise GetBookUrlNet is started. onCallback then reacts to the events that come
 * back, such as comment results, download requests, play-list pages and share results. The field
 * pg holds the chapter number and is shared by clicks, player callbacks and comment queries.
 * mNewsAudioPlayer is set only inside onServiceConnected, so anything that touches the player
 * before the bind completes finds it null.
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
import android.support.v4.app.FragmentTransaction;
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
import com.google.gson.Gson;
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
import com.belroria.roadleader.dao.DictDataDao;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.PlayEntity;
import com.belroria.roadleader.net.GetBookUrlNet;
import com.belroria.roadleader.net.GetCommentProtocol;
import com.belroria.roadleader.net.GetPlayListNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.BookListDialog;
import com.belroria.roadleader.view.DisLikeDialog;
import com.belroria.roadleader.view.PlListDialog;
import com.belroria.roadleader.view.XListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, seek bar, player, share, list-item and list-refresh listeners itself, so
 * the same instance is registered with every view, the player and the share utility, and must be
 * detached from them when hidden or destroyed.
 */
public class BookFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        IQueuePlayer.OnProgressRefreshListener, IQueuePlayer.OnPlayStatusChangeCallbackListener, J_ShareUtil.ShareCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Host activity, set in onCreate and used for dialogs, service binding and preferences; it is
     * null before onCreate runs.
     */
    private Context context;
    private String TAG = BookFragment.class.getSimpleName();
    private ImageView iv_pre, iv_next, iv_to_play, iv_del, iv_oil;
    private SimpleDraweeView iv;
    private TextView tv_content, tv_cur_time, tv_total_time, tv_anchor, tv_library, tv_share, tv_chat, tv_play_list, tv_anchor_name,
            tv_playback_time, tv_playback_volume, tv_oil_num, tv_link, tv_source, tv_chat_num;
    private SimpleDraweeView sdv_header;
    private TagFlowLayout tag;
    private RelativeLayout rl_nav;
    private LinearLayout ll_playback;
    private RelativeLayout rl_link;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar; onProgressRefresh skips its updates then, so player
     * ticks do not move the thumb under the finger.
     */
    private boolean isTouch = false;
    AlertDialog vShareDialog;
    /**
     * Item the player reports as current; sharing reads its title and mid, play/pause acts only
     * when its type is 2, and onHiddenChanged hands it back to the player.
     */
    private NewsMediaEntity newsMediaEntity;
    /**
     * Book on screen; it comes from the "data" argument or, when that is null, from the JSON
     * stored through DictDataDao.
     */
    private BookEntity bookEntity;
    /**
     * Last play-list page received with event 10259; onItemClick indexes into its list by the
     * clicked row.
     */
    private PlayEntity playEntity;
    private NewsPlayer mNewsAudioPlayer;
    private ServiceConnection mNewsAudioServiceConnection;
    private MyLibraryFragment myLibraryFragment;
    private PlListDialog plListDialog;
    private DisLikeDialog disLikeDialog;
    /**
     * Snapshot of the player queue, refreshed on several callbacks and reposted with event 6 when
     * the fragment becomes visible again.
     */
    private List<NewsMediaEntity> mQueue;
    private BookListDialog bookListDialog;
    /**
     * Message code for mHandler that hides the oil icon.
     */
    private static final int OIL = 100;
    /**
     * Running total used by run; it is reset to 0 each time the hide message is sent.
     */
    private int time = 0;
    J_Usr mJ_usr;
    private List<CommentBean.Comment> comments;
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

    /**
     * Chapter number in use, counted from 1: initData turns a stored 0 into 1. It is moved by the
     * previous and next buttons and replaced by player callbacks, list clicks and event 10258.
     */
    private int pg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        EventBus.getDefault().register(this);
        if (RoadApplication.getInstance().mUser != null)
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
    }

    /**
     * One listener shared by every task in queueSet. Only tasks tagged "book" refresh the book
     * list dialog, on pending and on completion; progress is only logged, and warn, pause and
     * error do nothing.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(TAG, "pending: ====================");
            if (task.getTag().equals("book")) {
                bookListDialog.notifyDataSetChanged();
                // The downloaded file name is split on underscores and its first two parts are
                // logged.
                String[] arr = task.getFilename().split("_");
                Log.d(TAG, "completed:  " + arr[0] + "   " + arr[1]);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.d(TAG, "progress: soFarBytes:" + soFarBytes + "   totalBytes:" + totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Log.d(TAG, "completed: " + task.getPath());
            if (task.getTag().equals("book")) {
                bookListDialog.notifyDataSetChanged();
                String[] arr = task.getFilename().split("_");
                Log.d(TAG, "completed:  " + arr[0] + "   " + arr[1]);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {

        }
    };

    /**
     * A single queue set lives as long as the fragment, so every chapter download reports to
     * downloadListener. tasks keeps each task created, so event 10285 can later clear the ones
     * belonging to a book.
     */
    final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
    final List<BaseDownloadTask> tasks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuijian, container, false);
        initView(view);
        LogUtils.d(TAG, "onCreateView");
        bookEntity = (BookEntity) getArguments().getSerializable("data");
        initData();
        bookListDialog = new BookListDialog(context, this);
        J_ShareUtil.get().setShareCallBack(this);
        // Today's share count is read from preferences under a key of user id, date and
        // "SHARE_NUM", so the count starts again from 0 on each new date.
        num = SPUtils.getInt(context, RoadApplication.getInstance().mUser.getUid() + "_" + DateUtil.getStringYMD(DateUtil.getNow())+"SHARE_NUM",0);
        // pg was just set by initData; on chapter 1 there is nothing earlier, so the previous
        // button is greyed and disabled.
        if(pg==1){
            iv_pre.setImageResource(R.drawable.icon_pre_dis);
            iv_pre.setEnabled(false);
        }
        return view;
    }

    /**
     * Finds the widgets and wires their click listeners to onClick. It also builds the bottom
     * share dialog once, so onClick only has to show or dismiss it.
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
        tv_library = (TextView) view.findViewById(R.id.tv_libary);
        iv_oil = (ImageView) view.findViewById(R.id.iv_oil);
        tv_oil_num = (TextView) view.findViewById(R.id.tv_oil_num);
        tv_chat_num = (TextView) view.findViewById(R.id.tv_chat_num);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_to_play.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
//分享
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_play_list = (TextView) view.findViewById(R.id.tv_play_list);
        tv_share.setOnClickListener(this);
        tv_anchor.setVisibility(View.GONE);
        tv_library.setVisibility(View.VISIBLE);
        tv_oil_num.setVisibility(View.VISIBLE);
//删除
        iv_del.setOnClickListener(this);
//我的图书
        tv_library.setOnClickListener(this);
//讨论
        tv_chat.setOnClickListener(this);
        tv_play_list.setOnClickListener(this);
        // The share layout is inflated once, and both of its buttons route back into onClick with
        // their own ids.
        View shareDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_by_wechat, null, false);
        shareDialogView.findViewById(R.id.shareDialog_wechat).setOnClickListener(this);
        shareDialogView.findViewById(R.id.shareDialog_wechatCircle).setOnClickListener(this);
        vShareDialog = new AlertDialog.Builder(context, R.style.AppTheme).setView(shareDialogView).create();
        Window shareDialogWindow = vShareDialog.getWindow();
        shareDialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams shareDialogParams = shareDialogWindow.getAttributes();
        shareDialogParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        shareDialogParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Replaces all window flags with dim-behind, dimming the screen to half behind the dialog.
        shareDialogParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        shareDialogParams.dimAmount = 0.5f;
        shareDialogWindow.setAttributes(shareDialogParams);
        shareDialogWindow.setWindowAnimations(R.style.bottomWindow_anim_style);

        rl_nav = (RelativeLayout) view.findViewById(R.id.rl_nav);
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
     * Resolves the book, sets pg, builds the comment and dislike dialogs, and binds to the player
     * service. It then fills the header views from bookEntity without waiting for the bind to
     * finish.
     */
    private void initData() {
        if (bookEntity == null) {
            String id = DictDataDao.getBook();
            if (StringUtils.isValid(id))
                bookEntity = new Gson().fromJson(id, BookEntity.class);
        }
        // A stored current chapter of 0 is treated as chapter 1, so pg is at least 1 whenever
        // getCurCp returns 0 or more.
        pg = bookEntity.getCurCp();
        if (pg == 0)
            pg = 1;
        plListDialog = new PlListDialog(context, this, 4);
        disLikeDialog = new DisLikeDialog(context, this);
        mNewsAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Listeners are added before reading the current item, so later changes reported
                // by the player reach this fragment.
                mNewsAudioPlayer = (NewsPlayer) service;
                mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
                mNewsAudioPlayer.addOnProgressRefreshListener(BookFragment.this);
                mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(BookFragment.this);

                newsMediaEntity = mNewsAudioPlayer.getCurrentItem();
                String id = "";
                // 类型2为图书
                if (newsMediaEntity.getType() == 2) {
                    // Book items carry ids of the form "<bookId>_<suffix>", and the text before
                    // the first underscore is the book id; for example "42_7" gives "42".
                    id = newsMediaEntity.getId().substring(0, newsMediaEntity.getId().indexOf("_"));
                }

                // If the player holds something other than this book, chapter pg is loaded: from
                // the local file via a 10257 event tagged "1" when the file exists, otherwise
                // through GetBookUrlNet. If the player is already on this book, playback is left
                // untouched.
                if (newsMediaEntity.getType() != 2 || !id.equals(bookEntity.getId())) {
                    if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg)) {
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setEventId(10257);
                        bookEntity.setUrl(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg);
                        bookEntity.setCp(pg);
                        baseEvent.setObject(bookEntity);
                        baseEvent.setTag("1");
                        EventBus.getDefault().post(baseEvent);
                    } else
                        new GetBookUrlNet(mJ_usr.getId(), bookEntity, pg, false, 1).execute(true);

                }

                if (bookEntity != null) {
                    // Requests the first comment page for this chapter, with start 0 and 10 items;
                    // the result comes back as event 10278.
                    new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, bookEntity.getId(), pg, 0, 10).execute(true);
                }

                // Sets the icon from the player's actual state, since playback may already be
                // running when the screen opens.
                if (mNewsAudioPlayer.isPlaying())
                    iv_to_play.setImageResource(R.drawable.icon_pause);
                else
                    iv_to_play.setImageResource(R.drawable.icon_to_play);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
        // mNewsAudioPlayer is still null while the rest of initData runs.
        context.bindService(new Intent(context, NewsPlayerService.class), mNewsAudioServiceConnection, Context.BIND_AUTO_CREATE);
        // The header shows the book name and chapter joined by a dash.
        tv_content.setText(bookEntity.getName() + "-" + bookEntity.getCp());
        iv.setImageURI(bookEntity.getTu());
        List<String> tags = bookEntity.getTags();
        TagAdapter tagAdapter = new TagAdapter(context, tags);
        tag.setAdapter(tagAdapter);
        ll_playback.setVisibility(View.VISIBLE);
        rl_link.setVisibility(View.VISIBLE);
        tv_link.setVisibility(View.GONE);
        tv_source.setVisibility(View.VISIBLE);
        tv_source.setText("作者:" + bookEntity.getAuthor());
        sdv_header.setVisibility(View.GONE);
        tv_anchor_name.setText("@" + bookEntity.getAn());
        tv_playback_time.setVisibility(View.GONE);
        tv_playback_volume.setText(bookEntity.getPv());

    }

    //分享的数量
    private int num;

    @Override
    public void onClick(View view) {
        // Handles every button in the fragment and its share and dislike dialogs by view id.
        switch (view.getId()) {
            case R.id.tv_share:
                vShareDialog.show();
                break;
            // Report, dislike and rubbish all do the same thing: tell the player to dislike the
            // current item, then close the dialog.
            case R.id.tv_report:
            case R.id.tv_dislike:
            case R.id.tv_rubbish:
                mNewsAudioPlayer.dislike();
                disLikeDialog.dismiss();
                break;
            case R.id.shareDialog_wechat:
                // The share carries the current item's title and mid and uses the cover's drawing
                // cache as the image; the circle variant also passes the header text.
                J_ShareUtil.get().share_WxFriend(context, "[路网交通FM]" + newsMediaEntity.getTitle(), "", "http://share.example/index/lwfmshare?mid=" + newsMediaEntity.getMid() + "&type=3", iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.shareDialog_wechatCircle:
                J_ShareUtil.get().share_CircleFriend(context, "[路网交通FM]" + newsMediaEntity.getTitle(), tv_content.getText().toString(), "http://share.example/index/lwfmshare?mid=" + newsMediaEntity.getMid() + "&type=3", iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.iv_pre:
                // pg is changed before the check. If that chapter's file exists, it is played from
                // disk through event 10257 and the method returns with the button still enabled.
                // Otherwise the URL is fetched and the button stays disabled until onPlayNextItem
                // sets it again.
                pg--;
                if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg)) {
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setEventId(10257);
                    bookEntity.setUrl(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg);
                    bookEntity.setCp(pg);
                    baseEvent.setObject(bookEntity);
                    baseEvent.setTag("1");
                    EventBus.getDefault().post(baseEvent);
                    return;
                }
                new GetBookUrlNet(mJ_usr.getId(), bookEntity, pg, true, 1).execute(true);
                iv_pre.setEnabled(false);

                break;
            case R.id.iv_to_play:
                // Acts only once the service is connected and only on type 2 items. Pausing posts
                // event 2. Playing posts event 1 and stores the book JSON and chapter, so initData
                // can restore this book the next time it opens without arguments.
                if (mNewsAudioPlayer != null && newsMediaEntity.getType() == 2) {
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
                        DictDataDao.setBook(bookEntity.toJson());
                        DictDataDao.setPG(bookEntity.getId(), bookEntity.getCurCp());
                    }
                }
                break;
            case R.id.iv_next:
                // Same path as previous, one chapter forward: play the local file if it exists,
                // otherwise fetch the URL and disable next until the player reports the new item.
                pg++;
                if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg)) {
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setEventId(10257);
                    bookEntity.setUrl(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg);
                    bookEntity.setCp(pg);
                    baseEvent.setObject(bookEntity);
                    baseEvent.setTag("1");
                    EventBus.getDefault().post(baseEvent);
                    return;
                }
                new GetBookUrlNet(mJ_usr.getId(), bookEntity, pg, true, 1).execute(true);
                iv_next.setEnabled(false);

                break;
            case R.id.iv_del:
                disLikeDialog.show();
                break;
            case R.id.tv_libary:
                // Swaps the library screen into the container; commitAllowingStateLoss lets the
                // commit go through even after the activity has saved its state.
                myLibraryFragment = new MyLibraryFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, myLibraryFragment).commitAllowingStateLoss();
                break;
            case R.id.tv_chat:
                // Opens the comments dialog for this book and its current chapter.
                plListDialog.show();
                plListDialog.setMid(bookEntity.getId(), bookEntity.getCurCp());
                break;
            case R.id.tv_play_list:
                // 播放列表按每50章分页，取当前章所在的一页
                int pg = bookEntity.getCurCp();
                // Steps through the chapters in blocks of 50 and requests only the block holding
                // the current chapter, with a start counted from 0. For example, chapter 73 of 120
                // matches i = 51 (51 ≤ 73 < 101), so the start is 50. The loop stops at getAp(),
                // so a chapter past that number requests nothing.
                for (int i = 1; i <= bookEntity.getAp(); i += 50)
                    if (i <= pg && pg < i + 50)
                        new GetPlayListNet(mJ_usr.getId(), bookEntity, i - 1, 0).execute(true);
                break;
        }
    }

    /**
     * 播放器切换到下一项时的回调
     */
    private IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity> mPlayNextItemListener =
            new IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity>() {
                @Override
                public void onPlayNextItem(IQueuePlayer player, NewsMediaEntity nextItem) {
                    if (tv_content == null)
                        return;
                    newsMediaEntity = nextItem;
                    if (newsMediaEntity.getBookEntity() != null) {
                        // The new item's chapter becomes pg and is written into the book and
                        // storage, so prev/next and later restores start from here.
                        pg = newsMediaEntity.getBookEntity().getCurCp();
                        bookEntity.setCp(pg);
                        DictDataDao.setBook(bookEntity.toJson());
                        DictDataDao.setPG(bookEntity.getId(), bookEntity.getCurCp());
                        // The play-list dialog is refreshed only if a page has already arrived
                        // through event 10259.
                        if (playEntity != null)
                            bookListDialog.initData(playEntity);

                        new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, newsMediaEntity.getBookEntity().getId(), pg, 0, 10).execute(true);

                        tv_content.setText(nextItem.getTitle());
                        iv.setImageURI(newsMediaEntity.getBackgroud());
                        List<String> tags = newsMediaEntity.getTags();
                        TagAdapter tagAdapter = new TagAdapter(context, tags);
                        tag.setAdapter(tagAdapter);
                        ll_playback.setVisibility(View.VISIBLE);
                        rl_link.setVisibility(View.VISIBLE);
                        tv_link.setVisibility(View.GONE);
                        tv_source.setVisibility(View.VISIBLE);
                        tv_source.setText("作者:" + newsMediaEntity.getSource());
                        sdv_header.setVisibility(View.GONE);
                        tv_anchor_name.setText("@" + newsMediaEntity.getNick());
                        tv_playback_time.setVisibility(View.GONE);
                        tv_playback_volume.setText(newsMediaEntity.getBookEntity().getPv());

                        String time = DateUtil.generateTime(mNewsAudioPlayer.getDuration());
                        tv_total_time.setText(time);

                        mQueue = mNewsAudioPlayer.getQueue();

                        // Chapter 1 disables previous, and the last chapter (getAp()) disables
                        // next. Any other chapter enables both, which also re-enables a button
                        // left disabled by a pending fetch.
                        if (pg == 1) {
                            iv_pre.setImageResource(R.drawable.icon_pre_dis);
                            iv_pre.setEnabled(false);
                            iv_next.setImageResource(R.drawable.icon_next);
                            iv_next.setEnabled(true);
                        } else if (pg == bookEntity.getAp()) {
                            iv_next.setImageResource(R.drawable.icon_next_dis);
                            iv_next.setEnabled(false);
                            iv_pre.setImageResource(R.drawable.icon_pre);
                            iv_pre.setEnabled(true);
                        } else {
                            iv_pre.setImageResource(R.drawable.icon_pre);
                            iv_next.setImageResource(R.drawable.icon_next);
                            iv_pre.setEnabled(true);
                            iv_next.setEnabled(true);
                        }

                        if (mNewsAudioPlayer.isPlaying())
                            iv_to_play.setImageResource(R.drawable.icon_pause);
                        else
                            iv_to_play.setImageResource(R.drawable.icon_to_play);
                    }
                }
            };


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long newPosition = (progress * mNewsAudioPlayer.getDuration() / 100);
            String time = DateUtil.generateTime(newPosition);
            tv_cur_time.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Seeks by fraction, dividing the 0–100 progress by 100; for example, 40 becomes 0.4.
        // isTouch is cleared afterwards, so player refreshes resume.
        mNewsAudioPlayer.seekTo(seekBar.getProgress() / 100.0f);
        seekBar.setProgress(bar.getProgress());
        isTouch = false;
    }

    @Override
    public void onProgressRefresh(IQueuePlayer player, long duration, long position, int progress) {
        // Each player tick moves the bar and both time labels, except during a drag.
        if (!isTouch) {
            seekBar.setProgress(progress);

            String total = DateUtil.generateTime(duration);
            tv_total_time.setText(total);

            String time = DateUtil.generateTime(position);
            tv_cur_time.setText(time);
        }
    }

    @Override
    public void onPlayStatusChangeCallback(IQueuePlayer player, int status) {
        LogUtils.d(TAG, "status: " + status);
        // Status 2 shows the pause icon and status 3 the play icon; any other status leaves the
        // icon unchanged.
        if (status == 2)
            iv_to_play.setImageResource(R.drawable.icon_pause);
        else if (status == 3)
            iv_to_play.setImageResource(R.drawable.icon_to_play);
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Unregisters first, so no event handler runs against a destroyed view.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Drops a pending hide, so run cannot fire after destruction.
        mHandler.removeCallbacks(run);
        // Listeners are removed only if the service ever connected, since they were added only in
        // onServiceConnected.
        if (mNewsAudioPlayer != null) {
            mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.removeOnProgressRefreshListener(this);
            mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
        }
        context.unbindService(mNewsAudioServiceConnection);

        // Clears the share callback, so the share utility stops holding and calling this fragment.
        J_ShareUtil.get().setShareCallBack(null);

    }

    /**
     * EventBus事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Event 10278 carries a comment page. The count badge shows only for a total above zero,
        // and the list is kept so onLoadMore can use its last mid as the next cursor.
        if (baseEvent.getEventId() == 10278) {
            CommentBean comment = (CommentBean) baseEvent.getObject();
            if (comment.getTotal() > 0) {
                tv_chat_num.setVisibility(View.VISIBLE);
                tv_chat_num.setText(comment.getTotal() + "");
            }else {
                tv_chat_num.setVisibility(View.GONE);
            }
            comments = comment.getList();
            String lastid = baseEvent.getTag();
            plListDialog.setData(comment, lastid);
        } else if (baseEvent.getEventId() == 10279) {
            // Event 10279 stops the comments dialog's loading state.
            plListDialog.stop();
        } else if (baseEvent.getEventId() == 3) {
            // Event 3 shows the oil icon and posts run 5000 ms later, which hides it again.
            iv_oil.setVisibility(View.VISIBLE);
            mHandler.postDelayed(run, 5000);
        } else if (baseEvent.getEventId() == 10213) {
            // Event 10213 with tag "4" raises today's share count and stores it. The toast shows
            // the value from the bundle, with type 1 picking one oil name and any other type the
            // other.
            if (baseEvent.getTag().equals("4")) {
                num++;
                SPUtils.putInt(context,mJ_usr.getId() + "_" +DateUtil.getStringYMD(DateUtil.getNow())+"SHARE_NUM",num);
                Bundle bundle = (Bundle) baseEvent.getObject();
                int value = bundle.getInt("value");
                int type = bundle.getInt("type");
                String oil;
                if (type == 1) {
                    oil = "高纯度油滴";
                } else {
                    oil = "矿物质油滴";
                }
                ToastUtils.showStringToast(context, "分享成功，+" + value + oil);
            }
        } else if (baseEvent.getEventId() == 10257) {
            // A 10257 event tagged "list" is ignored here. Otherwise the current item and queue
            // are reread from the player. A book with isDeduct 1 shows the deduction toast once,
            // then is reset to 0 so the toast does not repeat.
            if (baseEvent.getTag().equals("list")) {
                return;
            }
            newsMediaEntity = mNewsAudioPlayer.getCurrentItem();
            mQueue = mNewsAudioPlayer.getQueue();
            if (mNewsAudioPlayer.isPlaying())
                iv_to_play.setImageResource(R.drawable.icon_pause);
            if (bookEntity.getIsDeduct() == 1) {
                ToastUtils.showStringToast(context, "您已消耗2个油币，去蚂蚁攒油吧~");
                bookEntity.setIsDeduct(0);
            }
        } else if (baseEvent.getEventId() == 10283) {
            // Each download request is added to tasks and the new task is run with one
            // automatic retry. The item shown at the tag's index is marked with status 2 while it
            // downloads.
            FileDownloader.setup(getActivity());
            BookEntity entity = (BookEntity) baseEvent.getObject();
            BaseDownloadTask newTask = FileDownloader.getImpl().create(entity.getUrl())
                    .setPath(Local.VIDEO_MUSICDATA + baseEvent.getMsg(), false)
                    .setTag("book");
            tasks.add(newTask);
            // The tag holds the row index in the book list dialog; unparsable text falls back to
            // row 0.
            int parseInt = NumberUtil.parseInt(baseEvent.getTag(), 0);
            bookListDialog.getItem(parseInt).setDownloadStatus(2);
            bookListDialog.notifyDataSetChanged();

            // Only newTask is handed to the queue set; the tasks list is kept so event 10285 can
            // clear tasks by book.
            queueSet.setAutoRetryTimes(1);

            queueSet.downloadSequentially(newTask);

            queueSet.start();

            // Same one-time deduction toast as for event 10257, applied to the downloaded entity.
            if (entity.getIsDeduct() == 1) {
                ToastUtils.showStringToast(context, "您已消耗2个油币，去蚂蚁攒油吧~");
                entity.setIsDeduct(0);
            }
        } else if (baseEvent.getEventId() == 10258) {
            // Event 10258: a positive row index puts that row back to download status 1. A zero or
            // unparsable tag instead restores pg from the book's current chapter, undoing a
            // prev/next step whose fetch did not succeed. Either way the message is shown as a
            // toast.
            int parseInt = NumberUtil.parseInt(baseEvent.getTag(), 0);
            if (parseInt > 0) {
                bookListDialog.getItem(parseInt).setDownloadStatus(1);
                bookListDialog.notifyDataSetChanged();
            } else
                pg = bookEntity.getCurCp();
            ToastUtils.showStringToast(getContext(), baseEvent.getMsg());
        } else if (baseEvent.getEventId() == 10259) {
            // Event 10259 carries a play-list page, which is kept for onItemClick. If pg lies
            // strictly between the first and last chapter numbers on the page (defaults 1 and 50
            // when unparsable), the dialog opens at position pg - 1; otherwise it opens at its
            // default position. For example, a page of chapters 1 to 50 with pg 20 opens at
            // position 19.
            playEntity = (PlayEntity) baseEvent.getObject();
            bookListDialog.initData(playEntity);
            if (pg > NumberUtil.parseInt(playEntity.getList().get(0).getP(),1) && pg < NumberUtil.parseInt(playEntity.getList().get(playEntity.getList().size() - 1).getP(), 50))
                bookListDialog.show(pg - 1);
            else
                bookListDialog.show();

        } else if (baseEvent.getEventId() == 10272) {
            // Event 10272 reloads the first comment page for the current chapter.
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, bookEntity.getId(), pg, 0, 10).execute(true);
        } else if (baseEvent.getEventId() == 10273) {
            ToastUtils.showStringToast(context, "评论发送失败");
        } else if (baseEvent.getEventId() == 10285) {
            // Event 10285 carries a book id. When it is this book, every stored task whose path
            // contains the id is cleared from the downloader.
            if (((String) baseEvent.getObject()).equals(bookEntity.getId())) {
                for (BaseDownloadTask task : tasks) {
                    if (task.getPath().contains("" + bookEntity.getId()))
                        FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
                }
            }
            // The files named "<id>_..." in the download folder are deleted on a background
            // thread, keeping disk work off the main thread; a failed delete is only printed, and
            // the rest continue.
            new Thread() {
                @Override
                public void run() {
                    List<String> downList = FileUtils.getFilter_book(new File(Local.VIDEO_MUSICDATA), baseEvent.getObject() + "_");
                    if (downList != null)
                        for (String s : downList) {
                            try {
                                FileUtils.forceDelete(new File(s));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                }
            }.start();
        }
    }


    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Share-complete callback: oil is uploaded only while today's share count is still 0, so
        // only the first share of the day triggers it.
        if (num == 0) new UploadOilNet(mJ_usr.getId(), 4, newsMediaEntity.getId()).execute(true);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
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
            mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.addOnProgressRefreshListener(this);
            mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(this);

            J_ShareUtil.get().setShareCallBack(this);

            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(6);
            LogUtils.d(TAG, "onHiddenChanged: " + mQueue.size());
            baseEvent.setObject(mQueue);
            EventBus.getDefault().post(baseEvent);
            mNewsAudioPlayer.setItem(newsMediaEntity, false);

        }
    }

    /**
     * Posted 5000 ms after event 3. Each run adds 5000 to time, sends the OIL message that hides
     * the icon, and resets time to 0.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            time += 5000;
            if (time >= 5000) {
                Message message = Message.obtain();
                message.what = OIL;
                if (mHandler != null)
                    mHandler.sendMessage(message);
                time = 0;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked row's chapter number comes from its p field, or 0 if that field cannot be
        // parsed. The chapter then follows the same path as previous and next: play the local file
        // via event 10257 if it exists, otherwise fetch its URL.
        pg = NumberUtil.parseInt(playEntity.getList().get(i).getP(), 0);
        if (FileUtils.isExist(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg)) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10257);
            bookEntity.setUrl(Local.VIDEO_MUSICDATA + bookEntity.getId() + "_" + pg);
            bookEntity.setCp(pg);
            baseEvent.setObject(bookEntity);
            baseEvent.setTag("1");
            EventBus.getDefault().post(baseEvent);
            return;
        }
        new GetBookUrlNet(mJ_usr.getId(), bookEntity, pg, true, 1).execute(true);

    }

    /**
     * Refreshes mQueue and reports whether it holds an item whose mid is "<bookId>_<pg>"; for
     * example, book 42 and pg 3 look for "42_3". An empty or null queue gives false.
     */
    private boolean isPrimedCache(int pg) {
        String mid = bookEntity.getId() + "_" + pg;
        mQueue = mNewsAudioPlayer.getQueue();
        if (mQueue == null || mQueue.size() == 0) {
            return false;
        }
        for (NewsMediaEntity item : mQueue) {
            if (mid.equals(item.getMid()))
                return true;
        }
        return false;
    }

    /**
     * Same search as isPrimedCache, but returns the matching queue item, or null when the queue is
     * empty or has no match.
     */
    private NewsMediaEntity getPgItem(int pg) {
        mQueue = mNewsAudioPlayer.getQueue();
        String mid = bookEntity.getId() + "_" + pg;
        if (mQueue == null || mQueue.size() == 0)
            return null;
        for (NewsMediaEntity item : mQueue) {
            if (mid.equals(item.getMid()))
                return item;
        }
        return null;
    }

    /**
     * Fetches the chapter URL directly, without the local-file check the buttons use.
     */
    private void playPgItem(int pg) {
        new GetBookUrlNet(mJ_usr.getId(), bookEntity, pg, true, 1).execute(true);
    }

    @Override
    public void onRefresh() {
        new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, bookEntity.getId(), pg, 0, 10).execute(true);
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: -------------");
        if (comments != null && comments.size() > 0) {
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, bookEntity.getId(), pg, comments.get(comments.size() - 1).getMid(), 10).execute(true);
        } else
            new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(), 4, bookEntity.getId(), pg, 0, 10).execute(true);
    }
}
