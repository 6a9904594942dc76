/*
 * Runs one radio station's live room: listeners hear its stream through a bound FMPlayerService,
 * everyone joins the station's chat Channel, and a row of tabs swaps fragments in a single
 * container. onCreate reads the FMBean from the intent, then initView builds the controls and
 * initData starts the network requests, joins the channel and shows the first tab. Replies come
 * back as EventBus events to onIndexCallBack and as Channel, player and mic-widget callbacks, and
 * most of them are stored in FMDataDao. cleanData runs on the back key, on the back button and
 * after a successful close, and it unbinds, unregisters, clears FMDataDao and leaves the channel.
 */
package com.belroria.roadleader.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.J_CustomeApplication;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.nineoldandroids.animation.ValueAnimator;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FmHostPagerAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.ProgramBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.CheckUserShutupStateEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.HostPicEntity;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.FMAduioFragment;
import com.belroria.roadleader.fragment.FMFragment;
import com.belroria.roadleader.fragment.FMMapFragment;
import com.belroria.roadleader.fragment.FmRedPacketFragment;
import com.belroria.roadleader.fragment.FmReportTrafficFragment;
import com.belroria.roadleader.fragment.FmReportTrafficWaitFragment;
import com.belroria.roadleader.net.ChangeFmStateNet;
import com.belroria.roadleader.net.ChatMsgImgUpLoadNet;
import com.belroria.roadleader.net.CheckUserShutupStateNet;
import com.belroria.roadleader.net.GetFMLkhbHomeProtocol;
import com.belroria.roadleader.net.GetFMLkhbRuleProtocol;
import com.belroria.roadleader.net.HostPicListNet;
import com.belroria.roadleader.net.InteractionNet;
import com.belroria.roadleader.service.FMPlayerService;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.Channel;
import com.belroria.roadleader.utils.interphone.ChannelManager;
import com.belroria.roadleader.utils.interphone.RecordFile;
import com.belroria.roadleader.utils.interphone.SystemMessage;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.coverflow.CoverFlow;
import com.belroria.roadleader.view.coverflow.PageItemClickListener;
import com.belroria.roadleader.view.coverflow.PagerContainer;
import com.belroria.roadleader.view.inter.OnFragmentResultListener;
import com.belroria.roadleader.view.interphone.InterphoneMicWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the click, cover-flow item, channel, player and mic-widget callbacks itself, so each
 * of those listeners is registered as this activity.
 */
public class NewFMActivity extends SessionTimeoutBaseActivity implements View.OnClickListener,PageItemClickListener, Channel.OnChannelCallbackListener, Channel.OnChannelUserListCallbackListener, Channel.OnLoadHistoryMessageCallbackListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener, InterphoneMicWidget.OnMicRecordTickListener, IMediaPlayer.OnCompletionListener {

    /**
     * Request code for the login screen; onActivityResult reaches its branch only when data is
     * non-null and the result code is not 101, 102 or 103.
     */
    private static final int REQUEST_CODE_LOGIN = 102;
    public static final String TAG = NewFMActivity.class.getSimpleName();
    /**
     * Static, so it outlives this instance; it mirrors iv_fm_play's selected state and gates
     * fmRestart, which restarts only while it is true.
     */
    public static boolean fmPlayState;
    /**
     * String form of fmBean's rid, passed to the red-packet requests in initData.
     */
    private String fm_no;
    private TextView vMicTickTips;//重录倒计时剩余秒数显示
    private LinearLayout vMicTickTipsContainer;//重录倒计时控件容器
    private TextView vMicTickTipsText;//重录倒计时操作提示

    private ImageView iv_teling;
    /**
     * Confirm dialog that the host's play button opens, with this activity as its button listener.
     */
    private AlertIOSDialog dialog;
    private FMMapFragment fmMapFragment;
    private FMFragment fmFragment;

    private FmReportTrafficFragment fmReportTrafficFragment;
    private FmReportTrafficWaitFragment fmReportTrafficWaitFragment;

    private FMAduioFragment fmAduioFragment;
    private FmRedPacketFragment fmRedPacketFragment;
    private View line_live;
    private View line_voice;
    private View line_road_upload;
    private View line_red_packet;
    private View line_wait_play;
    private View line_map;
    private LinearLayout li_panel;
    private ValueAnimator mWaveAnimator;
    private SimpleDraweeView sdv_fm_logo;
    private TextView tv_fm_name;
    private TextView tv_fm_type;
    private TextView tv_fm_playing;
    private ImageView iv_listener;
    private TextView tv_listener_num;

    private RelativeLayout rl_info_fm;
    private FMBean fmBean;
    /**
     * Read from the "is_host" intent extra; hosts get no stream binding, a close dialog on the
     * play button and their own tab set.
     */
    private boolean is_host = false;
    private ImageView iv_fm_play;
    private String fmUrl = "";
    /**
     * The listener play toggle in onClick only acts while this is not 0.
     */
    private int fmState = 1;
    /**
     * True when the station's hdState is 1; it picks the listener tab set in showView and decides
     * whether the live and voice tabs show the first advert.
     */
    private boolean isUploadRoad;
    private PagerContainer container;
    private RelativeLayout rl_voice;
    private ViewPager pager_host;
    private FmHostPagerAdapter fmHostPagerAdapter;
    private LinearLayout li_tab_voice;
    private LinearLayout li_tab_live;
    private LinearLayout li_up;
    private RelativeLayout rl_pager_host;
    private LinearLayout li_tab_map;
    private ImageView iv_back;
    private ImageView iv_advert1;
    private ImageView iv_advert2;
    private ImageView iv_advert3;
    private TextView tv_title;

    /**
     * Spinner shown while the stream loads; onPrepared, an already-playing service or the pause
     * choice stops it.
     */
    private ImageView iv_loading;
    private Animation rotate;

    private ImageView iv_take_photo;
    private ImageView iv_voice;
    /**
     * Value of the "type" intent extra, or -1 when it is absent; 3 opens the road-upload tab
     * instead of the live tab.
     */
    private int upload;
    /**
     * Static binder handle assigned when FMPlayerService connects, so it can still hold a handler
     * from an earlier instance; the host path in initData releases it through fmPause.
     */
    public static FMPlayerService.FMPlayerHandler mFMPlayerHandler;
    private FMRoomBean fmRoomBean;
    private int fmid;
    private LinearLayout li_tab_road_upload;
    private InterphoneMicWidget iv_tel;
    private TextView tv_fm_road_upload;
    private TextView tv_fm_wait_play;

    private LinearLayout li_tab_wait_play;

    private TextView tv_fm_live;

    private LinearLayout li_tab_red_packet;
    private TextView tv_fm_red_packet;

    private ArrayList<HostPicEntity> hostPicEntities;

