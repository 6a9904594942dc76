/*
 * Settings screen that shows the installed version name and reacts to taps on its rows through
 * Click. Rows for privacy and for password change are gated by a login check. That check requires
 * both a user object in the application store and a non-empty session; otherwise the login screen
 * opens with flag true. A version check sends an upgrade request whose reply arrives in onSuccess:
 * rc "0" shows a toast, and anything else opens the upgrade chooser. The chooser reports failure
 * back through onError, which shows a dialog.
 */
package com.belroria.roadleader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_ChangePassWord;
import com.sd.bean.J_UpgradeBean;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_UpgradeProtocol;
import com.sd.util.J_UpgradeUtil;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;

/**
 * 设置界面
 */
public class SettingsActivity extends J_BaseAppCompatFragmentActivity implements J_UpgradeUtil.OnFailedCallback {

    TextView vVersionName;
    J_UpgradeBean mJ_upgradeBean;
    private J_Usr mJUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_systemset);
        supprotToolbar();
        setTitle(R.string.j_set);
        vVersionName = (TextView) findViewById(R.id.settings_version);
        // Shows an empty string if the package lookup fails.
        vVersionName.setText(getVersionName());
    }

   /**
    * 获取版本名称
    */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return packageInfo.versionName;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 控件点击事件
     */
    public void Click(View view) {
        // Each branch compares the tapped view id on its own, so only the branch whose id matches
        // does anything.
        if (view.getId() == R.id.textView1_2) { //分享
                share();
        }

        if(view.getId() == R.id.yisi_anquan){//隐私和安全
            // Without a login, the login screen opens instead, with flag set to true.
            if(isLogin()) {
                startActivity(new Intent(this, PrivacyAndSafeActivity.class));
            }else{
                startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
            }
        }

        if (view.getId() == R.id.textView2_1) {
            // Opens the browser screen with an int extra keyed by its simple class name; the
            // values 2, 3 and 4 used here pick which page it shows.
            startActivity(new Intent(this, J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 2));
        }

       if (view.getId() == R.id.textView2_2) {
           startActivity(new Intent(this, J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 3));
       }

       if (view.getId() == R.id.textView2_3) { //版本更新
           checkVersion();
       }

       if (view.getId() == R.id.xiugai_mima) { //修改密码
           if(isLogin()) {
               startActivity(new Intent(this, J_ChangePassWord.class));
           }else{
               startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
           }
       }

        if (view.getId() == R.id.textView2_4) {
            startActivity(new Intent(this, J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 4));
        }
    }

    /**
     * 检查更新
     */
    void checkVersion() {
        // The request carries this activity as both tag and callback, so the reply comes back in
        // onSuccess.
        J_ClientApi.get().makeRequest(new J_UpgradeProtocol().tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onSuccess(J_IProtocol j_iProtocol, String response) {
        super.onSuccess(j_iProtocol, response);
        // Only upgrade replies are handled here; other protocols just go to the superclass.
        if (j_iProtocol instanceof J_UpgradeProtocol) {
            mJ_upgradeBean = (J_UpgradeBean) j_iProtocol.getResponse();
            // rc "0" only shows a toast; any other rc opens the chooser, with this activity passed
            // in so a failure calls onError.
            if (mJ_upgradeBean.getRc().equals("0")) {//已经是最新版
                showToast(getString(R.string.j_no_upgrade));
            } else {
                new J_UpgradeUtil().showChooseUpgrade(this, mJ_upgradeBean, this);
            }
        }
    }

    /**
     * 分享
     */
    void share() {
        J_ShareUtil.get().show(
                this,
                getString(R.string.j_play_with_me),
                getString(R.string.j_share_content)
                ,
                "http://app.example/static/mine/APPdown.html",
                BitmapFactory.decodeResource(getResources(), R.mipmap.j_share_pic));
    }

    @Override
    public void onError() {
        // Failure dialog whose OK button only cancels it; nothing is retried.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.j_app_upgrade);
        builder.setMessage(R.string.j_upgrade_failed);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int up) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /***
     * 判断用户是否已登录
     */
    private boolean isLogin() {
        // Besides returning the result, this also stores the current user in mJUser.
        mJUser = getUsr();
        return mJUser != null;
    }


    private J_Usr getUsr() {
        J_Usr mJUser = null;
        // The stored object counts as a user only while a session exists; with an empty session it
        // is removed from the application store, so later checks fail as well.
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession()))
                mJUser = (J_Usr) obj;
            else
                J_CustomeApplication.get().remove(J_Usr.class.getName());
        }
        return mJUser;
    }

}
