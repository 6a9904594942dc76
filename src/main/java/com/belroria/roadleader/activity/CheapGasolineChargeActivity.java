/*
 * Lets the user top up a fuel-card balance. The intent supplies a JSON CheapGasEntity and the
 * located city's name and code, and the first card of the matching city is preselected. The amount
 * is set with minus/plus buttons in steps of 10 or typed in. When a bound city is absent and
 * mMinMoney is non-zero, a minimum is enforced on focus loss, keyboard close, minus and submit.
 * Submit starts CheapGasolineChargeNet and disables the button. The EventBus result becomes a
 * WeChat PayReq, and WXPayEntryActivity reports the outcome through onWxPayCallBack.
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
import com.belroria.roadleader.adapter.CheapGasolineSelectCardAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapChargeEntity;
import com.belroria.roadleader.entity.CheapGasEntity;
import com.belroria.roadleader.net.CheapGasolineChargeNet;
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

public class CheapGasolineChargeActivity extends BaseActivity implements View.OnClickListener, WXPayEntryActivity.WXPayCallBack, KeyboardWatcher.OnKeyboardToggleListener {
    private TextView vSelectCard, vGiveMoneyTips, vMinus, vPlus, vCheapChargeTips;
    private Button vSubmit;
    private EditMoneyText vMoney;
    private KeyboardWatcher mKeyboardWatcher;

    /**
     * Amount added or removed by each plus or minus press.
     */
    private static final int mStep = 10;
    private String mMerchantCode;
    /**
     * Zero turns the minimum off: both checkRechargeMoneyLimit and submit skip the comparison when
     * it is 0.
     */
    private float mMinMoney = 0; //最低充值金额
    /**
     * Minus only subtracts while mMoney is above this; with 0, a press at 10 gives 0 and further
     * presses change nothing.
     */
    private float mBtnMinMoney = 0; //最小减少按钮
    /**
     * Bonus shown in the arrival tip, which displays entered amount + mGiveMoney; for example, 50
     * typed with 5 here shows 55.00 and 5.00.
     */
    private float mGiveMoney = 0;
    /**
     * Last known amount; it is re-read from the field before each button step so typed edits are
     * not lost.
     */
    private float mMoney = 10;
    private IWXAPI api;
    private J_Usr mJUsr;
    KProgressHUD vHud;
    /**
     * %1$s is filled with the selected card's getYjshmc() whenever a card is chosen.
     */
    public static final String CHEAP_CHARGE_TIPS="说明：充值后余额只能用于%1$s加油业务，且余额不能提现，敬请谅解。";
    private String mCurrentCityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_charge);
        // Results from the network classes arrive as BaseEvent posts, so registration must precede
        // any request; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        vMoney = (EditMoneyText) findViewById(R.id.cheapCharge_money);
        vMinus = (TextView) findViewById(R.id.cheapCharge_minus);
        vPlus = (TextView) findViewById(R.id.cheapCharge_plus);
        vSubmit = (Button) findViewById(R.id.cheapCharge_submit);
        vSelectCard = (TextView) findViewById(R.id.cheapCharge_city);
        vGiveMoneyTips = (TextView) findViewById(R.id.cheapCharge_giveMoneyTips);
        vMinus.setOnClickListener(this);
        vPlus.setOnClickListener(this);
        vSelectCard.setOnClickListener(this);
        findViewById(R.id.cheapCharge_back).setOnClickListener(this);
        findViewById(R.id.cheapCharge_details).setOnClickListener(this);
        findViewById(R.id.cheapCharge_submit).setOnClickListener(this);
        vHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
        vCheapChargeTips = (TextView) findViewById(R.id.cheapCharge_tips);
        mKeyboardWatcher = new KeyboardWatcher(this);
        mKeyboardWatcher.setListener(this);
        vMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls from the buttons and the limit
                // check; an empty field counts as 0 so the tip never reads a blank.
                String money = vMoney.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    money = "0";
                }
                if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                    // A zero amount shows zeros for both values instead of showing the bonus alone
                    // as the arrival amount.
                    if (Float.valueOf(money) == 0) {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", (float)0,(float)0));
                    } else {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", (Float.valueOf(money) + mGiveMoney), mGiveMoney));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is one of the points where a typed amount below the minimum is
                // clamped up.
                if (!hasFocus) {
                    checkRechargeMoneyLimit();
                }
            }
        });
    }

    private CheapGasEntity mCheapGasEntity;
    private String mLocationCity;
    private String mLocationCityCode;

    private void initData() {
        mJUsr = RoadApplication.getInstance().mUser.getJ_Usr();
        initWXPay();
        String json = getIntent().getStringExtra("json");
        // The entity must be parsed before initGasolineCard, which reads its city list, and before
        // isBindCity is ever called.
        mCheapGasEntity = new Gson().fromJson(json, CheapGasEntity.class);

        mLocationCity = getIntent().getStringExtra("name");
        mLocationCityCode = getIntent().getStringExtra("code");
        initGasolineCard();
        mCurrentCityCode=getIntent().getStringExtra("currentCityCode");
    }

    private CheapGasEntity.CitylstBean mCitylstBean;
    private CheapGasEntity.CitylstBean.YjshlstBean mYjshlstBean;

    /**
     * Picks the first city entry whose non-empty code equals the located code. If none matches,
     * mCitylstBean stays null, so the label and tips keep their layout text and the card picker
     * does nothing.
     */
    private void initGasolineCard() {

        for (CheapGasEntity.CitylstBean citylstBean : mCheapGasEntity.getCitylst()) {
            if (!TextUtils.isEmpty(citylstBean.getCitycode()) && mLocationCityCode.equals(citylstBean.getCitycode())) {
                mCitylstBean = citylstBean;
                break;
            }
        }

        //默认取第一个充值卡
        if (mCitylstBean != null && mCitylstBean.getYjshlst() != null && mCitylstBean.getYjshlst().size() > 0) {
            mYjshlstBean = mCitylstBean.getYjshlst().get(0);
            vSelectCard.setText(mYjshlstBean.getShkmc());
            vCheapChargeTips.setText(String.format(CHEAP_CHARGE_TIPS, mYjshlstBean.getYjshmc()));
        }
    }

    private void initWXPay() {
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapCharge_back: //返回
                finish();
                break;
            case R.id.cheapCharge_city: //选择充值卡
                // The dialog lists the located city's cards; choosing one updates the label, the
                // tips and mYjshlstBean, whose getYjshdm() code is sent at submit.
                if (mCitylstBean != null && mCitylstBean.getYjshlst() != null && mCitylstBean.getYjshlst().size() > 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("充值卡选择")
                            .setAdapter(new CheapGasolineSelectCardAdapter(CheapGasolineChargeActivity.this, mCitylstBean.getYjshlst()), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CheapGasEntity.CitylstBean.YjshlstBean yjshlstBean = mCitylstBean.getYjshlst().get(which);
                                    vSelectCard.setText(yjshlstBean.getShkmc());
                                    vCheapChargeTips.setText(String.format(CHEAP_CHARGE_TIPS, yjshlstBean.getYjshmc()));
                                    mYjshlstBean = yjshlstBean;
                                }
                            })
                            .show();
                }
                break;
            case R.id.cheapCharge_details:  //充值记录
                startActivity(new Intent(this, CheapGasolineChargeLogActivity.class));
                break;
            case R.id.cheapCharge_minus: //减少减号
                // Syncing first makes a typed value the base: typing 35 and pressing minus gives
                // 25.
                syncMoneyFromField();
                if (mMoney > mBtnMinMoney) {
                    mMoney -= mStep;
                    // String.valueOf on a float writes a decimal point, so 20 appears as "20.0".
                    vMoney.setText(String.valueOf(mMoney));
                    // At or below the floor the minus button is drawn as inactive; the plus branch
                    // restores its drawable and white text.
                    if (mMoney <= mBtnMinMoney) {
                        vMinus.setBackgroundColor(Color.TRANSPARENT);
                        vMinus.setTextColor(Color.BLACK);
                    }
                    if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                        vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", (Float.valueOf(vMoney.getText().toString()) + mGiveMoney),mGiveMoney));
                    }
                }
                // After stepping down, the amount may be clamped back up to mMinMoney.
                checkRechargeMoneyLimit();
                break;
            case R.id.cheapCharge_plus: //增加加号按钮
                syncMoneyFromField();
                // Plus has no upper bound.
                mMoney += mStep;
                vMoney.setText(String.valueOf(mMoney));
                if (mMoney > mBtnMinMoney) {
                    vMinus.setBackgroundResource(R.drawable.shape_minus_btn_bg);
                    vMinus.setTextColor(Color.WHITE);
                }
                if (vGiveMoneyTips.getVisibility() == View.VISIBLE) {
                    vGiveMoneyTips.setText(String.format("到账金额：%1$.2f元，含赠款：%2$.2f元", (Float.valueOf(vMoney.getText().toString()) + mGiveMoney),mGiveMoney));
                }

                break;
            case R.id.cheapCharge_submit: //提交按钮

                // Submit refuses while the card label still holds this default text, then refuses
                // an empty or zero amount.
                if (vSelectCard.getText().toString().equals("充值账户")) {
                    Toast.makeText(CheapGasolineChargeActivity.this, "请选择您要充值的账户", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(vMoney.getText().toString())||(Float.valueOf(vMoney.getText().toString())==0)) {
                    Toast.makeText(CheapGasolineChargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Below the minimum, the field is clamped and the method returns without
                // submitting, so the user must press again to confirm the new amount.
                if (!isBindCity()) {  //未绑定城市时，要校验一下金额
                    if(mMinMoney != 0 && mMinMoney > Float.valueOf(vMoney.getText().toString())) {
                        checkRechargeMoneyLimit();
                        return;
                    }
                }

                // The HUD cannot be cancelled. Removing the submit listener blocks a second order
                // until either result event re-attaches it. The amount is sent exactly as the
                // field text.
                vHud.show();
                vSubmit.setOnClickListener(null);
                new CheapGasolineChargeNet(mJUsr.getId(), vMoney.getText().toString(), mYjshlstBean.getYjshdm()).execute(true);
                break;
        }
    }

    /**
     * Example: with mMinMoney 100 and field "50", it toasts the limit, sets the field to "100.0"
     * and mMoney to 100. Amounts at or above the minimum, and screens with a bound city, are left
     * unchanged.
     */
    private void checkRechargeMoneyLimit() { //校验充值金额
        String money = vMoney.getText().toString();
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }
        if (!isBindCity()) {  //未绑定城市时，要校验一下金额
            if(mMinMoney != 0 && mMinMoney > Float.valueOf(money)) {
                Toast.makeText(CheapGasolineChargeActivity.this, String.format("充值金额不能小于%1$.2f元", mMinMoney), Toast.LENGTH_SHORT).show();
                vMoney.setText(String.valueOf(mMinMoney));
                mMoney = mMinMoney;
            }
        }

    }

    private void syncMoneyFromField() {
        // An empty field counts as 0; a field that holds no number keeps the stored amount.
        String money = vMoney.getText().toString();
        mMoney = TextUtils.isEmpty(money) ? 0f : NumberUtil.parseFloat(money, mMoney);
    }

    /**
     * True once the entity has a bind entry with a non-empty city code; a successful payment sets
     * one in memory.
     */
    private boolean isBindCity() {
        if (mCheapGasEntity != null && mCheapGasEntity.getBind() != null &&
                !TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode())) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheapChargeCallback(BaseEvent baseEvent) {
        // The 7037 event carries a CheapChargeEntity whose result fields are copied into a PayReq.
        // The package value is the fixed string the WeChat SDK uses for app payment. The HUD stays
        // up until the payment callback.
        if (baseEvent.getEventId() == 7037) {
            vSubmit.setOnClickListener(this);
            CheapChargeEntity entity = (CheapChargeEntity) baseEvent.getObject();
            CheapChargeEntity.ResultBean resultBean = entity.getResult();
            PayReq request = new PayReq();
            request.appId = "WX_APP_ID_PLACEHOLDER";
            request.partnerId = resultBean.getPartnerid();
            request.prepayId = resultBean.getPrepayid();
            request.nonceStr = resultBean.getNoncestr();
            request.timeStamp = resultBean.getTimestamp();
            request.packageValue = "Sign=WXPay";
            request.sign = resultBean.getPaySign();

            // The callback is registered before sendReq so WXPayEntryActivity can deliver the
            // result here; it is cleared again in onWxPayCallBack.
            WXPayEntryActivity.setCallBack(this);
            boolean res = api.sendReq(request);

            // When sendReq returns false the payment flow did not start, so the HUD is dismissed
            // here instead.
            if (!res) {
                vHud.dismiss();
                ToastUtils.showStringToast(this, "调起微信支付失败");
            }
        } else if (baseEvent.getEventId() == 7038) {
            vHud.dismiss();
            vSubmit.setOnClickListener(this);
            Toast.makeText(CheapGasolineChargeActivity.this, "网络请求失败，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWxPayCallBack(BaseResp resp) {
        vHud.dismiss();
        // Codes other than 0, -2 and -4 only dismiss the HUD and clear the callback.
        switch (resp.errCode) {
            case 0:  //充值成功
                Toast.makeText(CheapGasolineChargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                // The first successful charge records the located city as bound, only in this
                // in-memory entity, so isBindCity turns true and later minimum checks are skipped
                // on this screen.
                if (mCheapGasEntity.getBind() == null || TextUtils.isEmpty(mCheapGasEntity.getBind().getBindcitycode())) {
                    CheapGasEntity.BindBean mBindBean = new CheapGasEntity.BindBean();
                    mBindBean.setBindcityname(mLocationCity);
                    mBindBean.setBindcitycode(mLocationCityCode);
                    mCheapGasEntity.setBind(mBindBean);
                }
                break;
            case -2: //取消
                Toast.makeText(CheapGasolineChargeActivity.this, "已取消充值", Toast.LENGTH_SHORT).show();
                break;
            case -4:  //失败
                Toast.makeText(CheapGasolineChargeActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                break;
        }
        WXPayEntryActivity.setCallBack(null);

    }


    @Override
    protected void onDestroy() {
        // The keyboard watcher is released before the activity is torn down, and the bus
        // registration from onCreate is removed.
        mKeyboardWatcher.destroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onKeyboardShown(int keyboardSize) {

    }

    @Override
    public void onKeyboardClosed() {
        // Closing the keyboard runs the same minimum check as focus loss, since the field may keep
        // focus after typing.
        checkRechargeMoneyLimit();
    }
}
