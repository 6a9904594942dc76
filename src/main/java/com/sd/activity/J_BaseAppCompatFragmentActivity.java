/*
 * Base activity for the J_ screens: it sets up the back toolbar and title, shows toasts, reads the
 * logged-in user from the application store and acts as the default network callback. Subclasses
 * pass the activity as both request tag and callback. That lets onDestroy cancel their requests,
 * and failures a subclass does not handle fall through to one handler.
 */
package com.sd.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.exception.J_PhoneNotBindException;
import com.sd.exception.J_ServerErrorException;
import com.sd.exception.J_SessionTimeoutException;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.util.J_ToastUtil;
import com.belroria.rooodad.R;

/**
 * J_ 界面的基类：标题栏、toast、关闭自身，以及网络请求的默认回调
 */
public class J_BaseAppCompatFragmentActivity extends AppCompatActivity implements J_IBase, J_Callback {

    Toolbar vToolbar;

    /**
     * 使用布局中的标题栏(R.id.toolbar)，返回键关闭界面
     */
    public void supprotToolbar() {
        vToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (vToolbar != null) {
            // Applied only when the layout has a toolbar view; otherwise the call does nothing.
            vToolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelf();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView vTitle = (TextView) findViewById(R.id.title);
        if (vTitle != null) {
            vTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the text overload so the layout's title view is updated too.
        setTitle(getString(titleId));
    }

    @Override
    public void showToast(String value) {
        J_ToastUtil.get().showToast(this, value);
    }

    @Override
    public void showToast(int value) {
        J_ToastUtil.get().showToast(this, value);
    }

    /**
     * 当前登录的用户，未登录为 null
     */
    public J_Usr Usr() {
        // Read under the class name of J_Usr, the same key saveLogin writes.
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        return obj instanceof J_Usr ? (J_Usr) obj : null;
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels requests tagged with this activity before it goes away.
        J_ClientApi.get().cancelByTag(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
    }

    /**
     * 会话超时去登录，手机号未绑定去绑定，服务器异常提示服务器的信息
     */
    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        if (e instanceof J_SessionTimeoutException) {
            J_CustomeApplication.get().goLogin(true);
        } else if (e instanceof J_PhoneNotBindException) {
            J_CustomeApplication.get().goBindPhone();
        } else if (e instanceof J_ServerErrorException) {
            showToast(e.getMessage());
        } else {
            showToast(R.string.j_net_null);
        }
        // Every failure is logged, whichever branch handled it.
        J_CustomeApplication.get().log(String.valueOf(e));
    }
}
