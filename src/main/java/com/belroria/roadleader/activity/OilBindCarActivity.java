/*
 * Collects a licence plate and owner name, plus a phone number and SMS code when the logged-in
 * user has no stored phone, validates them, and sends a car-binding request. initView wires the
 * clicks and gives the countdown handler to J_MessageVerify, and initData decides whether the
 * phone section shows. checkData fills the carNumber, ownerName, phoneNumber and verificationCode
 * fields, which the confirm click then passes to OilBindCarNet. While that request is out,
 * changeState(false) locks the form behind a progress overlay, and onCallback unlocks and closes
 * the screen when one of the two result event ids arrives.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_VerifyCodeProtocol;
import com.sd.util.J_FormatUtil;
import com.sd.util.J_ToastUtil;
import com.sd.util.message.J_MessageVerify;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.OilBindCarNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加油站绑定车辆信息页面
 */

public class OilBindCarActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "OilBindCarActivity";
    private Context context;
    private EditText et_car_number;
    private EditText et_owner_name;
    private EditText et_phone_number;
    private EditText et_verification_code;
    private TextView tv_verification_code;
    /**
     * Copied from the application's current user in onCreate. It stays null when nobody is logged
     * in, and then checkData rejects every submit.
     */
    J_Usr mJ_usr;
    private CountDownTimer countDownTimer;
    /**
     * These four strings are written by checkData (phoneNumber also by the code request) and read
     * by the confirm branch of onClick, so checkData must run before they are used.
     */
    private String carNumber;
    private String ownerName;
    private String phoneNumber;
    private String verificationCode;
    /**
     * Created when the activity is instantiated, so it posts to that thread's looper. It is used
     * only for the delayed close in onCallback and is separate from the countdown handler below.
     */
    Handler mHandler = new Handler();
    private RelativeLayout rl_countdown;
    private TextView tv_countdown;
    private LinearLayout ll_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_bind_car);
        context = this;
        // Registered before any request can be sent, so onCallback cannot miss a result; paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (RoadApplication.getInstance().mUser != null) {
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        }
        initView();
        initData();
    }


    public void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_prompt).setOnClickListener(this);//帮助
        findViewById(R.id.ll_determine).setOnClickListener(this);//确定
        et_car_number = (EditText) findViewById(R.id.et_car_number);
        et_owner_name = (EditText) findViewById(R.id.et_owner_name);
        ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        tv_verification_code = (TextView) findViewById(R.id.tv_verification_code);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        tv_verification_code.setOnClickListener(this);
        // The handler field is initialised before onCreate runs, so it is already non-null here;
        // the countdown messages it receives are handled by its callback.
        J_MessageVerify.get().setHandler(handler);
        rl_countdown = (RelativeLayout) findViewById(R.id.rl_countdown);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        // The progress overlay starts hidden and the form starts enabled; only a valid confirm
        // click shows the one and disables the other.
        rl_countdown.setVisibility(View.GONE);
        changeState(true);
    }

    /**
     * Users with a stored phone skip SMS verification, so the phone and code inputs are hidden.
     * checkData and onClick test the same condition to pick the matching validation and request.
     */
    public void initData() {
        if (mJ_usr != null && !TextUtils.isEmpty(mJ_usr.getTel())) {
            ll_bind.setVisibility(View.GONE);
        } else {
            ll_bind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing false locks every button and input, including back, so the form cannot be edited or
     * resubmitted while the binding request is pending.
     */
    public void changeState(boolean state) {
        findViewById(R.id.ll_back).setEnabled(state);
        findViewById(R.id.iv_back).setEnabled(state);
        findViewById(R.id.tv_prompt).setEnabled(state);
        findViewById(R.id.ll_determine).setEnabled(state);
        et_car_number.setEnabled(state);
        et_owner_name.setEnabled(state);
        et_phone_number.setEnabled(state);
        tv_verification_code.setEnabled(state);
        et_verification_code.setEnabled(state);
    }

    /**
     * Returns true only when every required field passes, with a toast for the first failing
     * check. Each value it checks is kept in its field for onClick.
     */
    private boolean checkData() {
        // Without a user id no field is read, and the method falls through to return false.
        if (mJ_usr == null || StringUtils.isEmpty(mJ_usr.getId().trim())) {
            ToastUtils.showLongToast(context, "");
        } else {
            carNumber = et_car_number.getText().toString().trim();
            if (TextUtils.isEmpty(carNumber)) {
                ToastUtils.showLongToast(context, R.string.collectionDialog_needPlate);
                return false;
            }
            if (!StringUtils.isCarnumberNO(carNumber)) {
                ToastUtils.showStringToast(this, R.string.collectionDialog_plateFail);
                return false;
            }
            ownerName = et_owner_name.getText().toString().trim();
            if (TextUtils.isEmpty(ownerName)) {
                ToastUtils.showLongToast(context, "请输入车主姓名");
                return false;
            }
            // A stored phone takes the place of the phone input, and the code check is skipped
            // entirely.
            if (mJ_usr != null && !TextUtils.isEmpty(mJ_usr.getTel())) {
                phoneNumber = mJ_usr.getTel();
                return true;
            } else {
                phoneNumber = et_phone_number.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showLongToast(context, getString(R.string.j_PHONE));
                    return false;
                }
                if (!J_FormatUtil.isPhoneNO(phoneNumber)) {
                    ToastUtils.showLongToast(context, getString(R.string.J_PHONE_FAIELD));
                    return false;
                }
                // Only emptiness is checked; the code is sent with the request rather than
                // verified here.
                verificationCode = et_verification_code.getText().toString().trim();
                if (StringUtils.isEmpty(verificationCode)) {
                    ToastUtils.showLongToast(context, getString(R.string.j_VCCODE_IS_NOT_RIGHT));
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Back, the back arrow and help all fall through to the same finish() call.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                //返回
            case R.id.iv_back:
                //返回
            case R.id.tv_prompt:
                //帮助
                finish();
                break;
            case R.id.tv_verification_code:
                //验证码
                if (!J_FormatUtil.isPhoneNO(et_phone_number.getText().toString())) {
                    J_ToastUtil.get().showToast(getApplication(), getString(R.string.j_PHONE_IS_NOT_RIGHT));
                } else {
                    phoneNumber = et_phone_number.getText().toString();
                    // Requests an SMS code for the entered number. Both callbacks go through
                    // runOnUiThread, so focus, countdown start and toasts run on the main thread.
                    J_ClientApi.get().makeRequest(new J_VerifyCodeProtocol<>(phoneNumber, String.valueOf(12)), new J_Callback() {
                        @Override
                        public void onSuccess(J_IProtocol protocol, String response) {
                            J_CustomeApplication.get().log(response);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    et_verification_code.requestFocus();
                                    // The countdown starts only on success, so a failed send shows
                                    // the error message without starting it.
                                    J_MessageVerify.get().start();
                                    J_ToastUtil.get().showToast(getApplication(), R.string.j_CODE_SEND_U_PHONE);
                                }
                            });
                        }

                        @Override
                        public void onFailed(J_IProtocol protocol, final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    J_ToastUtil.get().showToast(context, e.getMessage());
                                }
                            });
                        }
                    }, J_ClientApi.ProtocolType.TEXT);
                }
                break;
            case R.id.ll_determine:
                //确定
                if (checkData()) {
                    rl_countdown.setVisibility(View.VISIBLE);
                    tv_countdown.setText("车辆信息验证中...");
                    // Locks the form until onCallback receives event 10199 or 10200; apart from
                    // initView at startup, only onCallback calls changeState(true).
                    changeState(false);
                    // Users with a stored phone get the three-argument request; everyone else gets
                    // the five-argument one with the entered phone and code, matching the branch
                    // checkData took.
                    if (mJ_usr != null && !TextUtils.isEmpty(mJ_usr.getTel())) {
                        new OilBindCarNet(mJ_usr.getId(), carNumber, ownerName).execute(true);
                    } else {
                        new OilBindCarNet(mJ_usr.getId(), carNumber, ownerName, phoneNumber, verificationCode).execute(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理绑定结果事件：10199 绑定成功，10200 验证失败
     *
     * @param baseEvent 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // The two checks are independent, and an event with any other id changes nothing.
        if (baseEvent.getEventId() == 10199) {
            rl_countdown.setVisibility(View.GONE);
            changeState(true);
            ToastUtils.showStringToast(context, "绑定车辆信息，+ 100油滴");
            // Closes one second later and returns RESULT_OK with the extra "boolean" set to the
            // string "true", not a boolean value.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent();
                    intent.putExtra("boolean","true");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 1000);
        }
        if (baseEvent.getEventId() == 10200) {
            tv_countdown.setText("车辆信息验证失败，请稍后再试...");
            // The failure text stays for two seconds. The screen then closes without setResult, so
            // the caller gets the default RESULT_CANCELED.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_countdown.setVisibility(View.GONE);
                    changeState(true);
                    finish();
                }
            }, 2000);
        }
    }

    // 计时器
    Handler handler = new Handler(new Handler.Callback() {
        // Message 1 carries the remaining time in milliseconds as a String in obj and blocks
        // clicks. Message 2 restores the resend label and makes the view clickable again.
        // Returning false also lets the Handler's own handleMessage run, which is not overridden
        // here.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_verification_code.setClickable(false);
                    // Integer division drops the fraction: "59000" shows 59, and "1500" shows 1.
                    tv_verification_code
                            .setText(getString(R.string.bt_get_vc_count, Long.valueOf((String) msg.obj) / 1000));
                    break;
                case 2:
                    tv_verification_code.setClickable(true);
                    tv_verification_code.setText(R.string.re_get_code);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
