/*
 * Drawer header that shows either login and register controls or the current user's profile,
 * messages, follows and logout buttons. The user comes from an application-wide store keyed by the
 * J_Usr class name, and counts only while the config session is non-empty. showLayout picks the
 * visible layout, fills the header and, 500 ms later, passes the user to a hosting context that
 * implements OnUsrDataChange. Profile refresh, signature edit and logout go out through
 * J_ClientApi and come back to onSuccess or onFailed, which update the stored user and redraw. The
 * host must call init to start listening for local broadcasts and onDestroy to stop.
 */
package com.sd.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.J_CustomeApplication;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.live.J_Live;
import com.sd.activity.me.J_BindPhone;
import com.sd.activity.me.J_GzList;
import com.sd.activity.me.J_MessageList;
import com.sd.activity.me.J_Register;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.exception.J_SessionTimeoutException;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ModifyPersonalInformation;
import com.sd.http.protocol.J_ObtainPersonInformationProtocol;
import com.sd.http.protocol.J_UsrLogoutProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_IMUtil;
import com.sd.util.J_PushUtil;
import com.sd.util.J_ToastUtil;
import com.belroria.rooodad.R;

/**
 * 侧边栏控件
 */
@Deprecated
public class J_MainMenuWidget extends NavigationView implements View.OnClickListener, J_Callback<Object>{
    DrawerLayout mDrawerLayout;
    /**
     * Inflated in the field initializer, which runs before the constructor body, so the
     * constructor can attach it and wire its clicks.
     */
    View mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.j_view_menu, null);
    /**
     * Cached current user; null means logged out. getUsr overwrites it in initUsr, setInfo and
     * showLayout.
     */
    J_Usr mJ_usr;
    /**
     * The class name prefix keeps these action strings apart from other local broadcast actions.
     */
    public static final String ACTION_DATA_CHANGED = J_MainMenuWidget.class.getName() + ".data";
    public static final String ACTION_LOGIN_CHANGED= J_MainMenuWidget.class.getName() + ".Login";
    public static final String ACTION_DATA_MESSAGE = J_MainMenuWidget.class.getName() + ".message";
    MyBroadcastReciver mReceiver;
    public J_MainMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        addHeaderView(mHeadView);

        mHeadView.findViewById(R.id.login_Button).setOnClickListener(this);
        mHeadView.findViewById(R.id.register_Button).setOnClickListener(this);
        mHeadView.findViewById(R.id.imageButton1).setOnClickListener(this);
        mHeadView.findViewById(R.id.imageView2).setOnClickListener(this);
        mHeadView.findViewById(R.id.textView4).setOnClickListener(this);
        mHeadView.findViewById(R.id.button1).setOnClickListener(this);
        mHeadView.findViewById(R.id.button2).setOnClickListener(this);
        mHeadView.findViewById(R.id.button3).setOnClickListener(this);
        mHeadView.findViewById(R.id.button4).setOnClickListener(this);
        mHeadView.findViewById(R.id.button5).setOnClickListener(this);
        mHeadView.findViewById(R.id.button6).setOnClickListener(this);
        mHeadView.findViewById(R.id.button7).setOnClickListener(this);

        // With a stored user and a live session this redraws the header and requests a fresh
        // profile.
        initUsr();

    }

    /**
     * A non-null state bundle means the host is being recreated, so the IM connection is opened
     * again. The receiver is registered for the data and login actions.
     */
    public void init(Bundle save) {
        if (save != null) {
            J_IMUtil.connectIM(getContext(), null);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CHANGED);
        filter.addAction(ACTION_LOGIN_CHANGED);
        mReceiver = new MyBroadcastReciver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
    }

    public void onDestroy() {
        // Unregistering fails if init was never called, because mReceiver is then null. The
        // exception is swallowed so teardown can continue.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        } catch (Exception e) {}
    }

    /**
     * 获取 用户 信息
     */
    J_Usr getUsr() {
        // Returns the stored user only if the store holds a J_Usr and the session is non-empty.
        // Otherwise it returns null, and a stored user without a session is removed so later reads
        // also see no user.
        J_Usr usr = null;
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if(obj instanceof J_Usr) {
            if(!TextUtils.isEmpty(J_Config.get().getSession())) {
                usr = (J_Usr)obj;
            }else {
                J_CustomeApplication.get().remove(J_Usr.class.getName());
            }
        }
        return usr;
    }

    /**
     * 初始化用户
     */
    void initUsr() {
        mJ_usr = getUsr();
        // showLayout both draws the header and reports whether a user exists, so the profile
        // request is sent only for a logged-in user.
        if (showLayout()) updateUsrInfo();
    }

    public void setDrawerLayout(DrawerLayout drawLayout) {
        mDrawerLayout = drawLayout;
        // Only the opened callback acts: each time the drawer opens, J_InteractiveWidget is reset.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                J_InteractiveWidget.get().reset();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    @Override
    public void onClick(View v) {

        // Unlike getUsr, this only replaces mJ_usr when a stored user and a session exist;
        // otherwise the previously cached value stays, and it gates the buttons below.
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if(obj instanceof J_Usr) {
            if(!TextUtils.isEmpty(J_Config.get().getSession())) {
                mJ_usr = (J_Usr)obj;
            }
        }
        // Separate ifs rather than else-if; each view id matches at most one branch.
        if(v.getId()== R.id.login_Button)
            getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
        if(v.getId()== R.id.register_Button)
            getContext().startActivity(new Intent(getContext(), J_Register.class).putExtra("flag", true));
        if(v.getId()== R.id.imageButton1) {//修改签名
            editSign();
        }
        if(v.getId()== R.id.textView4)//个人积分
            getContext().startActivity(new Intent(getContext(), J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 5));
        // The unread count is zeroed locally, the badge hidden and the user saved back, so a later
        // setInfo reading the store shows no badge.
        if(v.getId()== R.id.button2) {//消息
            if(mJ_usr!=null){
                mJ_usr.setSum("0");
                mHeadView.findViewById(R.id.textView2_2).setVisibility(View.GONE);
                getContext().startActivity(new Intent(getContext(), J_MessageList.class));
                J_CustomeApplication.get().set(J_Usr.class.getName(),mJ_usr);
            }
            else{
                J_ToastUtil.get().showToast(getContext(),getContext().getString(R.string.j_login_first));
            }
        }
        if(v.getId()== R.id.button3) {//关注
            if(mJ_usr!=null)
            getContext().startActivity(new Intent(getContext(), J_GzList.class));
            else{
                J_ToastUtil.get().showToast(getContext(),getContext().getString(R.string.j_login_first));
            }
        }
        if(v.getId()== R.id.button5) {
            if(mJ_usr!=null)
            getContext().startActivity(new Intent(getContext(), J_IBrower.class).putExtra(J_IBrower.class.getSimpleName(), 0));
            else{
                J_ToastUtil.get().showToast(getContext(),getContext().getString(R.string.j_login_first));
            }
        }
        if(v.getId()== R.id.button6) {//注销
            if(mJ_usr!=null)
            logout();
            else{
                J_ToastUtil.get().showToast(getContext(),getContext().getString(R.string.j_login_first));
            }
        }
        if(v.getId()== R.id.button7) {//直播
            if(mJ_usr!=null)
            getContext().startActivity(new Intent(getContext(), J_Live.class));
            else{
                J_ToastUtil.get().showToast(getContext(),getContext().getString(R.string.j_login_first));
            }
        }

    }

    /**
     * Needs a non-null mJ_usr; showLayout calls it only in its user branch. The avatar loads from
     * a URI, the car image from an asset named by the user.
     */
    void setData () {

        ((ImageView)mHeadView.findViewById(R.id.imageView2)).setImageURI(Uri.parse(mJ_usr.getHead_img()));
        ((ImageView)mHeadView.findViewById(R.id.imageView3)).setImageBitmap(J_AssetUtil.get().getImageFromAsset(mJ_usr.getCar_img()));


        setInfo();
    }

    /**
     * Rereads the store rather than trusting mJ_usr, so callers must save their changes to the
     * store first, as onSuccess does. The badge shows when sum is non-empty and not "0": "3" shows
     * 3, "0" or empty hides it.
     */
    void setInfo() {
        mJ_usr = getUsr();
        if(mJ_usr!=null){
        // Without a phone number, the phone field becomes a link to the bind-phone screen.
        if(TextUtils.isEmpty(mJ_usr.getTel())) {
            TextView t = ((TextView)mHeadView.findViewById(R.id.textView3));
            t.setText(R.string.j_bindtel);
            t.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), J_BindPhone.class));
                }
            });
        }else{
            ((TextView)mHeadView.findViewById(R.id.textView3)).setText(mJ_usr.getTel());
        }
        ((TextView)mHeadView.findViewById(R.id.textView1)).setText(mJ_usr.getName());
        ((TextView)mHeadView.findViewById(R.id.textView2)).setText(TextUtils.isEmpty(mJ_usr.getSign())?getContext().getString(R.string.j_edit_sign):mJ_usr.getSign());
        ((TextView)mHeadView.findViewById(R.id.textView4)).setText(getResources().getString(R.string.j_jifen,mJ_usr.getPoint()));
        if(!TextUtils.isEmpty(mJ_usr.getSum())&&!mJ_usr.getSum().equals("0")){
            mHeadView.findViewById(R.id.textView2_2).setVisibility(View.VISIBLE);
            ((TextView)mHeadView.findViewById(R.id.textView2_2)).setText(mJ_usr.getSum());
        }
        else{
            mHeadView.findViewById(R.id.textView2_2).setVisibility(View.GONE);
        }
        }
    }

    /**
     * Clears the header to a default avatar and empty texts; the badge and buttons are handled by
     * showLayout.
     */
    public void resetData () {
        ((ImageView)mHeadView.findViewById(R.id.imageView2)).setImageResource(R.mipmap.j_touxiang);

        ((TextView)mHeadView.findViewById(R.id.textView1)).setText("");
        ((TextView)mHeadView.findViewById(R.id.textView2)).setText("");
        ((TextView)mHeadView.findViewById(R.id.textView3)).setText("");
        ((TextView)mHeadView.findViewById(R.id.textView4)).setText("");
    }

    /**
     * The reply reaches the J_ObtainPersonInformationProtocol branch of onSuccess, which merges
     * sum, point and sign into the user.
     */
    void updateUsrInfo() {
        J_ClientApi.get().progress(false).
                makeRequest(new J_ObtainPersonInformationProtocol().tag(getContext()), this, J_ClientApi.ProtocolType.TEXT);
    }

    void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.j_confirm_logout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The logout request is sent, but local state is cleared at once without waiting
                // for the reply; a successful reply calls showLayout again.
                J_ClientApi.get().makeRequest(new J_UsrLogoutProtocol("").tag(getContext()), J_MainMenuWidget.this, J_ClientApi.ProtocolType.TEXT);
                J_CustomeApplication.get().remove(J_Usr.class.getName());
                mJ_usr=null;
                //注销后把 session 也置空
                J_Config.get().setSession("");
                //注销第三方登录信息
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (wechat != null) {
                    wechat.removeAccount(true);
                }
                //注销极光推送信息
                J_PushUtil.get().stopJPUSh(getContext().getApplicationContext());
                // After all local login state is gone, showLayout finds no user and switches to
                // the login layout.
                J_CustomeApplication.get().onLogout();
                showLayout();
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * 显示 用户的 信息
     */
    boolean showLayout() {
        // Reloads the user first so the chosen layout always matches the store and session.
        mJ_usr = getUsr();
        if(mJ_usr==null) {
            mHeadView.findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.button6).setVisibility(View.GONE);
            mHeadView.findViewById(R.id.layout_normal).setVisibility(View.INVISIBLE);
            mHeadView.findViewById(R.id.textView2_2).setVisibility(View.GONE);
            resetData();
        } else {

            mHeadView.findViewById(R.id.button6).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
            mHeadView.findViewById(R.id.layout_login).setVisibility(View.INVISIBLE);
            setData();
        }

        // The context is captured now, but mJ_usr is read when the task runs, 500 ms later, so the
        // host receives whatever user is current by then.
        final Context context = getContext();
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if(context instanceof OnUsrDataChange){
                    ((OnUsrDataChange)context).onUsrChanged(mJ_usr);
                }


            }
        }, 500);

        // True only when a user was found, which initUsr uses to decide on a profile refresh.
        return mJ_usr!=null;
    }

    public interface OnUsrDataChange {
        void onUsrChanged(J_Usr usr);
    }

    /**
     * Lets the user type a new signature of at most 14 characters and sends it as a profile
     * change.
     */
    void editSign(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final EditText edit=new EditText(getContext());
        InputFilter[] filters={new InputFilter.LengthFilter(14)};
        edit.setFilters(filters);

        builder.setTitle(R.string.j_change_sign);
        // Pads the input 20 dip left and right and 10 dip top and bottom.
        builder.setView(edit, J_CommonUtil.dip2px(getContext(), 20), J_CommonUtil.dip2px(getContext(), 10),J_CommonUtil.dip2px(getContext(), 20),J_CommonUtil.dip2px(getContext(), 10));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The edit goes into a clone, so mJ_usr stays unchanged until the server
                    // accepts it and onSuccess takes the user from the protocol.
                    J_Usr usr = (J_Usr) mJ_usr.clone();
                    usr.setSign(edit.getText().toString());

                    J_ClientApi.get().makeRequest(new J_ModifyPersonalInformation(usr, 2).tag(getContext()), J_MainMenuWidget.this, J_ClientApi.ProtocolType.TEXT);

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public <T> void onSuccess(J_IProtocol j_iProtocol, String response) {
        if(j_iProtocol instanceof J_UsrLogoutProtocol) {//退出
            showLayout();
        }



        // The user held by the protocol becomes the current and stored user before the header is
        // redrawn.
        if(j_iProtocol instanceof  J_ModifyPersonalInformation){
            J_ToastUtil.get().showToast(getContext(), R.string.j_edit_success);
            mJ_usr = ((J_ModifyPersonalInformation) j_iProtocol).getUser();
            J_CustomeApplication.get().set(J_Usr.class.getName(),mJ_usr);
            setInfo();
        }

        if(j_iProtocol instanceof J_ObtainPersonInformationProtocol && mJ_usr != null) {
            J_ObtainPersonInformationProtocol resp = (J_ObtainPersonInformationProtocol)j_iProtocol;
            // The refresh is issued only when a user exists. A reply that arrives after logout is
            // ignored.
            mJ_usr.setSum(resp.getSum());
            mJ_usr.setPoint(resp.getPoint());
            mJ_usr.setSign(resp.getSign());
            J_CustomeApplication.get().set(J_Usr.class.getName(),mJ_usr);
            setInfo();

        }

    }

    @Override
    public <T> void onFailed(J_IProtocol j_iProtocol, Exception e) {
        // Only session timeouts reach the user as a toast; other failures are ignored.
        if(e instanceof J_SessionTimeoutException) {
            J_ToastUtil.get().showToast(getContext(), e.getMessage());
        }
    }

    /**
     * Data-changed broadcasts redraw the header through showLayout; the login action has no
     * effect.
     */
    class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_DATA_CHANGED)) {
                showLayout();
            }
            if(action.equals(ACTION_LOGIN_CHANGED)) {

            }
            // Same as the message button: zero the unread count, save the user and hide the badge.
            if(action.equals(ACTION_DATA_MESSAGE)){
                if (mJ_usr!=null){
                    mJ_usr.setSum("0");
                    J_CustomeApplication.get().set(J_Usr.class.getName(),mJ_usr);
                }
                mHeadView.findViewById(R.id.textView2_2).setVisibility(View.GONE);
            }
        }
    }
}
