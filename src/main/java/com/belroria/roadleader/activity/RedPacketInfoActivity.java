/*
 * Shows a promoted red packet passed in the intent: a picture carousel, optional background music,
 * counters, and buttons to receive, like, comment on and share it. Tapping play starts the music
 * and a timed autoplay through the pictures. Reaching the last picture enables the receive button
 * and reports a view. Network classes report their results as BaseEvent objects, which
 * dataCallBack handles on the main thread. While the share panel or the receive-result panel is
 * open, setDisable locks the controls; the close button, back key and share callbacks reopen them
 * through setEnable.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.LoopPagerAdapter;
import com.belroria.roadleader.bean.RedPacket;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CommentsEntity;
import com.belroria.roadleader.entity.SportRedPacketEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.FindScanNet;
import com.belroria.roadleader.net.GetCommentNet;
import com.belroria.roadleader.net.GetSportGameNet;
import com.belroria.roadleader.net.ReceiveRedNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.FrescoUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.RedPlDialog;
import com.belroria.roadleader.view.RedPlListDialog;
import com.belroria.roadleader.view.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//红包详情
public class RedPacketInfoActivity extends BaseActivity implements
        View.OnClickListener, J_ShareUtil.ShareCallBack,XListView.IXListViewListener {


    private static final String TAG = RedPacketInfoActivity.class.getSimpleName();
    private ImageView iv_back;
    private CustomViewPager vp;
    private TextView tv_detail;//查看详情
    private TextView tv_share;//分享个数
    private TextView tv_zan;//点赞个数
    private TextView tv_pl;//评论个数
    private TextView tv_pic_num;
    private TextView tv_num;//红包金额
    private TextView tv_people;//红包已领取人数
    private TextView tv_receive_people;//已领取人数
    private ImageView iv_zan;//点赞
    private ImageView iv_pl;//评论
    private ImageView iv_share;//分享
    private TextView tv_share_wechat;//分享到微信
    private TextView tv_share_friend_circle;//分享到朋友圈
    private ImageView iv_add;
    private SimpleDraweeView iv_head;
    private SimpleDraweeView share_head;
    private SimpleDraweeView iv_img;
    private TextView tv_down_num;//已参与人数（我要打榜中的人数）
    private TextView tv_pick;

    private RedPlDialog redPlDialog;
    private RedPlListDialog redPlListDialog;
    /**
     * Raw index sent to the pager by the autoplay runnable. It keeps growing past the number of
     * pictures and is only reset near Integer.MAX_VALUE, so the page counter reduces it with a
     * modulo.
     */
    private int curPosition = 0;
    /**
     * Delay in milliseconds between autoplay steps, and also the delay before the first step after
     * play is tapped.
     */
    private int playTime = 3000;
    private TextView tv_money;
    private RelativeLayout rl_share;
    private TextView tv_content;//红包详情
    private TextView tv_scan_pic;//浏览量
    private ImageView iv_play;
    private TextView tv_tip;//金额形容语
    private TextView tv_share_name;//分享界面昵称
    /**
     * Picture URLs from the packet. An entry may hold a "|" separator, and only the text after the
     * first "|" is loaded.
     */
    private List<String> pic;
    private RedPacket redPacket;
    /**
     * Coin balance from the intent, 0 when absent; onClick refuses an ordinary packet when it is
     * below 2.
     */
    private double icon_total;
    private User user;
    private String userid;
    private TextView tv_music;
    private TextView tv_type;
    private Context mContext;
    private ImageView iv_btn;
    private TextView name;
    private ImageView iv_card;
    private TextView tv_name;
    private RelativeLayout rl_receive_red;
    private View share;
    private ImageView iv_close;
    private SportRedPacketEntity sportRedPacketEntity;

    /**
     * Becomes true once autoplay has shown the last picture. setEnable reads it so that closing an
     * overlay cannot enable the receive button early.
     */
    private boolean isCanReceive = false;
    /**
     * Snapshot of the share layout. Each share recycles the previous snapshot and renders a new
     * one.
     */
    private Bitmap shareBitmap;
    /**
     * Path of the JPEG handed to the share SDK. It is built once in onCreate from the current
     * time, so every share from this screen overwrites the same file.
     */
    private String fileName;
    private String root;

    /**
     * Comments shown in the list dialog. A first-page event replaces it and a later page is
     * appended to it.
     */
    private List<CommentsEntity.Comment> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_red_packet_info);
        // Paired with the unregister in onDestroy; dataCallBack only receives events while
        // registered.
        EventBus.getDefault().register(this);
        mContext = this;
        redPacket = (RedPacket) getIntent().getSerializableExtra("data");
        icon_total = getIntent().getDoubleExtra("icon_total", 0.00);
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
        // The dialog needs the user that initData loads, so it is built after initData.
        redPlDialog = new RedPlDialog(mContext, user, redPacket.getMid());
        redPlListDialog = new RedPlListDialog(mContext,this);
        //拼接图片保存路径
        root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity
                + "/images";
        File file = new File(root);
        // mkdirs creates any missing parent folders of the image directory before storeImage
        // writes into it.
        if (!file.exists())
            file.mkdirs();
        fileName = root + '/' + System.currentTimeMillis() + ".jpg";
    }


    private void initView() {
        // The status bar is translucent, so both top bars are padded by its height to keep their
        // content below it.
        int mStatusBarHeight = DeviceUtil.getStatusBarHeight(this);
        findViewById(R.id.rl_top).setPadding(0, mStatusBarHeight, 0, 0);
        findViewById(R.id.top).setPadding(0, mStatusBarHeight, 0, 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_pl = (ImageView) findViewById(R.id.iv_pl);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_card = (ImageView) findViewById(R.id.iv_card);
        iv_btn = (ImageView) findViewById(R.id.iv_btn);
        iv_close = (ImageView) findViewById(R.id.iv_close);

        vp = (CustomViewPager) findViewById(R.id.vp);

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_pic_num = (TextView) findViewById(R.id.tv_pic_num);
        tv_scan_pic = (TextView) findViewById(R.id.tv_scan_pic);
        tv_music = (TextView) findViewById(R.id.tv_music);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_zan = (TextView) findViewById(R.id.tv_zan);
        tv_pl = (TextView) findViewById(R.id.tv_pl);
        tv_share = (TextView) findViewById(R.id.tv_share);
        name = (TextView) findViewById(R.id.name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_receive_people = (TextView) findViewById(R.id.tv_receive_people);
        tv_pick = (TextView) findViewById(R.id.tv_pick);
        tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
        tv_share_friend_circle = (TextView) findViewById(R.id.tv_share_friend_circle);
        tv_share_name = (TextView) findViewById(R.id.tv_share_name);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_down_num = (TextView) findViewById(R.id.tv_down_num);

        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        head = (SimpleDraweeView) findViewById(R.id.head);
        share_head = (SimpleDraweeView) findViewById(R.id.share_head);
        iv_img = (SimpleDraweeView) findViewById(R.id.iv_img);

        rl_receive_red = (RelativeLayout) findViewById(R.id.rl_receive_red);
        share = findViewById(R.id.share);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share_layout_content);

        vp.setScanScroll(false);
        tv_receive.setEnabled(false);//默认不可领取

        iv_back.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        iv_zan.setOnClickListener(this);
        iv_pl.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        tv_share_wechat.setOnClickListener(this);
        tv_share_friend_circle.setOnClickListener(this);
        iv_btn.setOnClickListener(this);
        findViewById(R.id.rl_vp).setOnClickListener(this);
    }

    private SimpleDraweeView head;
    private TextView tv_receive;

    /**
     * Reopens the controls after an overlay closes. Receive follows isCanReceive instead of being
     * forced on.
     */
    private void setEnable() {
        iv_back.setEnabled(true);
        iv_add.setEnabled(true);
        iv_zan.setEnabled(true);
        iv_pl.setEnabled(true);
        iv_share.setEnabled(true);
        tv_detail.setEnabled(true);
        tv_receive.setEnabled(isCanReceive);
    }

    /**
     * Locks every control, receive included, while the share panel or receive result covers the
     * screen.
     */
    private void setDisable() {
        iv_back.setEnabled(false);
        iv_add.setEnabled(false);
        iv_zan.setEnabled(false);
        iv_pl.setEnabled(false);
        iv_share.setEnabled(false);
        tv_detail.setEnabled(false);
        tv_receive.setEnabled(false);
    }

    private void initData() {
        user = RoadApplication.getInstance().mUser;
        // userid is sent with every network call on this screen.
        userid = user.getUid();

        head.setImageURI(redPacket.getHead());
        name.setText(redPacket.getNick());

        pic = redPacket.getPics();


        initViewPager();

        iv_head.setImageURI(redPacket.getHead());
        // Type 1 is labelled as an ordinary packet. Any other type is shown as a competitive one,
        // with a game button and rank-based wording.
        if (redPacket.getType() == 1) {
            tv_type.setText("#推广红包：普通红包");
            tv_receive.setText("领取红包");
        } else {
            tv_type.setText("#推广红包：竞技红包");
            tv_receive.setText("拼红包");
            iv_btn.setImageResource(R.drawable.icon_btn_play_game);
            tv_pick.setText("根据成绩排名领取");
        }
        tv_name.setText(redPacket.getNick());
        tv_scan_pic.setText(redPacket.getView() + "");
        tv_music.setText(redPacket.getM_name());
        tv_content.setText(redPacket.getIntro());
        // The details link is hidden when the packet has no URL, so the tv_detail click is only
        // reachable with one.
        if (StringUtils.isEmpty(redPacket.getUrl()))
            tv_detail.setVisibility(View.GONE);
        share_head.setImageURI(redPacket.getHead());
        tv_share_name.setText(redPacket.getNick());
        // The first picture also fills iv_img, using the same "|" rule as the carousel; for "a|b"
        // the URL loaded is "b".
        String url = redPacket.getPics().get(0);
        if (url.contains("|")) {
            String img = url.substring(url.indexOf("|") + 1, url.length());
            iv_img.setImageURI(img);
            FrescoUtils.setControllerListener(iv_img, img,
                    DeviceUtil.getDisplayWidth(this));
        } else {
            iv_img.setImageURI(url);
            FrescoUtils.setControllerListener(iv_img, url,
                    DeviceUtil.getDisplayWidth(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_share://分享
                share.setVisibility(View.VISIBLE);
                setDisable();
                break;
            case R.id.iv_play://播放音乐
                // Music starts now, and the first autoplay step is queued playTime (3000 ms)
                // later. Hiding iv_play also lets onPrepared start a newly prepared track.
                play(redPacket.getM_url());
                iv_play.setVisibility(View.GONE);
                mHandler.postDelayed(runnable, playTime);
                break;
            case R.id.tv_share_wechat:
                // The old snapshot is recycled, which leaves shareBitmap null, so the next check
                // always renders a fresh image of the share layout.
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share, 0, 0, 0, 0);
                }
                // storeImage only runs when the file is absent, so the old file has to be deleted
                // first. If deletion throws, the old image stays and is the one shared.
                if (FileUtils.isExist(fileName)) {
                    try {
                        FileUtils.forceDelete(new File(fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);//bitmap->file
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_WxFriend(mContext, "", "", "", null, fileName, 2);
                // The callback is registered after starting the share, so onComplete, onError and
                // onCancel restore the screen. The moments share below sets it before sharing.
                J_ShareUtil.get().setShareCallBack(this);
                break;
            case R.id.tv_share_friend_circle:
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share, 0, 0, 0, 0);
                }
                if (FileUtils.isExist(fileName)) {
                    try {
                        FileUtils.forceDelete(new File(fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);//bitmap->file
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The callback is set before the share starts, so a result delivered right away
                // still reaches onComplete, onError or onCancel.
                J_ShareUtil.get().setShareCallBack(this);
                J_ShareUtil.get().share_CircleFriend(mContext, "", "", "", null, fileName, 2);
                break;
            case R.id.rl_vp:
                // Tapping the pictures pauses the music, stops autoplay and shows the play button
                // again. curPosition keeps its value, so a later play continues from there.
                onAudioPause();
                mHandler.removeCallbacks(runnable);
                iv_play.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_detail://查看详情
                Intent intent = new Intent(mContext,OriginalLinkActivity.class);
                intent.putExtra("title", redPacket.getIntro());
                intent.putExtra("link", redPacket.getUrl());
                startActivity(intent);
                break;
            case R.id.tv_receive://领取红包
                // An ordinary packet (type 1) needs at least 2 coins. A competitive packet (type
                // 2) skips that check. Either kind is only requested when its stat is 1, and other
                // combinations do nothing.
                if (redPacket.getType() == 1 && icon_total < 2) {
                    ToastUtils.showStringToast(mContext, "油币不足，无法领取");
                } else {
                    if (redPacket.getType() == 1 && redPacket.getStat() == 1) {//普通红包
                        new ReceiveRedNet(userid, redPacket.getMid()).execute(true);
                    } else if (redPacket.getType() == 2 && redPacket.getStat() == 1) {//游戏红包
                        new GetSportGameNet(userid, redPacket.getMid()).execute(true);
                    }
                }
                break;
            case R.id.iv_zan://点赞
                // The final argument 2 marks this FindScanNet call as a like; the handler reacts
                // to tag 2 under event 10235.
                new FindScanNet(userid, Integer.valueOf(redPacket.getMid()), 10, null, 2).execute(true);
                break;
            case R.id.iv_pl://评论
                // The cursor "0" requests the first page of 10 comments. onLoadMore sends the last
                // comment's mid instead.
                new GetCommentNet(userid, redPacket.getMid(), "0", 10,redPacket.getType()).execute(true);
                break;
            case R.id.iv_btn:
                // For an ordinary packet this opens the comment dialog. For any other type it
                // opens the game screen with the entity saved from event 10237, which stays null
                // until that event arrives.
                if (redPacket.getType() == 1) {//普通红包
                    redPlDialog.show();
                } else {
                    Intent intent1 = new Intent(mContext,GameRedActivity.class);
                    intent1.putExtra("data", sportRedPacketEntity);
                    startActivity(intent1);
                }
                break;
            case R.id.iv_close:
                // Closing the share panel by hand reopens the controls just as the share callbacks
                // do.
                share.setVisibility(View.GONE);
                setEnable();
                break;
        }
    }


    /**
     * 初始化viewpager
     */

    private void initViewPager() {
        List<View> array = new ArrayList<>();
        if (pic != null) {
            int size;
            // With three or more pictures each gets one page. With one or two, the page count is
            // doubled: 1 picture gives 2 pages and 2 pictures give 4.
            if (pic.size() > 2) {
                size = pic.size();
            } else {
                size = pic.size() * 2;
            }
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_vp_pic, null);
                SimpleDraweeView iv_pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
                String url;
                // Pages past the end wrap around with a modulo; with 2 pictures, pages 0 to 3 show
                // pictures 0, 1, 0, 1.
                if (i >= pic.size()) {
                    url = pic.get(i % pic.size());
                } else {
                    url = pic.get(i);
                }
                if (url.contains("|")) {
                    String img = url.substring(url.indexOf("|") + 1, url.length());
                    iv_pic.setImageURI(img);
                    FrescoUtils.setControllerListener(iv_pic, img,
                            DeviceUtil.getDisplayWidth(mContext));
                    LogUtils.d(TAG, "img: " + img);
                } else {
                    iv_pic.setImageURI(url);
                    FrescoUtils.setControllerListener(iv_pic, url,
                            DeviceUtil.getDisplayWidth(mContext));
                }
                array.add(view);
            }


            LoopPagerAdapter pagerAdapter = new LoopPagerAdapter(mContext, array);
            vp.setAdapter(pagerAdapter);
            vp.setCurrentItem(0);
            tv_pic_num.setText("1/" + pic.size());
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The counter reduces the raw page index to a picture number; with 3 pictures,
                    // position 5 shows "3/3".
                    int pos = position % pic.size();
                    tv_pic_num.setText(pos + 1 + "/" + pic.size());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    /**
     * One autoplay step. With more than one picture it advances curPosition and asks the handler
     * to move the pager. With one picture it sends a single arg1 of 0 until that unlocks
     * receiving.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Autoplay only moves when there is more than one picture. With a single picture the
            // runnable reports that picture once and then does nothing more.
            if (pic.size() > 1) {
                // Stops the int overflowing. At Integer.MAX_VALUE - 1 the index is set to -1, so
                // the increment below makes it 0.
                if (pic != null && pic.size() > 1 && curPosition >= Integer.MAX_VALUE - 1) {
                    curPosition = -1;
                }
                curPosition += 1;
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = curPosition;
                if (mHandler != null) {
                    mHandler.sendMessage(message);
                }
            } else if (!isCanReceive && mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }

        }
    };

    /**
     * Runs on the main thread. It moves the pager, unlocks receiving at the last picture, and
     * queues the next step, so autoplay runs until its callbacks are removed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://轮播
                    if (vp != null) {
                        vp.setCurrentItem(msg.arg1);
                    }
                    // With 3 pictures, play queues a step that sends 1, then another that sends 2;
                    // 2 equals size - 1, so receiving unlocks after two steps (6 seconds). The
                    // view report in this branch uses FindScanNet type 1.
                    if (msg.arg1 == pic.size() - 1) {
                        isCanReceive = true;
                        tv_receive.setEnabled(true);
                        tv_receive.setBackgroundResource(R.drawable.rounded_receive_bg_red);
                        new FindScanNet(userid, Integer.valueOf(redPacket.getMid()), 10, null, 1).execute(true);//浏览
                    }
                    if (mHandler != null) {
                        mHandler.postDelayed(runnable, playTime);
                    }
                    break;
            }
        }

    };

    /**
     * Dispatches network results by event id. ThreadMode.MAIN lets every case touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // Ordinary packet received. The result panel opens, music and autoplay stop, and the
            // controls stay locked until the panel is closed.
            case 10239://普通红包领取返回
                Bundle bundle = (Bundle) baseEvent.getObject();
                int value = bundle.getInt("value");
                int pond = bundle.getInt("pond");
                int recp = bundle.getInt("recp");
                rl_receive_red.setVisibility(View.VISIBLE);
                onAudioPause();
                mHandler.removeCallbacks(runnable);
                iv_play.setVisibility(View.VISIBLE);
                setDisable();

                tv_num.setText("" + value);
                tv_tip.setText("（其中" + pond + "毫升滚入奖金池）");
                tv_receive_people.setText(recp + "人已领取");

                break;
            case 10235://点赞
                int type = NumberUtil.parseInt(baseEvent.getTag(), 0);
                // Only tag 2, the like request from iv_zan, is handled. The count is the packet's
                // loaded praise plus one; the packet is not updated, so repeated events show the
                // same number.
                if (type == 2) {
                    ToastUtils.showStringToast(mContext, "点赞成功");
                    iv_zan.setSelected(true);
                    tv_zan.setText(((redPacket.getPraise()) + 1) + "");
                }
                break;
            case 10241://评论列表
                CommentsEntity commentsEntity = (CommentsEntity) baseEvent.getObject();
                // Tag "0" marks a first page and replaces the list. Any other tag appends to the
                // list built by an earlier first page.
                if(baseEvent.getTag().equals("0")) {
                    list = commentsEntity.getList();
                }else{
                    list.addAll(commentsEntity.getList());
                }
                redPlListDialog.setData(user,redPacket,list,commentsEntity.getTotal());
                redPlListDialog.show();
                break;
            // Hides the result panel, reopens the controls, and shows the comment count as the
            // loaded count plus one, with the comment icon selected.
            case 10243:
                ToastUtils.showStringToast(mContext, "红包已存入油卡账户中");
                rl_receive_red.setVisibility(View.GONE);
                setEnable();
                tv_pl.setText(redPacket.getComm()+1+"");
                iv_pl.setSelected(true);
                break;
            case 10244:
                ToastUtils.showStringToast(mContext, "发布评论失败");
                break;
            // Competitive packet accepted. The shown amount and pool share are fixed values in the
            // code, and the entity is kept for the game screen opened from iv_btn.
            case 10237://竞技红包领取成功

                sportRedPacketEntity = (SportRedPacketEntity) baseEvent.getObject();
                rl_receive_red.setVisibility(View.VISIBLE);
                onAudioPause();
                mHandler.removeCallbacks(runnable);
                iv_play.setVisibility(View.VISIBLE);
                setDisable();

                tv_num.setText("1000");
                tv_tip.setText("（其中200毫升滚入奖金池）");
                // Entry 1 of the gamers list is shown as the number who have joined and entry 2 as
                // the number needed for the draw.
                tv_receive_people.setText(sportRedPacketEntity.getGamers().get(1) + "人已领取(满" + sportRedPacketEntity.getGamers().get(2) + "人开奖)");

                break;
        }
    }


    private MediaPlayer mMp;

    private boolean isPause = false;

    /**
     * isPause is set only when a track was actually playing. A pause during preparation therefore
     * leaves it false, and the next play prepares again from the start.
     */
    public void onAudioPause() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            isPause = true;
        }
    }

    /**
     * Builds the player once; play calls it lazily the first time it is needed.
     */
    void initMediaPlayer() {
        mMp = new MediaPlayer();
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it calls the
                // completion listener, which runs play again with the same URL.
                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the track is reset and prepared again from its URL, so the music
                // loops.
                play(redPacket.getM_url());
            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // A track that finishes preparing after the user tapped the pictures (play button
                // visible again) stays silent until play is tapped.
                if (iv_play.getVisibility() != View.VISIBLE) {
                    mp.start();
                }
            }
        });
    }


    /**
     * Only a playing track is stopped; onDestroy releases the player after this.
     */
    public void stop() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }

    }

    /**
     * A paused track resumes where it stopped. Otherwise the player is reset and prepared
     * in the background, and starts once it is ready.
     */
    void play(String url) {
        // isPause is only set by onAudioPause on a playing track, so mMp is never null on this
        // branch.
        if (isPause) {
            mMp.start();
            isPause = false;
        } else {
            if (mMp == null) {
                initMediaPlayer();
            }
            if (mMp.isPlaying()) {
                mMp.pause();
                mMp.stop();
            }
            mMp.reset();
            try {
                mMp.setDataSource(url);
                mMp.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A completed share closes the panel, marks sharing, shows the loaded share count plus one,
     * and reports the share with FindScanNet type 3.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        share.setVisibility(View.GONE);
        iv_share.setSelected(true);
        tv_share.setText(((redPacket.getShare()) + 1) + "");
        new FindScanNet(userid, Integer.valueOf(redPacket.getMid()), 10, null, 3).execute(true);
        setEnable();
    }

    /**
     * A failed share only closes the panel and reopens the controls; counters are unchanged.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        share.setVisibility(View.GONE);
        setEnable();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        share.setVisibility(View.GONE);
        setEnable();
    }

    /**
     * Releases the player, then clears every queued runnable and message so that no autoplay step
     * touches views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
        if (mMp != null) {
            mMp.release();
            mMp = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Pull-to-refresh reloads the first page with the "0" cursor, so the event replaces the list.
     */
    @Override
    public void onRefresh() {
        new GetCommentNet(userid, redPacket.getMid(), "0", 10,redPacket.getType()).execute(true);
    }

    /**
     * The next page is keyed by the mid of the last loaded comment. Nothing is requested while the
     * list is null or empty.
     */
    @Override
    public void onLoadMore() {
        if(list != null && list.size() > 0){
            new GetCommentNet(userid, redPacket.getMid(), list.get(list.size() - 1).getMid(), 10,redPacket.getType()).execute(true);
        }
    }

    /**
     * Back closes the receive-result panel first, then the share panel, and only leaves the screen
     * when neither is showing.
     */
    @Override
    public void onBackPressed() {
        if (rl_receive_red.getVisibility() != View.GONE) {
            rl_receive_red.setVisibility(View.GONE);
            setEnable();
        }else if(share.getVisibility() != View.GONE){
            share.setVisibility(View.GONE);
            setEnable();
        }else{
            finish();
        }

    }
}
