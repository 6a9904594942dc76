/*
 * Binds a phone number to the current account in two steps: request a verification code for the
 * number with purpose VC_TYPE_BIND, then submit the number together with the code. When binding
 * succeeds, the number is written into the cached J_Usr kept by J_CustomeApplication, and a local
 * J_MainMenuWidget.ACTION_DATA_CHANGED broadcast tells listeners to reload. The screen then
 * returns RESULT_OK. The get-code button stays disabled while its request is pending and is
 * enabled again on success or failure.
 */
package com.sd.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_BindPhoneProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_FormatUtil;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.rooodad.R;

/**
 * 绑定手机号：验证码校验后绑定到当前账号，成功后更新本地用户并返回 RESULT_OK。
 * "bind" 为 true 时，调用者的操作需要先绑定手机号，界面给出提示。
 */
public class J_BindPhone extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {

    /**
     * 验证码用途：绑定手机
     */
    public static final String VC_TYPE_BIND = "2";

    EditText vPhone, vCode;
    Button vGetCode;
    /**
     * Holds the number as it was when submit was pressed; onSuccess stores this value rather than
     * reading the field again.
     */
    String mTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_bind_phone);
        supprotToolbar();
        setTitle(R.string.j_bindtel);
        // The optional "bind" extra only makes the tip view visible.
        if (getIntent().getBooleanExtra("bind", false)) {
            findViewById(R.id.bind_tip).setVisibility(View.VISIBLE);
        }
        vPhone = (EditText) findViewById(R.id.bind_phone);
        vCode = (EditText) findViewById(R.id.bind_code);
        vGetCode = (Button) findViewById(R.id.bind_getCode);
        vGetCode.setOnClickListener(this);
        findViewById(R.id.bind_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone format is checked before either button acts, so both the code request and the
        // submit reject a malformed number first.
        String tel = vPhone.getText().toString().trim();
        if (!J_FormatUtil.isPhoneNO(tel)) {
            showToast(R.string.j_PHONE_IS_NOT_RIGHT);
            return;
        }
        if (v.getId() == R.id.bind_getCode) {
            // Disabled so codes cannot be requested again while one request is pending; onSuccess
            // and onFailed enable it again.
            vGetCode.setEnabled(false);
            J_ClientApi.get().makeRequest(new J_VerifyCodeProtocol<>(tel, VC_TYPE_BIND).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        } else if (v.getId() == R.id.bind_submit) {
            String code = vCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.j_VCCODE_IS_NOT_RIGHT);
                return;
            }
            // Captured just before sending, so the local update matches the number that was bound.
            mTel = tel;
            J_ClientApi.get().makeRequest(new J_BindPhoneProtocol(tel, code).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_VerifyCodeProtocol) {
            showToast(R.string.j_CODE_SEND_U_PHONE);
            vCode.requestFocus();
            vGetCode.setEnabled(true);
        } else if (protocol instanceof J_BindPhoneProtocol) {
            // The local copy is only updated when a logged-in J_Usr is cached; it is stored back
            // under the same class-name key.
            Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
            if (obj instanceof J_Usr) {
                ((J_Usr) obj).setTel(mTel);
                J_CustomeApplication.get().set(J_Usr.class.getName(), obj);
            }
            // Sent even when no cached user exists, so listeners still reload after a bind.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(J_MainMenuWidget.ACTION_DATA_CHANGED));
            showToast("绑定成功");
            setResult(RESULT_OK);
            finishSelf();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        // Enabled again for any failed request, including the bind itself, so the user can ask for
        // a fresh code.
        vGetCode.setEnabled(true);
        super.onFailed(protocol, e);
    }
}
