/*
 * Shows the current user's profile and lets them log in, bind a phone, open profile or settings
 * screens, or log out. onCreate fills the views from the locally cached user through initData. If
 * the application also holds a user, it shows a loading dialog and requests profile details, which
 * arrive as event 10358. That event overwrites the avatar, name and phone, and fills the level and
 * balances. isLogin reassigns mJUser on every call, and the click handlers depend on that before
 * they read mJUser. Logout resets shared login state, finishes this screen and the main activity,
 * and opens the login switch screen.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_BindPhone;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyUserInformationEntity;
import com.belroria.roadleader.net.GetOneBuyUserInformationNet;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.interphone.ChannelManager;
import com.belroria.roadleader.view.CustomTipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyMyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OneBuyMyActivity.class.getSimpleName();
    private Context context;
    private SimpleDraweeView simple_drawee_view;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_lv;
    private TextView tv_oil;
    private TextView tv_coin;
    private TextView tv_stone;
    private TextView tv_exit_login;
    /**
     * Assigned only inside isLogin. Read it only right after isLogin returns true, because it can
     * be stale or null otherwise.
     */
    J_Usr mJUser;
    private OneBuyUserInformationEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //StatusBar: 状态栏透明化
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_my);
        EventBus.getDefault().register(this);
        context = this;
        // The dialog is shown only when the request is made. onDataBack hides it when event 10358
        // arrives.
        if(RoadApplication.getInstance().mUser != null) {
            CustomTipDialog.showTipDialog(context, "获取数据中......");
            new GetOneBuyUserInformationNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
        }
        //view
        initView();
        //initData
        initData();
    }


    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_info).setOnClickListener(this);
        findViewById(R.id.ll_third).setOnClickListener(this);
        findViewById(R.id.iv_third).setOnClickListener(this);
        simple_drawee_view = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_lv = (TextView) findViewById(R.id.tv_lv);
        tv_oil = (TextView) findViewById(R.id.tv_oil);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_stone = (TextView) findViewById(R.id.tv_stone);
        tv_exit_login = (TextView) findViewById(R.id.tv_exit_login);
        tv_exit_login.setOnClickListener(this);

    }

    public void initData() {

        // isLogin also assigns mJUser, which every line in this branch reads.
        if (isLogin()) {
            //已登录
            simple_drawee_view.setImageURI(Uri.parse(mJUser.getHead_img()));
            tv_name.setText(mJUser.getName());
            if(TextUtils.isEmpty(mJUser.getTel())) {
                tv_phone.setText(R.string.j_bindtel);
                // The listener checks login again at tap time, because the session can end after
                // this screen was filled.
                tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLogin())
                            startActivity(new Intent(context, J_BindPhone.class));
                    }
                });
            }else{
                tv_phone.setText(mJUser.getTel());
            }
            tv_exit_login.setText("退出登录");
        } else {
            //未登录
            simple_drawee_view.setImageResource(R.drawable.ic_default_avatar_big);
            tv_name.setText("未登录");
            tv_phone.setText("手机号码");
            tv_exit_login.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_info:
                if (isLogin()) {
                    Intent intent = null;
                    // Local.isComplete is shared static state, and logout resets it to false.
                    if(Local.isComplete){//判断是否已经有个人信息，若有则查看，若没有则编辑
                        intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("userid", mJUser.getId());
                    }else{
                        intent = new Intent(context, MyInformationActivity.class);
                    }
                    startActivity(intent);

                } else {
                    startActivity(new Intent(context, J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.ll_third:
            case R.id.iv_third:
                startActivity(new Intent(context, SettingsActivity.class));
                break;
            case R.id.tv_exit_login:
                if (isLogin()) {
                    //退出登录
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("确认退出？");
                    //设置正面按钮
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //退出登录
                            logout();
                            dialog.cancel();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    //登录
                    startActivity(new Intent(context, J_LoginWithCode.class).putExtra("flag", true));
                }

                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void onDataBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()){
            case 10358:
                CustomTipDialog.hideTipDialog();
                entity = (OneBuyUserInformationEntity) baseEvent.getObject();
                if(entity != null){
                    simple_drawee_view.setImageURI(entity.getHead());
                    tv_name.setText(entity.getNick());
                    tv_phone.setText(entity.getMobile());
                    tv_lv.setText(String.format("等级LV%1$d:%2$s",entity.getLevel(),entity.getHonour()));
                    tv_oil.setText(entity.getOil_total().toString());
                    tv_coin.setText(entity.getCoin_total().toString());
                    tv_stone.setText(entity.getStones().toString());
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private boolean isLogin() {
        mJUser = getUsr();
        return (mJUser != null);
    }

    /**
     * Returns a user only when the cache holds a J_Usr and the session string is non-empty. A
     * cached user without a session is removed from the cache, so later calls also return null.
     */
    private J_Usr getUsr() {
        J_Usr user = null;
        Object o = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (o instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                user = (J_Usr) o;
            } else {
                J_CustomeApplication.get().remove(J_Usr.class.getName());
            }
        }
        return user;
    }

    //退出登录
    private void logout() {
        // Shared login state and the Local flags are reset before initData, so the views redraw in
        // the logged-out state. The main activity is then finished through AppManager.
        RoadApplication.getInstance().mUser.setFmBean(null);
        RoadApplication.getInstance().cleanLoginOutData();
        ChannelManager.connect(null);
        Local.isLive = false;
        Local.isComplete = false;
        initData();
        AppManager.getAppManager().findFinishActivity(NewMainActivity.class);
        // context is assigned in onCreate, so this check passes on any created instance. finish
        // only schedules the close, so the startActivity call below still runs.
        if(context != null){
            finish();
        }
        startActivity(new Intent(context, LoginSwitchActivity.class));
    }


}
