/*
 * Drives the oil-bucket screen. It lays out the header, the coin area and the steal-message strip,
 * sends network requests, and updates the views as results arrive as EventBus events. Those events
 * come in on the main thread and onDateCallback dispatches them by event id. The MyOilBean from
 * event 8179 is the shared state: it fills the header totals, rebuilds the floating coin views and
 * feeds the rotating steal messages. It is also passed as the "data" extra to several screens
 * opened from here. Tapping a coin hides it and sends a take request, and returning from any
 * started screen sends the data requests again.
 */
package com.belroria.roadleader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.githang.statusbar.StatusBarTools;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.CoinsBean;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.TakeOilBean;
import com.belroria.roadleader.bean.TakeOilMainBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.entity.OilSignInAndInquiryEntity;
import com.belroria.roadleader.entity.OneBuyAdvertisingEntity;
import com.belroria.roadleader.net.GetOneBuyAdvertisingNet;
import com.belroria.roadleader.net.MyOilNet;
import com.belroria.roadleader.net.OilSignInAndInquiryNet;
import com.belroria.roadleader.net.TakeMyOilNet;
import com.belroria.roadleader.net.TakeOilMainNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.MarqueeView;
import com.belroria.roadleader.view.SignDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the fixed buttons wired in initView; coin views and dialog
 * buttons use their own anonymous listeners.
 */
