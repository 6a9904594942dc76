/*
 * Offers two ways to sign in: WeChat authorization through ShareSDK, or a separate phone-code
 * screen, with a link to the agreement page as well. For WeChat, onClick checks the platform and
 * the installed client, then authorize reports back through onComplete, which posts message 0 to
 * mHandler. loginWithWc then builds a J_LoginProtocol from the authorized profile and sends it
 * through J_ClientApi, with this activity as the callback. onSuccess posts message 1, whose
 * handler stores the returned user and session, starts push, broadcasts the data change and opens
 * the main screen.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.J_CustomeApplication;
import com.githang.statusbar.StatusBarCompat;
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
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_LoginUtil;
import com.sd.util.J_ProgressDialogUtil;
import com.sd.util.J_PushUtil;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginSwitchActivity extends BaseActivity implements View.OnClickListener, J_Callback<Object>, PlatformActionListener {

    /**
     * Created when the activity is constructed, so it runs messages on the main thread. What 0 and
     * 1 carry: 0 holds the authorized Platform and 1 holds the successful J_LoginProtocol.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // 登录微信
                    loginWithWc((Platform) msg.obj);
                    break;
                }

                case 1: {
                    // 登录服务器成功
                    Toast.makeText(LoginSwitchActivity.this, getString(R.string.j_login_success), Toast.LENGTH_SHORT).show();

                    // The progress dialog opened in onClick stays up through authorization and the
                    // server request, and is dismissed only here or in one of the error paths.
                    J_ProgressDialogUtil.get().cancelProgressDialog();
                    J_PushUtil.get().initJPUSH(getApplicationContext());

                    J_LoginProtocol resp = (J_LoginProtocol) msg.obj;
                    // The user object and session id from the response are stored before the
                    // broadcast and before push is started with the user's id.
                    J_CustomeApplication.get().set(J_Usr.class.getName(), resp.getResponse());
                    J_Config.get().setSession(resp.getResponse().getSid());
                    LocalBroadcastManager.getInstance(LoginSwitchActivity.this).sendBroadcast(
                            new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
                    J_PushUtil.get().startPush(getApplicationContext(), resp.getResponse().getId());

                    J_LoginUtil.savePhoneNum(resp.getResponse().getTel());
                    J_CustomeApplication.get().onLogin();
                    // The main screen is opened first; the bind-phone screen is started after it
                    // only when the response has no phone number, so that screen sits on top.
                    RoadApplication.getInstance().goMain(null);
                    // 这里判断，未绑定手机号码，跳转到绑定手机界面
                    if (StringUtils.isEmpty(resp.getResponse().getTel())) {
                        startActivity(new Intent(LoginSwitchActivity.this, J_BindPhone.class));
                    }
                    // Every login outcome that reaches here closes this chooser screen.
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        StatusBarCompat.setFitsSystemWindows(getWindow(), false);
        StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT);
        // Registers with AppManager; onDestroy makes the matching finishActivity call.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_login_switch);
        
        initView();
        initData();
    }

    private void initView(){
        findViewById(R.id.loginSwitch_wx).setOnClickListener(this);
        findViewById(R.id.loginSwitch_phoneNum).setOnClickListener(this);
        findViewById(R.id.loginSwitch_agreement).setOnClickListener(this);
    }

    private void initData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginSwitch_wx:
            {
                // The dialog is shown before the checks, so each early return below must cancel it
                // again.
                J_ProgressDialogUtil.get().buildProgressDialog(this);
                Platform wc = ShareSDK.getPlatform(Wechat.NAME);
                // Either a null platform or a missing WeChat client stops here with its own toast,
                // and no authorization is started.
                if (null == wc) {
                    J_ProgressDialogUtil.get().cancelProgressDialog();
                    Toast.makeText(this, R.string.j_wechat_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isValid = wc.isClientValid();
                if (!isValid) {
                    J_ProgressDialogUtil.get().cancelProgressDialog();
                    Toast.makeText(this, R.string.j_wechat_uninstall, Toast.LENGTH_SHORT).show();
                    return;
                }
                wc.SSOSetting(false);
                // The listener is set before authorize so that onComplete, onError and onCancel
                // reach this activity.
                wc.setPlatformActionListener(this);
                wc.authorize();
                break;
            }
            case R.id.loginSwitch_phoneNum:
                startActivity(new Intent(this,J_LoginWithCode.class));
                break;
            case R.id.loginSwitch_agreement:
                // The agreement page is opened with an extra whose key is J_IBrower's simple class
                // name and whose value is 3.
                startActivity(new Intent(this,J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 3));
                break;
        }
    }

    @Override
    public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
        // Hands the platform to mHandler rather than logging in inside the callback, so
        // loginWithWc runs on the handler's thread.
        mHandler.obtainMessage(0, plat).sendToTarget();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Authorization failure or cancellation only closes the dialog; no toast is shown.
        J_ProgressDialogUtil.get().cancelProgressDialog();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        J_ProgressDialogUtil.get().cancelProgressDialog();
    }

    /**
     * Reads the WeChat profile saved in the platform database and posts a login request. A null
     * platform does nothing.
     */
    void loginWithWc(Platform plat) {
        if (plat != null) {
            PlatformDb tmpDb = plat.getDb();

            tmpDb.getToken();
            tmpDb.getUserGender();
            tmpDb.getUserIcon();

            // 获取用户微信授权信息
            // The unionid, not an openid, is sent to the server as the WeChat id.
            String wxId = plat.getDb().get("unionid");
            String wxNickName = tmpDb.getUserName();
            String wxHeadImage = tmpDb.getUserIcon();
            String wxGender = tmpDb.getUserGender();


            // Gender is recoded for the server: "0" becomes "1", "1" becomes "2", and null or any
            // other value becomes "". For example, a stored gender of "1" is sent as "2". The
            // request is tagged with this activity.
            J_LoginProtocol p = (J_LoginProtocol) new J_LoginProtocol("", "",
                    "1", wxId, wxHeadImage, wxNickName,
                    wxGender == null ? "" : (wxGender.equals("0")?"1":(wxGender.equals("1")?"2":""))).tag(this);
            J_ClientApi.get().makeRequest(p, this,
                    J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String msg) {
        // Only login responses go on to the success handler; any other protocol type is ignored
        // here.
        if (protocol instanceof J_LoginProtocol) {
            mHandler.obtainMessage(1, protocol).sendToTarget();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        J_ProgressDialogUtil.get().cancelProgressDialog();
        // The toast is picked in order: a network message for a verify-code request, then the
        // server's own message for J_ServerErrorException, then a generic login failure.
        if (protocol instanceof J_VerifyCodeProtocol) {
            Toast.makeText(this, getString(R.string.internet_connect_failed), Toast.LENGTH_SHORT).show();
        } else if (e instanceof J_ServerErrorException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.j_login_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics calls are paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