    private RelativeLayout rl_play;
    public EditText emojiconEditText;
    private TextView iv_change_send;
    /**
     * True only while the map tab is active; showing the live fragment alone resets it to false.
     */
    private boolean barModel;

    public boolean isBarModel() {
        return barModel;
    }

    public void setBarModel(boolean barModel) {
        this.barModel = barModel;
    }

    private ArrayList<ProgramBean> programList;


    private ServiceConnection mFMServiceConnection;
    J_Usr mJ_usr;
    /**
     * Chat channel for fmBean's room, shared through FMDataDao.setChannel and set back to null by
     * cleanData.
     */
    private Channel mChannel;
    /**
     * Prompts for login when an edit begins and swaps the send button with the camera button
     * depending on whether the text is valid.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Runs before every change, so each keystroke made while logged out opens the login
            // screen again.
            if (!J_CustomeApplication.get().isLogin()) {
                startActivityForResult(new Intent(NewFMActivity.this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Valid text shows the send button in place of the camera button; invalid or cleared
            // text brings the camera back.
            if (StringUtils.isValid(s.toString())) {
                iv_change_send.setVisibility(View.VISIBLE);
                iv_take_photo.setVisibility(View.GONE);
            } else {
                iv_change_send.setVisibility(View.GONE);
                iv_take_photo.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Queue of picked image paths; the head is the image being compressed and uploaded, and it
     * leaves the queue only after the 7001 branch compresses it successfully.
     */
    private List<String> mSelectedFilePaths = new ArrayList<>();
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize the layout, rather than pan it, when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (savedInstanceState != null) {
            // Restore J_Config state when the activity is recreated.
            J_Config.get().onCreate(savedInstanceState);
        }

        setContentView(R.layout.activity_fm);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#0f6294"));

        // Registered before any of the requests below start, so their result events reach this
        // subscriber.
        EventBus.getDefault().register(this);
        is_host = getIntent().getBooleanExtra("is_host",false);
        dialog = new AlertIOSDialog(this).builder();
        fmBean = (FMBean) getIntent().getSerializableExtra("broadcast");
        if (fmBean != null) {
            // hdState 1 marks an interactive station, which later drives the tab set and the
            // cover-flow header.
            isUploadRoad = fmBean.getHdState() == 1;
            FMDataDao.setFmBean(fmBean);
            // Fetches the album keyed by "fm_anchtor_startAlbum_" plus kbUser; the 7076 branch of
            // onIndexCallBack fills the header pager from a HostPicEntity list.
            new HostPicListNet(12, "fm_anchtor_startAlbum_" + fmBean.getKbUser(), 6).execute(true);

        }


        // mJ_usr is null when no chat user is logged in; initChannel, onMicRecordTick,
        // onMicRecordFinished and onResume branch on that.
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        user = RoadApplication.getInstance().mUser;

