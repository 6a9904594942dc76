/*
 * Runs the private chat screen with one friend. It loads the stored conversation from
 * IMessageEntityDao and shows it five messages at a time, pulling in older pages on pull-down. It
 * also fetches the friend's profile and fills the header from the result. Outgoing text, voice,
 * image, quick-reply and collection messages all go through J_IMUtil.sendPrivateMessage. Network
 * and incoming-message results arrive as EventBus events on the main thread. Voice clips are
 * recorded by a hold-to-talk touch listener and played through one shared MediaPlayer, which posts
 * mute and unmute commands to FMPlayerService around playback.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_IMUtil;
import com.sd.util.recorder.J_AudioRecorder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.ChatAdapter;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.adapter.TestChatAdapter;
import com.belroria.roadleader.adapter.TruthChatAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.ChatMsgImgUpLoadNet;
import com.belroria.roadleader.net.CollectionNet;
import com.belroria.roadleader.net.GetUserDetailNet;
import com.belroria.roadleader.service.FMPlayerService;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.FaceAndMoreWidget;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.ReportDialog;
import com.belroria.roadleader.view.XListView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：好友私聊界面
 */

public class FriendChatActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener
        , ChatAdapter.AudioOnClick,
        FaceAndMoreWidget.OnImageSelectedListener,FaceAndMoreWidget.OnQuickReplyClickListener,
        FaceAndMoreWidget.OnCollectionListener {

    private final String TAG = FriendChatActivity.class.getSimpleName();
    private EditText edit_message;
    private XListView vMessageList;
    private User user;
    private J_Usr fromUser;
    private String toUserId;
    private String toUserName;
    private String toUserHeadImg;
    private ChatAdapter chatAdapter;
    /**
     * The list handed to ChatAdapter in initData. Click and playback methods index into it by list
     * position, so those positions must line up with the adapter's rows.
     */
    private List<IMessageEntity> chatEntities = new ArrayList<>();
    /**
     * The whole stored conversation between the current user and the friend, read once in
     * onCreate. getChatEntities slices pages out of it.
     */
    private List<IMessageEntity> allEntities = new ArrayList<>();
    private RelativeLayout rl_chat_bg;
    private ImageView iv_change_voice;
    private ImageView iv_change_send;
    private ImageView iv_change_text;
    private ImageButton press_talk;
    private LinearLayout li_voice;
    private LinearLayout li_text;
    private TextView tv_num;
    private View head;
    private TagFlowLayout like;
    private TagFlowLayout character;
    private SimpleDraweeView iv_head;
    private TextView tv_name;
    private TextView tv_age;
    private LinearLayout ll_info;
    private TextView tv_signature;
    private ImageView iv_sex;
    private TextView tv_star;
    private TextView tv_special;
    private LinearLayout li_sex;
    private UserInfoEntity userInfoEntity;
    private FixHeightListView mTruthList;
    private TruthChatAdapter mTruthAdapter;
    private TestChatAdapter mTestAdapter;
    private FixHeightListView mTestList;
    private TextView tv_truth;
    private TextView tv_test;
    private LinearLayout li_no_data;
    private RelativeLayout rl_top;
    private ImageView back;
    private TextView tv_car;
    private List<UserInfoEntity.QuizBean> quizBeanList;
    private ImageView iv_car;
    private TextView tv_site;
    private LinearLayout ll_all_info;

    private FaceAndMoreWidget vFaceAndMoreWidget;//表情和更多视图

    /**
     * Queue of picked image paths. Element 0 is the image currently being compressed or uploaded.
     * It is removed only after its message is sent, so a failed upload can be retried on the same
     * file.
     */
    private ArrayList<String> mSelectedFilePaths;
    private TextView tv_dis;
    private TextView tv_report;
    private ReportDialog reportDialog;
    private String[] report;
    private PagerAdapter pagerAdapter;
    private ViewPager vp;
    private TextView tv_page_size;
    private List<View> array;
    private Context context;
    private LoadDialog loadDialog;
    private CollectionNet mCollectionNet;

    /**
     * Receives progress from J_AudioRecorder, which gets this handler in ButtonLongClick. what 2
     * only refreshes the counter. what 1 also ends the recording and passes 9 minus the count to
     * stopRecord, so a count of 4 gives a duration argument of 5.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both message codes expect an Integer in obj. Any other object fails this cast.
            int time = (int) msg.obj;
            switch (msg.what) {
                case 1:
                    tv_num.setText("" + time);
                    stopRecord(9 - time);
                    break;
                case 2:
                    tv_num.setText("" + time);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        this.context = FriendChatActivity.this;
        setContentView(R.layout.activity_friend_chat);
        user = RoadApplication.getInstance().mUser;
        fromUser = user.getJ_Usr();
        toUserId = getIntent().getStringExtra("to_user_id");
        toUserName = getIntent().getStringExtra("to_user_name");
        toUserHeadImg = getIntent().getStringExtra("to_user_head_img");

        // Static marker of the conversation now on screen. onDestroy resets it to an empty string.
        IMessageEntity.curReadID = toUserId;
        IMessageEntityDao.updateStatus(toUserId);//更新与该人的聊天记录为已读状态

        allEntities = IMessageEntityDao.getList(fromUser.getId(), toUserId);//获取所有聊天数据
        // addindex starts at -1, so with at least five stored messages this first page holds
        // allEntities indices 4, 3, 2, 1, 0 in that order.
        chatEntities = getChatEntities(addindex, 5);//一次取5条数据

        reportDialog = new ReportDialog(context);
        report = context.getResources().getStringArray(R.array.report);
        loadDialog = new LoadDialog(context);
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views and wires the face/more widget. initListener and initData run last because
     * both depend on the views bound above.
     */
    public void initView() {
        rl_chat_bg = (RelativeLayout) findViewById(R.id.rl_chat_bg);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_chat_bg.getLayoutParams();
        // Fixes the profile background area at one third of the screen height, e.g. 640 px for a
        // 1920 px tall display.
        layoutParams.height = RoadApplication.displayMetrics.heightPixels / 3;//占屏幕高度的1/3
        rl_chat_bg.setLayoutParams(layoutParams);
        back = (ImageView) findViewById(R.id.back);
        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_dis = (TextView) findViewById(R.id.tv_dis);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_page_size = (TextView) findViewById(R.id.tv_page_size);
        vp = (ViewPager) findViewById(R.id.vp);
        tv_report = (TextView) findViewById(R.id.tv_report);
        li_no_data = (LinearLayout) findViewById(R.id.li_no_data);
        tv_star = (TextView) findViewById(R.id.tv_star);
        tv_special = (TextView) findViewById(R.id.tv_special);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        ll_all_info = (LinearLayout) findViewById(R.id.ll_all_info);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(context);
        // The status bar was made translucent in onCreate, so the top bar is padded down by the
        // bar's height to stay below it.
        rl_top.setPadding(0, statusBarHeight, 0, 0);

        tv_car = (TextView) findViewById(R.id.tv_car);
        iv_car = (ImageView) findViewById(R.id.iv_car);


        // Inflated without a parent. The tag layouts, question and quiz lists, ll_info and tv_site
        // live inside it and are filled by setData, but they only appear on screen when
        // initListener attaches this view as a list header.
        head = LayoutInflater.from(context).inflate(R.layout.head_chat, null);
        like = (TagFlowLayout) head.findViewById(R.id.like);
        character = (TagFlowLayout) head.findViewById(R.id.character);
        mTruthList = (FixHeightListView) head.findViewById(R.id.listview);
        mTestList = (FixHeightListView) head.findViewById(R.id.listview_test);
        ll_info = (LinearLayout) head.findViewById(R.id.ll_info);
        vMessageList = (XListView) findViewById(R.id.chat_list);
        tv_site = (TextView) head.findViewById(R.id.tv_site);

        edit_message = (EditText) findViewById(R.id.edit_message);
        iv_change_voice = (ImageView) findViewById(R.id.iv_change_voice);
        iv_change_send = (ImageView) findViewById(R.id.iv_change_send);
        iv_change_text = (ImageView) findViewById(R.id.iv_change_text);
        press_talk = (ImageButton) findViewById(R.id.press_talk);
        li_voice = (LinearLayout) findViewById(R.id.li_voice);
        li_text = (LinearLayout) findViewById(R.id.li_text);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_truth = (TextView) findViewById(R.id.tv_truth);
        tv_test = (TextView) findViewById(R.id.tv_test);
        li_sex = (LinearLayout) findViewById(R.id.li_sex);

        findViewById(R.id.chating_facePanel).setOnClickListener(this);
        findViewById(R.id.chating_morePanel).setOnClickListener(this);
        vFaceAndMoreWidget = new FaceAndMoreWidget(this, findViewById(R.id.widgetChatMore_container));
        vFaceAndMoreWidget.setOnImageSelectedListener(this);
        vFaceAndMoreWidget.setOnQuickReplyClickListener(this);
        vFaceAndMoreWidget.setOnCollectionListener(this);
        J_Usr j_usr = user.getJ_Usr();
        // The quick-reply and collection buttons are shown only when the user's role list contains
        // "vehinsurance". The loop stops at the first match.
        if(j_usr!=null&&null!=j_usr.getJslst()&&j_usr.getJslst().size()>0) {
            for (String str : j_usr.getJslst()) {
                if (str.equals("vehinsurance")) {
                    vFaceAndMoreWidget.setIsShowCollectionButton(true,toUserId);
                    vFaceAndMoreWidget.setIsShowQuickReplayButton(true);
                    break;
                }
            }
        }

        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input closes the face/more panel so the keyboard and panel do not
                // overlap, then jumps the list to its end.
                if (hasFocus) {
                    vFaceAndMoreWidget.hidePanel();
                    vMessageList.setSelection(vMessageList.getAdapter().getCount());
                }
            }
        });
        edit_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Enter on key-up goes through the same path as the send button. Returning true
                // consumes that key-up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    onClick(iv_change_send);
                    KeyBoardUtils.closeKeybord(context, edit_message);
                    flag = true;
                }
                return flag;
            }
        });

        initListener();
        initData();
    }

    /**
     * Builds one pager page per profile picture and keeps the "current/total" label in sync. A
     * null or empty list leaves the pager untouched.
     */
    private void initPager(final List<String> picture) {

        if (picture != null && picture.size() > 0) {
            tv_page_size.setText("1/" + picture.size());
            array = new ArrayList<>();
            for (int i = 0; i < picture.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_pic_info, null);
                SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                String s = picture.get(i);
                // For an entry like "a|b", everything after the first "|" is loaded, here "b".
                // Entries without "|" are loaded whole.
                if (s.contains("|")) {//含有|时取其后的地址
                    String img = s.substring(s.indexOf("|") + 1, s.length());
                    iv_pic.setImageURI(img);
                } else {
                    iv_pic.setImageURI(s);
                }
                iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // isComplete is set by setData before it calls this method, and it is read
                        // at click time. A complete profile opens UserInfoActivity. Otherwise the
                        // current profile is packed into a SwipeEntity for ImageShareActivity.
                        if (isComplete){
                            intent = new Intent(context, UserInfoActivity.class);
                            intent.putExtra("userid", toUserId);
                        }else {
                            intent  = new Intent(context, ImageShareActivity.class);
                            SwipeEntity swipeEntity = new SwipeEntity(userInfoEntity.getUid(), userInfoEntity.getHead(),
                                    userInfoEntity.getNick(), userInfoEntity.getSpecial(), userInfoEntity.getAge(), userInfoEntity.getConstellation(),
                                    userInfoEntity.getLocation(), userInfoEntity.getSex(), userInfoEntity.getNum(),
                                    userInfoEntity.getPicture(), userInfoEntity.getSignature());
                            swipeEntity.setQuizNum(userInfoEntity.getQuizNum());
                            List<UserInfoEntity.ModelName> u_modeName = userInfoEntity.getModelName();
                            // Only the first car model is carried over into the SwipeEntity.
                            if (u_modeName != null && u_modeName.size() > 0) {
                                SwipeEntity.ModelName modelName = new SwipeEntity.ModelName();
                                modelName.setCar_img(u_modeName.get(0).getCar_img());
                                modelName.setCar_name(u_modeName.get(0).getCar_name());
                                List<SwipeEntity.ModelName> modelNames = new ArrayList<>();
                                modelNames.add(modelName);
                                swipeEntity.setModelName(modelNames);
                            }
                            intent.putExtra("data",swipeEntity);
                        }
                        startActivity(intent);
                    }
                });
                array.add(view);
            }
            pagerAdapter = new PagerAdapter(context, array);
            vp.setAdapter(pagerAdapter);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Adds one to the zero-based current item, so page index 2 of 5 pictures shows
                    // "3/5".
                    tv_page_size.setText((vp.getCurrentItem() + 1) + "/" + picture.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Wires clicks and hold-to-talk, and sets up the list so that pulling down loads older
     * messages while pull-up loading stays off.
     */
    private void initListener() {
        tv_report.setOnClickListener(this);
        back.setOnClickListener(this);
        iv_change_voice.setOnClickListener(this);
        iv_change_send.setOnClickListener(this);
        iv_change_text.setOnClickListener(this);
        //长按事件监听
        press_talk.setOnTouchListener(new ButtonLongClick());

        vMessageList.setPullLoadEnable(false);
        vMessageList.setPullRefreshEnable(true);
        vMessageList.setPullDownIsLoadMoreMode();
        vMessageList.setXListViewListener(this);

        // The profile header is attached only when the first page is empty. This runs before
        // initData sets the adapter, which older ListView versions require before headers can be
        // added.
        if (chatEntities == null || chatEntities.size() <= 0) {//没有数据添加头部
            vMessageList.addHeaderView(head);
        }

        mTestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, TestDetailActivity.class);
                // The clicked row index goes straight into quizBeanList. That list is only given
                // an adapter in setData when it is non-null, so rows exist only when it is set.
                intent.putExtra("type", quizBeanList.get(i).getClassX());
                intent.putExtra("mid", quizBeanList.get(i).getMid());
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the name and avatar passed in the intent right away, then starts the profile request
     * under a loading dialog. Its result returns as event 42001 or 42002 in onDataCallBack. The
     * chat adapter is created only once.
     */
    public void initData() {
        tv_name.setText(toUserName);
        iv_head.setImageURI(toUserHeadImg);
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
        new GetUserDetailNet(toUserId).execute(true);
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(context, chatEntities, fromUser.getId());
            chatAdapter.setOnItemClickLister(this);
            vMessageList.setAdapter(chatAdapter);
        }
        if (!TextUtils.isEmpty(toUserId) && toUserId.equals("b1e6990fba7342b6b2c6788745021430")) {//特殊账号
            if (chatEntities != null && chatEntities.size() > 0) {//有聊天记录
                IMessageEntity entity = chatEntities.get(chatEntities.size() - 1);
            }
        }
    }

    /**
     * Index just below the next page to load. -1 means nothing is loaded yet. onRefresh moves it
     * up by 5 per page.
     */
    private int addindex = -1;//从第几个索引开始向上取数据

    /**
     * Returns allEntities from addindex+1 up to addindex+num, capped at the last index, in
     * descending index order. With 12 stored messages and addindex 9, last is min(14, 11) = 11,
     * giving indices 11 and 10. An empty allEntities, or addindex at or past the end, gives an
     * empty list.
     */
    private List<IMessageEntity> getChatEntities(int addindex, int num) {
        List<IMessageEntity> addImessageEntity = new ArrayList<>();
        int last = addindex + num > allEntities.size() - 1 ? allEntities.size() - 1 : addindex + num;
        for (int i = last; i > addindex; i--) {//从屏幕下方的第一个索引降序存取后num个数据
            addImessageEntity.add(allEntities.get(i));
        }
        return addImessageEntity;
    }

    /**
     * Sticky main-thread subscriber for chat messages. Only entities whose sender is the friend or
     * the current user are appended. Appending also hides the empty-state panel and scrolls to the
     * newest row.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        if (toUserId.equals(iMessageEntity.fromId) || fromUser.getId().equals(iMessageEntity.fromId)) {
            if (li_no_data.getVisibility() == View.VISIBLE) {
                li_no_data.setVisibility(View.GONE);
            }
            chatAdapter.addData(iMessageEntity);
            chatAdapter.notifyDataSetChanged();
            autoScrollToLast();
        }
    }

    /**
     * Handles the profile request started in initData. Either outcome closes the loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {

        switch (baseEvent.getEventId()) {
            case 42001://获取用户信息成功
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                userInfoEntity = (UserInfoEntity) baseEvent.getObject();
                setData();
                break;
            case 42002://获取用户信息失败
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                ToastUtils.showStringToast(context, "获取用户信息失败");
                // On failure, the empty-state panel appears only when no chat rows were loaded.
                if(chatEntities!=null&&chatEntities.size()>0){
                    li_no_data.setVisibility(View.GONE);
                }else {
                    li_no_data.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Set to true by setData when every profile field it checks is filled. It chooses which screen
     * a picture tap opens.
     */
    private boolean isComplete = false;

    /**
     * Fills the header from the fetched profile. The profile counts as complete only if signature,
     * head, nick, age, constellation and special are valid and the hobby, personality and picture
     * lists are non-empty. A complete profile reveals ll_info. Otherwise the empty-state panel
     * follows whether any chat rows exist.
     */
    private void setData() {
        if(StringUtils.isValid(userInfoEntity.getSignature())&&StringUtils.isValid(userInfoEntity.getHead())
                &&StringUtils.isValid(userInfoEntity.getNick())&&StringUtils.isValid(userInfoEntity.getAge())&&
                StringUtils.isValid(userInfoEntity.getConstellation())&&
                StringUtils.isValid(userInfoEntity.getSpecial())&&userInfoEntity.getHobby()!=null&&userInfoEntity.getHobby().size()>0
                &&userInfoEntity.getPersonality()!=null&&userInfoEntity.getPersonality().size()>0
                &&userInfoEntity.getPicture()!=null&&userInfoEntity.getPicture().size()>0){
            isComplete = true;
            ll_info.setVisibility(View.VISIBLE);

        }else {
            if(chatEntities!=null&&chatEntities.size()>0){
                li_no_data.setVisibility(View.GONE);
            }else {
                li_no_data.setVisibility(View.VISIBLE);
            }
        }
        tv_name.setText(userInfoEntity.getNick());
        iv_head.setImageURI(userInfoEntity.getHead());
        final List<String> picture = userInfoEntity.getPicture();
        if (StringUtils.isEmpty(userInfoEntity.getAge())) {
            tv_age.setVisibility(View.GONE);
        } else {
            tv_age.setText(userInfoEntity.getAge());
        }

        tv_signature.setText(userInfoEntity.getSignature());

        // The view is hidden when the value is empty, but its text is still set on the next line.
        // The same pattern applies to the constellation below.
        if (StringUtils.isEmpty(userInfoEntity.getSpecial())) {
            tv_special.setVisibility(View.GONE);
        }
        tv_special.setText(userInfoEntity.getSpecial());
        if (StringUtils.isEmpty(userInfoEntity.getConstellation())) {
            tv_star.setVisibility(View.GONE);
        }
        tv_star.setText(userInfoEntity.getConstellation());
        // The truth-or-dare count arrives as a string, and exactly "0" hides its line. The quiz
        // count below is numeric, and 0 hides that line.
        if (userInfoEntity.getNum().equals("0")) {
            tv_truth.setVisibility(View.GONE);
        } else {
            tv_truth.setText("真心话大冒险: " + userInfoEntity.getNum());
        }
        if (userInfoEntity.getQuizNum() == 0) {
            tv_test.setVisibility(View.GONE);
        } else {
            tv_test.setText("趣味测试: " + userInfoEntity.getQuizNum());
        }

        List<UserInfoEntity.ModelName> modelNames = userInfoEntity.getModelName();
        // Only the first car model is shown, with its image loaded from the app assets by the name
        // the profile gives.
        if (modelNames != null && modelNames.size() > 0) {
            UserInfoEntity.ModelName modelName = modelNames.get(0);
            tv_car.setText(modelName.getCar_name());
            iv_car.setImageBitmap(J_AssetUtil.get().getImageFromAsset(modelName.getCar_img()));
        } else {
            tv_car.setVisibility(View.GONE);
            iv_car.setVisibility(View.GONE);
        }

        // Distance between the user's located city and the friend's location, which is parsed from
        // a comma-separated string. A negative value or one above 1000 shows "隐藏". Otherwise the
        // float is printed with a km suffix, e.g. 12.5 becomes "12.5km".
        float distance = GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(),
                GPSHelper.getGPSLatLng(userInfoEntity.getLocation(), ","));
        if (distance < 0 || distance > 1000) {//距离为负数或过大时隐藏
            tv_dis.setText("隐藏");

        } else {
            tv_dis.setText(distance + "km");
        }

        // Only "1" gets the male icon and blue styling. Any other value gets the female icon and
        // pink styling.
        if (userInfoEntity.getSex().equals("1")) {
            iv_sex.setImageResource(R.drawable.icon_man);
            li_sex.setBackgroundResource(R.drawable.rounded_blue_light);
            tv_special.setBackgroundResource(R.drawable.round_like_bg);
        } else {
            iv_sex.setImageResource(R.drawable.icon_women);
            li_sex.setBackgroundResource(R.drawable.rounded_pink_light);
            tv_special.setBackgroundResource(R.drawable.rounded_pink);
        }

        final List<UserInfoEntity.GpsaddrBean> gpsaddr_List = userInfoEntity.getGpsaddr();
        final List<String> hobby = userInfoEntity.getHobby();
        // Tag views are inflated without a parent, which drops their XML layout params, so
        // explicit wrap-content params with 3 dp side and 2.5 dp top/bottom margins are set here.
        // The personality tags below use the same setup.
        like.setAdapter(new TagAdapter<String>(hobby) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_like, null);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 2.5f), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 2.5f));
                convertView.setLayoutParams(lp);
                TextView tv_like = (TextView) convertView.findViewById(R.id.tv_like);
                tv_like.setText(s);
                return convertView;
            }
        });

        final List<String> personality = userInfoEntity.getPersonality();
        character.setAdapter(new TagAdapter<String>(personality) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_character, null);
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 2.5f), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 2.5f));
                convertView.setLayoutParams(lp);
                TextView tv_character = (TextView) convertView.findViewById(R.id.tv_character);
                tv_character.setText(s);
                return convertView;
            }
        });

        // Runs after isComplete has been decided above, so the picture click handlers see the
        // current value.
        initPager(picture);
        final List<UserInfoEntity.QuestionBean> questionBeanList = userInfoEntity.getQuestion();
        final List<UserInfoEntity.QuestionBean> questionList = new ArrayList<>();
        // Keeps only questions with a valid qa text. getQuestion() must return a list, since its
        // size is read without a null check.
        for (int i = 0; i < questionBeanList.size(); i++) {
            UserInfoEntity.QuestionBean questionBean = questionBeanList.get(i);
            if (StringUtils.isValid(questionBean.getQa())) {
                questionList.add(questionBean);
            }
        }
        mTruthAdapter = new TruthChatAdapter(context, questionList, userInfoEntity);
        mTruthList.setAdapter(mTruthAdapter);
        quizBeanList = userInfoEntity.getQuizList();
        if (quizBeanList != null) {
            mTestAdapter = new TestChatAdapter(context, quizBeanList, userInfoEntity);
            mTestList.setAdapter(mTestAdapter);
        }

        // Joins all address names with a trailing space after each, e.g. "A B ". A missing or
        // empty list leaves the label blank.
        List<UserInfoEntity.GpsaddrBean> gpsList = userInfoEntity.getGpsaddr();
        String site = "";
        if (gpsList != null && gpsList.size() > 0) {
            for (UserInfoEntity.GpsaddrBean gps : gpsList) {
                site = site + gps.getAddr() + " ";
            }
        }
        tv_site.setText(site);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the open-conversation marker, then posts an empty IMessageEntity while still
     * registered, so this activity's own onMessageReceive also receives it and runs it through the
     * sender filter. Audio is released and the message lists cleared before unregistering.
     */
    @Override
    protected void onDestroy() {//界面销毁将标识改为""，表示当前查看的聊天人
        IMessageEntity.curReadID = "";
        EventBus.getDefault().post(new IMessageEntity());
        //推出界面, 关闭音频
        onAudioDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The face and more buttons always switch the input bar to text mode. Tapping more again
        // while a panel is open just closes it.
        switch (v.getId()) {
            case R.id.iv_change_text://切换成文字发送
                li_text.setVisibility(View.VISIBLE);
                li_voice.setVisibility(View.GONE);
                KeyBoardUtils.openKeybord(this, edit_message);
                break;
            case R.id.iv_change_voice://语音发送按钮
                li_voice.setVisibility(View.VISIBLE);
                li_text.setVisibility(View.GONE);
                vFaceAndMoreWidget.hidePanel();
                break;
            case R.id.chating_facePanel://显示表情按钮
                KeyBoardUtils.closeKeybord(this, edit_message);
                vFaceAndMoreWidget.showFacePanel();
                li_text.setVisibility(View.VISIBLE);
                li_voice.setVisibility(View.GONE);
                break;
            case R.id.chating_morePanel://显示更多按钮
                if (vFaceAndMoreWidget.isPanelShowing()) {
                    vFaceAndMoreWidget.hidePanel();
                } else {
                    KeyBoardUtils.closeKeybord(this, edit_message);
                    vFaceAndMoreWidget.showMorePanel();
                    li_text.setVisibility(View.VISIBLE);
                    li_voice.setVisibility(View.GONE);
                }

                break;
            case R.id.iv_change_send://文字发送
                if (!StringUtils.isEmpty(edit_message.getText().toString())) {
                    // Typed text is sent with type argument 3, the same as quick replies. Voice
                    // uses 1, images 0 and collection requests 10. The text is trimmed before
                    // sending, and the box is cleared afterwards.
                    J_IMUtil.sendPrivateMessage(edit_message.getText().toString().trim(), 0, 3, toUserId, toUserName, toUserHeadImg, fromUser, context);
                    edit_message.setText("");
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_report:
                J_Friend j_friend = new J_Friend();
                j_friend.setId(toUserId);
                j_friend.setName(toUserName);
                j_friend.setHead_img(toUserHeadImg);
                // The report dialog gets the report reasons array and a J_Friend built from the
                // intent extras, along with null and the value 5.
                reportDialog.setData(report, j_friend, null, 5);
                if (!reportDialog.isShowing()) {
                    reportDialog.show();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the face/more widget.
        vFaceAndMoreWidget.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Moves addindex up one page before fetching, so the first pull after the initial load reads
     * indices 9 down to 5. An empty page shows a no-more-data toast. autoScrollToFirst then
     * decides whether pull-down stays enabled.
     */
    @Override
    public void onRefresh() {
        addindex += 5;
        if (getChatEntities(addindex, 5) != null && getChatEntities(addindex, 5).size() > 0) {
            chatAdapter.addData(getChatEntities(addindex, 5));
            chatAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.showStringToast(context, getString(R.string.toast_refresh_no_data));
        }
        vMessageList.stopRefresh();
        autoScrollToFirst();
    }

    /**
     * Pull-up loading is switched off in initListener, so this stays empty.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Position indexes chatEntities directly. Rows with any non-zero messageType start playback,
     * but only while auto-read is off.
     */
    @Override
    public void onClickLister(int position) {
        IMessageEntity imessageEntiy = chatEntities.get(position);
        if (imessageEntiy.messageType != 0) {//语音点击
            if (!isAutoPlay) play(position);
        }
    }

    /**
     * Keeps a reference to the picked list as the upload queue and starts on its first entry.
     */
    @Override
    public void onImageSelected(ArrayList<String> filePaths) {
        for (String s : filePaths) {
            LogUtils.i("-->", "selectedFile:" + s);
        }
        mSelectedFilePaths = filePaths;
        uploadNextImage();
    }


    /**
     * Compresses the head of the queue and uploads it with the tag "chat". The result comes back
     * as event 7001 or 7002 in onRequestSuccess, which sends the message and calls this again for
     * the next file. An empty queue ends the chain. A compression error stops it silently.
     */
    private void uploadNextImage() {
        if (mSelectedFilePaths.size() > 0) {
            Luban.compress(this, new File(mSelectedFilePaths.get(0)))
                    .putGear(Luban.THIRD_GEAR)
                    .launch(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            boolean isNeedDelete = false;
                            // When compression wrote a different file, the upload is told it may
                            // delete that file. The original is never flagged.
                            if (!mSelectedFilePaths.get(0).equals(file.getPath())) {//压缩后生成了新文件
                                isNeedDelete = true;
                            }
                            new ChatMsgImgUpLoadNet(file.getPath(), isNeedDelete, "chat").execute(true);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Sticky main-thread subscriber for upload and collection results. 7001 sends an uploaded
     * image, 7002 offers a retry of the same image, 7011 sends the collection message, and 7012
     * offers a retry of the stored collection request.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRequestSuccess(final BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 7001) {//图片上传成功
            String type = baseEvent.getTag();
            if ("chat".equals(type)) {
                // Compresses the original once more at a maximum width of 120, and its path is
                // sent along with the message. This second pass runs only after the upload
                // succeeded.
                Luban.compress(FriendChatActivity.this, new File(mSelectedFilePaths.get(0))).setMaxWidth(120)
                        .putGear(Luban.CUSTOM_GEAR)
                        .launch(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtils.i("-->", file.getPath());
                                String imgUrl = (String) baseEvent.getObject();
                                // "|" is escaped because split takes a regex. "t|f" gives the
                                // thumbnail "t" and the full image "f". A single part is used as
                                // the full image, with an empty thumbnail. Any other count leaves
                                // both empty.
                                String[] imgUrlArray = imgUrl.split("\\|");
                                String thumbImgUrl = "";
                                String imgUrl1 = "";
                                if (imgUrlArray.length == 1) {
                                    imgUrl1 = imgUrlArray[0];
                                } else if (imgUrlArray.length == 2) {
                                    thumbImgUrl = imgUrlArray[0];
                                    imgUrl1 = imgUrlArray[1];
                                }
                                J_IMUtil.sendPrivateMessage(
                                        thumbImgUrl, 0, 0, toUserId, toUserName, toUserHeadImg, fromUser,
                                        context, imgUrl1, baseEvent.getMsg(), mSelectedFilePaths.get(0),
                                        file.getPath()
                                );
                                // The sent image leaves the queue only here, after its message
                                // goes out, and then the next one starts.
                                mSelectedFilePaths.remove(0);
                                uploadNextImage();

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });

            }
        } else if (baseEvent.getEventId() == 7002) {//图片上传失败
            new AlertDialog.Builder(this)
                    .setTitle(R.string.j_tip)
                    .setMessage(R.string.chating_sendImageFail)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry restarts from the head of the queue, which is still the failed
                            // image.
                            uploadNextImage();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (baseEvent.getEventId() == 7011) {//收款请求成功
            // The price comes from the CollectionNet saved in onCollectionCallback and is parsed
            // to a float for the message amount.
            J_IMUtil.sendPrivateMessage(baseEvent.getMsg(), Float.parseFloat(mCollectionNet.getPrice()), 10,
                    toUserId, toUserName, toUserHeadImg, fromUser, context);
        } else if (baseEvent.getEventId() == 7012) {//收款请求失败
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.j_tip)
                    .setNegativeButton(android.R.string.cancel,null)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCollectionNet.execute(true);
                        }
                    })
                    .create();
            // Uses the server's message when there is one, otherwise the default failure text.
            if (TextUtils.isEmpty(baseEvent.getMsg())){
                alertDialog.setMessage(getResources().getString(R.string.collectionMessage_fail));
            }else {
                alertDialog.setMessage(baseEvent.getMsg());
            }
            alertDialog.show();

        }
    }

    @Override
    public void onQuickReplyClick(String quickReply) {
        // Quick replies go out exactly like typed text, with type argument 3.
        J_IMUtil.sendPrivateMessage(quickReply,0,3, toUserId, toUserName, toUserHeadImg, fromUser, context);
    }

    @Override
    public void onCollectionCallback(String plateNum, String price, String note, JSONObject mInsurance,
                                     JSONArray mInsuranceTypes) {
        // Kept in a field so the 7011 handler can read the price and the 7012 retry can execute
        // the same request again.
        mCollectionNet = new CollectionNet(toUserId,plateNum,price,note,mInsurance,mInsuranceTypes);
        mCollectionNet.execute(true);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open face/more panel.
        if (vFaceAndMoreWidget.isPanelShowing()) {
            vFaceAndMoreWidget.hidePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hold-to-talk state machine. Pressing mutes the radio, starts the pulse and begins recording.
     * Sliding up more than 10 px cancels. Releasing without a cancel stops the recorder. The clip
     * is sent from stopRecord, which the handler runs on a what-1 message.
     */
    class ButtonLongClick implements View.OnTouchListener {
        int lastY;
        boolean cancle = false;

        public ButtonLongClick() {
            super();
        }

        /**
         * Returns false so the button's own touch handling still runs.
         */
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.d(TAG, "event.getAction(): " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_MUTE));
                    startAnima();
                    cancle = false;
                    lastY = (int) event.getY();
                    mIsRecord = true;
                    // 1000 is the recorder's success result. On any other result, mIsRecord is
                    // cleared so auto-read is not blocked.
                    if (J_AudioRecorder.getInstance().startRecordAndFile(mHandler) != 1000) {//录音未能开始
                        mIsRecord = false;
                        break;
                    }
                    tv_num.setVisibility(View.VISIBLE);
                    // Pauses any clip that is playing so it does not get into the recording.
                    onAudioPause();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Compares with the Y at press time. A press at 200 moving to 185 gives 15,
                    // which cancels. The recorder is stopped, and any paused auto-read clip
                    // resumes.
                    if (lastY - event.getY() > 10) {//上滑取消录音
                        stopAnima();
                        tv_num.setVisibility(View.GONE);
                        onAudioResume();
                        J_AudioRecorder.getInstance().stopRecordAndFile();
                        cancle = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A slide-up cancel has already stopped everything, so release only cleans up
                    // when no cancel happened.
                    if (!cancle) {
                        J_AudioRecorder.getInstance().stop();
                        stopAnima();
                        EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_CANCEL_MUTE));
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Clears mIsRecord before calling AudionotifyDataChanged, which does nothing while recording,
     * so auto-read can continue. An empty file shows one toast. A duration of 1 or less shows
     * another, e.g. 1 is rejected and 2 is sent as a type-1 message.
     */
    void stopRecord(int time) {
        tv_num.setVisibility(View.GONE);
        J_AudioRecorder.getInstance().stopRecordAndFile();
        mIsRecord = false;
        AudionotifyDataChanged();
        if (J_AudioRecorder.getInstance().getRecordFileSize() <= 0) {
            ToastUtils.showStringToast(context, getString(R.string.j_sq));
        } else {
            if (time <= 1) {
                ToastUtils.showStringToast(context, getString(R.string.j_need_time));
            } else {
                J_IMUtil.sendPrivateMessage(J_AudioRecorder.getInstance().getRecordFile(), time, 1, toUserId, toUserName, toUserHeadImg, fromUser, context);
            }
        }
    }

    void startAnima() {
        Log.d(TAG, "startAnima");
        // Pulses the button by 1% around its center every 900 ms. A repeat count of -1 repeats
        // until stopAnima clears it.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.01f, 1.0f, 1.01f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(900);
        sa.setRepeatCount(-1);
        press_talk.startAnimation(sa);
    }

    void stopAnima() {
        Log.d(TAG, "stopAnima");
        press_talk.clearAnimation();
    }

    /**
     * True from press until stopRecord. While it is set, auto-read does not start new clips.
     */
    boolean mIsRecord = false;
    /**
     * Playback offset in milliseconds saved by onAudioPause. -1 means nothing is waiting to
     * resume.
     */
    private int mCurrentPlayPosition = -1;
    private boolean isAutoPlay = false;
    /**
     * Index of the next message auto-read will play. Because play uses post-increment, the clip
     * now playing is this value minus one.
     */
    private int mAutoReadPosition;
    /**
     * Index of the last clip started by a tap, used to clear its indicator when auto-read is off.
     */
    private int mHandPosition;

    public void onAudioResume() {
        // Resumes only a clip paused during auto-read. The radio is muted again, and the saved
        // offset is restored right after start, then cleared.
        if (mMp != null && isAutoPlay && mCurrentPlayPosition != -1) {//当前暂停的只是播放音频
            EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_MUTE));
            mMp.start();
            if (mCurrentPlayPosition != -1) mMp.seekTo(mCurrentPlayPosition);
            mCurrentPlayPosition = -1;
        }
    }

    /**
     * Saves the playback offset so onAudioResume can seek back to it. It runs when recording
     * starts.
     */
    public void onAudioPause() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            notifyAnima(false, mAutoReadPosition);
            mCurrentPlayPosition = mMp.getCurrentPosition();
        }
    }

    /**
     * Does anything only while a clip is playing. It resets the player for reuse, clears the
     * playing row's indicator (the last auto-read index or the tapped index) and unmutes the
     * radio.
     */
    public void onAudioStop() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
            mMp.reset();
            notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
            EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_CANCEL_MUTE));
        }
    }

    /**
     * Full teardown from onDestroy. The player is released and nulled, so a later play would
     * create a new one, and both message lists are emptied.
     */
    public void onAudioDestroy() {
        onAudioStop();
        if (mMp != null) {
            mMp.release();
            mMp = null;
        }
        mAutoReadPosition = 0;
        mCurrentPlayPosition = -1;
        chatEntities.clear();
        allEntities.clear();
    }

    /**
     * 数据改变后，检查是否需要自动朗读新的语音内容
     */
    public void AudionotifyDataChanged() {
        // Creates the player on first need. A new clip starts only when auto-read is on and the
        // player is idle.
        if (!mIsRecord) {
            if (mMp == null) initMediaPlayer();
            if (mMp != null && isAutoPlay && !mMp.isPlaying()) {
                playNext();
            }
        }
    }

    void playNext() {
        // Plays the entry at mAutoReadPosition and advances it. With 3 rows and the position at 2,
        // row 2 plays and the position becomes 3. When that clip completes, 3 < 3 fails and the
        // radio is unmuted.
        if (isAutoPlay && mAutoReadPosition < chatEntities.size()) {//开启自动朗读并且存在下一条音频消息
            J_CustomeApplication.get().log("play position :" + mAutoReadPosition);
            play(mAutoReadPosition++);
        } else {
            EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_CANCEL_MUTE));
        }
    }

    /**
     * 开启自动朗读功能
     *
     */
    public void startAutoRead() {
        // Calling this again while auto-read is already on does nothing.
        if (!isAutoPlay) {
            isAutoPlay = true;
            AudionotifyDataChanged();
        }
    }

    /**
     * 自动滚动控件到底部
     */
    public void autoScrollToLast() {
        // Selects the adapter's last row, which is where onMessageReceive put the new message.
        vMessageList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * 自动滚动控件到顶部
     */
    public void autoScrollToFirst() {
        vMessageList.setSelection(0);
        // Disables pull-down once addindex passes the second-to-last index. With 10 stored
        // messages, the refresh that raises addindex to 9 finds nothing, and 9 > 8 turns refresh
        // off.
        if (addindex > allEntities.size() - 2) {//当加载最后一条消息的时候 设置为不能刷新
            vMessageList.setPullRefreshEnable(false);
        }
    }

    public void stopAutoRead() {
        // Stops before clearing the flag, because onAudioStop uses isAutoPlay to pick which row's
        // indicator to clear.
        onAudioStop();
        isAutoPlay = false;
    }


    void notifyAnima(boolean play, int position) {
        // Positions past the end of chatEntities are ignored, so a stale index does not index past
        // the list.
        if (position <= chatEntities.size() - 1) {
            chatEntities.get(position).setIsPlaying(play);
            chatAdapter.notifyDataSetChanged();
        }
    }

    void initMediaPlayer() {
        mMp = new MediaPlayer();
        // Returning false from the error listener makes MediaPlayer call the completion listener,
        // so a failed clip still clears its indicator and auto-read moves on.
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears the finished row's indicator, then chains to the next clip or unmutes the
                // radio.
                notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                playNext();
            }
        });

        // play prepares synchronously, so nothing waits on this callback.
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
    }

    /**
     * One shared player, created lazily by initMediaPlayer and released and nulled in
     * onAudioDestroy.
     */
    private MediaPlayer mMp;

    /**
     * Mutes the radio, stops any current clip and resets the player before setting a new source,
     * since MediaPlayer only accepts a data source in its idle state. The row is marked playing
     * before the source is loaded. The message content is used as the audio path, and prepare runs
     * synchronously before start. An IOException is only logged.
     */
    void play(int position) {
        EventBus.getDefault().post(new FMPlayerService.FMPlayCommand(FMPlayerService.FMPlayCommand.COMMAND_MUTE));
        if (mMp == null) {
            initMediaPlayer();
        }
        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        mMp.reset();
        try {
            notifyAnima(true, position);
            // Only manual taps record their row, and auto-read tracks its own position through
            // mAutoReadPosition.
            if (!isAutoPlay) {
                mHandPosition = position;
            }
            mMp.setDataSource(chatEntities.get(position).content);
            mMp.prepare();
            mMp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
