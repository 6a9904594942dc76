/*
 * Collects a real name and an ID card number, plus a phone number and SMS code when the signed-in
 * user has no phone on record, and submits them through RealNameAuthenticationNet. The code button
 * sends a verification request and starts J_MessageVerify, whose countdown messages reach the
 * handler field. The result arrives over EventBus. On 10197 it requests award 11 and, based on the
 * "state" extra, opens the voice-publishing screen or the red-envelope screen. On 10213 tagged
 * "11" it toasts the award.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_FormatUtil;
import com.sd.util.J_IdcardValidator;
import com.sd.util.J_ToastUtil;
import com.sd.util.message.J_MessageVerify;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.RealNameAuthenticationNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未实名认证，跳转 ，发布频道
 */

public class RealNameAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG =RealNameAuthenticationActivity.class.getSimpleName() ;
    private Context context;

    private EditText et_real_name;
    private EditText et_id_number;
    
    private LinearLayout  ll_bind;
    
    private EditText et_phone_number;
    private TextView tv_verification_code;
    private EditText et_verification_code;

    private String realName;
    private String idNumber;
    private String phoneNumber;
    private String verificationCode;
    private String nick;
    private String head;
    private String state;
    private String type;
    
    /**
     * Null when the application has no signed-in user; checkData then stops at its first test.
     */
    J_Usr  mJ_usr;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        context = this;
        nick = getIntent().getStringExtra("nick");
        head = getIntent().getStringExtra("head");
        state = getIntent().getStringExtra("state");
        type = getIntent().getStringExtra("type");
        EventBus.getDefault().register(this);
        if(RoadApplication.getInstance().mUser!=null)
            this.mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        initView();
        initData();
    }

    public void initView(){
        this.findViewById(R.id.ll_back).setOnClickListener(this);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.tv_prompt).setOnClickListener(this);
        this.findViewById(R.id.ll_determine).setOnClickListener(this);

        et_real_name = (EditText)this.findViewById(R.id.et_real_name);
        et_id_number = (EditText)this.findViewById(R.id.et_id_number);

        ll_bind = (LinearLayout)this.findViewById(R.id.ll_bind);
        
        et_phone_number=(EditText)this.findViewById(R.id.et_phone_number);
        tv_verification_code = (TextView)this.findViewById(R.id.tv_verification_code);
        et_verification_code = (EditText)this.findViewById(R.id.et_verification_code);



        tv_verification_code.setOnClickListener(this);
        
        // The handler field is initialised during construction, before onCreate runs, so it is
        // already set when passed here.
        J_MessageVerify.get().setHandler(handler);

    }

    public void initData(){
        // Phone and code fields are shown only when there is no user or the user has no phone
        // number stored.
        if(mJ_usr==null|| TextUtils.isEmpty(mJ_usr.getTel())){
            ll_bind.setVisibility(View.VISIBLE);
            
        }
        else {
            ll_bind.setVisibility(View.GONE);
        }
        
        
        
    }
    /**
     * Checks the user, then the name, the ID card, the phone and the code, in that order. It stops
     * at the first failure with a toast and returns false. With a stored phone it returns true
     * without reading the code field, so verificationCode keeps its previous value, null if never
     * set.
     */
    private boolean checkData(){
        // A missing user or a blank id gives a toast with an empty message.
        if (mJ_usr==null || StringUtils.isEmpty(mJ_usr.getId().trim())){
            ToastUtils.showLongToast(context,"");
        }else{
            realName = et_real_name.getText().toString().trim();
            if (TextUtils.isEmpty(realName)){
                ToastUtils.showLongToast(context,R.string.j_input_real_name);
            }else{
                idNumber = et_id_number.getText().toString().trim();
                if (!J_IdcardValidator.isValidatedAllIdcard(idNumber)){
                    ToastUtils.showLongToast(context,R.string.j_input_idcard);
                }else{
                    if(mJ_usr!=null&&!TextUtils.isEmpty(mJ_usr.getTel()) ){
                        phoneNumber = mJ_usr.getTel();
                        return true;
                    }
                    phoneNumber = et_phone_number.getText().toString().trim();
                    if(StringUtils.isEmpty(phoneNumber)){
                        ToastUtils.showLongToast(context,getString(R.string.j_PHONE));
                    }else if (!J_FormatUtil.isPhoneNO(phoneNumber)){
                        ToastUtils.showLongToast(context,getString(R.string.J_PHONE_FAIELD));
                    }else{
                        verificationCode = et_verification_code.getText().toString().trim();
                        if(StringUtils.isEmpty(verificationCode)){
                            ToastUtils.showLongToast(context,getString(R.string.j_VCCODE_IS_NOT_RIGHT));
                        }else{
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.ll_back:
            case R.id.tv_prompt:
                finish();
                break;
            case R.id.tv_verification_code:
                // Checks the untrimmed text, whereas checkData validates the trimmed phone number.
                if(!J_FormatUtil.isPhoneNO(et_phone_number.getText().toString())){
                   J_ToastUtil.get().showToast(this.getApplication(), this.getString(R.string.j_PHONE_IS_NOT_RIGHT));
                }
                else {
                    phoneNumber= et_phone_number.getText().toString();
                    J_ClientApi.get().makeRequest(new J_VerifyCodeProtocol<>(phoneNumber, String.valueOf(12)), new J_Callback() {
                        @Override
                        public void onSuccess(J_IProtocol protocol, String response) {
                            J_CustomeApplication.get().log(response);
                            // The countdown start, the focus move and the toast are posted to the
                            // UI thread because they touch views.
                            RealNameAuthenticationActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    et_verification_code.requestFocus();
                                    J_MessageVerify.get().start();
                                    J_ToastUtil.get().showToast(getApplication(), R.string.j_CODE_SEND_U_PHONE);
                                }
                            });
                        }

                        @Override
                        public void onFailed(J_IProtocol protocol, Exception e) {
                            J_ToastUtil.get().showToast(context,e.getMessage());
                        }
                    },J_ClientApi.ProtocolType.TEXT);
                }
                break;
            case R.id.ll_determine:
                if(checkData()){
                    // Converts the phone text to a long with -1 as the fallback argument; the
                    // submission takes the number, not the string.
                    long pn = NumberUtil.parseLong(phoneNumber,-1l);
                    new RealNameAuthenticationNet(mJ_usr.getId(),realName,idNumber,pn,verificationCode).execute(true);
                }
                break;
        }
    }
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    tv_verification_code.setClickable(false);
                    // msg.obj holds milliseconds as a String, shown in seconds: "60000" becomes
                    // 60. The button stays unclickable until message 2 arrives.
                    tv_verification_code.setText(getString(R.string.bt_get_vc_count, Long.valueOf((String)msg.obj)/1000));
                    break;
                case 2:
                    tv_verification_code.setClickable(true);
                    tv_verification_code.setText(R.string.re_get_code);
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }
    });

    /**
     * 实名认证结果回调
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onCallback(BaseEvent event){
        if (event.getEventId()==10197){//实名认证

            // Requests award code 11; its result comes back as event 10213 with tag "11", handled
            // below.
            new UploadOilNet(mJ_usr.getId(),11,"实名认证").execute(true);
            // Only "0" and "1" leave this screen; any other state keeps the user here after
            // success.
            if (state.equals("0")){//跳转发布语音
                Intent intent=new Intent(this,PublishVoiceActivity.class);
                intent.putExtra("nick",nick);
                intent.putExtra("head",head);
                startActivity(intent);
                finish();
            }else if (state.equals("1")){//跳转推广红包
                Intent intent=new Intent(this,PopularizeRedEnvelopesActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
                finish();
            }
        }

        if (event.getEventId()==10198){
            ToastUtils.showStringToast(this,"上传认证信息失败");
        }
        // The tag check keeps award results for other actions from producing this toast.
        if (event.getEventId()==10213 && event.getTag().equals("11")){
            Bundle  bundle= (Bundle) event.getObject();
            int value = bundle.getInt("value");
            int type = bundle.getInt("type");


            String oil;
            // Example: value 5 with type 1 gives "实名认证，+5高纯度油滴"; any type other than 1 uses the
            // mineral oil drop label.
            if(type==1)
                oil = "高纯度油滴";
            else
                oil = "矿物质油滴";
            ToastUtils.showStringToast(context,"实名认证，+"+value+oil);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
