/*
 * Drives the "my" page: a profile header, a balance, an unread-message dot, and a grid of entries
 * that open other activities, plus anchor-only controls. The logged-in user is the J_Usr cached in
 * J_CustomeApplication. isLogin() re-reads it into mJUser on every call, and initData() repaints
 * the views from it and starts network requests. initData runs on view creation, on every resume
 * or unhide through refreshUserInfo, on the data-changed local broadcast, and after logout.
 * EventBus events store the insurance JSON (id 7013) and switch to the anchor layout (id 8151).
 * WeChat login runs from the ShareSDK callback through mHandler, loginWithWc, J_LoginProtocol and
 * onSuccess, then back through mHandler to store the user and session.
 */
package com.belroria.roadleader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.J_CustomeApplication;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_BindPhone;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.exception.J_ServerErrorException;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_LoginProtocol;
import com.sd.http.protocol.J_ObtainPersonInformationProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConstellationUtil;
import com.sd.util.J_LoginUtil;
import com.sd.util.J_ProgressDialogUtil;
import com.sd.util.J_PushUtil;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CheapGasActivity;
import com.belroria.roadleader.activity.CheapGasolineActivity;
import com.belroria.roadleader.activity.ContactsAndMessageActivity;
import com.belroria.roadleader.activity.FmToLiveActivity;
import com.belroria.roadleader.activity.FragmentV4ContainerActivity;
import com.belroria.roadleader.activity.FunTestListActivity;
import com.belroria.roadleader.activity.HighSpeedActivity;
import com.belroria.roadleader.activity.HostAttestationActivity;
import com.belroria.roadleader.activity.InsuranceAskPriceActivity;
import com.belroria.roadleader.activity.InsuranceCollectMoneyActivity;
import com.belroria.roadleader.activity.LoginSwitchActivity;
import com.belroria.roadleader.activity.MyInformationActivity;
import com.belroria.roadleader.activity.NewMainActivity;
import com.belroria.roadleader.activity.QueryTrafficViolationsActivity;
import com.belroria.roadleader.activity.SettingsActivity;
import com.belroria.roadleader.activity.TVLiveActivity;
import com.belroria.roadleader.activity.UserInfoActivity;
import com.belroria.roadleader.activity.VIPCenterActivity;
import com.belroria.roadleader.activity.WithoutCashActivity;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.ChangeFmStateNet;
import com.belroria.roadleader.net.CollectionInfoNet;
import com.belroria.roadleader.net.GetAnchorPermissionNet;
import com.belroria.roadleader.net.GetFMLkhbHomeProtocol;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.ChannelManager;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, ShareSDK platform listener, network callback for the WeChat
 * login request, and red-packet data listener. Every cached-user read goes through isLogin(),
 * which overwrites mJUser as a side effect.
 */
public class MyFragment extends Fragment implements View.OnClickListener, PlatformActionListener, J_Callback<Object>, FMDataDao.OnRedPacketDataChangeListener {

    boolean isNeedShowMyTrafficRedTips;
    RelativeLayout vMyInfoContainer;
    ImageView vHeadView;
    ImageView vCarLogo;
    TextView vNickName;
    TextView vPhoneNum;
    ImageView vUnreadMessageTips;
    TextView vLogin;
    LinearLayout vServiceCollectMoney;
    TextView vBalance;
    /**
     * Current user as last loaded by isLogin(); null while logged out. Code that dereferences it
     * without calling isLogin first relies on an earlier call having set it.
     */
    J_Usr mJUser;
    /**
     * Created and registered once by initData; a non-null value marks that registration has
     * happened.
     */
    MyBroadcastReciver mReceiver;
    /**
     * Insurance status JSON taken from EventBus event 7013. Null means not loaded yet, in which
     * case initData and the insurance tap request it again.
     */
    private String mInsuranceJson;

    private RedPacketBean redPacketBean;
    private LinearLayout ll_normal;
    private LinearLayout ll_fm;