public class AntOilActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the first 8179 event. onDateCallback uses that null to detect the first load, and
     * the fade-out end handler reads its steal list to pick the next message.
     */
    MyOilBean mMyOilBean;

    TextView vCanTakeNum, vNickName, vOilTotalNum, vOilYesterdayTakeNum, vOilCoinTotalNum, vOilCoinYesterdayTakeNum, vTakeOilMsgTipsNickName, vTakeOilMsgTipsDate, vTakeOilMsgTipsMoney, vLevel;
    SimpleDraweeView vAvatar, vTakeOilMsgTipsAvatar;
    RelativeLayout vCoinContainer, vTakeSuccessContainer;
    LinearLayout vCoinTips, vTakeOilMsgTipsContainer, vCoinModel, vTakeSuccTipsModel, vNoticeBar;
    ImageView vCoinTipsBg;
    MarqueeView vNoticeMarquee;
    /**
     * Holds the coin views currently inside vCoinContainer. refreshCoinViews empties and refills
     * it, and a coin tap removes its own view, so the list size shows when the last coin is gone.
     */
    ArrayList<View> mCoinViews = new ArrayList<>();
    OilSignInAndInquiryEntity entity;
    private OneBuyAdvertisingEntity advertisingEntity;
    SignDialog dialog;
    /**
     * One-shot flag set before a sign-in query the user asked for. It makes the 10205 branch show
     * the sign dialog even when already signed in, and that branch then clears it.
     */
    boolean isClick = false;

    /**
     * Built once in initData and restarted for each message; its end listener advances
     * mShowMsgIndex and chains the next message.
     */
    ValueAnimator mMsgFadeOutAnim;
    /**
     * Position in the current bean's steal list of the message being shown.
     */
    int mShowMsgIndex = 0;

    /**
     * Each of these dialogs is created on first use and then reused.
     */
    Dialog vAboutOilDialog;
    Dialog vAboutOilCoinDialog;
    Dialog vAboutOilOneBuyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the window translucent under the status bar; initView then pushes content down by
        // the bar height so it is not covered.
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_ant_oil);
        // Registering before any request is sent lets this subscriber receive their results;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // initView must run first because initData uses the marquee and message container that it
        // looks up.
        initView();
        initData();
        GetOneBuyAdvertisingNet net = new GetOneBuyAdvertisingNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), 1);
        net.execute(true);
    }

    private void initView() {
        // This height becomes the top margin of the back button and the main container; the casts
        // require both views to sit in a RelativeLayout.
        int statusBarHeight = StatusBarTools.getStatusBarHeight(this);
        TextView backBtn = findViewById(R.id.antOil_back);
        ((RelativeLayout.LayoutParams) backBtn.getLayoutParams()).topMargin = statusBarHeight;
        backBtn.setOnClickListener(this);

        LinearLayout mainContainer = findViewById(R.id.antOil_mainContainer);
        ((RelativeLayout.LayoutParams) mainContainer.getLayoutParams()).topMargin = statusBarHeight;

        // All of these ids are handled by the switch in onClick.
        findViewById(R.id.antOil_red).setOnClickListener(this);
        findViewById(R.id.antOil_takeOil).setOnClickListener(this);

        vAvatar = findViewById(R.id.antOil_avatar);
        vLevel = findViewById(R.id.antOil_level);
        vNickName = findViewById(R.id.antOil_nickName);

        findViewById(R.id.antOil_guides).setOnClickListener(this);
        findViewById(R.id.antOil_menuBarItem1).setOnClickListener(this);
        findViewById(R.id.antOil_menuBarItem3).setOnClickListener(this);
        findViewById(R.id.antOil_menuBarItem4).setOnClickListener(this);

        vNoticeBar = findViewById(R.id.antOil_noticeBar);
        vNoticeMarquee = findViewById(R.id.antOil_marquee);
        findViewById(R.id.antOil_closeNoticeBar).setOnClickListener(this);

        vCanTakeNum = findViewById(R.id.antOil_takeNum);
        findViewById(R.id.antOil_topList).setOnClickListener(this);
        vCoinContainer = findViewById(R.id.antOil_coinContainer);
        vCoinTips = findViewById(R.id.antOil_coinTips);
        vCoinModel = findViewById(R.id.antOil_coinModel);
        vCoinTipsBg = findViewById(R.id.antOil_coinTipsBg);
        vTakeOilMsgTipsContainer = findViewById(R.id.antOil_takeOilMsgTipsContainer);
        vTakeOilMsgTipsAvatar = findViewById(R.id.antOil_takeOilMsgTipsAvatar);
        vTakeOilMsgTipsNickName = findViewById(R.id.antOil_takeOilMsgTipsNickName);
        vTakeOilMsgTipsDate = findViewById(R.id.antOil_takeOilMsgTipsDate);
        vTakeOilMsgTipsMoney = findViewById(R.id.antOil_takeOilMsgTipsMoney);

        vOilTotalNum = findViewById(R.id.antOil_oilTotalNum);
        vOilYesterdayTakeNum = findViewById(R.id.antOil_oilYesterdayTakeNum);
        vOilCoinTotalNum = findViewById(R.id.antOil_oilCoinTotalNum);
        vOilCoinYesterdayTakeNum = findViewById(R.id.antOil_oilCoinYesterdayTakeNum);

        vTakeSuccessContainer = findViewById(R.id.antOil_takeSuccessContainer);
        vTakeSuccTipsModel = findViewById(R.id.antOil_takeSuccessTipsModel);

        findViewById(R.id.antOil_aboutOil).setOnClickListener(this);
        findViewById(R.id.antOil_aboutOilCoin).setOnClickListener(this);

    }

    private void initData() {
        TextView marqueeText = new TextView(this);
        marqueeText.setText("公告：生成的油币要尽快收入油桶中，否则影响油币生长哦~");
        marqueeText.setTextColor(Color.parseColor("#FAE78A"));

        // The notice is a single queued view that scrolls until the close button stops it.
        vNoticeMarquee.addViewInQueue(marqueeText);
        vNoticeMarquee.setScrollDirection(2);
        vNoticeMarquee.setStep(2);

        vNoticeMarquee.startScroll();
        // Created once here and refilled by each successful sign-in query in the 10205 branch.
        dialog = new SignDialog(this);
        // 偷油消息淡出动画初始化
        mMsgFadeOutAnim = ValueAnimator.ofFloat(1f, 0f);
        // Lasts 200 ms. With the 2000 ms start delay set below, each message begins to fade out 2
        // seconds after it starts appearing.
        mMsgFadeOutAnim.setDuration(200);
        mMsgFadeOutAnim.setInterpolator(new AccelerateInterpolator());
        mMsgFadeOutAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (vTakeOilMsgTipsContainer != null) {
                    float value = (float) animation.getAnimatedValue();
                    // The tag holds the container's resting Y. At value 1 the container sits
                    // there, at 0.5 it is 100 px higher, and at 0 it has risen 200 px while every
                    // child fades to transparent.
                    vTakeOilMsgTipsContainer.setY((float) vTakeOilMsgTipsContainer.getTag() - 200 + (200 * value));
                    for (int i = 0; i < vTakeOilMsgTipsContainer.getChildCount(); i++) {
                        vTakeOilMsgTipsContainer.getChildAt(i).setAlpha(value);
                    }
                }
            }
        });
        mMsgFadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (vTakeOilMsgTipsContainer != null) {
                    // Restores the resting Y and the X shifted by the fade-in, then hides the
                    // container, so the next message starts from the same place.
                    vTakeOilMsgTipsContainer.setY((float) vTakeOilMsgTipsContainer.getTag());
                    vTakeOilMsgTipsContainer.setX(0);
                    vTakeOilMsgTipsContainer.setVisibility(View.INVISIBLE);

                    mShowMsgIndex++;
                    // With no list, or past the end of the list, the index wraps to 0 and the
                    // chain stops. For example, with 3 entries the index reaches 3 after the third
                    // message and resets without showing another.
                    if (mMyOilBean.getStealrec() == null || mShowMsgIndex >= mMyOilBean.getStealrec().size()) {
                        mShowMsgIndex = 0;
                    } else {
                        showNextTakeOilMsg(mMyOilBean.getStealrec().get(mShowMsgIndex));
                    }
                }
            }
        });
        mMsgFadeOutAnim.setStartDelay(2000);

        vTakeOilMsgTipsContainer.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so getY() is the laid-out position. The animation listeners
                // cast this tag to float, so it is recorded before the first oil data request goes
                // out.
                vTakeOilMsgTipsContainer.setTag(vTakeOilMsgTipsContainer.getY());

                new MyOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
            }
        });

        // These requests are sent without waiting on one another, and each result is handled in
        // onDateCallback whenever it arrives.
        TakeOilMainNet takeOilMainNet = new TakeOilMainNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), RoadApplication.getInstance().mUser.getLocatedCityGPS());
        takeOilMainNet.execute(true);
        new OilSignInAndInquiryNet(RoadApplication.getInstance().mUser.getUid(), 0).execute(true);
    }

    /**
     * Builds the one-buy dialog on the first call and only shows it on later calls. The left view,
     * right view and text each open OneBuyReikiStoneActivity with mMyOilBean and dismiss the
     * dialog; the close button only dismisses.
     */
    private void setDialog() {
        if (vAboutOilOneBuyDialog == null) {
            vAboutOilOneBuyDialog = new Dialog(this, R.style.AlertDialogStyle);
            View alertView = LayoutInflater.from(this).inflate(R.layout.alert_about_oil_one_buy, null, false);
            alertView.findViewById(R.id.view_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AntOilActivity.this, OneBuyReikiStoneActivity.class);
                    intent.putExtra("data", mMyOilBean);
                    AntOilActivity.this.startActivity(intent);
                    vAboutOilOneBuyDialog.dismiss();
                }
            });
            alertView.findViewById(R.id.view_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AntOilActivity.this, OneBuyReikiStoneActivity.class);
                    intent.putExtra("data", mMyOilBean);
                    AntOilActivity.this.startActivity(intent);
                    vAboutOilOneBuyDialog.dismiss();
                }
            });
            alertView.findViewById(R.id.tv_reiki).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AntOilActivity.this, OneBuyReikiStoneActivity.class);
                    intent.putExtra("data", mMyOilBean);
                    AntOilActivity.this.startActivity(intent);
                    vAboutOilOneBuyDialog.dismiss();
                }
            });
            alertView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vAboutOilOneBuyDialog.dismiss();
                }
            });
            vAboutOilOneBuyDialog.setContentView(alertView);
            // A transparent window background means only the inflated layout is drawn, without the
            // default dialog frame.
            vAboutOilOneBuyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        vAboutOilOneBuyDialog.show();
    }


    @Override
    public void onClick(View v) {
        // Ids with no case fall through silently.
        switch (v.getId()) {
            case R.id.antOil_back:
                finish();
                break;
            case R.id.antOil_guides:
                Intent intent = new Intent(this, OilSavingStrategyActivity.class);
                intent.putExtra("data", mMyOilBean);
                // Uses request code 1001: when this screen returns data, onActivityResult sends
                // the sign-in query again with isClick set.
                startActivityForResult(intent, 1001);
                break;
            case R.id.antOil_menuBarItem1:
                intent = new Intent(this, OilRecordActivity.class);
                intent.putExtra("data", mMyOilBean);
                startActivity(intent);
                break;
            case R.id.antOil_menuBarItem3:
                intent = new Intent(this, PullNewActivity.class);
                intent.putExtra("data", mMyOilBean);
                startActivity(intent);
                break;
            case R.id.antOil_menuBarItem4:
                // Set before sending, so the 10205 branch shows the sign dialog whatever the
                // sign-in state.
                isClick = true;
                new OilSignInAndInquiryNet(RoadApplication.getInstance().mUser.getUid(), 0).execute(true);
                break;
            case R.id.antOil_closeNoticeBar:
                // Hides the notice and stops its scrolling; nothing in this activity makes the bar
                // visible again.
                vNoticeBar.setVisibility(View.INVISIBLE);
                vNoticeMarquee.stopScroll();
                break;
            case R.id.antOil_red:
                intent = new Intent(this, OneBuyIndexActivity.class);
                intent.putExtra("data", mMyOilBean);
                startActivity(intent);
                break;
            case R.id.antOil_takeOil:
                // Request code 1000 has no case of its own, but onActivityResult still refreshes
                // the totals and the take count for it.
                startActivityForResult(new Intent(this, AntTakeOilActivity.class), 1000);
                break;
            case R.id.antOil_topList:
                startActivity(new Intent(this, OilRankListActivity.class));
                break;

            case R.id.antOil_aboutOil:
                // Built on first tap; its close listener dismisses this same reused instance.
                if (vAboutOilDialog == null) {
                    vAboutOilDialog = new Dialog(this, R.style.AlertDialogStyle);
                    View alertView = LayoutInflater.from(this).inflate(R.layout.alert_about_oil, null, false);
                    alertView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vAboutOilDialog.dismiss();
                        }
                    });
                    vAboutOilDialog.setContentView(alertView);
                    vAboutOilDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                vAboutOilDialog.show();
                break;
            case R.id.antOil_aboutOilCoin:
                if (vAboutOilCoinDialog == null) {
                    vAboutOilCoinDialog = new Dialog(this, R.style.AlertDialogStyle);
                    View alertView = LayoutInflater.from(this).inflate(R.layout.alert_about_oil_coin, null, false);
                    alertView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vAboutOilCoinDialog.dismiss();
                        }
                    });
                    vAboutOilCoinDialog.setContentView(alertView);
                    vAboutOilCoinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                vAboutOilCoinDialog.show();
                break;
        }
    }

    /**
     * Runs on the main thread, so every branch may touch views directly; event ids without a case
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8179:
                // Evaluated before the assignment, so it is true only for the first MyOilBean,
                // which starts the steal-message chain below.
                boolean isFirstLoad = mMyOilBean == null;
                mMyOilBean = (MyOilBean) baseEvent.getObject();

                vAvatar.setImageURI(mMyOilBean.getHead());
                vNickName.setText(mMyOilBean.getName() + "的油桶");
                // Level and honour fill the pattern; for example, level 3 prints LV3 followed by
                // the honour text.
                vLevel.setText(String.format("等级LV%1$d:%2$s", mMyOilBean.getLevel(), mMyOilBean.getHonour()));

                vOilTotalNum.setText(String.valueOf(mMyOilBean.getOil_total()));
                vOilYesterdayTakeNum.setText("昨收：" + String.valueOf(mMyOilBean.getOil_yday()));

                // Coin values show four decimals (1.5 becomes 1.5000), while oil counts use their
                // plain string value.
                vOilCoinTotalNum.setText(String.format("%1$.4f", mMyOilBean.getCoin_total()));
                vOilCoinYesterdayTakeNum.setText("昨收：" + String.format("%1$.4f", mMyOilBean.getCoin_yday()));

                // With no coins, the pulsing tip is shown instead of coin views; otherwise the tip
                // animation is stopped and the coin views are rebuilt from the new list.
                if (mMyOilBean.getCoins() == null || mMyOilBean.getCoins().isEmpty()) {
                    vCoinTips.setVisibility(View.VISIBLE);
                    startCoinTipsAnim();
                } else {
                    vCoinTipsBg.clearAnimation();
                    vCoinTips.setVisibility(View.INVISIBLE);

                    // 刷新油币
                    refreshCoinViews(mMyOilBean.getCoins());

                }
                // Only on first load, so later refreshes do not start a second chain on top of the
                // one already cycling; the running chain reads the newest bean's list when it
                // advances.
                if (isFirstLoad && mMyOilBean.getStealrec() != null && !mMyOilBean.getStealrec().isEmpty()) {
                    showNextTakeOilMsg(mMyOilBean.getStealrec().get(mShowMsgIndex));
                }
                break;
            case 8180:
                Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
                break;
            case 8181:
                TakeOilMainBean takeOilMainBean = (TakeOilMainBean) baseEvent.getObject();
                // A count of zero or less hides the badge.
                if (takeOilMainBean.getTimes() > 0) {
                    vCanTakeNum.setVisibility(View.VISIBLE);
                    vCanTakeNum.setText(String.valueOf(takeOilMainBean.getTimes()));
                } else {
                    vCanTakeNum.setVisibility(View.INVISIBLE);
                }
                break;
            case 8185:
                TakeOilBean takeMyOilBean = (TakeOilBean) baseEvent.getObject();
                // Only result 0 updates the screen; other results leave everything unchanged.
                if (takeMyOilBean.getResult() == 0) {
                    vOilCoinTotalNum.setText(String.format("%1$.4f", takeMyOilBean.getCoin_total()));

                    final View takeSuccView = LayoutInflater.from(this).inflate(R.layout.widget_oil_coin_take_success_tips, null, false);
                    TextView takeSuccTips = (TextView) takeSuccView.findViewById(R.id.widgetOilCoinTakeSuccTips);
                    // The amount shown comes from the event's message, prefixed with a plus sign.
                    takeSuccTips.setText("+" + baseEvent.getMsg());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    takeSuccView.setLayoutParams(layoutParams);
                    vTakeSuccessContainer.addView(takeSuccView);

                    AnimationSet animationSet = new AnimationSet(true);
                    // Moves the tip up by the model view's Y offset while fading alpha from 1.0 to
                    // 0.2 over 1000 ms. AnimationSet(true) makes both parts share one
                    // interpolator.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -vTakeSuccTipsModel.getY());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Hidden at the end because the view would otherwise snap back to its
                            // start position once the animation finishes.
                            if (takeSuccView != null) {
                                takeSuccView.clearAnimation();
                                takeSuccView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animationSet.addAnimation(translateAnimation);
                    animationSet.addAnimation(new AlphaAnimation(1.0f, 0.2f));
                    animationSet.setDuration(1000);
                    takeSuccView.startAnimation(animationSet);

                }
                break;
            case 8186:
                Toast.makeText(this, "收取失败", Toast.LENGTH_SHORT).show();
                break;
            case 10205:
                //查询成功
                entity = (OilSignInAndInquiryEntity) baseEvent.getObject();
                // Tag "0" may show the dialog, while any other tag only refreshes its data. Both
                // paths then request the oil data again.
                if (baseEvent.getTag().equals("0")) {
                    dialog.initData(entity);
                    //未签到或主动点击时弹出签到框
                    if (entity.getIsSign() == 0 || isClick) {
                        dialog.show();
                        // Clearing the one-shot flag means a later automatic query shows the
                        // dialog only when getIsSign() is 0.
                        if (isClick) isClick = false;
                    }
                } else {
                    dialog.initData(entity);
                }
                new MyOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
                break;
            // Only failures tagged "1" produce a toast; the others stay silent.
            case 10206:
                //查询失败
                if (baseEvent.getTag().equals("1"))
                    Toast.makeText(this, "签到失败", Toast.LENGTH_SHORT).show();
                break;
            case 10285:
                // Events with any other position are ignored by this screen.
                if (baseEvent.getPosition() == 1) {
                    advertisingEntity = (OneBuyAdvertisingEntity) baseEvent.getObject();
                    if (advertisingEntity.getNf() == 0) {//查询成功并且有未打开直接弹窗
                        setDialog();
                    }
                }
                break;
        }
    }

    /**
     * Fills the message strip from one steal record, runs a 500 ms bounce fade-in and starts the
     * shared fade-out. The fade-out's 2000 ms delay keeps the message fully shown for about 1.5 s
     * after the fade-in ends. Nothing happens when the container or the record is null.
     */
    private void showNextTakeOilMsg(MyOilBean.StealrecBean takeOilUser) {
        if (vTakeOilMsgTipsContainer != null && takeOilUser != null) {
            vTakeOilMsgTipsAvatar.setImageURI(takeOilUser.getH());
            vTakeOilMsgTipsNickName.setText(takeOilUser.getN());
            // Starts as the current time, so if parsing throws the strip shows the current month
            // and day instead.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(takeOilUser.getT());
            } catch (ParseException e) {
            }
            // Only month and day are shown; for example, a parsed time on the 5th of March prints
            // 03-05.
            String dateStr = new SimpleDateFormat("MM-dd").format(date);
            vTakeOilMsgTipsDate.setText(dateStr);
            vTakeOilMsgTipsMoney.setText(String.format("%1$.4f", takeOilUser.getV()));

            vTakeOilMsgTipsContainer.setVisibility(View.VISIBLE);
            ValueAnimator giftFadeInAnim = ValueAnimator.ofFloat(0f, 1f);
            giftFadeInAnim.setDuration(500);
            giftFadeInAnim.setInterpolator(new BounceInterpolator());
            giftFadeInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (vTakeOilMsgTipsContainer != null) {
                        float value = (float) animation.getAnimatedValue();
                        // Slides in from the right: X is 200 px at value 0, 100 at 0.5 and 0 at 1,
                        // with the bounce interpolator bouncing the value near its end.
                        vTakeOilMsgTipsContainer.setX(200 - 200 * value);
                        for (int i = 0; i < vTakeOilMsgTipsContainer.getChildCount(); i++) {
                            vTakeOilMsgTipsContainer.getChildAt(i).setAlpha(value);
                        }
                    }
                }
            });
            giftFadeInAnim.start();
            // Both animations start together; the fade-out's start delay makes it run after the
            // fade-in.
            mMsgFadeOutAnim.start();
        }
    }

    /**
     * Pulses the tip background: scale goes from 0.6 to 1.0 around its centre and alpha from 1.0
     * to 0.5, each over 1500 ms. A repeat count of -1 makes both reverse forever until
     * clearAnimation runs in the 8179 branch.
     */
    private void startCoinTipsAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setDuration(1500);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(-1);
        alphaAnimation.setDuration(1500);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        vCoinTipsBg.startAnimation(animationSet);
    }

    /**
     * Replaces all coin views with one view per CoinsBean at a random spot inside vCoinContainer,
     * each tagged with its bean and bobbing with its own animation. Positions come from the
     * measured sizes of the model view and the container.
     */
    public void refreshCoinViews(List<CoinsBean> coinsBean) {
        if (vCoinModel == null) {
            return;
        }
        if (coinsBean == null) {
            return;
        }
        int coinViewWidth = vCoinModel.getWidth();
        int coinViewHeight = vCoinModel.getHeight();
        // Margins are drawn from 0 up to the scope, exclusive, which keeps each coin inside the
        // container. For example, a 1000 px container and a 200 px coin give a left margin from 0
        // to 799.
        int widthScope = vCoinContainer.getWidth() - coinViewWidth;
        int heightScope = vCoinContainer.getHeight() - coinViewHeight;

        // Old views lose their animation and are removed before the list is emptied, so no stale
        // coin stays on screen.
        if (mCoinViews != null && !mCoinViews.isEmpty()) {
            for (View view : mCoinViews) {
                view.clearAnimation();
                vCoinContainer.removeView(view);
            }
        }
        mCoinViews.clear();
        for (CoinsBean coin : coinsBean) {
            final View coinView = LayoutInflater.from(this).inflate(R.layout.item_oil_coin, null, false);
            TextView coinNum = (TextView) coinView.findViewById(R.id.oilCoin_num);
            coinNum.setText(String.format("%1$.4f", coin.getV()));
            RelativeLayout.LayoutParams coinLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            coinLayoutParams.topMargin = (new Random().nextInt(heightScope));
            coinLayoutParams.leftMargin = (new Random().nextInt(widthScope));
            coinView.setLayoutParams(coinLayoutParams);
            // The tag carries the bean, so the click handler knows which guid and value to send.
            coinView.setTag(coin);
            coinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coin disappears at once, before any response to the take request.
                    v.clearAnimation();
                    v.setVisibility(View.INVISIBLE);
                    CoinsBean c = (CoinsBean) v.getTag();
                    TakeMyOilNet takeMyOilNet = new TakeMyOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), c.getGuid(), c.getV());
                    takeMyOilNet.execute(true);

                    // The size is read before removal. When it was 1, this tap took the last coin,
                    // and the empty-state tip is shown and pulsed again.
                    int coinViewsSize = mCoinViews.size();
                    mCoinViews.remove(v);
                    if (coinViewsSize - 1 == 0) {
                        vCoinTips.setVisibility(View.VISIBLE);
                        startCoinTipsAnim();
                    }
                }
            });
            vCoinContainer.addView(coinView);
            mCoinViews.add(coinView);
        }
        // Animations start only after every view is added, each with its own random distance and
        // duration.
        for (View view : mCoinViews) {
            view.startAnimation(getRandomTranslateAnim());
        }
    }

    /**
     * Builds a bobbing motion of 4 dp to just under 8 dp, expressed as a fraction of the model
     * view's height, because RELATIVE_TO_SELF values are fractions of a size. For example, 4 dp =
     * 12 px and a 120 px model give unitHeight 0.1, so animHeight falls between 0.1 and 0.2 (12 to
     * 24 px). Duration is 1000 to 1999 ms, and the motion reverses forever.
     */
    public TranslateAnimation getRandomTranslateAnim() {
        float unitHeight = DensityUtil.dip2px(this, 4) * 1f / vCoinModel.getHeight();
        float animHeight = unitHeight * new Random().nextFloat() + unitHeight;
        int animTimeLength = new Random().nextInt(1000) + 1000;

        TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, animHeight);
        anim.setDuration(animTimeLength);
        anim.setRepeatMode(TranslateAnimation.REVERSE);
        anim.setRepeatCount(TranslateAnimation.INFINITE);
        return anim;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Oil data and take count are refreshed after any started screen returns, whatever the
        // request or result code.
        new MyOilNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
        TakeOilMainNet takeOilMainNet = new TakeOilMainNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), RoadApplication.getInstance().mUser.getLocatedCityGPS());
        takeOilMainNet.execute(true);
        // Only request 1001 with returned data sends the sign-in query again, with isClick set so
        // the sign dialog appears.
        if (data != null) {
            switch (requestCode) {
                case 1001:
                    isClick = true;
                    new OilSignInAndInquiryNet(RoadApplication.getInstance().mUser.getUid(), 0)
                            .execute(true);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng session resumed here is paused in onPause.
        MobclickAgent.onResume(this);
        // 读取缓存的等级和油币
        if (OneBuyStoneAndLvDao.getGradeLv() != 0 && OneBuyStoneAndLvDao.getNameLv() != null) {
            vLevel.setText(String.format("等级LV%1$d:%2$s", OneBuyStoneAndLvDao.getGradeLv(), OneBuyStoneAndLvDao.getNameLv()));
        }
        if (OneBuyStoneAndLvDao.getCoinTotalFlag() == 0 && OneBuyStoneAndLvDao.getCoinTotal() != 0) {
            vOilCoinTotalNum.setText(String.format("%1$.4f", (OneBuyStoneAndLvDao.getCoinTotal())));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; events posted afterwards no longer reach this
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
