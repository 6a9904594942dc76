/*
 * Registers a phone number with a verification code and a password, stores the returned login, and
 * then either returns to the caller or opens the main screen. onCreate binds the three inputs and
 * both buttons to onClick. onClick checks the phone number for both buttons, then sends either a
 * code request or a register request tagged with this activity. Results come back through
 * onSuccess and onFailed, which tell the two requests apart by protocol type. The get-code button
 * is disabled while a code request is in flight and is re-enabled on a code reply or on any
 * failure.
 */
package com.sd.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.activity.J_LoginWithCode;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_RegisterProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_FormatUtil;
import com.belroria.rooodad.R;

/**
 * 手机号注册：验证码+密码，注册成功即登录。
 * "flag" 为 true：成功后带 RESULT_OK 返回调用者；为 false：成功后进入主界面。
 */
public class J_Register extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {

    /**
     * 验证码用途：注册
     */
    public static final String VC_TYPE_REGISTER = "1";

    EditText vPhone, vCode, vPwd;
    Button vGetCode;
    boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_register);
        supprotToolbar();
        setTitle("注册");
        // A missing extra reads as false, so a plain launch ends on the main screen after
        // registering.
        flag = getIntent().getBooleanExtra("flag", false);
        vPhone = (EditText) findViewById(R.id.register_phone);
        vCode = (EditText) findViewById(R.id.register_code);
        vPwd = (EditText) findViewById(R.id.register_pwd);
        vGetCode = (Button) findViewById(R.id.register_getCode);
        vGetCode.setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone check runs first for both buttons, so neither request is ever sent with a
        // number J_FormatUtil rejects.
        String tel = vPhone.getText().toString().trim();
        if (!J_FormatUtil.isPhoneNO(tel)) {
            showToast(R.string.j_PHONE_IS_NOT_RIGHT);
            return;
        }
        if (v.getId() == R.id.register_getCode) {
            // Stays disabled until onSuccess or onFailed re-enables it, so repeated taps cannot
            // send several code requests at once.
            vGetCode.setEnabled(false);
            J_ClientApi.get().makeRequest(new J_VerifyCodeProtocol<>(tel, VC_TYPE_REGISTER).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        } else if (v.getId() == R.id.register_submit) {
            String code = vCode.getText().toString().trim();
            // The password is not trimmed, so spaces count toward its length; for example "12345 "
            // is six characters and passes the check below.
            String pwd = vPwd.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.j_VCCODE_IS_NOT_RIGHT);
                return;
            }
            if (pwd.length() < 6) {
                showToast("密码至少6位");
                return;
            }
            J_ClientApi.get().makeRequest(new J_RegisterProtocol(tel, pwd, code).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_VerifyCodeProtocol) {
            showToast(R.string.j_CODE_SEND_U_PHONE);
            vCode.requestFocus();
            vGetCode.setEnabled(true);
        } else if (protocol instanceof J_RegisterProtocol) {
            showToast("注册成功");
            // The login is saved before goMain and finishSelf, so the stored login is already in
            // place when the next screen opens.
            J_LoginWithCode.saveLogin(this, ((J_RegisterProtocol) protocol).getResponse());
            // RESULT_OK is set in both modes; when flag is false the caller still receives it as
            // this activity finishes behind the main screen.
            setResult(RESULT_OK, new Intent());
            if (!flag) {
                J_CustomeApplication.get().goMain(null);
            }
            finishSelf();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        // Runs for either request, because a failure does not say which button started it; after a
        // failed register the button is simply left enabled.
        vGetCode.setEnabled(true);
        super.onFailed(protocol, e);
    }
}
