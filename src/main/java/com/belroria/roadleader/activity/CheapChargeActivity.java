/*
 * Lets the user top up a prepaid gas balance for one city and pays the amount through WeChat Pay.
 * initData parses a CheapGasEntity from the intent's JSON and picks the bound city if there is
 * one, else the city passed in. initCityLstBean then reads that city's minimum amount and bonus
 * and resets the amount field. The minus and plus buttons move the amount in steps of 10, and
 * checkRechargeMoneyLimit raises a too-small amount when the field loses focus or the keyboard
 * closes. Submit starts a CheapChargeNet request whose result comes back on EventBus: event 7037
 * carries pay parameters for a PayReq, and 7038 reports a failed request. onWxPayCallBack receives
 * the payment outcome and, after a success, records the city as bound.
 */
package com.belroria.roadleader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CheapGasSelectCityAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapChargeEntity;
import com.belroria.roadleader.entity.CheapGasEntity;
import com.belroria.roadleader.net.CheapChargeNet;
import com.belroria.roadleader.utils.KeyboardWatcher;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.EditMoneyText;
import com.belroria.rooodad.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 廉价充值
 */
public class CheapChargeActivity extends BaseActivity implements View.OnClickListener, WXPayEntryActivity.WXPayCallBack, KeyboardWatcher.OnKeyboardToggleListener {

    private EditMoneyText vMoney; // 金额
    private TextView vMinus; // 减
    private TextView vPlus; // 加
    private Button vSubmit; // 提交
    private TextView vGiveMoneyTips; // 到账金额说明
    private TextView vSelectCity; // 城市选择
    /**
     * Non-cancellable spinner shown while a charge is in progress; it is dismissed on event 7038,
     * when sendReq returns false, or in the WeChat pay callback.
     */
    KProgressHUD vHud;
    private TextView vCheapChargeTips; // 充值提醒
    private KeyboardWatcher mKeyboardWatcher;

    /**
     * Taken from the intent and compared with the charge city on submit, to warn when they differ.
     */
    private String mCurrentCityCode; // 当前城市
    private String mLocationCity; // 充值城市
    private String mLocationCityCode; // 充值城市编码
    /**
     * Stays null when no city in the list has the chosen code; in that case the minimum, the bonus
     * and the amount are left as they were.
     */
    private CheapGasEntity.CitylstBean mCitylstBean; // 充值城市bean
    private J_Usr mJUsr;
    private CheapGasEntity mCheapGasEntity;
    private IWXAPI api; // 微信支付
    /**
     * Amount added or removed by one tap of plus or minus.
     */
    private static final int mStep = 10; // 步长
    /**
     * A value of 0 turns off the minimum check in both checkRechargeMoneyLimit and submit.
     */
    private float mMinMoney = 0f; // 最小充值金额
    /**
     * Floor for the minus button: it equals the city minimum when a bonus is shown, otherwise it
     * is fixed at 10.
     */
    private float mBtnMinMoney = 0f; // 减按钮可减到的最小金额
    /**
     * Added to the typed amount to show the credited total in vGiveMoneyTips.
     */
    private float mGiveMoney = 0f; // 赠送金额
    /**
     * Working copy of the amount; it is re-read from the field before each step, so typed values
     * are respected.
     */
    private float mMoney = 10f; // 默认充值金额
    /**
     * %1$s is filled with the charge city's name.
     */
    public static final String CHEAP_CHARGE_TIPS = "说明：充值后余额只能用于%1$s加气业务，且余额不能提现，敬请谅解。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_charge);
        EventBus.getDefault().register(this);
        // initView must run before initData, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        vMoney = (EditMoneyText) findViewById(R.id.cheapCharge_money);
        vMinus = (TextView) findViewById(R.id.cheapCharge_minus);
        vPlus = (TextView) findViewById(R.id.cheapCharge_plus);
        vSubmit = (Button) findViewById(R.id.cheapCharge_submit);
        vSelectCity = (TextView) findViewById(R.id.cheapCharge_city);
        vGiveMoneyTips = (TextView) findViewById(R.id.cheapCharge_giveMoneyTips);
        vMinus.setOnClickListener(this);
        vPlus.setOnClickListener(this);
        vSelectCity.setOnClickListener(this);
        findViewById(R.id.cheapCharge_back).setOnClickListener(this);
        findViewById(R.id.cheapCharge_details).setOnClickListener(this);
        findViewById(R.id.cheapCharge_submit).setOnClickListener(this);
        vHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
        vCheapChargeTips = (TextView) findViewById(R.id.cheapCharge_tips);