    private long mPreClickTimestamp = 0;
    private int mClickCount = 0;
    TextView tv_nickName;
    TextView tv_site;
    TextView tv_star;
    TextView tv_sex;
    TextView tv_pic;
    TextView tv_time;
    TextView tv_anchor;
    TextView tv_open;
    TextView tv_live;
    /**
     * Passed unchanged as the last argument of GetFMLkhbHomeProtocol in initData.
     */
    int type = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs before initData because initData writes into the views it looks up. The
        // red-packet listener is set first so that onGetRedPacketHome can update vBalance.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my, null, false);
        initView(contentView);
        FMDataDao.setOnRedPacketDataChangeListener(this);
        initData();

        return contentView;
    }

    private void initView(View contentView) {
        // onCreateView can run again on the same fragment instance when its view is rebuilt, and
        // EventBus throws if a subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        vMyInfoContainer = (RelativeLayout) contentView.findViewById(R.id.my_myInfoContainer);
        vHeadView = (ImageView) contentView.findViewById(R.id.my_headView);
        vCarLogo = (ImageView) contentView.findViewById(R.id.my_carLogo);
        vNickName = (TextView) contentView.findViewById(R.id.my_nickName);
        vPhoneNum = (TextView) contentView.findViewById(R.id.my_phoneNum);
        vUnreadMessageTips = (ImageView) contentView.findViewById(R.id.my_messageUnReadTip);
        vLogin = (TextView) contentView.findViewById(R.id.my_login);
        vServiceCollectMoney = (LinearLayout) contentView.findViewById(R.id.my_carInsuranceCollectMoney);
        vBalance = (TextView) contentView.findViewById(R.id.my_balance);
        tv_nickName = (TextView) contentView.findViewById(R.id.tv_nickName);
        tv_site = (TextView) contentView.findViewById(R.id.tv_site);
        tv_star = (TextView) contentView.findViewById(R.id.tv_star);
        tv_sex = (TextView) contentView.findViewById(R.id.tv_sex);
        tv_pic = (TextView) contentView.findViewById(R.id.tv_pic);
        tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        tv_anchor = (TextView) contentView.findViewById(R.id.tv_anchor);
        tv_open = (TextView) contentView.findViewById(R.id.tv_open);
        tv_live = (TextView) contentView.findViewById(R.id.tv_live);
        ll_fm = (LinearLayout) contentView.findViewById(R.id.ll_fm);
        ll_normal = (LinearLayout) contentView.findViewById(R.id.ll_normal);

        tv_open.setOnClickListener(this);
        tv_live.setOnClickListener(this);
        vMyInfoContainer.setOnClickListener(this);
        vServiceCollectMoney.setOnClickListener(this);
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_01).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_05).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_06).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_07).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_08).setOnClickListener(this);
        contentView.findViewById(R.id.my_gridItem_09).setOnClickListener(this);
        contentView.findViewById(R.id.my_message).setOnClickListener(this);
        contentView.findViewById(R.id.my_cheapGas).setOnClickListener(this);
        contentView.findViewById(R.id.my_smartCarPark).setOnClickListener(this);
        contentView.findViewById(R.id.my_carInsurance).setOnClickListener(this);
        contentView.findViewById(R.id.my_vipCenter).setOnClickListener(this);
        contentView.findViewById(R.id.my_sysSettings).setOnClickListener(this);
        contentView.findViewById(R.id.my_help).setOnClickListener(this);
        vLogin.setOnClickListener(this);
        contentView.findViewById(R.id.tv_host_attestation).setOnClickListener(this);
        contentView.findViewById(R.id.rl_normal).setOnClickListener(this);
        contentView.findViewById(R.id.my_redpacket).setOnClickListener(this);
        // This method has an empty body, so the call changes nothing.
        initShowModeSwitch(contentView);
    }

    /**
     * Repaints the page from the cached user, with one branch for logged in and one for logged
     * out, and registers the local broadcast receiver on first use. It is safe to call repeatedly:
     * it sets views and starts requests, and the only one-time step is the receiver registration
     * guarded by mReceiver.
     */
    private void initData() {
        if (isLogin()) {
            new GetAnchorPermissionNet(mJUser.getId()).execute(true);
            refreshUnReadMessageTips();
            // The insurance info is only requested while no JSON has arrived, so repeated repaints
            // do not refetch it.
            if (mInsuranceJson == null) {
                new CollectionInfoNet(mJUser.getId()).execute(true);
            }
            vMyInfoContainer.setVisibility(View.VISIBLE);
            vLogin.setText("注销");
            vHeadView.setImageURI(Uri.parse(mJUser.getHead_img()));
            vCarLogo.setImageBitmap(J_AssetUtil.get().getCarLogoFromAsset(mJUser.getCar_img()));
            vNickName.setText(mJUser.getName());
            if (TextUtils.isEmpty(mJUser.getTel())) {
                vPhoneNum.setText(R.string.j_bindtel);
                // The listener checks login again at click time, because the session may have
                // ended after the view was painted.
                vPhoneNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLogin()) {
                            getContext().startActivity(new Intent(getContext(), J_BindPhone.class));
                        }
                    }
                });
            } else {
                vPhoneNum.setText(mJUser.getTel());
            }
            tv_nickName.setText(mJUser.getName());
            // Birthday values of eight or more characters are parsed as yyyyMMdd and rewritten as
            // yyyy-MM-dd. Shorter values get a fixed year prefix, so the constellation helper
            // always receives a full date string.
            if (!TextUtils.isEmpty(mJUser.getBirthday())) {
                String time = mJUser.getBirthday();
                if (time.length() >= 8) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    time = formatter.format(J_CommonUtil.StrToDate(mJUser.getBirthday(), "yyyyMMdd"));
                } else {
                    time = "2018-" + time;
                }
                String Constellation = J_ConstellationUtil.calculateConstellation(time);
                tv_star.setText(Constellation);
            }
            // The city comes from RoadApplication's User, not from the cached J_Usr used for the
            // other fields.
            String city = RoadApplication.getInstance().mUser.getCity();
            // Drops the last character of the city name, so "北京市" is shown as "北京". An empty or
            // missing city is shown as empty text.
            tv_site.setText(TextUtils.isEmpty(city) ? "" : city.substring(0, city.length() - 1));
            // Only "1" shows as male; any other value shows as female.
            if (mJUser.getSex().equals("1")) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText("女");
            }

            // The collect-money entry is hidden first and shown only when the user's jslst
            // contains "vehinsurance", so losing that permission hides it on the next repaint.
            vServiceCollectMoney.setVisibility(View.GONE);
            J_Usr j_usr = mJUser;
            if (j_usr != null) {
                if (j_usr.getJslst() != null && j_usr.getJslst().size() > 0) {
                    for (String s : j_usr.getJslst()) {
                        if (s.equals("vehinsurance")) {
                            vServiceCollectMoney.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // A cached red-packet total is shown directly. Otherwise the home data is requested
            // for the current FM bean's rid. With no FM bean the method returns here, which also
            // skips the receiver registration below.
            redPacketBean = FMDataDao.getRedPacketBean();
            if (redPacketBean != null) vBalance.setText(String.valueOf(redPacketBean.getTotal()));
            else {
                FMBean fmBean = FMDataDao.getFmBean();
                if (null == fmBean) return;
                new GetFMLkhbHomeProtocol(RoadApplication.getInstance().mUser.getUid(), fmBean.getRid() + "", type).execute(true);
            }

        } else {
            // Logged-out state: default avatar and texts, normal layout instead of the anchor
            // layout, red-packet cache cleared, and balance reset to "0.0".
            vHeadView.setImageResource(R.drawable.ic_default_avatar_big);
            vNickName.setText("未登录");
            vPhoneNum.setText("登录参与路况互动");
            vServiceCollectMoney.setVisibility(View.GONE);
            vLogin.setText("登录");
            ll_normal.setVisibility(View.VISIBLE);
            ll_fm.setVisibility(View.GONE);
            FMDataDao.clearRedPacket();
            vBalance.setText("0.0");
            vUnreadMessageTips.setVisibility(View.GONE);
        }
        if (mReceiver == null) {
            //注册广播接受者, java代码注册
            IntentFilter filter = new IntentFilter();
            filter.addAction(J_MainMenuWidget.ACTION_DATA_CHANGED);
            filter.addAction(J_MainMenuWidget.ACTION_LOGIN_CHANGED);
            mReceiver = new MyBroadcastReciver();
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id. Most entries check isLogin first and, when logged out, open
        // J_LoginWithCode with "flag" set to true instead of the target screen.
        switch (v.getId()) {
            case R.id.iv_back:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;
            case R.id.my_myInfoContainer:
                if (isLogin()) {
                    Intent intent;

                    // Local.isComplete chooses the profile screen: UserInfoActivity gets the user
                    // id, and MyInformationActivity is opened without extras.
                    if (Local.isComplete) {
                        intent = new Intent(getContext(), UserInfoActivity.class);
                        intent.putExtra("userid", mJUser.getId());
                    } else {
                        intent = new Intent(getContext(), MyInformationActivity.class);
                    }
                    getContext().startActivity(intent);
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.tv_open:
                // After opening the live screen, the hosting activity is finished, so returning
                // from it does not land back on this page.
                startActivity(new Intent(getContext(), FmToLiveActivity.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
            case R.id.my_sysSettings:
                getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.my_login:
                if (isLogin()) {

                    // The special dialog applies only when the FM bean is live (state 1) and its
                    // kbUser equals the current user id. In every other case the plain logout
                    // confirmation below is used.
                    if (null != FMDataDao.getFmBean() && FMDataDao.getFmBean().getLiveState() == 1
                            && FMDataDao.getFmBean().getKbUser() != null && mJUser != null && mJUser.getId().equals(FMDataDao.getFmBean().getKbUser())
                            ) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("提示")
                                .setMessage("目前正在直播中，是否退出互动并注销")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Before logging out, the FM state is set to 0 with the
                                        // current topic, so the live session is ended on the
                                        // server side first.
                                        new ChangeFmStateNet(mJUser.getId(), 0, FMDataDao.getFmBean().getTopic()).execute(true);
                                        logout();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();

                        // The return keeps the plain logout dialog below from also being shown.
                        return;
                    }
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.j_confirm_logout);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                            dialog.cancel();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.rl_normal:
            case R.id.my_redpacket:
                if (isLogin()) {
                    Intent intent = new Intent(getContext(), WithoutCashActivity.class);
                    startActivity(intent);
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            // This entry tests mJUser directly rather than calling isLogin, so it uses the user
            // stored by the last isLogin call. It also opens the login screen without the "flag"
            // extra.
            case R.id.my_gridItem_01:
                if (mJUser != null) {
                    startActivity(new Intent(getContext(), QueryTrafficViolationsActivity.class));
                } else {
                    startActivity(new Intent(getContext(), J_LoginWithCode.class));
                }
                break;
            case R.id.my_cheapGas:
                if (isLogin()) {
                    startActivity(new Intent(getContext(), CheapGasActivity.class));
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.my_smartCarPark:
                if (isLogin()) {
                    startActivity(new Intent(getContext(), CheapGasolineActivity.class));
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.my_carInsurance:
                // With no insurance JSON yet, the tap only requests it again and opens nothing. A
                // "zt" of "09" or "10" opens the ask-price screen with the whole JSON. Any other
                // status opens the browser on a URL with the order "ddh" appended; its four
                // placeholders are filled in startWxMallBrowser. A JSON parse error is only
                // printed.
                if (isLogin() && mInsuranceJson == null) {
                    new CollectionInfoNet(mJUser.getId()).execute(true);
                } else if (isLogin() && mInsuranceJson != null) {
                    try {
                        JSONObject object = new JSONObject(mInsuranceJson);
                        String s = object.optString("zt");
                        if (!TextUtils.isEmpty(s) && (s.equals("09") || s.equals("10"))) {
                            startActivity(new Intent(getContext(), InsuranceAskPriceActivity.class)
                                    .putExtra("json", mInsuranceJson));
                        } else {
                            if (mJUser != null) {
                                startWxMallBrowser("http://www.webhost.example/rooodad/gathering?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s&ddh=" + object.optString("ddh"), true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.my_gridItem_05:
                startActivity(new Intent(getContext(), TVLiveActivity.class));
                break;
            case R.id.my_gridItem_06:
                // Fills the same four positional placeholders as startWxMallBrowser, here inline.
                // When no user is cached, the three user fields are blank, so this entry works
                // while logged out.
                Intent intent = new Intent(getContext(), BrowserActivity.class);
                intent.putExtra(BrowserActivity.class.getSimpleName(), 100);
                intent.putExtra("isHiddenTitleBar", true);
                if (mJUser != null) {
                    intent.putExtra("url", String.format("http://www.webhost.example/rooodad/lushu_index?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s",
                            J_Config.get().getCS(),
                            mJUser.getId(), mJUser.getTel(), mJUser.getWx_id()));
                } else {
                    intent.putExtra("url", String.format("http://www.webhost.example/rooodad/lushu_index?c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s",
                            J_Config.get().getCS(),
                            "", "", ""));
                }
                startActivity(intent);
                break;
            case R.id.my_gridItem_07:
                startActivity(new Intent(getContext(), HighSpeedActivity.class));
                break;
            case R.id.my_gridItem_08:
                // Opens FmListFragment inside the generic container activity by class name, then
                // finishes the host.
                startActivity(new Intent(getContext(), FragmentV4ContainerActivity.class).putExtra("fragmentName", FmListFragment.class.getName()));
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.my_gridItem_09:
                startActivity(new Intent(getContext(), FunTestListActivity.class));
                break;
            case R.id.my_message:
                if (isLogin()) {
                    startActivity(new Intent(getContext(), ContactsAndMessageActivity.class));
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.my_vipCenter:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), VIPCenterActivity.class));
                } else {
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.my_help:
                getContext().startActivity(new Intent(getContext(), J_IBrower.class)
                        .putExtra(J_IBrower.class.getSimpleName(), 0));
                break;
            case R.id.my_carInsuranceCollectMoney:
                startActivity(new Intent(getContext(), InsuranceCollectMoneyActivity.class));
                break;
            case R.id.tv_host_attestation:
                if (isLogin()) {
                    startActivity(new Intent(getContext(), HostAttestationActivity.class));
                } else {
                    startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
        }
    }

    /**
     * Clears the FM bean and the app's login data, disconnects the channel manager, and resets the
     * live and profile-complete flags. initData then repaints this page. Afterwards the main
     * activity and the host are finished, and the login switch screen is started last, while the
     * fragment is still attached.
     */
    private void logout() {
        RoadApplication.getInstance().mUser.setFmBean(null);
        RoadApplication.getInstance().cleanLoginOutData();
        ChannelManager.connect(null);
        Local.isLive = false;
        Local.isComplete = false;
        initData();
        AppManager.getAppManager().findFinishActivity(NewMainActivity.class);
        if (getActivity() != null) {
            getActivity().finish();
        }
        startActivity(new Intent(getContext(), LoginSwitchActivity.class));
    }

    /**
     * Listens on LocalBroadcastManager for the actions in the filter built in initData. A
     * data-changed broadcast repaints the page.
     */
    class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(J_MainMenuWidget.ACTION_DATA_CHANGED)) {
                initData();
            }
            if (action.equals(J_MainMenuWidget.ACTION_LOGIN_CHANGED)) {
            }
            // A message-read action zeroes the stored unread count, saves the user back to the
            // cache, and hides the unread dot.
            if (action.equals(J_MainMenuWidget.ACTION_DATA_MESSAGE)) {
                if (mJUser != null) {
                    mJUser.setSum("0");
                    J_CustomeApplication.get().set(J_Usr.class.getName(), mJUser);
                }
                vUnreadMessageTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Repaints immediately from the cache, then fetches personal info. On success the point
        // and sign values are copied into mJUser, written back to the cache, and the page is
        // repainted again. Login is checked again inside the callback because the user may have
        // logged out while the request was running. Failures are ignored.
        initData();
        if (isLogin()) {
            J_ClientApi.get()
                    .progress(false)
                    .makeRequest(new J_ObtainPersonInformationProtocol().tag(getContext()), new J_Callback<Object>() {
                        @Override
                        public <T> void onSuccess(J_IProtocol j_iProtocol, String response) {
                            if (isLogin()) {
                                J_ObtainPersonInformationProtocol resp = (J_ObtainPersonInformationProtocol) j_iProtocol;
                                mJUser.setPoint(resp.getPoint());
                                mJUser.setSign(resp.getSign());
                                J_CustomeApplication.get().set(J_Usr.class.getName(), mJUser);
                                initData();
                            }
                        }

                        @Override
                        public <T> void onFailed(J_IProtocol j_iProtocol, Exception e) {

                        }
                    }, J_ClientApi.ProtocolType.TEXT);
        }
    }

    /**
     * EventBus calls every subscriber method whose parameter type matches, so each BaseEvent
     * reaches both this method and dataCallBack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallback(BaseEvent baseEvent) {
        if (7013 == baseEvent.getEventId()) {
            mInsuranceJson = baseEvent.getMsg();
        } else if (7014 == baseEvent.getEventId()) {

        }
    }

    /**
     * The url must carry four positional placeholders, filled in order with the config CS value,
     * the user id, the phone and the WeChat id. mJUser must be non-null. The isShowServiceIM extra
     * is added only when it is requested.
     */
    private void startWxMallBrowser(String url, boolean isShowServiceIM) {
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.class.getSimpleName(), 100);
        intent.putExtra("isHiddenTitleBar", true);
        intent.putExtra("url", String.format(url,
                J_Config.get().getCS(),
                mJUser.getId(), mJUser.getTel(), mJUser.getWx_id()));
        if (isShowServiceIM) {
            intent.putExtra("isShowServiceIM", true);
        }
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not trigger onResume, so the page is refreshed here when
        // it becomes visible again.
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what initData and initView registered.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Has a side effect: mJUser is overwritten with the current cached user, or set to null, on
     * every call.
     */
    private boolean isLogin() {
        mJUser = getUsr();
        return mJUser != null;
    }

    /**
     * A cached J_Usr counts only while the config holds a non-empty session. When there is no
     * session, the cached entry is removed, so every later call also returns null until a new
     * login stores both.
     */
    private J_Usr getUsr() {
        J_Usr usr = null;
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                usr = (J_Usr) obj;
            } else {
                J_CustomeApplication.get().remove(J_Usr.class.getName());
            }
        }
        return usr;
    }

    private void initShowModeSwitch(View contentView) {
    }

    @Override
    public void onGetRedPacketHome(RedPacketBean redPacketBean) {
        this.redPacketBean = redPacketBean;
        // Here the total is money-formatted, while initData shows a cached total with
        // String.valueOf.
        vBalance.setText(StringUtils.getMoneyFormat(redPacketBean.getTotal()));
    }

    @Override
    public void onGetRedPacketRule(RedPacketRule redPacketRule) {

    }

    /**
     * Sticky delivery means EventBus also hands over the last posted IMessageEntity when this
     * fragment registers. Only messages whose fromId is non-empty and differs from the current
     * user update the dot.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        if (iMessageEntity != null && mJUser != null && !TextUtils.isEmpty(iMessageEntity.fromId) &&
                !iMessageEntity.fromId.equals(mJUser.getId())) {
            refreshUnReadMessageTips();
        }
    }

    /**
     * Requires mJUser to be set. The unread count for the user id decides whether the dot is
     * shown, and a non-zero count is also saved as the user's sum in the cache.
     */
    private void refreshUnReadMessageTips() {
        List<IMessageEntity> entities = IMessageEntityDao.getUnReadList(mJUser.getId());
        if (entities != null && entities.size() > 0) {
            vUnreadMessageTips.setVisibility(View.VISIBLE);
            mJUser.setSum(String.valueOf(entities.size()));
            J_CustomeApplication.get().set(J_Usr.class.getName(), mJUser);
        } else {
            vUnreadMessageTips.setVisibility(View.GONE);
        }
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // The platform is handed to mHandler as message 0, so loginWithWc runs on the looper of
        // the thread that constructed this fragment.
        mHandler.obtainMessage(0, platform).sendToTarget();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        J_ProgressDialogUtil.get().cancelProgressDialog();
        // After an error, a valid WeChat authorization is removed so the next attempt starts from
        // a fresh account. The toast says whether anything was actually deleted.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
            Toast.makeText(getContext(), "数据删除成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "数据已经删除", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        J_ProgressDialogUtil.get().cancelProgressDialog();
    }

    /**
     * The default Handler constructor binds to the looper of the constructing thread. Message 0
     * starts the server login with a WeChat platform, and message 1 completes a successful login.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loginWithWc((Platform) msg.obj);
                    break;
                case 1:
                    showToast(getString(R.string.j_login_success));
                    J_ProgressDialogUtil.get().cancelProgressDialog();

                    // getActivity() must be non-null when this message is handled.
                    J_PushUtil.get().initJPUSH(getActivity().getApplicationContext());

                    J_LoginProtocol resp = (J_LoginProtocol) msg.obj;

                    // The session is set right after the user is stored and before refreshUserInfo
                    // runs below, because getUsr discards a cached user while the session is
                    // empty.
                    J_CustomeApplication.get().set(J_Usr.class.getName(), resp.getResponse());
                    J_Config.get().setSession(resp.getResponse().getSid());

                    // The data-changed broadcast lets every registered receiver, including this
                    // fragment's, repaint with the new user.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));

                    J_PushUtil.get().startPush(getActivity().getApplicationContext(), resp.getResponse().getId());

                    J_LoginUtil.savePhoneNum(resp.getResponse().getTel());

                    J_CustomeApplication.get().onLogin();
                    refreshUserInfo();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the WeChat union id, avatar, nickname and a mapped gender to the server login. Gender
     * "0" becomes "1", "1" becomes "2", and null or any other value becomes empty, so a platform
     * value of "1" is sent as "2". The result returns to this fragment's onSuccess or onFailed.
     */
    void loginWithWc(Platform platform) {
        if (platform != null) {
            PlatformDb platDB = platform.getDb();
            String token = platDB.getToken();
            String usergender = platDB.getUserGender();
            String userIcon = platDB.getUserIcon();
            String unionid = platform.getDb().get("unionid");
            String nickname = platDB.getUserName();
            String sex = platDB.getUserGender();
            if (sex == null) {
                sex = "";
            } else if (sex.equals("0")) {
                sex = "1";
            } else if (sex.equals("1")) {
                sex = "2";
            } else {
                sex = "";
            }
            J_ClientApi.get().makeRequest(new J_LoginProtocol("", "", "1", unionid, userIcon, nickname, sex).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol j_iProtocol, String response) {
        if (j_iProtocol instanceof J_LoginProtocol) {
            mHandler.obtainMessage(1, j_iProtocol).sendToTarget();
        }
    }

    @Override
    public void onFailed(J_IProtocol j_iProtocol, Exception e) {
        J_ProgressDialogUtil.get().cancelProgressDialog();

        // A verify-code failure shows the connection error. A server error shows its own message,
        // and anything else shows the generic login failure. Every failure is also logged.
        if (j_iProtocol instanceof J_VerifyCodeProtocol) {
            showToast(getString(R.string.internet_connect_failed));
        } else {
            if (e instanceof J_ServerErrorException) {
                showToast(e.getMessage());
            } else {
                showToast(getString(R.string.j_login_failed));
            }
        }
        J_CustomeApplication.get().log(e.getMessage());
    }

    public void showToast(int res) {
        ToastUtils.showToast(getContext(), res);

    }

    public void showToast(String message) {
        ToastUtils.showStringToast(getContext(), message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        // Event 8151 triggers the anchor check. Other ids are ignored here, and onDataCallback
        // receives the same events.
        switch (baseEvent.getEventId()) {
            case 8151:
                isAnchor();
                break;
        }
    }

    /**
     * 判断是否为主播
     */
    private void isAnchor() {
        // This method only switches to the anchor layout; it never switches back. The normal
        // layout is restored by the logged-out branch of initData. Local.isLive decides whether
        // the live button or the open-live button is shown.
        User user = RoadApplication.getInstance().mUser;
        if (user.isAnchor()) {
            ll_normal.setVisibility(View.GONE);
            ll_fm.setVisibility(View.VISIBLE);
            if (Local.isLive) {
                tv_live.setVisibility(View.VISIBLE);
                tv_open.setVisibility(View.GONE);
            } else {
                tv_live.setVisibility(View.GONE);
                tv_open.setVisibility(View.VISIBLE);
            }
        }
    }

}
