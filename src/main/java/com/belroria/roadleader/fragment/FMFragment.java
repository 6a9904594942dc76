/*
 * A support Fragment that shows the panel for a radio channel or a live room: the host header, a
 * follow button with a fan count, a tips button, the listener avatar row, the chat message list
 * and a like button. It registers with FMDataDao as a state and data listener, so bean updates
 * arrive in getFmBean, which calls setData and setView to pick the radio or live panel, while
 * messages and friend joins or leaves arrive through the other callbacks. Network classes run with
 * execute(true), and their results come back as EventBus BaseEvents handled on the main thread in
 * onIndexCallBack, keyed by numeric event ids. The callbacks share the fields mFMBean, fm,
 * currFmBean and rid, and several views are looked up in the host activity rather than in this
 * fragment's layout. Two Handlers drive timed UI work: mHandler stops the ripple and toggles the
 * share button, and handler scrolls the list to the bottom.
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liji.imagezoom.widget.PhotoView;
import com.liji.imagezoom.widget.PhotoViewAttacher;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.widget.view.J_LikeView;
import com.skyfishjy.library.RippleBackground;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.FriendShipActivity;
import com.belroria.roadleader.adapter.FMIMAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.net.FmFocusNet;
import com.belroria.roadleader.net.FmInfoNet;
import com.belroria.roadleader.net.FmZanNet;
import com.belroria.roadleader.net.GetFMTopicProtocol;
import com.belroria.roadleader.net.GetFocusStateNet;
import com.belroria.roadleader.net.GetUserListInFmNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.Channel;
import com.belroria.roadleader.utils.interphone.ChannelManager;
import com.belroria.roadleader.view.DialogHostInfo;
import com.belroria.roadleader.view.HeaderListLayout;
import com.belroria.roadleader.view.ShowNowTipsWindow;
import com.belroria.roadleader.view.ShowTipsView;
import com.belroria.roadleader.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FMDataDao calls back through the two listener interfaces, and XListView calls back through
 * IXListViewListener; this class leaves onRefresh and onLoadMore empty.
 */
public class FMFragment extends Fragment implements View.OnClickListener, FMDataDao.onFMStateLister, FMDataDao.OnDataUpdateLister, XListView.IXListViewListener {

    /**
     * Message code for `handler`, kept apart from the codes that mHandler handles.
     */
    private static final int SCROLL_DOWN = 1000;
    /**
     * Message codes for mHandler; mHandler has no case for 2, nor for the 10010 marker used by the
     * like button, so both fall to default.
     */
    public static final int WHAT_RIPPLE_STOP = 0;
    public static final int WHAT_ZAN_COUNT_DOWN_TIMER = 2;//赞按钮的倒计时
    public static final int WHAT_CAN_SHOW_SHARE_BTN = 1;//分享按钮
    Context context;

    J_LikeView mJ_likeView;
    private TextView tv_content;
    private ImageView iv_like;
    private TextView tv_focus_num, tv_focus, tv_tips, tv_tips2;
    private ImageView iv_dot_chronometer;
    private Chronometer chronometer;
    private SimpleDraweeView sdv_host_header;
    private TextView tv_host_name;
    private ImageView iv_capture;
    private LinearLayout ll_chronometer;
    private RelativeLayout rl_state;
    private TextView tv_title;
    private View head;
    private FMIMAdapter mMessageAdapter;
    private XListView vMessageList;
    private EditText editText;
    private HeaderListLayout vHeaderList;
    private TextView vAvatarNum;
    private LinearLayout vAvatarContainer;
    /**
     * Friends currently in the room; initData replaces this with the list held by FMDataDao, and
     * addFriend, removeFriend and clearFriend edit it in place.
     */
    private ArrayList<FriendEntity> mFriendEntities = new ArrayList<>();
    private RelativeLayout vMessageListContainer;
    static public final String TAG = FMFragment.class.getSimpleName();
    /**
     * Passed to setBarMode in onCreateView, so it picks the bar-only style or the full style when
     * the view is built.
     */
    private boolean isOnlyShowBar;
    /**
     * Null until setLivePanel, event 8105 or event 8117 builds a dialog; while it is null, tapping
     * the tips button only shows a toast.
     */
    private Dialog showTipsView;
    private List<FmInfoEntity.ProlistBean> programList;