        mKeyboardWatcher = new KeyboardWatcher(CheapChargeActivity.this);
        mKeyboardWatcher.setListener(CheapChargeActivity.this);

        vMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself and treats an empty field as 0. For example, a typed 50
                // with a bonus of 5 shows a credited 55.00 with a 5.00 bonus.
                String charge = vMoney.getText().toString();
                if (TextUtils.isEmpty(charge)) {
                    charge = "0";
                }
                // The tips are visible only when the city gives a bonus and no city is bound, so
                // no text is computed otherwise.
                if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                    // With no amount the bonus is shown as 0.00 too, so the bonus never appears
                    // without a charge.
                    if (Float.valueOf(charge) == 0.0f) {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", 0f, 0f));
                    } else {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", Float.valueOf(
                                charge) + mGiveMoney, mGiveMoney));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 金额检查
        vMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field enforces the minimum on whatever was typed.
                    checkRechargeMoneyLimit();
                }
            }
        });
    }

    private void initData() {
        mJUsr = RoadApplication.getInstance().mUser.getJ_Usr();
        initWXPay();
        // The "json" extra must hold the whole CheapGasEntity, including its city list.
        String json = getIntent().getStringExtra("json");
        Gson gson = new Gson();
        mCheapGasEntity = gson.fromJson(json, CheapGasEntity.class);
        // A bound city takes priority over the name and code passed in, and it also disables the
        // city picker in onClick.
        if (mCheapGasEntity.getBind() != null && !TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode())) {
            mLocationCity = mCheapGasEntity.getBind().getBindcityname();
            mLocationCityCode = mCheapGasEntity.getBind().getBindcitycode();
        } else {
            mLocationCity = getIntent().getStringExtra("name");
            mLocationCityCode = getIntent().getStringExtra("code");
        }
        // Must follow the assignment of mLocationCityCode, because the lookup matches on it.
        initCityLstBean();
        mCurrentCityCode = getIntent().getStringExtra("currentCityCode");
        vSelectCity.setText(mLocationCity);
        vCheapChargeTips.setText(String.format(CHEAP_CHARGE_TIPS, mLocationCity));
    }

    /**
     * Runs a linear search for the first city whose code equals mLocationCityCode. It is called
     * once at start and again after each pick in the city dialog.
     */
    private void initCityLstBean() {
        mCitylstBean = null;
        for (CheapGasEntity.CitylstBean citylstBean : mCheapGasEntity.getCitylst()) {
            if (citylstBean.getCitycode() != null && citylstBean.getCitycode().equals(mLocationCityCode)) {
                mCitylstBean = citylstBean;
                break;
            }
        }

        if (null != mCitylstBean) {
            // Each value is overwritten only when the city provides it, so an empty value keeps
            // what an earlier call set.
            if (!TextUtils.isEmpty(mCitylstBean.getMinrecamount())) {
                mMinMoney = Float.valueOf(mCitylstBean.getMinrecamount());
            }
            if (!TextUtils.isEmpty(mCitylstBean.getGiveamount())) {
                mGiveMoney = Float.valueOf(mCitylstBean.getGiveamount());
            }
            // Example: a minimum of 100 with a bonus of 20 sets the field to "100.0". The setText
            // on the field then fires the text watcher, which shows a credited 120.00 with a 20.00
            // bonus.
            if (mGiveMoney > 0f && !isBindCity()) {
                vGiveMoneyTips.setVisibility(View.VISIBLE);
                String charge = vMoney.getText().toString();
                if (TextUtils.isEmpty(charge)) {
                    charge = "0";
                }
                if (Float.valueOf(charge) == 0.0f) {
                    vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", 0f, 0f));
                } else {
                    vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", Float.valueOf(
                            charge) + mGiveMoney, mGiveMoney));
                }
                mMoney = mMinMoney;
                mBtnMinMoney = mMinMoney;
                vMoney.setText(String.valueOf(mMinMoney));
            } else { // 不赠送
                vGiveMoneyTips.setVisibility(View.GONE);
                mBtnMinMoney = 10;
                mMoney = mBtnMinMoney;
                vMoney.setText(String.valueOf(mBtnMinMoney));
            }
        }
    }

    private void initWXPay() {
        // The app must be registered with the WeChat SDK before sendReq is used at payment time.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapCharge_back: // 返回键
                finish();
                break;
            case R.id.cheapCharge_details: // 充值明细
                startActivity(new Intent(this, CheapChargeLogActivity.class));
                break;
            case R.id.cheapCharge_city: // 城市
                // A bound account cannot switch cities, so the tap is ignored.
                if (mCheapGasEntity.getBind() != null && !TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode())) {
                    return;
                }
                new AlertDialog.Builder(this).setTitle("城市选择").setAdapter(
                        new CheapGasSelectCityAdapter(this, mCheapGasEntity.getCitylst()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the same city list that the dialog's adapter
                                // displays.
                                CheapGasEntity.CitylstBean citylstBean = mCheapGasEntity.getCitylst().get(which);
                                mLocationCity = citylstBean.getCityname();
                                mLocationCityCode = citylstBean.getCitycode();
                                vSelectCity.setText(mLocationCity);
                                vCheapChargeTips.setText(String.format(CHEAP_CHARGE_TIPS, mLocationCity));
                                initCityLstBean();
                            }
                        }).show();
                break;
            case R.id.cheapCharge_minus: // 减
                // Picks up a typed value first, so a typed 35 becomes 25 after one tap.
                syncMoneyFromField();
                // The step can go below the floor: with a floor of 10, an amount of 15 drops to 5.
                // The check at the end of this case may then raise it to the city minimum.
                if (mMoney > mBtnMinMoney) {
                    mMoney -= mStep;
                    vMoney.setText(String.valueOf(mMoney));
                    // At or below the floor the minus button looks disabled; the plus case
                    // restores its style.
                    if (mMoney <= mBtnMinMoney) {
                        vMinus.setBackgroundColor(Color.TRANSPARENT);
                        vMinus.setTextColor(Color.BLACK);
                    }
                    if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", Float.valueOf(
                                vMoney.getText().toString()) + mGiveMoney, mGiveMoney));
                    }
                }
                checkRechargeMoneyLimit();
                break;
            case R.id.cheapCharge_plus: // 加
                syncMoneyFromField();
                // There is no upper limit on the amount.
                mMoney += mStep;
                vMoney.setText(String.valueOf(mMoney));
                if (mMoney > mBtnMinMoney) {
                    vMinus.setBackgroundResource(R.drawable.shape_minus_btn_bg);
                    vMinus.setTextColor(Color.WHITE);
                }
                if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                    vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", Float.valueOf(
                            vMoney.getText().toString()) + mGiveMoney, mGiveMoney));
                }
                break;
            case R.id.cheapCharge_submit: // 提交
                // The label still showing the prompt text means no city name was set.
                if (vSelectCity.getText().toString().equals("城市选择")) { // 判断城市有没有选择
                    Toast.makeText(this, "请选择您所在的城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(vMoney.getText().toString()) || Float.valueOf(vMoney.getText().toString()) == 0f) {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 绑定城市可以随意充值，非绑定城市限定最小充值金额
                if (!isBindCity() && mMinMoney != 0f && mMinMoney > Float.valueOf(vMoney.getText().toString())) {
                    // 低于最小充值金额时，充值金额自动调整为最小充值金额
                    checkRechargeMoneyLimit();
                    return;
                }
                // Asks for confirmation when the account has a name and the device's city is
                // unknown or differs from the charge city. Confirming sends the same request as
                // the direct path below.
                if (null != mCheapGasEntity.getBind() && !TextUtils.isEmpty(mCheapGasEntity.getBind().getAccountname()) && (TextUtils.isEmpty(mCurrentCityCode) || !mCurrentCityCode.equals(mLocationCityCode))) {
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("当前地区与充值账户不一致，是否继续充值到" + mLocationCity + "中")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    vHud.show();
                                    // Detaching the submit listener blocks a second request until
                                    // event 7037 or 7038 reattaches it.
                                    vSubmit.setOnClickListener(null);
                                    new CheapChargeNet(mJUsr.getId(), vMoney.getText().toString(), mLocationCityCode).execute(true);
                                }
                            })
                            .setNegativeButton("取消", null).show();
                    return;
                }
                vHud.show();
                vSubmit.setOnClickListener(null);
                new CheapChargeNet(mJUsr.getId(), vMoney.getText().toString(), mLocationCityCode).execute(true);
                break;
        }
    }

    /**
     * Example: with a minimum of 50 and a field of 30, it shows "充值金额不能小于50.00元" and sets the
     * field to "50.0" and mMoney to 50. A bound city or a minimum of 0 skips the check.
     */
    private void checkRechargeMoneyLimit() {
        String charge = vMoney.getText().toString();
        if (TextUtils.isEmpty(charge)) {
            charge = "0";
        }
        // 绑定城市可以随意充值，非绑定城市限定最小充值金额
        if (!isBindCity() && mMinMoney != 0f && mMinMoney > Float.valueOf(charge)) {
            Toast.makeText(CheapChargeActivity.this, String.format("充值金额不能小于%1$.2f元", mMinMoney), Toast
                    .LENGTH_SHORT)
                    .show();
            vMoney.setText(String.valueOf(mMinMoney));
            mMoney = mMinMoney;
        }
    }

    private void syncMoneyFromField() {
        // An empty field counts as 0; a field that holds no number keeps the stored amount.
        String charge = vMoney.getText().toString();
        mMoney = TextUtils.isEmpty(charge) ? 0f : NumberUtil.parseFloat(charge, mMoney);
    }

    private boolean isBindCity() {
        // Becomes true once a bind code exists, including one set locally after a successful
        // payment.
        return null != mCheapGasEntity && mCheapGasEntity.getBind() != null && !TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheapChargeCallback(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 7037) {
            // Submit is re-enabled here, but the spinner stays up until the pay callback reports
            // an outcome.
            vSubmit.setOnClickListener(this);
            CheapChargeEntity cheapChargeEntity = (CheapChargeEntity) baseEvent.getObject();
            CheapChargeEntity.ResultBean resultBean = cheapChargeEntity.getResult();
            PayReq req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = resultBean.getPartnerid();
            req.prepayId = resultBean.getPrepayid();
            req.nonceStr = resultBean.getNoncestr();
            req.timeStamp = resultBean.getTimestamp();
            // The WeChat Pay SDK expects this fixed package value.
            req.packageValue = "Sign=WXPay";
            req.sign = resultBean.getPaySign();
            // Registering before sendReq lets the pay result reach onWxPayCallBack.
            WXPayEntryActivity.setCallBack(CheapChargeActivity.this);
            // If WeChat cannot be launched, no callback will come, so the spinner is dismissed
            // here.
            if (!api.sendReq(req)) {
                vHud.dismiss();
                ToastUtils.showStringToast(this, "调起微信支付失败");
            }
        } else if (baseEvent.getEventId() == 7038) {
            vHud.dismiss();
            vSubmit.setOnClickListener(this);
            Toast.makeText(this, "网络请求失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWxPayCallBack(BaseResp baseResp) {
        vHud.dismiss();
        // Codes other than 0, -2 and -4 only dismiss the spinner and show no toast.
        switch (baseResp.errCode) {
            case 0: //充值成功
                Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                // Marking the city as bound locally locks the city picker and drops the minimum
                // check for the rest of this screen.
                if (null == mCheapGasEntity.getBind() || TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode())) {
                    CheapGasEntity.BindBean bindBean = new CheapGasEntity.BindBean();
                    bindBean.setBindcityname(mLocationCity);
                    bindBean.setBindcitycode(mLocationCityCode);
                    mCheapGasEntity.setBind(bindBean);
                }
                break;
            case -2: // 取消充值
                Toast.makeText(this, "已取消充值", Toast.LENGTH_SHORT).show();
                break;
            case -4: // 充值失败
                Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
                break;
        }
        // Cleared after every outcome so that later payments do not call this activity.
        WXPayEntryActivity.setCallBack(null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering from EventBus stops events from reaching this activity after it is
        // destroyed.
        mKeyboardWatcher.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onKeyboardShown(int keyboardSize) {

    }

    @Override
    public void onKeyboardClosed() {
        // Closing the keyboard may leave the field focused, so the minimum is checked here as
        // well.
        checkRechargeMoneyLimit();
    }
}
