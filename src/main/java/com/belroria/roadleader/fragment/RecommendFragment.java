/*
 * Shows the item the news audio player is playing and keeps the screen in step with it. initData
 * binds NewsPlayerService, and the connection callback stores the player, adds this fragment's
 * listeners and renders the current item; after that, player callbacks, button clicks and EventBus
 * events drive every change. The layout depends on the item's type: 0 shows cover, tags and
 * source; 201 shows an auto-advancing image ViewPager; 202 shows a video poster; 203 shows a route
 * card. newsMediaEntity, mQueue and mNewsAudioPlayer are shared by all these paths and are first
 * filled in onServiceConnected. Listeners added to the player are removed in onHiddenChanged(true)
 * and onDestroy and added back in onHiddenChanged(false).
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Usr;
import com.sd.util.SPUtils;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OriginalLinkActivity;
import com.belroria.roadleader.activity.PublishVoiceActivity;
import com.belroria.roadleader.activity.RealNameAuthenticationActivity;
import com.belroria.roadleader.activity.SearchDestinationActivity;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.adapter.TagAdapter;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RealNameAuthenticationEntity;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.net.GetCommentProtocol;
import com.belroria.roadleader.net.NewsMediaListNet;
import com.belroria.roadleader.net.RealNameAuthenticationProvingNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.service.player.IQueuePlayer;
import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import com.belroria.roadleader.service.player.news.NewsPlayer;
import com.belroria.roadleader.service.player.news.NewsPlayerService;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.DisLikeDialog;
import com.belroria.roadleader.view.MusicListDialog;
import com.belroria.roadleader.view.PlListDialog;
import com.belroria.roadleader.view.TrafficView;
import com.belroria.roadleader.view.VideoView;
import com.belroria.roadleader.view.XListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import widget.CircleIndicator;

public class RecommendFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        IQueuePlayer.OnProgressRefreshListener, IQueuePlayer.OnPlayStatusChangeCallbackListener, J_ShareUtil.ShareCallBack, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Message id for hiding the iv_oil icon. It must differ from VIEWPAGER_POSITION (0) because
     * both go through the same mHandler.
     */
    private static final int OIL = 100;
    /**
     * Set to the hosting activity in onCreate; every view, dialog, intent and the service binding
     * uses it.
     */
    private Context context;
    /**
     * Log tag, used only for the LogUtils.d calls on connect and status change.
     */
    private String TAG = RecommendFragment.class.getSimpleName();
    private ViewPager vp;
    private List<NewsMediaEntity> mQueue;
    private CircleIndicator circleIndicator;
    private ImageView iv_pre;
    private ImageView iv_next;
    private ImageView iv_to_play;
    private ImageView iv_play;
    private ImageView iv_del;
    private RelativeLayout rl_video;
    private RelativeLayout rl_vp;
    /**
     * Delay in milliseconds between carousel steps, passed to every postDelayed of the carousel
     * runnable.
     */
    private int playTime = 5000;
    /**
     * Cleared while a finger is down or moving on the pager and set again on up or cancel. A
     * carousel step that runs while it is false posts no message, so the handler does not re-post
     * the runnable and the loop stays stopped until initViewPager posts it again.
     */
    private boolean isContinue = true;
    private int curPosition = 0;//外部控制变量当前第几项
    private static final int VIEWPAGER_POSITION = 0;//处理Viewpager 滑动
    private SimpleDraweeView iv;
    private SimpleDraweeView iv_bg;
    private TextView tv_content;
    private TextView tv_detail;
    private TextView tv_desc;
    private TagFlowLayout tag;
    private TextView tv_cur_time;
    private TextView tv_total_time;
    private SeekBar seekBar;
    private ProgressBar pb_loading;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While set, onProgressRefresh leaves
     * the bar and time labels alone so player updates don't move the thumb under the user's
     * finger.
     */
    private boolean isTouch = false;
    /**
     * The item on screen. The current one is marked with setIsPlay(1), and each code path that
     * replaces it marks the old one with setIsPlay(2) before reassigning, so that only one item in
     * the queue carries the playing mark.
     */
    private NewsMediaEntity newsMediaEntity;
    private ImageView iv_nav_search;
    private TextView tv_nav_search;
    private RelativeLayout rl_nav;
    private VideoView video;
    private LinearLayout li_logo;
    private RelativeLayout rl_tag;
    private RelativeLayout rl_link;
    private TextView tv_link;
    private TextView tv_source;
    private TextView tv_start;
    private LinearLayout ll_start;
    private ImageView line;
    private TextView tv_end;
    private LinearLayout ll_end;
    private TrafficView amap_traffic_view;
    private TextView tv_amap_time;
    private TextView tv_amap_distance;
    private TextView tv_amap_traffic_lights;
    private TextView tv_amap_gridlocked;
    private TextView tv_amap_block;
    private RelativeLayout rl_amap_route_info;
    private TextView tv_amap_text_block;
    private TextView tv_amap_text_gridlocked;
    private CardView cv_traffic;
    private LinearLayout ll_address;
    private LinearLayout ll_playback;
    private SimpleDraweeView sdv_header;
    private TextView tv_anchor_name;
    private TextView tv_playback_time;
    private TextView tv_playback_volume;
    private ImageView iv_oil;
    private TextView tv_anchor;
    /**
     * Filled from the event that carries a RealNameAuthenticationEntity; its getCelebrity value
     * picks which activity opens next.
     */
    private RealNameAuthenticationEntity realNameAuthenticationEntity;
    private TextView tv_share;
    private TextView tv_play_list;
    private TextView tv_chat;
    private TextView tv_chat_num;
    /**
     * The three dialogs are built in initData with this fragment passed as their listener, so
     * their clicks come back into onClick (and the list dialogs may drive onItemClick, onRefresh
     * and onLoadMore).
     */
    private DisLikeDialog disLikeDialog;
    private MusicListDialog musicListDialog;
    private PlListDialog plListDialog;
    /**
     * Stays null when RoadApplication has no user at onCreate time.
     */
    J_Usr mJ_usr;
    /**
     * Bottom-anchored share sheet built once in initView and reused. Its two buttons are routed to
     * onClick.
     */
    android.app.AlertDialog vShareDialog;
    /**
     * Today's share counter, read in onCreateView from SPUtils under a key built from the user id,
     * the current date and "SHARE_NUM". onCallback increments and stores it after a counted share,
     * and onComplete only uploads a reward when it is still 0.
     */
    private int num;
    /**
     * The most recent page of comments from the comment event; onLoadMore uses its last element's
     * mid as the paging cursor.
     */
    private List<CommentBean.Comment> comments;


    /**
     * One carousel step. It advances curPosition with wrap-around and posts the index to mHandler,
     * which sets the page and schedules this runnable again. For a list of 3, positions go 0, 1,
     * 2, then 2 becomes -1 and is incremented back to 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (isContinue) {
                if (newsMediaEntity.list.size() > 1 && curPosition >= newsMediaEntity.list.size() - 1) {
                    curPosition = -1;
                }
                curPosition = curPosition + 1;
                Message message = Message.obtain();
                message.what = VIEWPAGER_POSITION;
                message.arg1 = curPosition;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            }

        }
    };


    /**
     * Runs on the thread that created the fragment. VIEWPAGER_POSITION re-posts the carousel
     * runnable, which makes the carousel a self-sustaining loop until removeCallbacks(runnable) is
     * called.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIEWPAGER_POSITION:
                    // vp can be null if a message arrives before initView has run.
                    if (vp != null) {
                        int currentIndex = msg.arg1;
                        vp.setCurrentItem(currentIndex);
                    }
                    if (mHandler != null)
                        mHandler.postDelayed(runnable, playTime);
                    break;
                // Sent by the run runnable about 5 seconds after event 3 showed the icon.
                case OIL:
                    iv_oil.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private NewsPlayer mNewsAudioPlayer;
    private ServiceConnection mNewsAudioServiceConnection;
    /**
     * Called by the player when it moves to another queue item. It moves the playing mark, reloads
     * comments and rebuilds the whole item area for the new type.
     */
    private IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity> mPlayNextItemListener = new IQueuePlayer.OnPlayNextItemListener<NewsMediaEntity>() {
        @Override
        public void onPlayNextItem(IQueuePlayer player, NewsMediaEntity nextItem) {
            if (tv_content != null) {//先判断一下tv_content是否为空,防止空指针
                // Stops the previous item's carousel. The type 201 branch starts a new one through
                // initViewPager, and without this line two loops would advance the same pager.
                mHandler.removeCallbacks(runnable);
                // Re-read because the player owns the queue and may have changed it, for example
                // after a destination item was added.
                mQueue = mNewsAudioPlayer.getQueue();
                // Order matters here: the old item must be unmarked before the field is
                // reassigned, otherwise the old item would keep setIsPlay(1).
                newsMediaEntity.setIsPlay(2);
                newsMediaEntity = nextItem;
                newsMediaEntity.setIsPlay(1);

                // Pushes the updated playing marks to the list dialog.
                musicListDialog.setData(mQueue);

                // Requests the first page of comments for the new item. The fourth argument is the
                // paging cursor: 0 here, while onLoadMore passes the last loaded comment's mid.
                // The last argument is the page size of 10.
                GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                        newsMediaEntity.getMid(),0,10);
                getCommentProtocol.execute(true);


                tv_content.setText(nextItem.getTitle());
                iv.setImageURI(nextItem.getBackgroud());
                // The total time label is filled right away from the player and is overwritten by
                // later onProgressRefresh calls.
                String time = DateUtil.generateTime(mNewsAudioPlayer.getDuration());
                tv_total_time.setText(time);

                // Only the first queue position disables "previous". Every other position enables
                // both buttons again, and no shown path disables "next".
                if (mQueue.indexOf(nextItem) == 0) {
                    iv_pre.setImageResource(R.drawable.icon_pre_dis);
                    iv_pre.setEnabled(false);

                } else {
                    iv_pre.setImageResource(R.drawable.icon_pre);
                    iv_next.setImageResource(R.drawable.icon_next);
                    iv_pre.setEnabled(true);
                    iv_next.setEnabled(true);
                }

                // Keeps the toggle icon in step with the player at the moment of the switch;
                // onPlayStatusChangeCallback handles later changes.
                if (mNewsAudioPlayer.isPlaying()) {
                    iv_to_play.setImageResource(R.drawable.icon_pause);
                } else {
                    iv_to_play.setImageResource(R.drawable.icon_to_play);
                }
                // Each case sets the visibility of the whole item area, because the views left
                // from the previous item may have had any state.
                switch (newsMediaEntity.getType()) {
                    // Plain audio item: cover image, tags, source or announcer, date and play
                    // count.
                    case 0:
                        cv_traffic.setVisibility(View.GONE);
                        iv.setVisibility(View.VISIBLE);
                        rl_tag.setVisibility(View.VISIBLE);
                        rl_vp.setVisibility(View.GONE);
                        rl_video.setVisibility(View.GONE);
                        li_logo.setVisibility(View.GONE);

                        iv.setImageURI(newsMediaEntity.getBackgroud());
                        List<String> tags = newsMediaEntity.getTags();
                        tv_content.setText(newsMediaEntity.getTitle());
                        ll_playback.setVisibility(View.VISIBLE);
                        // Items with s_type 4 get an "UGC主播" tag at the front. The check of
                        // tags.get(0) keeps the tag from being added twice when the same item is
                        // shown again. An empty tag list simply gets the tag.
                        if (newsMediaEntity.getS_type() == 4) {
                            if(tags.isEmpty() || !tags.get(0).equals("UGC主播")) {
                                tags.add(0, "UGC主播");
                            }

                            rl_link.setVisibility(View.GONE);
                            // The announcer string is used as a header image only when it looks
                            // like a URL. Otherwise the header is hidden and the nickname is shown
                            // with an "@" prefix.
                            if (!StringUtils.isEmpty(newsMediaEntity.getAnnouncer()) && isHttpUrl(newsMediaEntity.getAnnouncer())) {
                                sdv_header.setVisibility(View.VISIBLE);
                                sdv_header.setImageURI(newsMediaEntity.getAnnouncer());
                                tv_anchor_name.setText(newsMediaEntity.getNick());
                            } else {
                                sdv_header.setVisibility(View.GONE);
                                tv_anchor_name.setText("@" + newsMediaEntity.getNick());
                            }
                        } else {
                            rl_link.setVisibility(View.VISIBLE);
                            // Without an s_link the link button is replaced by a source label
                            // built from the announcer.
                            if (StringUtils.isEmpty(newsMediaEntity.getS_link())) {
                                tv_link.setVisibility(View.GONE);
                                tv_source.setVisibility(View.VISIBLE);
                                tv_source.setText("来源:" + newsMediaEntity.getAnnouncer());
                            } else {
                                tv_link.setVisibility(View.VISIBLE);
                                tv_source.setVisibility(View.GONE);
                            }
                            sdv_header.setVisibility(View.GONE);
                            tv_anchor_name.setText("@" + newsMediaEntity.getAnnouncer());

                        }


                        // A new TagAdapter is built each time because the tag list may have just
                        // gained the UGC tag.
                        TagAdapter tagAdapter = new TagAdapter(context, tags);
                        tag.setAdapter(tagAdapter);

                        // The item's time string is turned into a long by DateUtil.getLong and
                        // then shown as month and date.
                        tv_playback_time.setText(DateUtil.getMonthAndDate(DateUtil.getLong(newsMediaEntity.getTime())));
                        // Concatenating with "" turns the play count into a String for setText.
                        tv_playback_volume.setText("" + newsMediaEntity.getAcount());

                        break;
                    // Image item: if list has entries they become carousel pages, otherwise the
                    // single background image is shown.
                    case 201:
                        cv_traffic.setVisibility(View.GONE);
                        rl_tag.setVisibility(View.GONE);
                        rl_video.setVisibility(View.GONE);
                        rl_link.setVisibility(View.GONE);
                        ll_playback.setVisibility(View.GONE);
                        li_logo.setVisibility(View.VISIBLE);

                        tv_content.setText(newsMediaEntity.getLk());

                        // A null or empty list falls back to the background image, which keeps
                        // initViewPager from reading list.get(0).
                        if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                            iv.setVisibility(View.GONE);
                            rl_vp.setVisibility(View.VISIBLE);
                            initViewPager();
                        } else {
                            iv.setVisibility(View.VISIBLE);
                            rl_vp.setVisibility(View.GONE);
                            iv.setImageURI(newsMediaEntity.getBackgroud());
                        }
                        break;
                    // Video item: only the first list entry is used, its address as the
                    // description and its data as the poster. Its url is played later by the
                    // iv_play click.
                    case 202:
                        rl_tag.setVisibility(View.GONE);
                        cv_traffic.setVisibility(View.GONE);
                        rl_vp.setVisibility(View.GONE);
                        rl_link.setVisibility(View.GONE);
                        ll_playback.setVisibility(View.GONE);
                        li_logo.setVisibility(View.VISIBLE);
                        tv_content.setText(newsMediaEntity.getLk());
                        if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                            iv.setVisibility(View.GONE);
                            rl_video.setVisibility(View.VISIBLE);
                            tv_desc.setText(newsMediaEntity.list.get(0).address);
                            iv_bg.setImageURI(newsMediaEntity.list.get(0).data);
                            // When lk is empty the title falls back to the first entry's address.
                            if (StringUtils.isEmpty(newsMediaEntity.getLk())) {
                                tv_content.setText(newsMediaEntity.list.get(0).address);
                            }
                        } else {
                            iv.setVisibility(View.VISIBLE);
                            rl_video.setVisibility(View.GONE);
                            iv.setImageURI(newsMediaEntity.getBackgroud());
                        }
                        break;
                    // Route item: shows the traffic card filled from naviRouteBean.
                    case 203:

                        rl_tag.setVisibility(View.GONE);
                        rl_vp.setVisibility(View.GONE);
                        rl_video.setVisibility(View.GONE);
                        rl_link.setVisibility(View.GONE);
                        ll_playback.setVisibility(View.GONE);
                        li_logo.setVisibility(View.VISIBLE);

                        tv_content.setText(newsMediaEntity.getLk());

                        cv_traffic.setVisibility(View.VISIBLE);
                        setNaviView(newsMediaEntity.naviRouteBean);
                        break;
                    default:
                        break;

                }
            }
        }
    };

    /**
     * Fills the route card from a NaviRouteBean and then enlarges the numbers. Distance, jam and
     * block lengths are divided by 1000F so the division is done in float; for example 2500
     * becomes 2.5 rather than the 2 that integer division would give. The results then go through
     * NumberUtil.floatOne and get the unit suffix appended.
     */
    private void setNaviView(NaviRouteBean naviRouteBean) {
        rl_amap_route_info.setVisibility(View.VISIBLE);
        amap_traffic_view.setNaviRouteBean(naviRouteBean);
        tv_amap_time.setText(DateUtil.getHM(naviRouteBean.getTime()));
        tv_amap_distance.setText(String.format("%s公里", NumberUtil.floatOne(naviRouteBean.getDistance() / 1000F)));
        tv_amap_traffic_lights.setText(String.format("%d个", naviRouteBean.getTraffic_lights()));
        tv_amap_block.setText(String.format("%s公里", NumberUtil.floatOne(naviRouteBean.block / 1000F)));
        tv_amap_gridlocked.setText(String.format("%s公里", NumberUtil.floatOne(naviRouteBean.grid_block / 1000F)));
        // Must come after the setText calls above, because setTextStyle reads the texts they just
        // set.
        setTextStyle();
    }

    /**
     * Hides the oil icon. Each run adds 5000 to time, so on the first run the check already
     * passes, the OIL message is sent and time is reset to 0. One run per post of this runnable
     * therefore gives one hide.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            time = time+5000;
            if (time >= 5000){
                Message message = Message.obtain();
                message.what = OIL;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
                time=0;
            }
        }
    };
    /**
     * Shared only with run. It is reset to 0 after each send, so every post starts again from 0.
     */
    private int time = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registered here and unregistered in onDestroy. onCallback receives events only between
        // the two.
        EventBus.getDefault().register(this);
        // mUser may be null at this point, and then mJ_usr stays null.
        if(RoadApplication.getInstance().mUser != null){
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuijian, container, false);
        // initView must come before initData, because the service callback set up in initData
        // writes into the views found here.
        initView(view);
        initData();
        // Share results come back to onComplete, onError and onCancel. The callback is cleared on
        // hide and destroy and set again on show.
        J_ShareUtil.get().setShareCallBack(this);
        // The key combines the uid, an underscore, today's date and "SHARE_NUM", so the counter
        // starts from 0 on a new day. The default of 0 is used when nothing is stored yet.
        num = SPUtils.getInt(context, RoadApplication.getInstance().mUser.getUid() +"_"+ DateUtil.getStringYMD(DateUtil.getNow())+"SHARE_NUM",0);
        return view;
    }


    private void initView(View view) {
        rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
        rl_vp = (RelativeLayout) view.findViewById(R.id.rl_vp);
        iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
        iv_next = (ImageView) view.findViewById(R.id.iv_next);
        iv_to_play = (ImageView) view.findViewById(R.id.iv_to_play);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        iv_del = (ImageView) view.findViewById(R.id.iv_del);
        iv = (SimpleDraweeView) view.findViewById(R.id.iv);
        iv_bg = (SimpleDraweeView) view.findViewById(R.id.iv_bg);
        tv_detail = (TextView) view.findViewById(R.id.tv_detail);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tag = (TagFlowLayout) view.findViewById(R.id.tag);
        tv_cur_time = (TextView) view.findViewById(R.id.tv_curr_time);
        tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);
        seekBar = (SeekBar) view.findViewById(R.id.progress);
        vp = (ViewPager) view.findViewById(R.id.vp);
        video = (VideoView) view.findViewById(R.id.video);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        li_logo = (LinearLayout) view.findViewById(R.id.li_logo);
        rl_tag = (RelativeLayout) view.findViewById(R.id.ri_tag);
        tv_anchor = (TextView) view.findViewById(R.id.tv_anchor);
        iv_oil = (ImageView) view.findViewById(R.id.iv_oil);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_play_list = (TextView) view.findViewById(R.id.tv_play_list);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_chat_num = (TextView) view.findViewById(R.id.tv_chat_num);

        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_to_play.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        tv_share.setOnClickListener(this);
        tv_anchor.setOnClickListener(this);
        tv_play_list.setOnClickListener(this);
        tv_chat.setOnClickListener(this);

        // Once the video is ready, the poster and loading spinner are hidden so that the video
        // surface shows through.
        video.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iv_bg.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
            }
        });
        // At the end of the video the poster and play button come back so the user can play it
        // again.
        video.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                iv_bg.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);

            }
        });

        // The share sheet is inflated without a parent and given to the dialog builder.
        View shareDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_by_wechat, null, false);
        shareDialogView.findViewById(R.id.shareDialog_wechat).setOnClickListener(this);
        shareDialogView.findViewById(R.id.shareDialog_wechatCircle).setOnClickListener(this);
        vShareDialog = new android.app.AlertDialog.Builder(context, R.style.AppTheme)
                .setView(shareDialogView)
                .create();
        Window shareDialogWindow = vShareDialog.getWindow();
        // Anchored to the bottom, full width and wrap-content height. The assignment to flags
        // replaces any existing flags with FLAG_DIM_BEHIND only, and dimAmount 0.5f darkens the
        // screen behind it by half.
        shareDialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams shareDialogParams = shareDialogWindow.getAttributes();
        shareDialogParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        shareDialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        shareDialogParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        shareDialogParams.dimAmount = 0.5f;
        shareDialogWindow.setAttributes(shareDialogParams);
        shareDialogWindow.setWindowAnimations(R.style.bottomWindow_anim_style);

        tv_nav_search = (TextView) view.findViewById(R.id.tv_nav_search);
        rl_nav = (RelativeLayout) view.findViewById(R.id.rl_nav);
        iv_nav_search = (ImageView) view.findViewById(R.id.iv_nav_search);
        iv_nav_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a destination is set. Confirming clears the application-wide
                // destination and resets the label and icon to their "no destination" state.
                if (RoadApplication.getDesNavAddressEntity() != null) {
                    // Built lazily on first use and then reused, so its buttons always act on this
                    // fragment's views.
                    if (backdialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        backdialog = builder.setTitle("你删除了定制信息？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backdialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RoadApplication.setDesNavAddressEntity(null);
                                tv_nav_search.setText("边听边播路况丨输入目的地");
                                iv_nav_search.setImageResource(R.drawable.icon_nav_fm);
                            }
                        }).create();
                    }
                    backdialog.show();

                }
            }
        });
        // Tapping the navigation bar opens destination search; a chosen route arrives back here as
        // an event handled in onCallback.
        rl_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchDestinationActivity.class));
            }
        });
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        ll_start = (LinearLayout) view.findViewById(R.id.ll_start);
        line = (ImageView) view.findViewById(R.id.line);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        ll_end = (LinearLayout) view.findViewById(R.id.ll_end);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);


        amap_traffic_view = (TrafficView) view.findViewById(R.id.amap_traffic_view);
        tv_amap_time = (TextView) view.findViewById(R.id.tv_amap_time);
        tv_amap_distance = (TextView) view.findViewById(R.id.tv_amap_distance);
        tv_amap_traffic_lights = (TextView) view.findViewById(R.id.tv_amap_traffic_lights);
        tv_amap_text_block = (TextView) view.findViewById(R.id.tv_amap_text_block);
        tv_amap_block = (TextView) view.findViewById(R.id.tv_amap_block);
        tv_amap_text_gridlocked = (TextView) view.findViewById(R.id.tv_amap_text_gridlocked);
        tv_amap_gridlocked = (TextView) view.findViewById(R.id.tv_amap_gridlocked);
        rl_amap_route_info = (RelativeLayout) view.findViewById(R.id.rl_amap_route_info);

        cv_traffic = (CardView) view.findViewById(R.id.cv_traffic);

        rl_link = (RelativeLayout) view.findViewById(R.id.rl_link);
        tv_link = (TextView) view.findViewById(R.id.tv_link);
        tv_source = (TextView) view.findViewById(R.id.tv_source);

        ll_playback = (LinearLayout) view.findViewById(R.id.ll_playback);
        sdv_header = (SimpleDraweeView) view.findViewById(R.id.sdv_header);
        tv_anchor_name = (TextView) view.findViewById(R.id.tv_anchor_name);
        tv_playback_time = (TextView) view.findViewById(R.id.tv_playback_time);
        tv_playback_volume = (TextView) view.findViewById(R.id.tv_playback_volume);

        // tv_link opens the original article in onClick.
        tv_link.setOnClickListener(this);
    }

    private void initData() {
        // Built once per view creation with this fragment as their listener.
        disLikeDialog = new DisLikeDialog(context,this);
        musicListDialog = new MusicListDialog(context,this);
        plListDialog = new PlListDialog(context,this,2);
        // Everything that needs the player waits for this callback, which arrives asynchronously
        // after bindService.
        mNewsAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.d(TAG, "onServiceConnected");
                // The service's binder is expected to be a NewsPlayer; the cast fails for any
                // other binder.
                mNewsAudioPlayer = (NewsPlayer) service;
                // These three registrations are undone in onDestroy and in onHiddenChanged(true).
                mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
                mNewsAudioPlayer.addOnProgressRefreshListener(RecommendFragment.this);
                mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(RecommendFragment.this);

                newsMediaEntity = mNewsAudioPlayer.getCurrentItem();

                // Loads the first page (cursor 0, size 10) of comments for the current item.
                GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                        newsMediaEntity.getMid(),0,10);
                getCommentProtocol.execute(true);

                // For a non-zero type only a news list request is sent, and none of the queue,
                // mark or view set-up below runs. Event 8175 in onCallback reloads the queue
                // later.
                if (newsMediaEntity.getType() != 0){
                    NewsMediaListNet mNewsMediaListNet = new NewsMediaListNet(RoadApplication.getInstance().mUser.getUid(),false);
                    mNewsMediaListNet.execute(true);
                }else {
                    // Plain audio item: takes the queue, marks the item and fills the list dialog
                    // before the views are rendered.
                    mQueue = mNewsAudioPlayer.getQueue();
                    newsMediaEntity.setIsPlay(1);
                    musicListDialog.initData(mQueue);
                    // The first queue position disables the previous button, as in
                    // mPlayNextItemListener.
                    if (mQueue.indexOf(newsMediaEntity) == 0) {
                        iv_pre.setImageResource(R.drawable.icon_pre_dis);
                        iv_pre.setEnabled(false);
                    }

                    switch (newsMediaEntity.getType()) {
                        case 0:
                            iv.setImageURI(newsMediaEntity.getBackgroud());
                            List<String> tags = newsMediaEntity.getTags();
                            tv_content.setText(newsMediaEntity.getTitle());
                            ll_playback.setVisibility(View.VISIBLE);

                            if (newsMediaEntity.getS_type() == 4) {
                                if(tags.isEmpty() || !tags.get(0).equals("UGC主播")) {
                                    tags.add(0, "UGC主播");
                                }

                                rl_link.setVisibility(View.GONE);
                                if (!StringUtils.isEmpty(newsMediaEntity.getAnnouncer()) && isHttpUrl(newsMediaEntity.getAnnouncer())) {
                                    sdv_header.setVisibility(View.VISIBLE);
                                    sdv_header.setImageURI(newsMediaEntity.getAnnouncer());
                                    tv_anchor_name.setText(newsMediaEntity.getNick());
                                } else {
                                    sdv_header.setVisibility(View.GONE);
                                    tv_anchor_name.setText("@" + newsMediaEntity.getNick());
                                }
                            } else {
                                rl_link.setVisibility(View.VISIBLE);
                                if (StringUtils.isEmpty(newsMediaEntity.getS_link())) {
                                    tv_link.setVisibility(View.GONE);
                                    tv_source.setVisibility(View.VISIBLE);
                                    tv_source.setText("来源:" + newsMediaEntity.getAnnouncer());
                                } else {
                                    tv_link.setVisibility(View.VISIBLE);
                                    tv_source.setVisibility(View.GONE);
                                }
                                sdv_header.setVisibility(View.GONE);
                                tv_anchor_name.setText("@" + newsMediaEntity.getAnnouncer());

                            }


                            TagAdapter tagAdapter = new TagAdapter(context, tags);
                            tag.setAdapter(tagAdapter);

                            tv_playback_time.setText(DateUtil.getMonthAndDate(DateUtil.getLong(newsMediaEntity.getTime())));
                            tv_playback_volume.setText("" + newsMediaEntity.getAcount());
                            break;
                        case 201:
                            cv_traffic.setVisibility(View.GONE);
                            rl_tag.setVisibility(View.GONE);
                            rl_link.setVisibility(View.GONE);
                            ll_playback.setVisibility(View.GONE);
                            li_logo.setVisibility(View.VISIBLE);

                            tv_content.setText(newsMediaEntity.getLk());

                            if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                                iv.setVisibility(View.GONE);
                                rl_vp.setVisibility(View.VISIBLE);
                                initViewPager();
                            } else {
                                iv.setVisibility(View.VISIBLE);
                                rl_vp.setVisibility(View.GONE);
                                iv.setImageURI(newsMediaEntity.getBackgroud());
                            }
                            break;
                        case 202:
                            cv_traffic.setVisibility(View.GONE);
                            rl_tag.setVisibility(View.GONE);
                            rl_link.setVisibility(View.GONE);
                            ll_playback.setVisibility(View.GONE);
                            li_logo.setVisibility(View.VISIBLE);

                            tv_content.setText(newsMediaEntity.getLk());

                            if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                                iv.setVisibility(View.GONE);
                                rl_video.setVisibility(View.VISIBLE);
                                tv_desc.setText(newsMediaEntity.list.get(0).address);
                                iv_bg.setImageURI(newsMediaEntity.list.get(0).data);
                                if (StringUtils.isEmpty(newsMediaEntity.getLk())) {
                                    tv_content.setText(newsMediaEntity.list.get(0).address);
                                }
                            } else {
                                iv.setVisibility(View.VISIBLE);
                                rl_video.setVisibility(View.GONE);
                                iv.setImageURI(newsMediaEntity.getBackgroud());
                            }
                            break;
                        case 203:

                            rl_tag.setVisibility(View.GONE);
                            rl_vp.setVisibility(View.GONE);
                            rl_video.setVisibility(View.GONE);
                            rl_link.setVisibility(View.GONE);
                            ll_playback.setVisibility(View.GONE);
                            li_logo.setVisibility(View.VISIBLE);

                            tv_content.setText(newsMediaEntity.getLk());

                            cv_traffic.setVisibility(View.VISIBLE);
                            setNaviView(newsMediaEntity.naviRouteBean);

                            break;
                    }
                    // Starts playback if the service is idle and posts BaseEvent id 1, the same id
                    // every other play action in this fragment posts.
                    if (!mNewsAudioPlayer.isPlaying()){
                        mNewsAudioPlayer.play();
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setEventId(1);
                        EventBus.getDefault().post(baseEvent);
                    }
                    // Checked again after the possible play() so the pause icon shows whenever
                    // playback is running.
                    if (mNewsAudioPlayer.isPlaying()) {
                        iv_to_play.setImageResource(R.drawable.icon_pause);
                    }
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it isn't running. unbindService in onDestroy
        // ends the binding.
        context.bindService(new Intent(context, NewsPlayerService.class), mNewsAudioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViewPager() {
        // One page per list entry, each showing that entry's data as an image URL.
        List<View> array = new ArrayList<>();

        if (newsMediaEntity.list != null) {
            for (int i = 0; i < newsMediaEntity.list.size(); i++) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_head_line, null);
                SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                String url = newsMediaEntity.list.get(i).data;
                iv_pic.setImageURI(url);
                array.add(view);
            }
            // Setting the adapter and then item 0 means the first entry's address, set just below,
            // matches the visible page.
            PagerAdapter pagerAdapter = new PagerAdapter(context, array);
            vp.setAdapter(pagerAdapter);
            vp.setCurrentItem(0);

            String address = newsMediaEntity.list.get(0).address;
            tv_detail.setText(address);
            if (StringUtils.isEmpty(newsMediaEntity.getLk())){
                tv_content.setText(address);
            }
            // Keeps tv_detail, and tv_content when lk is empty, showing the address of whichever
            // page is selected, whether by swipe or by the carousel.
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    String address = newsMediaEntity.list.get(position).address;
                    tv_detail.setText(address);
                    if (StringUtils.isEmpty(newsMediaEntity.getLk())){
                        tv_content.setText(address);
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Down and move pause the carousel and every other action resumes it. Returning false
            // leaves the touch to the ViewPager, so swiping still works.
            vp.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue = true;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            isContinue = true;
                            break;
                        default:
                            isContinue = true;
                            break;
                    }
                    return false;
                }
            });

            // Starts the carousel loop: the runnable steps curPosition and the handler re-posts it
            // every playTime ms.
            mHandler.postDelayed(runnable, playTime);

            // Called after the adapter is set so the indicator can read the page count.
            circleIndicator.setViewPager(vp);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                vShareDialog.show();
                break;
            case R.id.iv_play:
                // Plays the url of the first list entry; the prepared and completion listeners set
                // in initView hide and restore the poster.
                if (newsMediaEntity.list != null && newsMediaEntity.list.size() > 0) {
                    video.setVideoPath(newsMediaEntity.list.get(0).url);
                    video.start();
                    iv_play.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_report:
            // All three dislike choices do the same thing: the player is told to dislike the
            // current item and the dialog closes.
            case R.id.tv_dislike:
            case R.id.tv_rubbish:
                mNewsAudioPlayer.dislike();
                disLikeDialog.dismiss();
                break;
            case R.id.shareDialog_wechat:
                // Shares the title with a fixed prefix, an empty description, a link built from
                // the item's mid, and iv's drawing cache as the thumbnail.
                J_ShareUtil.get().share_WxFriend(context,
                        "[路网交通FM]" + newsMediaEntity.getTitle(),
                        "",
                        "http://fmshare.example/index/lwfmshare?mid=" + newsMediaEntity.getMid(), iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.shareDialog_wechatCircle:
                // Same share as the other button, but the visible tv_content text is sent as the
                // description.
                J_ShareUtil.get().share_CircleFriend(context,
                        "[路网交通FM]" + newsMediaEntity.getTitle(),
                        tv_content.getText().toString(),
                        "http://fmshare.example/index/lwfmshare?mid=" + newsMediaEntity.getMid(), iv.getDrawingCache(), 4);
                vShareDialog.dismiss();
                break;
            case R.id.tv_anchor:
                // Pauses playback, posts id 2, and asks for the user's real-name status. The
                // answer arrives in onCallback as the success event (10195) or the failure event
                // (10196).
                mNewsAudioPlayer.pause();
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(2);
                EventBus.getDefault().post(baseEvent);
                RealNameAuthenticationProvingNet realNameAuthenticationProvingNet = new RealNameAuthenticationProvingNet(mJ_usr.getId());
                realNameAuthenticationProvingNet.execute(true);
                break;
            case R.id.iv_pre:
                if (mNewsAudioPlayer != null) {
                    mNewsAudioPlayer.previous(true);
                }
                break;
            case R.id.iv_to_play:
                if (mNewsAudioPlayer != null) {
                    // Play and pause are ignored for items of type 1 or 2. For other types the
                    // toggle follows the player's state and posts 2 on pause and 1 on play.
                    if((newsMediaEntity.getType()!=1)&&(newsMediaEntity.getType()!=2)){
                        if (mNewsAudioPlayer.isPlaying()) {
                            mNewsAudioPlayer.pause();
                            BaseEvent baseEvent1 = new BaseEvent();
                            baseEvent1.setEventId(2);
                            EventBus.getDefault().post(baseEvent1);
                        } else {
                            mNewsAudioPlayer.play();
                            BaseEvent baseEvent1 = new BaseEvent();
                            baseEvent1.setEventId(1);
                            EventBus.getDefault().post(baseEvent1);
                        }
                    }
                }
                break;
            case R.id.iv_next:
                if (mNewsAudioPlayer != null) {
                    mNewsAudioPlayer.next(true);
                }
                break;
            case R.id.tv_link:
                // Pauses before leaving, so audio doesn't keep playing over the article page; the
                // title and s_link go to the new activity as extras.
                mNewsAudioPlayer.pause();
                BaseEvent event = new BaseEvent();
                event.setEventId(2);
                EventBus.getDefault().post(event);

                Intent intent = new Intent(context, OriginalLinkActivity.class);
                intent.putExtra("title", tv_content.getText().toString());
                intent.putExtra("link", newsMediaEntity.getS_link());
                startActivity(intent);
                break;
            case R.id.iv_del:
                disLikeDialog.show();
                break;
            case R.id.tv_chat:
                // Shown first, then given the item's mid with a 0 cursor.
                plListDialog.show();
                plListDialog.setMid(newsMediaEntity.getMid(),0);
                break;
            case R.id.tv_play_list:
                // mQueue is null until the queue has been read from the player, and then the tap
                // does nothing.
                if (mQueue != null) {
                    musicListDialog.show(mQueue.indexOf(newsMediaEntity));
                }
                break;
        }
    }

    /**
     * Created on the first tap of the navigation icon while a destination is set.
     */
    private AlertDialog backdialog;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label. progress is 0 to 100, so progress 40 with a duration
        // of 180000 gives 72000, which is shown as the current time until the thumb is released.
        if (fromUser) {
            long newPosition = (progress * mNewsAudioPlayer.getDuration()) / 100;
            String time = DateUtil.generateTime(newPosition);
            tv_cur_time.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks onProgressRefresh from moving the bar while the user drags.
        isTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // The player gets a fraction: progress 40 becomes 0.4 of the track.
        mNewsAudioPlayer.seekTo(seekBar.getProgress() / 100f);
        seekBar.setProgress(bar.getProgress());
        isTouch = false;
    }

    @Override
    public void onProgressRefresh(IQueuePlayer player, long duration, long position, int progress) {
        // While the user is dragging, player ticks are dropped; the next tick after release
        // updates the bar and both time labels.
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
        // Status 2 shows the pause icon and status 3 shows the play icon; every other status
        // leaves the icon as it is.
        if (status == 2) {
            iv_to_play.setImageResource(R.drawable.icon_pause);
        } else if (status == 3) {
            iv_to_play.setImageResource(R.drawable.icon_to_play);

        }
    }


    @Override
    public void onDestroy() {
        // Unregistered first so that no event handler runs while the rest is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The shown item loses its playing mark because this screen will no longer show it.
        newsMediaEntity.setIsPlay(2);
        // Both runnables are removed from the handler so neither fires into views of a destroyed
        // fragment.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(run);
        // The player outlives this fragment through the service, so its listeners must be removed
        // before unbinding.
        mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
        mNewsAudioPlayer.removeOnProgressRefreshListener(this);
        mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
        context.unbindService(mNewsAudioServiceConnection);
        J_ShareUtil.get().setShareCallBack(null);
        super.onDestroy();
    }

    /**
     * Receives events on the main thread, so each branch may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Event carrying a CommentBean: updates the count badge (hidden when the total is 0),
        // keeps the list for paging, and passes it with the event tag to the comment dialog.
        if (baseEvent.getEventId() == 10275) {
            CommentBean comment = (CommentBean)baseEvent.getObject();
            if(comment.getTotal()>0){
                tv_chat_num.setVisibility(View.VISIBLE);
                tv_chat_num.setText(""+comment.getTotal());
            }else{
                tv_chat_num.setVisibility(View.GONE);
            }
            comments = comment.getList();
            String lastid = baseEvent.getTag();
            plListDialog.setData(comment,lastid);
        } else if (baseEvent.getEventId() == 10279) {
            plListDialog.stop();
        }else if (baseEvent.getEventId() == 10189) {
            NavAddressEntity navAddressEntity = RoadApplication.getDesNavAddressEntity();
            NaviRouteBean naviRouteBean = (NaviRouteBean)baseEvent.getObject();
            tv_nav_search.setText(navAddressEntity.getAddress());
            iv_nav_search.setImageResource(R.drawable.icon_nav_stop_destination);
            mNewsAudioPlayer.addDestinationMessage(NewsMediaEntity.convertTo(naviRouteBean));
            mNewsAudioPlayer.next();
        } else if (baseEvent.getEventId() == 10195) {
            realNameAuthenticationEntity = (RealNameAuthenticationEntity) baseEvent.getObject();
            Intent intent;
            if (realNameAuthenticationEntity.getCelebrity() == 1) {
                intent = new Intent(context, PublishVoiceActivity.class);
            } else {
                intent = new Intent(context, RealNameAuthenticationActivity.class);
                intent.putExtra("state", "0");
            }
            intent.putExtra("nick", tv_anchor_name.getText().toString());
            intent.putExtra("head", newsMediaEntity.getAnnouncer());
            startActivity(intent);
        } else if (baseEvent.getEventId() == 10196) {
            ToastUtils.showStringToast(context, "获取认证信息失败");
            if (!mNewsAudioPlayer.isPlaying()){
                mNewsAudioPlayer.play();
                BaseEvent event = new BaseEvent();
                event.setEventId(1);
                EventBus.getDefault().post(event);
            }
        } else if (baseEvent.getEventId() == 3) {
            iv_oil.setVisibility(View.VISIBLE);
            mHandler.postDelayed(run,5000);
        } else if (baseEvent.getEventId() == 10213) {
            String sign = baseEvent.getTag();
            // Only a tag of "4" is counted. The counter is increased, stored under today's key,
            // and the bundle's value and type fill the toast; type 1 picks one oil label and any
            // other type picks the other.
            if(sign.equals("4")) {
                num += 1;
                SPUtils.putInt(context,mJ_usr.getId()+"_"+ DateUtil.getStringYMD(DateUtil.getNow())+"SHARE_NUM",num);
                Bundle bundle = (Bundle) baseEvent.getObject();
                int value = bundle.getInt("value");
                int type = bundle.getInt("type");
                String oil = type == 1 ? "高纯度油滴" : "矿物质油滴";
                ToastUtils.showStringToast(context, "分享成功，+" + value + oil);
            }
        } else if (baseEvent.getEventId() == 8175){
            mQueue=mNewsAudioPlayer.getQueue();
            musicListDialog.setData(mQueue);
        }else if (baseEvent.getEventId() == 8176){
            ToastUtils.showStringToast(context, "获取数据失败");
        }else if (baseEvent.getEventId() == 10270){
            GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                    newsMediaEntity.getMid(),0,10);
            getCommentProtocol.execute(true);
        }else if (baseEvent.getEventId() == 10273){
            ToastUtils.showStringToast(context, "评论发送失败");
        }
    }

    /**
     * Enlarges the number part of the route labels by 1.5 and leaves the unit suffix at normal
     * size. Distance text such as "12.3" plus the two-character suffix from setNaviView has length
     * 6, so the span covers indexes 0 to 4; the traffic-light text keeps its one-character suffix
     * out of the span the same way.
     */
    private void setTextStyle() {
        RelativeSizeSpan sizeSpan01 = new RelativeSizeSpan(1.5f);
        SpannableString content = new SpannableString(tv_amap_distance.getText().toString().trim());
        content.setSpan(sizeSpan01,0,tv_amap_distance.getText().toString().trim().length()-2,0);
        tv_amap_distance.setText(content);
        SpannableString content1 = new SpannableString(tv_amap_traffic_lights.getText().toString().trim());
        content1.setSpan(sizeSpan01,0,tv_amap_traffic_lights.getText().toString().trim().length()-1,0);
        tv_amap_traffic_lights.setText(content1);
        String time = tv_amap_time.getText().toString().trim();
        SpannableString content2 = new SpannableString(time);
        if(time.contains("时")){
            content2.setSpan(sizeSpan01,0,time.indexOf("时")-1,0);
            content2.setSpan(sizeSpan01,time.indexOf("时")+1,time.indexOf("分钟"),0);
        }
        content2.setSpan(sizeSpan01,0,time.indexOf("分钟"),0);
        tv_amap_time.setText(content2);

    }

    /**
     * Returns whether the whole trimmed string matches the pattern; matches() needs a full match,
     * so a partial match returns false. Callers check StringUtils.isEmpty first because trim() on
     * null would throw.
     */
    public static boolean isHttpUrl(String urls) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//比对
        Matcher mat = pat.matcher(urls.trim());
        isurl = mat.matches();//判断是否匹配
        if (isurl) {
            isurl = true;
        }
        return isurl;

    }

    /**
     * A reward upload is sent only while today's counter is 0. The user id, 4 and the item's id
     * are passed to UploadOilNet.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if(num==0){
            UploadOilNet uploadOilNet = new UploadOilNet(mJ_usr.getId(),4,newsMediaEntity.getId());
            uploadOilNet.execute(true);
        }
    }

    /**
     * Share failure and cancel need no action here.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Pull-to-refresh always reloads from the first page, cursor 0 with 10 items.
     */
    @Override
    public void onRefresh() {
        GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                newsMediaEntity.getMid(),0,10);
        getCommentProtocol.execute(true);
    }

    /**
     * Paging uses the mid of the last loaded comment as the cursor. With no comments loaded yet,
     * it falls back to the first page, like onRefresh.
     */
    @Override
    public void onLoadMore() {
        if (comments!=null&&comments.size()>0) {
            GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                    newsMediaEntity.getMid(),comments.get(comments.size()-1).getMid(),10);
            getCommentProtocol.execute(true);
        } else {

            GetCommentProtocol getCommentProtocol = new GetCommentProtocol(RoadApplication.getInstance().mUser.getUid(),2,
                    newsMediaEntity.getMid(),0,10);
            getCommentProtocol.execute(true);
        }
    }

    /**
     * Switches playback to the queue item at the clicked position. The old item is unmarked before
     * the field is reassigned, then the player is given the new item and started.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        newsMediaEntity.setIsPlay(2);
        newsMediaEntity = mQueue.get(position);
        newsMediaEntity.setIsPlay(1);
        mNewsAudioPlayer.setItem(newsMediaEntity, false);
        mNewsAudioPlayer.play();
        musicListDialog.setData(mQueue);

        tv_content.setText(newsMediaEntity.getTitle());
        iv.setImageURI(newsMediaEntity.getBackgroud());
        // Duration is read right after play(), so the label is filled at once and
        // onProgressRefresh overwrites it later.
        String time = DateUtil.generateTime(mNewsAudioPlayer.getDuration());
        tv_total_time.setText(time);

        // Lays out the views as for a type 0 item, with the same UGC tag, announcer and source
        // handling as mPlayNextItemListener.
        cv_traffic.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        rl_tag.setVisibility(View.VISIBLE);
        rl_vp.setVisibility(View.GONE);
        rl_video.setVisibility(View.GONE);
        li_logo.setVisibility(View.GONE);

        iv.setImageURI(newsMediaEntity.getBackgroud());
        List<String> tags = newsMediaEntity.getTags();
        tv_content.setText(newsMediaEntity.getTitle());
        ll_playback.setVisibility(View.VISIBLE);

        if (newsMediaEntity.getS_type() == 4) {
            if(tags.isEmpty() || !tags.get(0).equals("UGC主播")) {
                tags.add(0, "UGC主播");
            }

            rl_link.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(newsMediaEntity.getAnnouncer()) && isHttpUrl(newsMediaEntity.getAnnouncer())) {
                sdv_header.setVisibility(View.VISIBLE);
                sdv_header.setImageURI(newsMediaEntity.getAnnouncer());
                tv_anchor_name.setText(newsMediaEntity.getNick());
            } else {
                sdv_header.setVisibility(View.GONE);
                tv_anchor_name.setText("@" + newsMediaEntity.getNick());
            }
        } else {
            rl_link.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(newsMediaEntity.getS_link())) {
                tv_link.setVisibility(View.GONE);
                tv_source.setVisibility(View.VISIBLE);
                tv_source.setText("来源:" + newsMediaEntity.getAnnouncer());
            } else {
                tv_link.setVisibility(View.VISIBLE);
                tv_source.setVisibility(View.GONE);
            }
            sdv_header.setVisibility(View.GONE);
            tv_anchor_name.setText("@" + newsMediaEntity.getAnnouncer());

        }


        TagAdapter tagAdapter = new TagAdapter(context, tags);
        tag.setAdapter(tagAdapter);

        tv_playback_time.setText(DateUtil.getMonthAndDate(DateUtil.getLong(newsMediaEntity.getTime())));
        tv_playback_volume.setText("" + newsMediaEntity.getAcount());

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//隐藏时删除所有监听
            // On hide the queue is saved, playback paused, both handler loops stopped and all
            // player and share listeners removed, and id 2 is posted, so a hidden fragment neither
            // plays nor updates.
            mQueue = mNewsAudioPlayer.getQueue();
            mNewsAudioPlayer.pause();
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(run);
            mNewsAudioPlayer.removeOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.removeOnProgressRefreshListener(this);
            mNewsAudioPlayer.removeOnPlayStatusChangeCallbackListener(this);
            J_ShareUtil.get().setShareCallBack(null);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(2);
            EventBus.getDefault().post(baseEvent);
        } else {//显示时添加监听
            // On show the listeners removed on hide are added back, id 4 is posted with the saved
            // queue, and the player is given the shown item again.
            mNewsAudioPlayer.addOnPlayNextItemListener(mPlayNextItemListener);
            mNewsAudioPlayer.addOnProgressRefreshListener(this);
            mNewsAudioPlayer.addOnPlayStatusChangeCallbackListener(this);
            J_ShareUtil.get().setShareCallBack(this);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(4);
            baseEvent.setObject(mQueue);
            EventBus.getDefault().post(baseEvent);
            mNewsAudioPlayer.setItem(newsMediaEntity, false);
        }
    }
}
