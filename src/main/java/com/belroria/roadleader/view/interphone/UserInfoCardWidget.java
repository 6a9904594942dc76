/*
 * Shows a card about one friend on the map: avatar, name, distance from the current user, last
 * login place and time, a report button and a send-message icon. The host fills it with
 * setUserInfo and toggles it with show and dismiss. These slide the inner card container
 * vertically with two translate animations that are built once at construction. The hide
 * animation's end callback sets the whole widget GONE, while show makes it visible first. The
 * report button opens a shared ReportDialog, or a login screen when nobody is logged in.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.view.ReportDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import me.nereo.multi_image_selector.utils.ScreenUtils;

public class UserInfoCardWidget extends LinearLayout implements View.OnClickListener {
    private LinearLayout vCardContainer;
    private TextView vNickName;
    private CircleImageView vHead;
    private TextView vDistance;
    private TextView vAddress;
    private TextView vLastOnlineTime;
    private ImageView vSendMsg;
    private TextView vReport;

    private TranslateAnimation mShowAnim;
    private TranslateAnimation mHideAnim;
    /**
     * Set by setUserInfo and read later by the report click, so it always holds the last entity
     * shown.
     */
    private FriendEntity mFriendEntity;
    private ReportDialog reportDialog;
    /**
     * Both arrays are loaded from string-array resources once, but only report is passed to the
     * dialog.
     */
    private String[] report;
    private String[] banned;

    public UserInfoCardWidget(Context context) {
        super(context);
        initWidget();
    }

    public UserInfoCardWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public UserInfoCardWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.widget_user_info_card, this, false);
        addView(widgetView);
        setGravity(Gravity.CENTER_VERTICAL);
        initView(widgetView);
        initData();
    }

    private void initView(View widgetView) {
        vCardContainer = (LinearLayout) widgetView.findViewById(R.id.userInfoCard_container);
        vHead = (CircleImageView) widgetView.findViewById(R.id.userInfoCard_userHead);
        vNickName = (TextView) widgetView.findViewById(R.id.userInfoCard_nickName);
        vDistance = (TextView) widgetView.findViewById(R.id.userInfoCard_distance);
        vAddress = (TextView) widgetView.findViewById(R.id.userInfoCard_address);
        vLastOnlineTime = (TextView) widgetView.findViewById(R.id.userInfoCard_lastOnlineTime);
        vSendMsg = (ImageView) widgetView.findViewById(R.id.userInfoCard_sendMsg);
        vReport = (TextView) widgetView.findViewById(R.id.userInfoCard_report);
        vSendMsg.setOnClickListener(this);
        vReport.setOnClickListener(this);
    }

    /**
     * Both slides are derived from the container's on-screen top y and the screen height h. Show
     * moves from h - y to y, and hide moves from y to h - y, each over 200 ms. For example, with h
     * 1920 and y 1200, show slides from 720 to 1200.
     */
    private void initData() {
        int[] xyOnScreen = new int[2];
        vCardContainer.getLocationOnScreen(xyOnScreen);
        mShowAnim = new TranslateAnimation(0, 0, ScreenUtils.getScreenSize(getContext()).y - xyOnScreen[1], xyOnScreen[1]);
        mShowAnim.setDuration(200);
        mHideAnim = new TranslateAnimation(0, 0, xyOnScreen[1], ScreenUtils.getScreenSize(getContext()).y - xyOnScreen[1]);
        mHideAnim.setDuration(200);
        mHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The widget only goes GONE if the container is not carrying the show animation by
                // then, so a show that replaced this slide keeps the card on screen.
                if (vCardContainer.getAnimation() != mShowAnim) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        reportDialog = new ReportDialog(getContext());
        report = getContext().getResources().getStringArray(R.array.report);
        banned = getContext().getResources().getStringArray(R.array.banned);
    }

    public void setUserInfo(FriendEntity entity) {
        // The logged-in user is read before the null checks. It decides further down whether the
        // send-message icon is offered.
        J_Usr usr = RoadApplication.getInstance().mUser.getJ_Usr();
        // A null entity is ignored and the previous card content stays. The vNickName check covers
        // calls made before the views are bound.
        if (entity == null || vNickName == null) {
            return;
        }
        mFriendEntity = entity;
        // An empty sex value and "1" both give the green card, and any other value gives the red
        // one.
        if (TextUtils.isEmpty(entity.getSex())) {
            vCardContainer.setBackgroundResource(R.drawable.shape_user_info_card_green_dark);
        } else {
            if (entity.getSex().equals("1")) {
                vCardContainer.setBackgroundResource(R.drawable.shape_user_info_card_green_dark);
            } else {
                vCardContainer.setBackgroundResource(R.drawable.shape_user_info_card_red);
            }
        }
        // A custom target sets the loaded image on vHead, and the launcher icon is the
        // placeholder.
        Glide
                .with(getContext())
                .load(entity.getHead_img())
                .placeholder(R.drawable.ic_launcher)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        vHead.setImageDrawable(resource);
                    }
                });
        vNickName.setText(entity.getName());
        // UserId有可能为空，避免崩溃
        if (mFriendEntity.getUserid() == null) {
            vSendMsg.setVisibility(View.INVISIBLE);
        } else {
            // The icon appears only for a known user whose id differs from the card's user id, so
            // nobody is offered a message to themselves.
            if (usr == null) {
                vSendMsg.setVisibility(View.INVISIBLE);
            } else {
                if (!mFriendEntity.getUserid().equals(usr.getId())) {
                    vSendMsg.setVisibility(View.VISIBLE);
                } else {
                    vSendMsg.setVisibility(View.INVISIBLE);
                }
            }
        }
        // This is the straight-line distance in meters between the friend's current position and
        // the location kept on the app's user as its located city GPS.
        float distance = AMapUtils.calculateLineDistance(entity.getCurrLatLng(), RoadApplication.getInstance().mUser.getLocatedCityGPS());
        // Up to 1000 m it is shown in whole meters, and above that in rounded whole kilometers.
        // For example, 2300 m shows as 2 with the kilometer suffix, while exactly 1000 m still
        // shows in meters.
        if (distance <= 1000) {
            vDistance.setText(String.format("%1$.0f米以内", distance));
        } else {
            vDistance.setText(String.format("%1$.0f公里", distance / 1000));
        }
        // Login place and time fall back to a loading text while empty, and null counts as empty.
        if (TextUtils.isEmpty(entity.getDldd())) {
            vAddress.setText("加载中");
        } else {
            vAddress.setText(entity.getDldd());
        }
        if (TextUtils.isEmpty(entity.getDlsj())) {
            vLastOnlineTime.setText("加载中");
        } else {
            vLastOnlineTime.setText(entity.getDlsj());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfoCard_sendMsg:
                break;
            case R.id.userInfoCard_report:
                // Reporting needs a logged-in account. Otherwise the login-with-code screen is
                // started with the flag extra set to true, and no dialog opens.
                if (!J_CustomeApplication.get().isLogin()) {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                } else {
                    int type = 5;
                    // The dialog takes a J_Friend, so one is built from the card's entity by
                    // copying the id, name and avatar URL.
                    J_Friend friend = new J_Friend();
                    friend.setId(mFriendEntity.getUserid());
                    friend.setName(mFriendEntity.getName());
                    friend.setHead_img(mFriendEntity.getHead_img());
                    reportDialog.setData(report, friend, null, type);
                    // The dialog is reused across clicks. Its data is replaced every time, but
                    // show is skipped while it is already on screen.
                    if (!reportDialog.isShowing()) {
                        reportDialog.show();
                    }
                }
                break;
        }
    }

    public void show() {
        // Clearing first stops any hide slide that is still running. Its end callback leaves the
        // card visible once the show slide has been started.
        vCardContainer.clearAnimation();
        setVisibility(VISIBLE);
        vCardContainer.startAnimation(mShowAnim);
    }

    /**
     * The running slide is cleared before the hide slide starts. The widget becomes GONE only when
     * the hide slide ends.
     */
    public void dismiss() {
        vCardContainer.clearAnimation();
        vCardContainer.startAnimation(mHideAnim);
    }


}