        // initView must run before initData, which touches views such as li_tab_live,
        // emojiconEditText and iv_loading.
        initView();
        initData();

    }


    private void initView() {

        iv_teling = (ImageView) findViewById(R.id.iv_teling);
        iv_tel = (InterphoneMicWidget) findViewById(R.id.iv_tel);
        iv_tel.setCircleTouchMode(true);
        iv_tel.setOnMicRecordTickListener(this);
        iv_tel.setAnimView(iv_teling);
        // Caps a recording at 20 seconds; ticks, cancels and results come back through
        // onMicRecordTick, onMicRecordCancel and onMicRecordFinished.
        iv_tel.setMaxRecordSecond(20);
        vMicTickTipsContainer = (LinearLayout) findViewById(R.id.interphone_micTickTipsContainer);
        vMicTickTips = (TextView) findViewById(R.id.interphone_micTickTips);
        vMicTickTipsText = (TextView) findViewById(R.id.interphone_micTickTipText);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        li_tab_map = (LinearLayout) findViewById(R.id.li_tab_map);
        rl_pager_host = (RelativeLayout) findViewById(R.id.rl_pager_host);
        li_tab_live = (LinearLayout) findViewById(R.id.li_tab_live);
        li_tab_voice = (LinearLayout) findViewById(R.id.li_tab_voice);
        li_up = (LinearLayout) findViewById(R.id.li_up);
        li_panel = (LinearLayout) findViewById(R.id.li_panel);
        iv_change_send = (TextView) findViewById(R.id.tv_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_fm_play = (ImageView) findViewById(R.id.iv_fm_play);
        iv_advert1 = (ImageView) findViewById(R.id.iv_advert1);
        iv_advert2 = (ImageView) findViewById(R.id.iv_advert2);
        iv_advert3 = (ImageView) findViewById(R.id.iv_advert3);
        iv_take_photo = (ImageView) findViewById(R.id.iv_take_photo);
        tv_title = (TextView) findViewById(R.id.tv_title);

        line_live = findViewById(R.id.line_live);
        line_voice = findViewById(R.id.line_voice);
        line_map = findViewById(R.id.line_map);
        li_tab_road_upload = (LinearLayout) findViewById(R.id.li_tab_road_upload);
        tv_fm_road_upload = (TextView) findViewById(R.id.tv_fm_road_upload);
        line_road_upload = findViewById(R.id.line_road_upload);

        li_tab_wait_play = (LinearLayout) findViewById(R.id.li_tab_wait_play);
        tv_fm_wait_play = (TextView) findViewById(R.id.tv_fm_wait_play);
        line_wait_play = findViewById(R.id.line__wait_play);

        li_tab_red_packet = (LinearLayout) findViewById(R.id.li_tab_red_packet);
        tv_fm_red_packet = (TextView) findViewById(R.id.tv_fm_red_packet);
        line_red_packet = findViewById(R.id.line__red_packet);
        rl_info_fm = (RelativeLayout) findViewById(R.id.rl_info_fm);
        sdv_fm_logo = (SimpleDraweeView) findViewById(R.id.sdv_fm_logo);
        tv_fm_name = (TextView) findViewById(R.id.tv_fm_name);
        tv_fm_type = (TextView) findViewById(R.id.tv_fm_type);
        tv_fm_playing = (TextView) findViewById(R.id.tv_fm_playing);
        iv_listener = (ImageView) findViewById(R.id.iv_listener);

        tv_listener_num = (TextView) findViewById(R.id.tv_listener_num);
        container = (PagerContainer) findViewById(R.id.pager_container);
        pager_host = (ViewPager) findViewById(R.id.pager_host);

        tv_fm_live = (TextView) findViewById(R.id.tv_fm_live);

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);

        // Only listeners start the spinner here; for hosts initData hides it.
        if (!is_host) {
            rotate = AnimationUtils.loadAnimation(this, R.anim.anim_circle);

            LinearInterpolator lir = new LinearInterpolator();
            rotate.setInterpolator(lir);
            iv_loading.startAnimation(rotate);
        }


        // Needs fmBean and the header views found above.
        initPagerHost();

        emojiconEditText = (EditText) findViewById(R.id.emojicon_edit_text);


        emojiconEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(NewFMActivity.this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
                }
            }
        });
        emojiconEditText.addTextChangedListener(mTextWatcher);
        // ENTER is consumed on both key down and key up so no newline is inserted, and the send
        // runs on ACTION_UP only, so one press sends once.
        emojiconEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        onClick(iv_change_send);
                    }
                    return true;
                }
                return false;
            }
        });

        li_tab_voice.setOnClickListener(this);
        li_tab_live.setOnClickListener(this);
        li_up.setOnClickListener(this);
        iv_change_send.setOnClickListener(this);
        iv_fm_play.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        li_tab_map.setOnClickListener(this);
        iv_take_photo.setOnClickListener(this);
        li_tab_road_upload.setOnClickListener(this);
        li_tab_wait_play.setOnClickListener(this);
        li_tab_red_packet.setOnClickListener(this);
        emojiconEditText.setOnClickListener(this);
        rl_play.setOnClickListener(this);
        iv_advert1.setOnClickListener(this);

        if (is_host) {

        }
        // Choose which tabs exist now that is_host and isUploadRoad are known.
        showView(is_host, isUploadRoad);
    }

    //显示主播轮播图
    private void initPagerHost() {
        // With no FMBean the header stays as laid out.
        if (fmBean != null) {
            // Interactive stations show a cover-flow pager whose adapter is attached later by the
            // 7076 event; clipChildren false, an offscreen limit of 2 and the 0.2 scale let
            // shrunken neighbouring pages render beside the current one.
            if (fmBean.getHdState() == 1) {//是否支持互动
                rl_info_fm.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                pager_host.setClipChildren(false);
                pager_host.setOffscreenPageLimit(2);
                container.setPageItemClickListener(this);
                new CoverFlow.Builder()
                        .setContext(this)
                        .with(pager_host)
                        .scale(0.2f)
                        .pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin))
                        .spaceSize(0f)
                        .build();
            } else {//不支持互动 显示电台自己信息
                // Non-interactive stations show the logo, name, city, current programme and total
                // listeners, e.g. a total of 35 reads "35人".
                rl_info_fm.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                sdv_fm_logo.setImageURI(fmBean.getLogo());
                tv_fm_name.setText(fmBean.getName());
                tv_fm_type.setText(fmBean.getCityName());
                tv_fm_playing.setText(fmBean.getCurrentProgram());
                tv_listener_num.setText(fmBean.getOnlineNum().getTotal() + "人");

            }
        }

    }


    /**
     * 轮播图点击事件
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    //初始化传递数据
    private void initData() {
        // The live tab starts selected; later tab clicks reset the tab state through tabUnselect.
        li_tab_live.setSelected(true);
        // Connects with the current chat user, which is null when logged out.
        ChannelManager.connect(mJ_usr);
        //初始化电台信息
        int type = 2;
        if (is_host && fmBean != null) {
            // A host does not listen to the stream: any player left from an earlier session is
            // released, and the play button shows the stop icon.
            fmPause();
            fmid = fmBean.getRid();
            fm_no = fmBean.getRid() + "";
            type = 1;
            emojiconEditText.setHint("和大家聊聊吧");
            iv_fm_play.setImageResource(R.drawable.icon_stop);
            iv_loading.setVisibility(View.GONE);


        } else if (fmBean != null) {
            fm_no = fmBean.getRid() + "";
            fmUrl = fmBean.getUrl();
            fmid = fmBean.getRid();
            // Only listeners bind the player service and start the stream.
            bindFMService();
            type = 2;
            emojiconEditText.setHint(getResources().getString(R.string.message_hint));
        }
        // getOnlineNum can be null, so the title is set only when it is present.
        if (fmBean != null && fmBean.getOnlineNum() != null) {
            setTv_title(fmBean.getOnlineNum().getClinks());
        }

        // The red-packet and interaction replies come back through EventBus while this activity is
        // registered.
        new GetFMLkhbRuleProtocol(fm_no).execute(true);
        new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), fm_no, type).execute(true);
        new InteractionNet(RoadApplication.getInstance().mUser.getUid(), fmid, 1).execute(true);
        // The channel is joined after fmid and fm_no are set.
        initChannel();

        fmMapFragment = new FMMapFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The map fragment is added hidden up front under its class-name tag, so showFragment
        // later finds and shows this instance instead of adding another.
        transaction.add(R.id.fragment_content, fmMapFragment, fmMapFragment.getClass().getSimpleName()).hide(fmMapFragment)
                .commit();
        fmFragment = new FMFragment();
        upload = getIntent().getIntExtra("type", -1);

        // type 3 enters directly on the road-upload tab through the same click path that a tap
        // uses.
        if (upload == 3) {//type为3时直接打开路况上传页
            onClick(li_tab_road_upload);
        } else {
            showFragment(fmFragment);
          setBarModel(false);
        }
    }

    //互动初始化
    private void initChannel() {
        // Does nothing without an FMBean.
        if (fmBean != null) {
            if (mJ_usr != null) {//已经登录
                // Logged in: joinChannel with the room id and an empty name returns the channel
                // this class listens to.
                mChannel = Channel.joinChannel(fmBean.getRoomID(), "");
                mChannel.addOnChannelCallbackListener(this);//回调监听
                mChannel.addOnChannelUserListCallbackListener(this);//回调监听
                mChannel.addOnLoadHistoryMessageCallbackListener(this);//回调监听
            } else {
                // Logged out: the channel is built by hand, registered with ChannelManager, and
                // asked for its user list and for history up to now, so a guest can still read the
                // room.
                mChannel = new Channel();
                ChannelManager.addChannel(mChannel);
                mChannel.setChannelId(fmBean.getRoomID());
                mChannel.setChannelName("");//频道名字
                mChannel.addOnChannelCallbackListener(this);
                mChannel.addOnChannelUserListCallbackListener(this);
                mChannel.addOnLoadHistoryMessageCallbackListener(this);

                mChannel.loadChannelUserList();//互动在线人
                mChannel.loadHistoryVoice(System.currentTimeMillis());//载入互动聊天内容
            }

            if (mChannel != null) {
                FMDataDao.setChannel(mChannel);
            }
            if (mJ_usr != null) {
                new CheckUserShutupStateNet(mJ_usr.getId(), 2).execute(true);//判断是否被禁言
            }
        }
    }

    /**
     * 接收onIndexCallBack消息，将会在UI线程处理返回的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexCallBack(BaseEvent baseEvent) {
        // Runs on the main thread; event ids not listed here are ignored.
        switch (baseEvent.getEventId()) {
            case 7001:
                Log.d(TAG, "onUploadTrafficPhoto: " + baseEvent.toString());
                // The object is a string id that may be '|'-separated; for "a|b|c" the second part
                // "b" is sent as the image id, and a plain "b" is used as it is.
                String object = (String )baseEvent.getObject();
                String id = object;
                if(id.contains("|")){
                    id=object.split("\\|")[1];
                    String[] split = object.split("\\|");
                    for (String s:split){
                        Log.d(TAG, "onUploadTrafficPhoto:  s  :"+s );
                    }
                }

                // The address string from getAddress goes with the image message, and the event's
                // message is its text.
                mChannel.sendImageMessage(id, baseEvent.getMsg(), getAddress());

                // Returns to the live tab when the map tab is active.
                if(li_tab_map.isSelected()) {
                    onClick(li_tab_live);
                }

                // The queue head is compressed again to a copy at most 120 wide; only when that
                // succeeds is it dequeued and the next queued image started.
                Luban.compress(this, new File(mSelectedFilePaths.get(0))).setMaxWidth(120).putGear(4).launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(File file) {
                        LogUtils.i("-->",file.getPath());
                        mSelectedFilePaths.remove(0);
                        uploadNextImage();
                    }
                    @Override
                    public void onError(Throwable e) {

                    }
                });

                break;
            case 7002:
                // The retry button re-runs uploadNextImage, and since the failed image is still
                // the queue head, that same image is uploaded again.
                new AlertDialog.Builder(this).setTitle(R.string.j_tip).setMessage(R.string.chating_sendImageFail)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadNextImage();
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();

                break;
            case 7076:
                // An empty list falls back to the plain station header; otherwise the pager gets
                // the pictures and, with more than two, opens on the middle one, e.g. 5 pictures
                // start at index 2 and 4 pictures also start at index 2.
                hostPicEntities = (ArrayList<HostPicEntity>) baseEvent.getObject();
                if (hostPicEntities.size() == 0) {
                    rl_info_fm.setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                    sdv_fm_logo.setImageURI(fmBean.getLogo());
                    tv_fm_name.setText(fmBean.getName());
                    tv_fm_type.setText(fmBean.getCityName());
                    tv_fm_playing.setText(fmBean.getCurrentProgram());
                    tv_listener_num.setText(fmBean.getOnlineNum().getTotal() + "人");
                } else {
                    fmHostPagerAdapter = new FmHostPagerAdapter(getSupportFragmentManager(), hostPicEntities);
                    pager_host.setAdapter(fmHostPagerAdapter);
                    if (hostPicEntities.size() > 2) {
                        pager_host.setCurrentItem(hostPicEntities.size() / 2);
                    }
                }

                break;
            case 7077:
                // Same fallback header as the non-interactive branch of initPagerHost.
                rl_info_fm.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                sdv_fm_logo.setImageURI(fmBean.getLogo());
                tv_fm_name.setText(fmBean.getName());
                tv_fm_type.setText(fmBean.getCityName());
                tv_fm_playing.setText(fmBean.getCurrentProgram());
                tv_listener_num.setText(fmBean.getOnlineNum().getTotal() + "人");
                break;
            case 8084:
                programList = (ArrayList<ProgramBean>) baseEvent.getObject();
                break;
            case 8088://关闭电台成功
                ToastUtils.showStringToast(this, "关闭直播成功");
                // Clears the shared live flag and tears down before finishing.
                Local.isLive = false;
                cleanData();
                finish();

                break;
            case 8089://关闭电台失败
                ToastUtils.showStringToast(this, "关闭直播失败");

                break;
            case 8115:
                // A muted reply sets the flag and warns only for tags "0", "1" and "3"; an unmuted
                // reply clears it and replays what the tag names: "0" sends the typed text if any,
                // "1" opens the camera, and "3" finishes the voice send. These are the codes that
                // tv_send, iv_take_photo and onMicRecordFinished pass to CheckUserShutupStateNet.
                CheckUserShutupStateEntity stateEntity = (CheckUserShutupStateEntity) baseEvent.getObject();
                if (stateEntity != null) {
                    if (stateEntity.getNotSpeaking() == 1) {
                        FMDataDao.setShutup(true);
                        if ("0".equals(baseEvent.getTag()) || "1".equals(baseEvent.getTag()) || "3".equals(baseEvent.getTag())) {
                            ToastUtils.showLongToast(this, "抱歉，您已被禁言");
                        }
                    } else {
                        FMDataDao.setShutup(false);
                        if ("0".equals(baseEvent.getTag()) && !TextUtils.isEmpty(emojiconEditText.getText().toString().trim())) {
                            onClick(iv_change_send);
                        } else if ("1".equals(baseEvent.getTag())) {
                            startCapture();
                        } else if ("3".equals(baseEvent.getTag())) {
                            // getMsg must hold an integer such as "5", because it is parsed back
                            // into the recording length.
                            onMicRecordFinished(Integer.parseInt(baseEvent.getMsg()));
                        }
                    }
                }

                break;
            // 9001 and 9003 store red-packet data in FMDataDao, and 9004 writes back the stored
            // bean unchanged.
            case 9001:
                RedPacketRule redPacketRule = (RedPacketRule) baseEvent.getObject();
                FMDataDao.setRedPacketRule(redPacketRule);
                break;
            case 9003:
                RedPacketBean redPacketBean = (RedPacketBean) baseEvent.getObject();
                FMDataDao.setRedPacketBean(redPacketBean);
                break;
            case 9004:
                FMDataDao.setRedPacketBean(FMDataDao.getRedPacketBean());
                break;
        }
    }


    /**
     * Joins district, street and number with no separator and skips empty parts, e.g. district
     * "A", an empty street and number "12" give "A12".
     */
    private String getAddress() {
        String address = "";
        User user = RoadApplication.getInstance().mUser;
        if (!TextUtils.isEmpty(user.getDistrict())) {
            address += user.getDistrict();
        }
        if (!TextUtils.isEmpty(user.getStreet())) {
            address += user.getStreet();
        }
        if (!TextUtils.isEmpty(user.getNumber())) {
            address += user.getNumber();
        }
        return address;
    }

    //绑定直播服务
    private void bindFMService() {
        // startService keeps the service running after cleanData unbinds it.
        startService(new Intent(this, FMPlayerService.class));
        mFMServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mFMPlayerHandler = (FMPlayerService.FMPlayerHandler) service;
                // If the service is already playing, only the spinner and the button are synced,
                // and nothing restarts.
                if (mFMPlayerHandler.isPlaying()) {//是否播放
                    iv_loading.clearAnimation();
                    iv_loading.setVisibility(View.GONE);
                    fmPlayState = true;
                    iv_fm_play.setSelected(fmPlayState);
                }
                // Listeners auto-play on Wi-Fi, or on mobile data when it is allowed for this
                // session (RoadApplication.isCanUse4GPlayFM) or permanently (the "isCanUse4GPlay"
                // preference); otherwise a dialog with three choices asks.
                if (!mFMPlayerHandler.isPlaying()) {
                    if (!is_host) {
                        if (CommonUtils.isWifiConnected(NewFMActivity.this)) {
                            playFM();
                        } else if (RoadApplication.isCanUse4GPlayFM) {
                            playFM();
                        } else if (SPUtils.getBoolean(NewFMActivity.this, "isCanUse4GPlay", false)) {
                            playFM();
                        } else {
                            final AlertIOSDialog alertIOSDialog = new AlertIOSDialog(NewFMActivity.this).builder();
                            alertIOSDialog.setMode(1);
                            alertIOSDialog.setTitle("提示");
                            alertIOSDialog.setCancelable(false);
                            alertIOSDialog.setMsg("当前无WIFI，是否允许用流量播放\n");
                            alertIOSDialog.setMenu1("允许本次", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Allow once sets only the static session flag, which is lost
                                    // when the process restarts.
                                    RoadApplication.isCanUse4GPlayFM = true;
                                    playFM();
                                    alertIOSDialog.dismiss();
                                }
                            });
                            alertIOSDialog.setMenu2("总是允许", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Allow always stores the preference, which later connections
                                    // check.
                                    SPUtils.putBoolean(NewFMActivity.this, "isCanUse4GPlay", true);
                                    playFM();
                                    alertIOSDialog.dismiss();
                                }
                            });
                            alertIOSDialog.setMenu3("本次暂停", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pause this time gives the player its source and listeners
                                    // but does not call play, so a later tap on the play button
                                    // starts it through fmRestart.
                                    mFMPlayerHandler.setDataSource(fmUrl);
                                    mFMPlayerHandler.setOnErrorListener(NewFMActivity.this);
                                    mFMPlayerHandler.setOnPreparedListener(NewFMActivity.this);
                                    mFMPlayerHandler.setOnCompletionListener(NewFMActivity.this);
                                    mFMPlayerHandler.setCurrentFMSpeakerInfo(fmBean);
                                    iv_loading.clearAnimation();
                                    iv_loading.setVisibility(View.GONE);
                                    alertIOSDialog.dismiss();
                                }
                            });
                            alertIOSDialog.show();
                        }
                    }
                }
            }

            // Each start sets the source, sets this activity as the error, prepared and completion
            // listener, and passes the station info before calling play.
            public void playFM() {
                mFMPlayerHandler.setDataSource(fmUrl);
                mFMPlayerHandler.setOnErrorListener(NewFMActivity.this);
                mFMPlayerHandler.setOnPreparedListener(NewFMActivity.this);
                mFMPlayerHandler.setOnCompletionListener(NewFMActivity.this);
                mFMPlayerHandler.setCurrentFMSpeakerInfo(fmBean);
                mFMPlayerHandler.play();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // bindFMService is only called for listeners, and this check also keeps hosts unbound.
        if (!is_host) {
            bindService(new Intent(this, FMPlayerService.class), mFMServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key tears down before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanData();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unbinds only when a listener has both a connection object and a handler; it also restores
     * full volume and writes the null channel into FMDataDao.
     */
    public void cleanData() {
        if (mFMPlayerHandler != null && mFMServiceConnection != null && !is_host) {
            unbindService(mFMServiceConnection);
        }
        EventBus.getDefault().unregister(this);

        FMDataDao.clearFMData();
        // Restores full volume, because most non-live tabs leave it at 0.3.
        setFMVolume(1f);
        if (mChannel != null) {
            mChannel.leaveChannel();
            mChannel = null;
            FMDataDao.setChannel(mChannel);
        }


    }

    /**
     * Also called directly from code (the Enter key, the advert, shut-up replies, the type 3
     * start) so those paths reuse a tab switch or a send.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                cleanData();
                finish();
                break;
            case R.id.li_up:

                // li_up toggles between the host picture pager and the participant-count title.
                li_up.setSelected(!li_up.isSelected());
                if (li_up.isSelected()) {
                    rl_pager_host.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.GONE);
                } else {
                    rl_pager_host.setVisibility(View.GONE);
                    tv_title.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.li_tab_live:

                // Tabs hide every fragment, reset styling with tabUnselect and show their own
                // fragment, then set their underline and selection; any hiding of li_panel must
                // come after tabUnselect, which shows it again.
                hideAllFragment();
                tabUnselect();
                if (fmFragment == null) {
                    fmFragment = new FMFragment();
                }
                showFragment(fmFragment);
                setBarModel(false);
                line_live.setVisibility(View.VISIBLE);
                li_tab_live.setSelected(true);

                // On the live tab the first advert shows only for interactive stations.
                if (!isUploadRoad) {
                    setAdvertVisibility(View.GONE);
                } else {
                    setAdvertVisibility(View.VISIBLE);
                }

                // Listeners hear the stream at full volume only on this tab; the voice tab lowers
                // it to 0.3.
                if (!is_host) {
                    setFMVolume(1f);
                }
                rl_voice.setVisibility(View.INVISIBLE);

                break;
            case R.id.li_tab_voice:

                hideAllFragment();
                if (fmAduioFragment == null) {
                    fmAduioFragment = new FMAduioFragment();
                }
                showFragment(fmAduioFragment);
                tabUnselect();
                li_panel.setVisibility(View.GONE);
                line_voice.setVisibility(View.VISIBLE);
                li_tab_voice.setSelected(true);
                if (!isUploadRoad) {
                    setAdvertVisibility(View.GONE);
                } else {

                    setAdvertVisibility(View.VISIBLE);
                }
                rl_pager_host.setVisibility(View.GONE);
                if (!is_host) {
                    if (mFMPlayerHandler != null) {
                        // Lowered to 0.3 on the voice tab.
                        setFMVolume(0.3f);
                    }
                }
                rl_voice.setVisibility(View.VISIBLE);
                break;
            case R.id.li_tab_road_upload:

                hideAllFragment();
                if (fmReportTrafficFragment == null) {
                    // Created once with is_host as an argument, and later visits reuse the same
                    // instance.
                    fmReportTrafficFragment = new FmReportTrafficFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_host", is_host);
                    fmReportTrafficFragment.setArguments(bundle);
                }
                showFragment(fmReportTrafficFragment);
                tabUnselect();
                line_road_upload.setVisibility(View.VISIBLE);
                li_panel.setVisibility(View.GONE);
                setAdvertVisibility(View.GONE);

                li_tab_road_upload.setSelected(true);

                if (mFMPlayerHandler != null) {
                    setFMVolume(0.3f);
                }
                rl_voice.setVisibility(View.INVISIBLE);

                break;
            case R.id.li_tab_map:
                hideAllFragment();
                // The map fragment usually exists from initData; the live fragment is shown
                // alongside it, and barModel switches to true.
                if (fmMapFragment == null) {
                    fmMapFragment = new FMMapFragment();
                    if (fmFragment == null) {
                        fmFragment = new FMFragment();
                    }
                }
                showFragment(fmMapFragment);
                showFragment(fmFragment);
                setBarModel(true);
                tabUnselect();
                // The map tab swaps the input to a gray background with dark text and hint
                // colours, replacing the style set by tabUnselect.
                emojiconEditText.setBackgroundResource(R.drawable.roundedit_bg_gray);
                emojiconEditText.setHintTextColor(Color.parseColor("#c3c3c4"));
                emojiconEditText.setTextColor(Color.parseColor("#333333"));
                line_map.setVisibility(View.VISIBLE);
                setAdvertVisibility(View.GONE);

                li_panel.setBackgroundColor(Color.WHITE);

                li_tab_map.setSelected(true);
                if (!is_host) {
                    rl_voice.setVisibility(View.VISIBLE);
                }
                setFMVolume(0.3f);
                li_panel.setVisibility(View.GONE);
                rl_voice.setVisibility(View.GONE);
                break;

            case R.id.li_tab_wait_play:

                hideAllFragment();
                if (fmReportTrafficWaitFragment == null) {
                    fmReportTrafficWaitFragment = new FmReportTrafficWaitFragment();
                }
                showFragment(fmReportTrafficWaitFragment);
                tabUnselect();
                line_wait_play.setVisibility(View.VISIBLE);
                li_panel.setVisibility(View.GONE);
                setAdvertVisibility(View.GONE);

                li_tab_wait_play.setSelected(true);
                setFMVolume(0.3f);
                rl_voice.setVisibility(View.INVISIBLE);

                break;
            case R.id.li_tab_red_packet:

                hideAllFragment();
                if (fmRedPacketFragment == null) {
                    fmRedPacketFragment = new FmRedPacketFragment();
                }
                showFragment(fmRedPacketFragment);
                tabUnselect();
                line_red_packet.setVisibility(View.VISIBLE);
                setAdvertVisibility(View.GONE);
                li_panel.setVisibility(View.GONE);
                li_tab_red_packet.setSelected(true);
                setFMVolume(0.3f);
                rl_voice.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_advert1:

                // The advert is a shortcut to the road-upload tab.
                onClick(li_tab_road_upload);

                break;
            case R.id.rl_play:
            case R.id.iv_fm_play:
                // Hosts get a confirm dialog instead of a play toggle.
                if (is_host) {
                    dialog.setTitle("关闭互动");
                    dialog.setMsg("是否退出互动");
                    dialog.setNegativeButton("取消", this);
                    dialog.setPositiveButton("确定", this);
                    dialog.show();

                } else {
                    // Listeners flip the button: deselecting releases the player, and selecting
                    // restarts it through fmRestart.
                    if (fmState != 0) {
                        fmPlayState = !iv_fm_play.isSelected();
                        iv_fm_play.setSelected(fmPlayState);
                        if (!fmPlayState) {
                            fmPause();
                        } else {
                            fmRestart();
                        }
                    }
                }
                break;
            case R.id.emojicon_edit_text:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.iv_take_photo:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
                } else {
                    // A cached mute sends a fresh server check with code 1 instead of opening the
                    // camera, and the 8115 branch opens it if the mute was lifted.
                    if (FMDataDao.isShutup()) {
                        new CheckUserShutupStateNet(mJ_usr.getId(), 1).execute(true);
                    } else {
                        startCapture();
                    }
                }

                break;
            case R.id.tv_send:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
                } else {
                    // Only valid trimmed text is sent; a cached mute sends a server check with
                    // code 0 instead, and the 8115 branch sends the text if the mute was lifted.
                    if (StringUtils.isValid(emojiconEditText.getText().toString().trim())) {
                        if (FMDataDao.isShutup()) {
                            new CheckUserShutupStateNet(mJ_usr.getId(), 0).execute(true);
                        } else {
                            // After sending, the field is cleared and the live tab is brought
                            // forward.
                            mChannel.sendTextMessage(emojiconEditText.getText().toString().trim());
                            emojiconEditText.setText("");
                            if (!li_tab_live.isSelected()) {
                                onClick(li_tab_live);
                            }
                        }
                    }
                }

                break;
            case R.id.btn_pos:
                if (is_host) {
                    if (fmBean != null) {
                        // Host close request with state 0 and the room topic.
                        new ChangeFmStateNet(user.getUid(), 0, fmBean.getTopic()).execute(true);
                    }
                }

                break;

            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    /**
     * Only the first advert follows the argument; the other two stay hidden.
     */
    private void setAdvertVisibility(int visibility) {
        iv_advert1.setVisibility(visibility);
        iv_advert2.setVisibility(View.GONE);
        iv_advert3.setVisibility(View.GONE);
    }

    /**
     * Clears every underline and tab selection, shows li_panel with a transparent background, and
     * gives the input the dark style with white text.
     */
    private void tabUnselect() {
        line_live.setVisibility(View.GONE);
        line_voice.setVisibility(View.GONE);
        line_map.setVisibility(View.GONE);
        line_road_upload.setVisibility(View.GONE);
        line_wait_play.setVisibility(View.GONE);
        line_red_packet.setVisibility(View.GONE);

        li_tab_voice.setSelected(false);
        li_tab_map.setSelected(false);
        li_tab_live.setSelected(false);
        li_tab_road_upload.setSelected(false);
        li_tab_red_packet.setSelected(false);
        li_tab_wait_play.setSelected(false);

        li_panel.setVisibility(View.VISIBLE);
        li_panel.setBackgroundColor(0x00000000);

        emojiconEditText.setBackgroundResource(R.drawable.action_round_gray);
        emojiconEditText.setHintTextColor(Color.parseColor("#aeb0b0"));
        emojiconEditText.setTextColor(Color.parseColor("#FFFFFF"));


        iv_take_photo.setColorFilter(Color.parseColor("#aeb0b0"));
    }

    /**
     * Releases the player through the service handler rather than pausing it; playback comes back
     * only through fmRestart.
     */
    private void fmPause() {
        if (mFMPlayerHandler != null) {
            mFMPlayerHandler.release();
        }
    }

    /**
     * Restarts only when a handler exists, fmPlayState is true and the player is idle, so calls
     * made while it is playing do nothing.
     */
    private void fmRestart() {
        if (mFMPlayerHandler != null && fmPlayState && !mFMPlayerHandler.isPlaying()) {
            mFMPlayerHandler.restart();
        }
    }

    /**
     * Does nothing until the service is bound.
     */
    public void setFMVolume(float v) {
        if (mFMPlayerHandler != null) {
            mFMPlayerHandler.setVolume(v);
        }
    }

    /**
     * 开始播放和暂停播放事件处理
     *
     * @param playCommand
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayCommandEventBus(FMPlayerService.FMPlayCommand playCommand) {
        // Commands 1 and 2 both invert the button's current selection and mirror it into
        // fmPlayState, so each command flips the shown state once.
        switch (playCommand.command) {
            case 1:
                fmPlayState = !iv_fm_play.isSelected();
                iv_fm_play.setSelected(fmPlayState);
                break;
            case 2:
                fmPlayState = !iv_fm_play.isSelected();
                iv_fm_play.setSelected(fmPlayState);
                break;
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Every error code takes the same path: show the spinner, release the player, then restart
        // it if playback is still wanted; false reports the error as not handled.
        switch (what) {
            default:
                if (iv_loading.getVisibility() != View.VISIBLE) {
                    iv_loading.setVisibility(View.VISIBLE);
                    iv_loading.startAnimation(rotate);
                }
                fmPause();
                fmRestart();
                break;
        }
        return false;
    }

    private void hideAllFragment() {
        // Hides each fragment in its own transaction and allows state loss, so a tab switch after
        // onSaveInstanceState does not throw.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    getSupportFragmentManager().beginTransaction().hide(f).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Looks up the fragment by its class simple name: if one exists with that tag, it is shown
     * instead of the argument, so a second instance of the same class is not added; exceptions are
     * logged, and any transaction that was begun is still committed.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = null;
        try {
            transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (fragmentTemp == null) {
                transaction.add(R.id.fragment_content, fragment, fragment.getClass().getSimpleName());
            } else {
                LogUtils.d(TAG, "Compare fragment pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                transaction.show(fragmentTemp);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself, not a child view, closes the keyboard while a
        // view has focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                //根据依赖Window的Token closeKeybord
                KeyBoardUtils.closeKeybord(this, emojiconEditText);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, including login results.
        if (data != null) {
            // Result codes 101, 102 and 103 are tested before the request code, so they take those
            // branches whatever request returned them.
            if (resultCode == 101) {
                Log.i(TAG, "picture");
                String path = data.getStringExtra("path");
                // The upload starts only when the queue goes from empty to one path; later paths
                // wait until the 7001 branch moves on to them.
                mSelectedFilePaths.add(path);
                if (mSelectedFilePaths.size() == 1)
                    uploadNextImage();
            } else if (resultCode == 102) {
                Log.i(TAG, "video");
                data.getStringExtra("path");

            } else if (resultCode == 103) {
                Toast.makeText(this, "请检查相机权限~", Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_CODE_LOGIN) {
                // After login, reload the users, reconnect, then leave and rejoin the room so the
                // channel runs as the logged-in user.
                mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
                user = RoadApplication.getInstance().mUser;

                ChannelManager.connect(mJ_usr);

                if (mChannel != null) {
                    mChannel.leaveChannel();
                }
                mChannel = Channel.joinChannel(fmBean.getRoomID(), "");
                if (mChannel != null) {
                    mChannel.addOnChannelCallbackListener(this);//回调监听
                    mChannel.addOnChannelUserListCallbackListener(this);//回调监听
                    mChannel.addOnLoadHistoryMessageCallbackListener(this);//回调监听
                    FMDataDao.setChannel(mChannel);
                }
            } else {
                // Any other result goes to the fragment in fragment_content and to those of its
                // child fragments that implement OnFragmentResultListener.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                List<Fragment> fragmentChildList = fragment.getChildFragmentManager().getFragments();
                if (fragment instanceof OnFragmentResultListener) {
                    OnFragmentResultListener listener = (OnFragmentResultListener) fragment;
                    listener.OnFragmentResult(requestCode, resultCode, data);
                }
                if (fragmentChildList != null && fragmentChildList.size() > 0) {
                    for (Fragment fragmentChild : fragmentChildList) {
                        if (fragmentChild instanceof OnFragmentResultListener) {
                            OnFragmentResultListener listener = (OnFragmentResultListener) fragmentChild;
                            listener.OnFragmentResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }


    /**
     * On API 21 and later, clears the translucent flags, lays the content behind the status and
     * navigation bars, requests dark status-bar icons and makes both bars transparent.
     */
    private void setLollipopStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
            window.setNavigationBarColor(0x00000000);
        }
    }

    /**
     * The title shows fmBean's total online count followed by "人次参与", e.g. a total of 120 shows
     * "120人次参与".
     */
    public void setTv_title(int integer) {
        if (fmBean != null) {
            fmBean.getOnlineNum().getClinks();
            tv_title.setText(fmBean.getOnlineNum().getTotal() + "人次参与");
        }

    }

    /**
     * Three tab sets: hosts get every tab but voice; interactive-station listeners get live, map,
     * road upload and red packet; other listeners get live, voice and map, with the live tab
     * relabelled and the advert hidden.
     */
    private void showView(boolean is_host, boolean isUploadRoad) {

        if (is_host) {
            li_tab_live.setVisibility(View.VISIBLE);
            li_tab_map.setVisibility(View.VISIBLE);
            li_tab_road_upload.setVisibility(View.VISIBLE);
            li_tab_wait_play.setVisibility(View.VISIBLE);
            li_tab_red_packet.setVisibility(View.VISIBLE);
            li_tab_voice.setVisibility(View.GONE);
        } else if (isUploadRoad) {
            li_tab_live.setVisibility(View.VISIBLE);
            li_tab_voice.setVisibility(View.GONE);
            li_tab_map.setVisibility(View.VISIBLE);

            li_tab_road_upload.setVisibility(View.VISIBLE);
            li_tab_wait_play.setVisibility(View.GONE);
            li_tab_red_packet.setVisibility(View.VISIBLE);
        } else {
            li_tab_live.setVisibility(View.VISIBLE);
            li_tab_voice.setVisibility(View.VISIBLE);
            li_tab_map.setVisibility(View.VISIBLE);

            li_tab_road_upload.setVisibility(View.GONE);
            li_tab_wait_play.setVisibility(View.GONE);
            li_tab_red_packet.setVisibility(View.GONE);

            tv_fm_live.setText("广播");
            setAdvertVisibility(View.GONE);
        }
    }

    /**
     * 频道连接状态回调
     * Channel connection status callback
     * @param status R: 0:未连接 1:正在连接 2:连接失败 3:断开连接 4:已连接 S: 0:UNCONNECTED 1:CONNECTING 2:NETWORK ERROR 3:CLOSED 4:CONNECTED，
     */

    @Override
    public void onChannelStatusChange(int status) {
        // On 3 the code leaves every channel and rejoins through initChannel; on 4 it fetches
        // users and history only when FMDataDao has none cached, so a reconnect does not reload
        // them.
        switch (status) {
            case 3:
                //login again connect
                ChannelManager.leaveAllChannels();
                initChannel();
                break;
            case 4:
                if (FMDataDao.getFriendEntities() == null ||
                        FMDataDao.getFriendEntities().size() == 0) {
                    mChannel.loadChannelUserList();
                }
                if (FMDataDao.getMessageQueue() == null ||
                        FMDataDao.getMessageQueue().size() == 0) {
                    mChannel.loadHistoryVoice(System.currentTimeMillis());
                }
                break;
        }
    }

    @Override
    public void onChannelReceivedMessage(J_AudioMessage message) {
        Log.d(TAG, "onChannelReceivedMessage: ===============");
        // Type 1 messages go to the audio list, and every other type goes to the text and picture
        // list.
        if (message.getMessageType() == 1)
            FMDataDao.onAudioUpdate(message);
        else
            FMDataDao.onTexPicUpdate(message);
    }

    @Override
    public void onChannelReceivedSystemMessage(SystemMessage message) {
        if (message != null) {
            //文本,图片消息中的系统消息,定义为以一个类型
            message.setMessageType(12);

            // Reuse the embedded message id when the extension carries one.
            if (message.getExt() != null && message.getExt().getMsg() != null) {
                message.setId(message.getExt().getMsg().getMsgid());
            }
            FMDataDao.onTexPicUpdate(message);

            // A "JY" system message whose user is this user sets the cached mute flag, so later
            // sends check with the server first.
            if (mJ_usr != null && message.getUser() != null && !TextUtils.isEmpty(message.getCode())
                    && (message.getCode().equals("JY"))
                    && (message.getUser().getId().equals(mJ_usr.getId()))
                    ) {
                FMDataDao.setShutup(true);
            }

        }
    }

    @Override
    public void onUserStatusCallback(boolean isJoin, FriendEntity entity) {
        Log.d(TAG, "onUserStatusCallback: =======================");
        if (isJoin) {
            FMDataDao.onFriendJoin(entity);
        } else {
            FMDataDao.onFriendLeave(entity);
        }
    }

    @Override
    public void onChannelUserListCallback(List<FriendEntity> friendEntities) {
        Log.d(TAG, "onChannelUserListCallback: =======================");
        FMDataDao.loadAllFriends(friendEntities);
    }

    @Override
    public void onLoadHistoryCallback(List<J_AudioMessage> messages) {
        FMDataDao.loadHistoryData(messages);
    }

    /**
     * The stream is ready: stop the spinner and mark the button as playing.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        iv_loading.clearAnimation();
        iv_loading.setVisibility(View.GONE);
        fmPlayState = true;
        iv_fm_play.setSelected(fmPlayState);
    }

    @Override
    public void onMicRecordTick(long second) {
        // Logged out: cancel with state 2, which hides the countdown and sets the volume to 0.3.
        // Logged in: each tick mutes the stream, pauses fmAduioFragment and shows the seconds.
        if (mJ_usr == null) {
            onMicRecordCancel(2);
        } else {
            if (mFMPlayerHandler != null) {
                mFMPlayerHandler.mute();
            }
            if (fmAduioFragment != null) {
                fmAduioFragment.pause();
            }
            vMicTickTipsContainer.setVisibility(View.VISIBLE);
            vMicTickTips.setText(String.valueOf(second));
        }
    }



    @Override
    public void onMicRecordCancel(int cancelState) {
        // -1 sends a logged-out user to login; 0 and 1 switch the hint between the gray and red
        // styles; 2 also hides the countdown and sets the stream to 0.3.
        switch (cancelState) {
            case -1:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", Boolean.parseBoolean("true")), REQUEST_CODE_LOGIN);
                }
                break;
            case 0:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                break;
            case 1:
                vMicTickTipsText.setText("松开手指，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_red_alpha_corners);
                break;
            case 2:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                vMicTickTipsContainer.setVisibility(View.GONE);
                setFMVolume(0.3f);//电台声音调小
                break;
        }
    }

    @Override
    public void onMicRecordFinished(int timerNum) {
        if (mJ_usr != null) {
            setFMVolume(0.3f);//电台声音调小
            vMicTickTipsContainer.setVisibility(View.GONE);
            // Recordings under 2 seconds are dropped, e.g. 1 sends nothing.
            if (timerNum >= 2) {
                if (FMDataDao.isShutup()) {
                    // A cached mute sends a server re-check with code 3, and the length as text,
                    // instead of the voice message.
                    new CheckUserShutupStateNet(mJ_usr.getId(), 3, String.valueOf(timerNum)).execute(true);
                } else {
                    LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
                    // The location is sent as "longitude,latitude", e.g. 116.4 and 39.9 give
                    // "116.4,39.9".
                    String lngLatString = latLng.longitude + "," + latLng.latitude;
                    mChannel.sendVoiceMessage(RecordFile.getAMRFilePath(), timerNum, lngLatString);
                    // When the map tab is active, switch to the voice tab after sending.
                    if (line_map.getVisibility() == View.VISIBLE) {
                        onClick(findViewById(R.id.li_tab_voice));
                    }
                }
            }
        }
    }

    public void startCapture() {
        // The camera result lands in onActivityResult, where a 101 result with a "path" extra is
        // queued for upload.
        startActivityForResult(new Intent(this, CameraActivity.class), 1001);
    }

    /**
     * Pages back: with messages cached, asks for history from one less than the first queued
     * message's timestamp, so that message is not fetched again; with none cached, asks from now.
     */
    public void loadNextHistoryList() {
        if (FMDataDao.getMessageQueue() != null &&
                FMDataDao.getMessageQueue().size() > 0) {
            mChannel.loadHistoryVoice(FMDataDao.getMessageQueue().get(0).getTimestamp() - 1);
        } else {
            mChannel.loadHistoryVoice(System.currentTimeMillis());
        }
    }

    private void uploadNextImage() {
        // An empty queue does nothing, and the head stays queued through compression and upload.
        if (mSelectedFilePaths.size() > 0) {
            Luban.compress(this, new File(mSelectedFilePaths.get(0))).putGear(Luban.THIRD_GEAR).launch(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    // isNeedDelete is true when compression produced a separate file instead of
                    // returning the source path.
                    boolean isNeedDelete = false;
                    if (!mSelectedFilePaths.get(0).equals(file.getPath())) {
                        isNeedDelete = true;
                    }
                    Log.d(TAG, "onSuccess: " + file.getPath());
                    new ChatMsgImgUpLoadNet(file.getPath(), isNeedDelete).execute(true);

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If there was no chat user before but there is one now, connect and set up the channel.
        if (mJ_usr == null) {
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
            if (mJ_usr != null) {
                ChannelManager.connect(mJ_usr);

                initChannel();
            }
        }
    }

    @Override
    public void onDestroy() {
        // cleanData may already have unregistered, so this unregisters only if the activity is
        // still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // The end of the stream is handled like an error: show the spinner, release the player,
        // then restart it if playback is still wanted.
        if (iv_loading.getVisibility() != View.VISIBLE) {
            iv_loading.setVisibility(View.VISIBLE);
            iv_loading.startAnimation(rotate);
        }
        fmPause();
        fmRestart();
    }
}