    private TextView vShare;
    TextView vZanNum;
    RelativeLayout vZanContainer;
    private Bitmap bitmap;
    /**
     * Set by a tap on the avatar row, so that only the 42009 result of that request opens
     * FriendShipActivity; the 42009 result requested from addAllHistoryMessage only updates the
     * cache.
     */
    private boolean click_head;
    /**
     * Cache of user cards passed to FriendShipActivity, replaced by event 42009 and updated at the
     * front by event 42001.
     */
    private List<SwipeEntity> swipeEntityList;
    private DialogHostInfo dialogHostInfo;
    /**
     * First bean from the focus-state result (8092); its fan count is raised or lowered on follow
     * (8090) or unfollow (8103).
     */
    private FMBean fm;
    /**
     * Points to the same object as mFMBean once 8092 arrives, so setAttend on it also changes
     * mFMBean.
     */
    private FMBean currFmBean;
    /**
     * Set in getFmBean and compared with the event tag in 8090; it stays 0 until a bean arrives,
     * and focus() sends that value.
     */
    private int rid;
    private static final int REQUEST_CODE_LOGIN = 102;
    private FMBean mFMBean;
    private User user;
    /**
     * Static flag that gates the user-info results 42001 and 42002; each of those paths resets it
     * to false once handled.
     */
    public static boolean isClick = false;
    ImageView vZanBtn;
    RippleBackground vRippleBackground;
    /**
     * Flipped every ten minutes by mHandler; getFmBean reads it to decide whether the share button
     * shows.
     */
    boolean isCanShowShareBtn = false;
    /**
     * Runs on the thread that created the fragment; WHAT_CAN_SHOW_SHARE_BTN re-posts itself, so
     * the loop started in initView runs until onDestroy removes it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RIPPLE_STOP:
                    // Stops the ripple one second after the last like tap, because each tap resets
                    // this delay.
                    if (vRippleBackground.isRippleAnimationRunning()) {
                        vRippleBackground.stopRippleAnimation();
                    }
                    break;
                case WHAT_CAN_SHOW_SHARE_BTN:
                    // Flips on every tick even outside user live rooms, so the value stays in
                    // phase for getFmBean.
                    isCanShowShareBtn = !isCanShowShareBtn;
                    if (mFMBean.isUserLiveType())
                        vShare.setVisibility(isCanShowShareBtn ? View.VISIBLE : View.GONE);
                    //每10分钟切换一次分享按钮的显示
                    mHandler.sendEmptyMessageDelayed(WHAT_CAN_SHOW_SHARE_BTN, 1000 * 60 * 10);
                    break;

                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager attaches the view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_fm_expandable_panel, container, false);
        // EventBus throws an exception if the same subscriber registers twice, so a view rebuilt
        // from this fragment checks first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        Log.d(TAG, "onCreateView:============================== ");
        user = RoadApplication.getInstance().mUser;
        context = getContext();
        // initView must run before initData and setBarMode, because both use the list and the
        // avatar views that initView looks up.
        initView(view);
        initData();
        setBarMode(isOnlyShowBar);
        dialogHostInfo = new DialogHostInfo(context);
        return view;
    }


    private void initView(View widgetView) {
        // The activity views must be found first, because the click listeners below are set on
        // them.
        initActivityView(getActivity());
        // Inflated without a parent, then added as the list header below; notifyFmBeanChange later
        // removes it or adds it again.
        head = LayoutInflater.from(context).inflate(R.layout.head, null);//获取头布局
        tv_content = ((TextView) head.findViewById(R.id.tv_content));

        iv_like.setOnClickListener(this);
        tv_focus.setOnClickListener(this);
        tv_tips.setOnClickListener(this);
        tv_tips2.setOnClickListener(this);
        vHeaderList.setOnClickListener(this);

        mJ_likeView = (J_LikeView) widgetView.findViewById(R.id.zan);
        vZanBtn = (ImageView) widgetView.findViewById(R.id.btn_zan);
        vZanBtn.setOnClickListener(this);
        vRippleBackground = (RippleBackground) widgetView.findViewById(R.id.rippleBackground);
        vZanContainer = (RelativeLayout) widgetView.findViewById(R.id.zan_container);
        vZanNum = (TextView) widgetView.findViewById(R.id.tv_zanNum);
        vShare = (TextView) widgetView.findViewById(R.id.fm_share);
        vShare.setOnClickListener(this);
        vShare.setVisibility(View.GONE);

        vMessageListContainer = (RelativeLayout) widgetView.findViewById(R.id.interphone_listContainer);
        vMessageList = (XListView) widgetView.findViewById(R.id.interphone_list);
        // The list is used for pull-down only: pull-up loading is off, and pull-down is put into
        // its load-more mode.
        vMessageList.setPullLoadEnable(false);//上滑加载更多
        vMessageList.setPullRefreshEnable(true);//下拉刷新
        vMessageList.setPullDownIsLoadMoreMode();
        vMessageList.setXListViewListener(this);
        vMessageList.addHeaderView(head);
        photoView = (PhotoView) widgetView.findViewById(R.id.photo);
        // A tap on the enlarged photo hides it again.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                photoView.setVisibility(View.GONE);
            }
        });
        // Removing first keeps a single loop; two pending messages would each flip the flag, so
        // the button would toggle twice per period.
        mHandler.removeMessages(WHAT_CAN_SHOW_SHARE_BTN);
        mHandler.sendEmptyMessageDelayed(WHAT_CAN_SHOW_SHARE_BTN, 1000 * 60 * 10);
    }

    PhotoView photoView;

    /**
     * These ids are looked up in the host activity's layout, so findViewById returns null for any
     * the activity does not contain.
     */
    private void initActivityView(Activity view) {
        rl_state = (RelativeLayout) view.findViewById(R.id.rl_state);
        sdv_host_header = (SimpleDraweeView) view.findViewById(R.id.sdv_host_seader);
        tv_host_name = (TextView) view.findViewById(R.id.tv_host_name);
        ll_chronometer = (LinearLayout) view.findViewById(R.id.ll_chronometer);
        iv_dot_chronometer = (ImageView) view.findViewById(R.id.iv_dot_chronometer);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer);
        tv_focus_num = (TextView) view.findViewById(R.id.tv_focus_num);
        iv_like = (ImageView) view.findViewById(R.id.iv_like);
        tv_focus = (TextView) view.findViewById(R.id.tv_focus);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_tips2 = (TextView) view.findViewById(R.id.tv_tips2);
        vAvatarContainer = (LinearLayout) view.findViewById(R.id.fm_userAvatarContainer);//语音头部
        vHeaderList = (HeaderListLayout) view.findViewById(R.id.rv_header_interphone);
        vAvatarNum = (TextView) view.findViewById(R.id.fm_userNum);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_focus://关注
                // When the user is not logged in, the login screen opens for a result and no
                // follow request is sent.
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(context, J_LoginWithCode.class).putExtra("flag", true),
                            REQUEST_CODE_LOGIN);
                    return;
                }
                focus();
                break;
            case R.id.rv_header_interphone://好友列表
                // Marks this request, so the 42009 result opens the friend list screen.
                click_head = true;
                List<String> userList = new ArrayList<>();
                for (FriendEntity friendEntity : mFriendEntities) {
                    userList.add(friendEntity.getUserid());
                }
                // Requests info for every user now in the room; the result arrives as event 42009.
                new GetUserListInFmNet(userList, RoadApplication.getInstance().mUser.getUid()).execute(true);
                break;
            case R.id.tv_tips:
            case R.id.tv_tips2://显示直播提示
                // The cached dialog is shown for a user live room that has not started (status 0)
                // or for a plain radio that is neither in anchor mode nor in live mode 3; all
                // other cases fetch the current topic, answered by 8105 or 8106.
                if ((mFMBean.isUserLiveType() && mFMBean.getPersonalFMstatus() == 0) || (!mFMBean.isUserLiveType() && !mFMBean.isAnchorMode() && mFMBean.getFmLiveMode() != 3)) {
                    if (showTipsView != null)
                        showTipsView.show();
                    else ToastUtils.showStringToast(getActivity(), "直播信息获取失败");
                } else {
                    new GetFMTopicProtocol(mFMBean.getRid()).execute(true);
                }
                break;
            case R.id.btn_zan:
                // Every tap restarts the one-second ripple timer, so the ripple keeps running
                // while taps continue.
                vRippleBackground.startRippleAnimation();
                if (mHandler.hasMessages(WHAT_RIPPLE_STOP)) mHandler.removeMessages(WHAT_RIPPLE_STOP);
                mHandler.sendEmptyMessageDelayed(WHAT_RIPPLE_STOP, 1000);
                mJ_likeView.addFavor();
                J_Usr usr = RoadApplication.getInstance().mUser.getJ_Usr();
                // The 10010 marker allows one server like per ten seconds: taps at 0 s, 3 s and 11
                // s send requests only at 0 s and 11 s, while every tap still animates.
                if (!mHandler.hasMessages(10010)) {//10秒倒计时
                    mHandler.sendEmptyMessageDelayed(10010, 10 * 1000);
                    // Without a J_Usr the like is sent with an empty user id.
                    if (usr != null) new FmZanNet(usr.getId(), String.valueOf(mFMBean.getRid()), 1).execute(true);
                    else new FmZanNet("", String.valueOf(mFMBean.getRid()), 1).execute(true);
                }
                // In user live rooms every tap is also broadcast over the room's channel, with no
                // throttle.
                if (mFMBean.isUserLiveType()) {
                    Channel channel = ChannelManager.getChannelById(mFMBean.getRoomID());
                    if (channel != null)
                        channel.sendZanMessage();
                }

                break;
            default:
                break;
        }
    }

    private void focus() {
        // The result arrives as 8090 (success) or 8091 (failure).
        new FmFocusNet(RoadApplication.getInstance().mUser.getUid(), rid, 1, "add").execute(true);
    }

    private void initData() {
        //初始化回调
        FMDataDao.setOnFMStateLister(this);
        FMDataDao.addOnDataUpdateLister(this);
        // The adapter is first bound to the DAO's message list with both flags false;
        // addAllHistoryMessage may replace it later.
        mMessageAdapter = new FMIMAdapter(context, FMDataDao.getTextAndPics(), editText, false, false);
        vMessageList.setAdapter(mMessageAdapter);
        if (FMDataDao.getTextAndPics() != null && FMDataDao.getTextAndPics().size() > 0)
            addAllHistoryMessage(FMDataDao.getTextAndPics());
        // The cast requires FMDataDao to hold an ArrayList.
        mFriendEntities = (ArrayList<FriendEntity>) FMDataDao.getFriendEntities();
        // mFriendEntities is now the DAO's list, so this call mostly syncs the link count and the
        // avatar row.
        addAllFriends(mFriendEntities);
        // Rid -1 is sent before any bean is known; the result arrives as event 8092.
        new GetFocusStateNet(RoadApplication.getInstance().mUser.getUid(), -1).execute(true);
    }

    public void setData(FMBean entity) {
        this.mFMBean = entity;
        setView();
    }

    public void setView() {
        // tv_content is null before onCreateView, so the text is skipped then; the panel calls
        // below are not guarded.
        if (tv_content != null && context != null) {
            tv_content.setText(context.getString(R.string.system_notification));
            tv_content.append(setSpan(mFMBean));
        }
        // This is the same split that onClick uses for the tips button: user live, anchor mode or
        // live mode 3 get the live panel, and all others get the radio panel.
        if (mFMBean.isUserLiveType() || (mFMBean.isAnchorMode()) || (mFMBean.getFmLiveMode() == 3)) {
            setLivePanel(mFMBean, mFMBean.isAnchorMode());
        } else {
            setFMPanel(mFMBean);
        }
    }


    //电台
    public void setFMPanel(FMBean fmInfo) {
        // A radio has no broadcast timer, and its follow button hides once attend is 1.
        ll_chronometer.setVisibility(View.GONE);

        sdv_host_header.setImageURI(fmInfo.getLogo());
        tv_host_name.setText(fmInfo.getName());
        tv_tips.setText("节目单");
        tv_tips2.setText("节目单");
        tv_focus_num.setText(fmInfo.getOnlineNum().getTotal() + "");
        if (fmInfo.getAttend() == 1) {
            tv_focus.setVisibility(View.GONE);
        } else {
            tv_focus.setVisibility(View.VISIBLE);
        }
    }


    //直播
    public void setLivePanel(FMBean fmInfo, boolean is_host) {
        ll_chronometer.setVisibility(View.VISIBLE);
        // Only the host's own view hides the follow button here; for others its visibility is left
        // as it was.
        if (is_host)
            tv_focus.setVisibility(View.GONE);
        if (fmInfo.isAnchorUserOnLiving()) {
            // kbTime is multiplied by 1000 to match getNowTime, so offset is in milliseconds: a
            // start of 1000 s with now at 1003600000 ms gives 3600000 ms, one hour.
            long time = fmInfo.getKbTime();
            long offset = DateUtil.getNowTime() - time * 1000;
            startChronometer(offset);
        } else {
            stopChronometer();
        }

        sdv_host_header.setImageURI(fmInfo.getLogo());
        tv_host_name.setText(fmInfo.getName());
        // Status 0 means not started yet, so the button reads as a preview; otherwise a topic
        // dialog is built at once when a context exists.
        if (fmInfo.getPersonalFMstatus() == 0) {
            tv_tips.setText("直播预告");
            tv_tips2.setText("直播预告");
        } else {
            tv_tips.setText("本场话题");
            tv_tips2.setText("本场话题");
            if (context != null)
                showTipsView = new ShowNowTipsWindow(context, fmInfo.getTopic(), fmInfo.getLogo());
        }
    }

    public void addAllFriends(List<FriendEntity> j_friends) {
        // Items that are not FriendEntity or are already listed are skipped, so repeated loads add
        // no duplicates.
        for (Object jFriend : j_friends) {
            if (jFriend instanceof FriendEntity)
                if (!mFriendEntities.contains(jFriend)) {
                    mFriendEntities.add((FriendEntity) jFriend);
                }
        }
        if (FMDataDao.getFmBean() != null) {
            FMBean.OnlineNum onlineNum = FMDataDao.getFmBean().getOnlineNum();
            // The link count is set from the list size only while it is 0, so a non-zero count
            // already on the bean is kept.
            if (onlineNum.getClinks() == 0)
                onlineNum.setClinks(mFriendEntities.size());
        }
        // The avatar row is visible only in user live rooms (see getFmBean), so other rooms only
        // get the list and counts updated.
        if (vAvatarContainer.getVisibility() == View.VISIBLE) {
            vHeaderList.clearFriend();
            vHeaderList.setFriendsInfos(mFriendEntities);
            vAvatarNum.setText(String.valueOf(mFriendEntities.size()));
        }

    }

    public void addFriend(FriendEntity friendEntity) {
        if (FMDataDao.getFmBean() != null) {
            FMBean.OnlineNum onlineNum = FMDataDao.getFmBean().getOnlineNum();
            // The online total rises on each join call, even when the friend is already listed or
            // the fragment is detached.
            onlineNum.setTotal(onlineNum.getTotal() + 1);
        }
        if (getActivity() != null && !mFriendEntities.contains(friendEntity))
            mFriendEntities.add(friendEntity);
        if (FMDataDao.getFmBean() != null) {
            FMBean.OnlineNum onlineNum = FMDataDao.getFmBean().getOnlineNum();
            onlineNum.setClinks(onlineNum.getClinks() + 1);
        }
        if (getActivity() != null && vAvatarContainer.getVisibility() == View.VISIBLE) {
            vHeaderList.clearFriend();
            vHeaderList.setFriendsInfos(mFriendEntities);
            vAvatarNum.setText(String.valueOf(mFriendEntities.size()));
        }
        if (mFMBean != null && mFMBean.isUserLiveType()) {
            J_AudioMessage message = new J_AudioMessage();
            // String concatenation runs left to right, so the id is the millis, then a random 0 to
            // 8999, then the text 1000.
            message.setId(System.currentTimeMillis() + "" + new Random().nextInt(9000) + 1000);
            // Type -1 marks a join notice, which goes into the DAO's message list and is shown in
            // the chat.
            message.setMessageType(-1);
            J_Friend friend = new J_Friend();
            friend.setId(friendEntity.getUserid());
            friend.setName(friendEntity.getName());
            message.setFriend(friend);
            message.setTimestamp(System.currentTimeMillis());
            FMDataDao.onTexPicUpdate(message);
            mMessageAdapter.notifyDataSetChanged();
            // Posted so the selection runs after the list has laid out the new row.
            vMessageList.post(new Runnable() {
                @Override
                public void run() {
                    vMessageList.setSelection(mMessageAdapter.getCount() - 1);
                }
            });
        }
    }


    public void removeFriend(Object j_friend) {
        mFriendEntities.remove(j_friend);
        // The link count drops on every call, whether or not the friend was in the list.
        if (FMDataDao.getFmBean() != null) {
            FMDataDao.getFmBean().getOnlineNum().setClinks(FMDataDao.getFmBean().getOnlineNum().getClinks() - 1);
        }
        // A detached fragment keeps only the list and count changes and skips the views.
        if (getActivity() == null) {
            return;
        }
        if (vAvatarContainer.getVisibility() == View.VISIBLE) {
            vHeaderList.clearFriend();
            vHeaderList.setFriendsInfos(mFriendEntities);
            vAvatarNum.setText(String.valueOf(mFriendEntities.size()));
        }
    }

    public void clearFriend() {
        // The row is cleared before the list, so the number shown is the size before clearing.
        if (vAvatarContainer.getVisibility() == View.VISIBLE) {
            vHeaderList.clearFriend();
            vAvatarNum.setText(String.valueOf(mFriendEntities.size()));
        }
        mFriendEntities.clear();
    }

    private void startChronometer(long offset) {
        String format = getChronometerFormat((int) offset);
        chronometer.setFormat(format);
        // Setting the base offset back from now makes the chronometer show the time already
        // elapsed since the broadcast began.
        chronometer.setBase(SystemClock.elapsedRealtime() - offset);
        // The format is chosen again on each tick, so the padding changes as the elapsed time
        // crosses one hour or ten hours.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                int offset = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
                String format = getChronometerFormat(offset);
                chronometer.setFormat(format);
            }
        });
        iv_dot_chronometer.setBackgroundResource(R.drawable.green_dot_bg);
        chronometer.start();
    }

    /**
     * The chronometer's own text is M:SS under an hour and H:MM:SS above, so this pads it: 5 min
     * 30 s gives 00:05:30, 1 h 5 min gives 01:05:30, and 12 h stays 12:05:30.
     */
    private String getChronometerFormat(int offset) {
        int hour = offset / 1000 / 60 / 60;
        String format;
        if (hour >= 10) {
            format = "%s";
        } else if (hour >= 1) {
            format = "0%s";
        } else {
            String str = String.valueOf(hour);
            format = "0" + str + ":%s";
        }
        return format;
    }

    private void stopChronometer() {
        chronometer.stop();
        iv_dot_chronometer.setBackgroundResource(R.drawable.red_dot_bg);
        // Text shown in place of the time while no broadcast is running.
        chronometer.setText("待直播");
    }

    public void onNewFriendJoin(FriendEntity friendEntity) {
        addFriend(friendEntity);
    }

    public void onGetAllFriends(List<FriendEntity> list) {
        addAllFriends(list);
    }

    public void addNewVoice(J_AudioMessage newVoice) {
        mMessageAdapter.notifyDataSetChanged();
        // The 50 ms delay lets the list take in the change before it scrolls to the last row.
        handler.sendEmptyMessageDelayed(SCROLL_DOWN, 50);
        // Type 17 is a like message, so others' likes animate the same view that the local button
        // animates.
        if (newVoice.getMessageType() == 17) {//点赞
            mJ_likeView.addFavor();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_DOWN:
                    vMessageList.setSelection(mMessageAdapter.getCount() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    public void addAllHistoryMessage(List<J_AudioMessage> messageQueue) {
        // Only senders whose state is 0 are requested; the 42009 result refreshes swipeEntityList
        // but opens nothing unless click_head is set.
        List<String> userList = new ArrayList<>();
        if (messageQueue != null && messageQueue.size() > 0) {
            for (J_AudioMessage msg : messageQueue) {
                J_Friend j_friend = msg.getFriend();
                if (j_friend != null && j_friend.getState() == 0) {
                    userList.add(j_friend.getId());
                }
            }
            new GetUserListInFmNet(userList, RoadApplication.getInstance().mUser.getUid()).execute(true);
        }
        if (vMessageList != null)
            vMessageList.stopRefresh();
        if (messageQueue != null) {
            // Stops here while detached or before a bean is set, because the adapter flags need
            // mFMBean.
            if (getContext() == null) return;
            if (mFMBean == null) return;
            // An empty or missing adapter is rebuilt with the anchor and live flags and scrolled
            // to the end; a filled one only gets its data reset.
            if (mMessageAdapter == null || mMessageAdapter.getCount() == 0) {
                if (context == null) context = getContext();
                mMessageAdapter = new FMIMAdapter(context, messageQueue, editText, FMDataDao.isAnchorMode(), mFMBean.isUserLiveType());
                vMessageList.setAdapter(mMessageAdapter);
                vMessageList.post(new Runnable() {
                    @Override
                    public void run() {
                        vMessageList.setSelection(mMessageAdapter.getCount() - 1);
                    }
                });
            } else {
                mMessageAdapter.resetData(messageQueue);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are removed so they do not touch views after destruction.
        if (mHandler.hasMessages(WHAT_RIPPLE_STOP)) mHandler.removeMessages(WHAT_RIPPLE_STOP);
        if (mHandler.hasMessages(WHAT_CAN_SHOW_SHARE_BTN))
            mHandler.removeMessages(WHAT_CAN_SHOW_SHARE_BTN);
        // Pairs with the register in onCreateView; the two FMDataDao removals undo initData and
        // notifyFmBeanChange.
        EventBus.getDefault().unregister(this);
        FMDataDao.removeOnFMStateLister(this);
        FMDataDao.removeOnDataUpdateLister(this);
    }

    @Override
    public void getFmRoomBean(FMRoomBean fmRoomBean) {

    }

    @Override
    public void getFmBean(FMBean fmBean) {
        if (fmBean != null) {
            setData(fmBean);
            // rid is kept for focus() and for matching 8090 tags.
            rid = fmBean.getRid();
            // Fetches the like count and program list (event 8117) unless both hd state and live
            // state are 1; the focus state request (event 8092) always runs.
            if (!(fmBean.getHdState() == 1 && fmBean.getLiveState() == 1))
                new FmInfoNet(String.valueOf(rid), RoadApplication.getInstance().mUser.getUid()).execute(true);
            new GetFocusStateNet(RoadApplication.getInstance().mUser.getUid(), rid).execute(true);

            // User live rooms show the second tips button, the avatar row and the share button by
            // the current toggle; other rooms hide the avatar row and the share button.
            if (fmBean.isUserLiveType()) {
                tv_tips.setVisibility(View.INVISIBLE);
                tv_tips2.setVisibility(View.VISIBLE);
                vAvatarContainer.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
                if (isCanShowShareBtn)
                    vShare.setVisibility(View.VISIBLE);
                else vShare.setVisibility(View.GONE);
            } else {
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips2.setVisibility(View.GONE);
                vAvatarContainer.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                vShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread, so the view changes here need no posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {


            case 8090://关注成功
                // The tag must parse as an integer, and only a result for the current room changes
                // the view.
                if (rid == Integer.valueOf(baseEvent.getTag())) {
                    tv_focus.setVisibility(View.GONE);
                    tv_focus.setBackgroundResource(R.drawable.round_bg_focus_al);
                    tv_focus.setText("已关注");
                    tv_focus.setTextColor(getActivity().getResources().getColor(R.color.gz_red));
                    // Selection is flipped, not set, so it depends on the state before the event.
                    tv_focus.setSelected(!tv_focus.isSelected());
                    fm.setFans(fm.getFans() + 1);

                    tv_focus_num.setText(fm.getFans() + "");

                    currFmBean.setAttend(1);
                    dialogHostInfo.setFmBean(currFmBean);

                    iv_like.setSelected(true);
                    // In a user live room the follow is also announced over the room's channel.
                    if (mFMBean != null && mFMBean.isUserLiveType()) {
                        Channel sendFollowChannel = ChannelManager.getChannelById(mFMBean.getRoomID());
                        if (sendFollowChannel != null)
                            sendFollowChannel.sendFollowAnchorMessage(true);
                    }
                }
                break;
            case 8091://关注失败
                ToastUtils.showLongToast(getActivity(), "关注失败");
                break;
            case 8092://获取关注状态
                List<FMBean> list = (List<FMBean>) baseEvent.getObject();
                if (list != null && list.size() > 0) {
                    // Only the first bean is used; it gives the fan count shown.
                    fm = list.get(0);
                    tv_focus_num.setText(fm.getFans() + "");
                    currFmBean = mFMBean;
                    currFmBean.setAttend(fm.getAttend());
                    dialogHostInfo.setFmBean(currFmBean);
                    // In anchor mode the follow button is left untouched.
                    if (!mFMBean.isAnchorMode())
                        setUserAttended(fm);
                }
                break;
            case 8103://取消关注成功
                tv_focus.setVisibility(View.VISIBLE);
                tv_focus.setBackgroundResource(R.drawable.round_bg_focus);
                tv_focus.setText("关注");
                tv_focus.setTextColor(getActivity().getResources().getColor(R.color.white));
                tv_focus.setSelected(tv_focus.isSelected());
                fm.setFans(fm.getFans() - 1);

                tv_focus_num.setText(fm.getFans() + "");
                currFmBean.setAttend(0);
                dialogHostInfo.setFmBean(currFmBean);
                iv_like.setSelected(false);
                break;
            case 8104://取消关注失败
                ToastUtils.showLongToast(getActivity(), "取消关注失败");
                break;
            case 8105://获取本场话题成功
                // The topic is read from the "topic" key of the Bundle in the event.
                Bundle bundle = (Bundle) baseEvent.getObject();
                String topic = bundle.getString("topic");
                showTipsView = new ShowNowTipsWindow(context, topic, mFMBean.getLogo());
                showTipsView.show();
                break;
            case 8106://获取本场话题失败
                ToastUtils.showLongToast(getActivity(), "获取本场话题失败");
                break;
            case 8117:
                FmInfoEntity fmInfoEntity = (FmInfoEntity) baseEvent.getObject();
                if (fmInfoEntity != null) {
                    if (fmInfoEntity.getFmInfo() != null) {
                        // The like count from the server replaces the local one before the label
                        // is refreshed.
                        mFMBean.setGoodNum(fmInfoEntity.getFmInfo().getFmLike());
                        setZanNum(mFMBean.getGoodNum());
                    }
                    programList = fmInfoEntity.getProlist();
                    if (programList != null) {
                        // A not-started user live room gets a ShowNowTipsWindow built from the
                        // program list, and every other room gets a ShowTipsView; without a
                        // program list the old dialog is kept.
                        if (mFMBean.isUserLiveType() && mFMBean.getPersonalFMstatus() == 0) {
                            showTipsView = new ShowNowTipsWindow(getActivity(), programList, fmInfoEntity.getFmInfo().getLogo());
                        } else {
                            showTipsView = new ShowTipsView(getActivity(), programList, fmInfoEntity.getFmInfo().getLogo());
                        }
                    }
                }

                break;

            case 8127:
                // A successful like raises the count by one locally and marks it as liked, with no
                // fresh fetch.
                mFMBean.setGoodNum(mFMBean.getGoodNum() + 1);
                mFMBean.setGoodStatus(1);
                setZanNum(mFMBean.getGoodNum());
                break;

            case 42001://获取用户信息成功
                if (isClick) {
                    UserInfoEntity userInfoEntity = (UserInfoEntity) baseEvent.getObject();
                    if (userInfoEntity == null) {
                        ToastUtils.showLongToast(context, "获取用户信息失败");
                        break;
                    }
                    // The host sees the info in the adapter's dialog, while a listener gets the
                    // FriendShipActivity card stack.
                    if (FMDataDao.isAnchorMode()) {//主播
                        mMessageAdapter.setUserInfoDialogData(userInfoEntity);
                        isClick = false;
                    } else {
                        String userid = baseEvent.getTag();
                        if (userInfoEntity != null) {
                            SwipeEntity swipe = new SwipeEntity(userid, userInfoEntity.getHead(),
                                    userInfoEntity.getNick(), userInfoEntity.getSpecial(), userInfoEntity.getAge(),
                                    userInfoEntity.getConstellation(), userInfoEntity.getLocation(),
                                    userInfoEntity.getSex(), userInfoEntity.getNum(), userInfoEntity.getPicture(),
                                    userInfoEntity.getSignature());
                            if (swipeEntityList == null) swipeEntityList = new ArrayList<>();
                            LogUtils.d(TAG, "size: " + swipeEntityList.size());
                            // An older card for the same user gives its attention flag to the new
                            // card and is removed, so the new card is the only one at the front.
                            for (int i = 0; i < swipeEntityList.size(); i++) {
                                SwipeEntity swipeEntity = swipeEntityList.get(i);
                                if (swipeEntity.getUid().equals(userid)) {
                                    swipe.setIsAttention(swipeEntity.getIsAttention());
                                    swipeEntityList.remove(swipeEntity);
                                }
                            }
                            swipeEntityList.add(0, swipe);
                            Intent intent = new Intent(getActivity(), FriendShipActivity.class);
                            // The list must be Serializable to pass as an extra, so the cast needs
                            // a serializable List type.
                            intent.putExtra("data", (Serializable) swipeEntityList);
                            startActivity(intent);
                            isClick = false;
                        }
                    }
                }
                break;
            case 42002://获取用户信息失败
                if (isClick) {
                    ToastUtils.showLongToast(context, "获取用户信息失败");
                    isClick = false;
                }
                break;
            case 42009://获取所有用户信息
                // The list is always cached, but the screen opens only for an avatar-row tap.
                swipeEntityList = (List<SwipeEntity>) baseEvent.getObject();
                if (click_head) {
                    LogUtils.d(TAG, "size: " + swipeEntityList.size());
                    Intent friend = new Intent(getActivity(), FriendShipActivity.class);
                    friend.putExtra("data", (Serializable) swipeEntityList);
                    startActivity(friend);
                    click_head = false;
                }
                break;
        }
    }

    public void setUserAttended(FMBean bean) {
        // Attend 0 shows the white follow button and 1 hides it; other values change nothing.
        switch (bean.getAttend()) {
            case 0:
                tv_focus.setVisibility(View.VISIBLE);
                tv_focus.setBackgroundResource(R.drawable.round_bg_focus);
                tv_focus.setText("关注");
                tv_focus.setTextColor(getActivity().getResources().getColor(R.color.white));
                tv_focus.setSelected(!tv_focus.isSelected());
                iv_like.setSelected(false);
                break;
            case 1:
                tv_focus.setVisibility(View.GONE);
                tv_focus.setBackgroundResource(R.drawable.round_bg_focus_al);
                tv_focus.setText("已关注");
                tv_focus.setTextColor(getActivity().getResources().getColor(R.color.gz_red));
                tv_focus.setSelected(!tv_focus.isSelected());
                iv_like.setSelected(true);
                break;
        }
    }

    @Override
    public void onAudioUpdate(J_AudioMessage newAudio) {
    }

    @Override
    public void onTexPicUpdate(J_AudioMessage newData) {
        addNewVoice(newData);
    }

    @Override
    public void loadHistoryData(List<J_AudioMessage> historyData) {
        addAllHistoryMessage(historyData);
    }

    @Override
    public void loadAllFriends(List<FriendEntity> friendEntities) {
        onGetAllFriends(friendEntities);
    }

    @Override
    public void onFriendLeave(FriendEntity friendEntity) {
        removeFriend(friendEntity);
    }

    @Override
    public void onFriendJoin(FriendEntity friendEntity) {
        addFriend(friendEntity);
    }

    @Override
    public void onRedPacketMessageUpdate(J_AudioMessage newData) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    private SpannableString setSpan(FMBean fmBean) {
        // Welcome text, room name and content text are joined, and the whole span is colored
        // white.
        SpannableString spannableString = new SpannableString(context.getString(R.string.system_notification_welcome) + fmBean.getName() + context.getString(R.string.system_notification_content));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
        spannableString.setSpan(foregroundColorSpan, 0,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 设置悬浮模式.
     */
    public void setBarMode(boolean isOnlyShowBar) {
        // Bar mode uses a translucent white strip and hides the message list; full mode uses a
        // transparent background with white text.
        if (isOnlyShowBar) {
            rl_state.setBackgroundColor(Color.parseColor("#BFFFFFFF"));
            vMessageList.setVisibility(View.GONE);
            tv_focus_num.setTextColor(Color.parseColor("#ff6d4b"));
            tv_tips.setBackgroundResource(R.drawable.round_bg_list_stroke_corners);
            tv_tips2.setBackgroundResource(R.drawable.round_bg_list_stroke_corners);
            tv_tips.setTextColor(Color.parseColor("#95989a"));
            tv_tips2.setTextColor(Color.parseColor("#95989a"));
        } else {
            rl_state.setBackgroundColor(Color.TRANSPARENT);
            vMessageList.setVisibility(View.VISIBLE);
            tv_focus_num.setTextColor(Color.WHITE);
            tv_tips.setBackgroundResource(R.drawable.round_bg_list);
            tv_tips2.setBackgroundResource(R.drawable.round_bg_list);
            tv_tips.setTextColor(Color.WHITE);
            tv_tips2.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again and the adapter is empty, a scroll to the bottom is
        // queued.
        if (!hidden && mMessageAdapter != null && mMessageAdapter.getCount() == 0)
            handler.sendEmptyMessage(SCROLL_DOWN);
    }

    public void setZanBtnVisibility(int visibility) {
        vZanContainer.setVisibility(visibility);
    }

    public void resetMessageListAdapter() {
        if (context != null) {
            // Starts over with an empty list; the live flag is false when no bean is set.
            mMessageAdapter = new FMIMAdapter(context, new ArrayList<>(), editText, false, (mFMBean != null && mFMBean.isUserLiveType()));
            vMessageList.setAdapter(mMessageAdapter);
        }
    }

    public void setZanNum(int zanNum) {
        if (vZanNum != null) {
            // Counts above 10000 are shown in units of 10000 with one decimal, so 15000 reads
            // 1.5万, while 10000 itself reads 10000.
            if (zanNum > 10000)
                vZanNum.setText(String.format("%1$.1f万", zanNum / 10000f));
            else vZanNum.setText(String.format("%1$d", zanNum));
        }
    }

    public void notifyFmBeanChange(FMBean fmBean) {
        // Returns quietly before the view exists.
        if (fmBean == null || vMessageList == null || head == null) return;
        if (showTipsView != null && showTipsView.isShowing()) {
            showTipsView.dismiss();
        }
        //初始化回调
        FMDataDao.setOnFMStateLister(this);
        FMDataDao.addOnDataUpdateLister(this);
        LinearLayout.LayoutParams listLayoutParams = (LinearLayout.LayoutParams) vMessageList.getLayoutParams();
        // Radio types get the header, removed first so it is never added twice; other types lose
        // it, and a live broadcast gets a 216 dp top margin.
        if (fmBean.isFmType()) {
            listLayoutParams.setMargins(0, 0, 0, 0);
            vMessageList.removeHeaderView(head);
            vMessageList.addHeaderView(head);
        } else {
            vMessageList.removeHeaderView(head);
            if (fmBean.isAnchorUserOnLiving()) {//直播中
                listLayoutParams.setMargins(0, DensityUtil.dip2px(context, 216.0F), 0, 0);
            } else {
                listLayoutParams.setMargins(0, 0, 0, 0);
            }
        }
        vMessageList.setLayoutParams(listLayoutParams);
    }

    public void scrollListDown() {
        // Posted so the scroll runs after pending layout; the inner check covers a list cleared
        // before the post runs.
        if (vMessageList != null)
            vMessageList.post(new Runnable() {
                @Override
                public void run() {
                    if (vMessageList != null)
                        vMessageList.setSelection(mMessageAdapter.getCount() - 1);
                }
            });
    }
}
