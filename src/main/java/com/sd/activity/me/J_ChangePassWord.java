/*
 * Changes the password: the old password must be non-empty, the new one at least 6 characters, and
 * the confirmation must match exactly before the request is sent. On success the new password is
 * stored in the cached J_Usr and the screen closes.
 */
package com.sd.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.J_CustomeApplication;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ModifyPassWordProcotol;
import com.belroria.rooodad.R;

/**
 * 修改密码：原密码+两次新密码
 */
public class J_ChangePassWord extends J_BaseAppCompatFragmentActivity implements View.OnClickListener {

    EditText vOldPwd, vNewPwd, vConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_change_password);
        supprotToolbar();
        setTitle("修改密码");
        vOldPwd = (EditText) findViewById(R.id.change_old_pwd);
        vNewPwd = (EditText) findViewById(R.id.change_new_pwd);
        vConfirmPwd = (EditText) findViewById(R.id.change_confirm_pwd);
        findViewById(R.id.change_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // These values are not trimmed, so spaces count toward the length and must match in the
        // confirmation field.
        String oldPwd = vOldPwd.getText().toString();
        String newPwd = vNewPwd.getText().toString();
        if (oldPwd.length() == 0) {
            showToast("请输入原密码");
            return;
        }
        // For example, "abc12" (5 characters) is rejected and "abc123" is accepted.
        if (newPwd.length() < 6) {
            showToast("新密码至少6位");
            return;
        }
        if (!newPwd.equals(vConfirmPwd.getText().toString())) {
            showToast("两次输入的新密码不一致");
            return;
        }
        // The constructor takes the new password first and the old password second.
        J_ClientApi.get().makeRequest(new J_ModifyPassWordProcotol(newPwd, oldPwd).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        // Only the password request is handled; the local update happens only after the server
        // accepts it.
        if (protocol instanceof J_ModifyPassWordProcotol) {
            Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
            // The value stored comes from the protocol's getter, so it is the password that was
            // actually sent, not whatever the fields hold now.
            if (obj instanceof J_Usr) {
                ((J_Usr) obj).setPwd(((J_ModifyPassWordProcotol) protocol).getUser_newpwd());
                J_CustomeApplication.get().set(J_Usr.class.getName(), obj);
            }
            showToast(R.string.j_edit_success);
            finishSelf();
        }
    }
}
