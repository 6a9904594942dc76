/*
 * Login screen for a phone number and SMS code. Both buttons first check the phone number. The
 * code button disables itself and asks for a login-type code; on success it starts a 60-second
 * countdown, and on failure it is enabled again. Submit sends phone and code, and a successful
 * login is stored through saveLogin before the screen sets RESULT_OK and closes. When "flag" was
 * false it opens the main screen first. Other failures go to the base class handler.
 */
package com.sd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.config.J_LoginType;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_LoginProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_FormatUtil;
import com.sd.util.J_LoginUtil;
import com.sd.util.J_PushUtil;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.rooodad.R;

/**
 * 手机号+短信验证码登录。
 * "flag" 为 true：为调用者的请求而登录，成功后带 RESULT_OK 返回调用者；为 false：成功后进入主界面。
 */
public class J_LoginWithCode extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {

    /**
     * 验证码用途：登录
     */
    public static final String VC_TYPE_LOGIN = "3";

    AutoCompleteTextView vPhone;
    EditText vCode;
    Button vGetCode;
    boolean flag;
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_login_with_code);
        supprotToolbar();
        setTitle("验证码登录");
        flag = getIntent().getBooleanExtra("flag", false);
        vPhone = (AutoCompleteTextView) findViewById(R.id.login_phone);
        vCode = (EditText) findViewById(R.id.login_code);
        vGetCode = (Button) findViewById(R.id.login_getCode);
        J_LoginUtil.bindPhoneNumAutoCompleteView(this, vPhone);
        vGetCode.setOnClickListener(this);
        findViewById(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String tel = vPhone.getText().toString().trim();
        if (!J_FormatUtil.isPhoneNO(tel)) {
            showToast(R.string.j_PHONE_IS_NOT_RIGHT);
            return;
        }
        if (v.getId() == R.id.login_getCode) {
            // Disabled before sending so repeated taps cannot request several codes; onFailed or
            // the countdown's end enables it again.
            vGetCode.setEnabled(false);
            J_ClientApi.get().makeRequest(new J_VerifyCodeProtocol<>(tel, VC_TYPE_LOGIN).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        } else if (v.getId() == R.id.login_submit) {
            String code = vCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.j_VCCODE_IS_NOT_RIGHT);
                return;
            }
            // Only phone and code are filled; the other arguments are sent empty.
            J_ClientApi.get().makeRequest(new J_LoginProtocol(tel, "", J_LoginType.TELANDCODE, "", code).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_VerifyCodeProtocol) {
            showToast(R.string.j_CODE_SEND_U_PHONE);
            vCode.requestFocus();
            startCountDown(vGetCode);
        } else if (protocol instanceof J_LoginProtocol) {
            showToast(R.string.j_login_success);
            saveLogin(this, ((J_LoginProtocol) protocol).getResponse());
            // Set in both modes, so a caller that started this for a result gets OK on success.
            setResult(RESULT_OK, new Intent());
            if (!flag) {
                J_CustomeApplication.get().goMain(null);
            }
            finishSelf();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        if (protocol instanceof J_VerifyCodeProtocol) {
            vGetCode.setEnabled(true);
        }
        // The button is re-enabled first, then the base class shows the error or redirects.
        super.onFailed(protocol, e);
    }

    /**
     * 获取验证码按钮倒计时60秒
     */
    void startCountDown(final Button button) {
        button.setEnabled(false);
        // Ticks every second for 60 seconds; 59400 ms left shows "59s" by integer division.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText("获取验证码");
                button.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            // Stops the ticks from touching the button after the screen is gone.
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 保存登录结果：用户、会话，通知界面刷新，开启推送和位置上报
     */
    public static void saveLogin(Context context, J_Usr usr) {
        // Stored under the key that the base class Usr() reads, so every screen sees the new user.
        J_CustomeApplication.get().set(J_Usr.class.getName(), usr);
        // A response without sid keeps the previous session.
        if (!TextUtils.isEmpty(usr.getSid())) {
            J_Config.get().setSession(usr.getSid());
        }
        // The user is stored before this broadcast, so receivers already find it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
        J_PushUtil.get().initJPUSH(context.getApplicationContext());
        // Push is registered with the user's id.
        J_PushUtil.get().startPush(context.getApplicationContext(), usr.getId());
        if (!TextUtils.isEmpty(usr.getTel())) {
            J_LoginUtil.savePhoneNum(usr.getTel());
        }
        J_CustomeApplication.get().onLogin();
    }
}
