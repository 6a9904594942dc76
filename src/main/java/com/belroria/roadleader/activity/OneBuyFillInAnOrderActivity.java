/*
 * Collects a delivery address and completes a one-buy order, paying with coins or through Alipay.
 * onCreate registers for EventBus events, requests saved addresses, builds views, then reads the
 * goods bundle, cash, coin and a signed Alipay string from the intent. The address travels as one
 * pipe-joined string, addr, filled from the first saved address or from the edit panel, which also
 * sends the change to the server. Submit needs addr: with a signed string it pays at once,
 * otherwise it requests an order. The 10323 result then opens the result screen or starts Alipay.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.sd.util.J_FormatUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyGoodsDao;
import com.belroria.roadleader.entity.OneBuyConfirmAddressEntity;
import com.belroria.roadleader.entity.OneBuyOrderEntity;
import com.belroria.roadleader.net.GetOneBuyConfirmAddressNet;
import com.belroria.roadleader.net.GetOneBuyModifyUserAddressNet;
import com.belroria.roadleader.net.GetOneBuyOrderNet;
import com.belroria.roadleader.pay.alipay.AliPayAPI;
import com.belroria.roadleader.pay.alipay.AliPayReq;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyFillInAnOrderActivity extends BaseActivity implements View.OnClickListener, AliPayReq.OnAliPayListener {

    private static final String TAG = OneBuyFillInAnOrderActivity.class.getSimpleName();

    private TextView  tv_back;
    private TextView  tv_phone;
    private TextView  tv_name;
    private TextView  tv_address;
    private TextView  tv_submit;
    private TextView  tv_cancel;
    private TextView  tv_confirm;
    private EditText et_name;
    private EditText   et_phone;
    private EditText  et_address;
    private ImageView  iv_alipay;
    private ImageView  iv_edit;
    private ImageView iv_back;
    private LinearLayout ll_coin;
    private View       ll_dialog;
    private RelativeLayout rl_alipay;

    /**
     * Holds the last fetched address result; only the first entry of its list is used.
     */
    private OneBuyConfirmAddressEntity addressEntity;
    private List<OneBuyConfirmAddressEntity.OneBuyConfirmAddress> list;

    private Context context;
    private Bundle bundle;
    /**
     * Cash amount from the "cash" extra. A value of 0, which is also the default when the extra is
     * missing, selects the coin-only path.
     */
    private float money;
    private float coin;
    /**
     * Pipe-joined address sent with the order, e.g. name|13812345678|address; submit refuses to
     * continue while it is empty.
     */
    private String addr;
    private TextView tv_coins_num;
    /**
     * Signed Alipay order string. When it is set, submit pays with it directly instead of
     * requesting a new order.
     */
    private String aliString;
    private LinearLayout ll_tag;
    /**
     * Holds the number typed in the panel; the 10305 handler uses a local variable of the same
     * name instead.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_fill_in_an_order);
        context = this;
        EventBus.getDefault().register(this);
        new GetOneBuyConfirmAddressNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
        initView();
        // initData must run after initView, because it writes to tv_coins_num, tv_submit, ll_coin
        // and rl_alipay.
        initData();
    }

    private void initData(){
        bundle = getIntent().getBundleExtra("goods");
        money = getIntent().getFloatExtra("cash", 0);
        coin = getIntent().getFloatExtra("coin", 0);
        aliString = getIntent().getStringExtra("aliString");
        tv_coins_num.setText(String.valueOf(coin));
        // This is an exact float compare, so only a cash amount of 0 hides the Alipay row and
        // shows the coin count. Any other value, e.g. 9.9, shows the Alipay row and appends ¥ 9.9
        // to the button text.
        if (money == 0) {
            tv_submit.setText("确定");
            ll_coin.setVisibility(View.VISIBLE);
            rl_alipay.setVisibility(View.GONE);
        } else {
            rl_alipay.setVisibility(View.VISIBLE);
            ll_coin.setVisibility(View.GONE);
            tv_submit.setText("确认支付 ¥ " + money);
        }
    }

    public void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_name    = (TextView) findViewById(R.id.tv_name);
        tv_phone   = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_edit    = (ImageView) findViewById(R.id.iv_edit);
        tv_submit  = (TextView) findViewById(R.id.tv_submit);

        iv_edit.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        ll_dialog = findViewById(R.id.ll_dialog);
        // The edit panel starts hidden until iv_edit is tapped.
        ll_dialog.setVisibility(View.GONE);

        tv_cancel   = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm  = (TextView) findViewById(R.id.tv_confirm);
        et_name     = (EditText) findViewById(R.id.et_name);
        et_phone    = (EditText) findViewById(R.id.et_phone);
        et_address  = (EditText) findViewById(R.id.et_address);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_alipay.setOnClickListener(this);
        rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        tv_coins_num = (TextView) findViewById(R.id.tv_coins_num);
        tv_coins_num.setOnClickListener(this);
        ll_coin = (LinearLayout) findViewById(R.id.ll_coin);
        ll_coin.setOnClickListener(this);
        ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
        ll_tag.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
            //弹出的dialog中 确定按钮
            case R.id.tv_confirm:

                // On valid input the display, mobile and addr are updated, and the new address is
                // also sent to the server. On invalid input a toast appears and the panel stays
                // open.
                if (getEtData()) {
                    tv_name.setText(et_name.getText().toString());
                    mobile = et_phone.getText().toString();
                    // Masks the middle digits, e.g. 13812345678 becomes 138****5678; getEtData has
                    // already passed the number through isPhoneNO.
                    tv_phone.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));
                    tv_address.setText(et_address.getText().toString());
                    ll_dialog.setVisibility(View.GONE);
                    String name = et_name.getText().toString();
                    // Read back from tv_address, which was just set from et_address, so it holds
                    // the same text.
                    String address = tv_address.getText().toString();
                    addr = name + "|" + mobile + "|" + address;
                    isOnClick(true);

                    // addr is set before this request is sent, so submit only checks addr and does
                    // not wait for this request's result.
                    new GetOneBuyModifyUserAddressNet(RoadApplication.getInstance().mUser.getUid(), name, mobile, address).execute(true);
                }
                break;
            //弹出修改地址的dialog
            case R.id.iv_edit:
                ll_dialog.setVisibility(View.VISIBLE);
                // Disabling back, submit and edit leaves only the panel's own buttons usable while
                // it is shown.
                isOnClick(false);
                break;
            //确认支付
            case R.id.tv_submit:
                // An empty addr means neither a saved address arrived nor the panel was confirmed.
                if (StringUtils.isEmpty(addr)) {
                    ToastUtils.showStringToast(this, "请填写收货地址");
                } else {
                    // A valid aliString, whether from the intent or saved at 10323, goes straight
                    // to Alipay, so no second order request is made.
                    if (StringUtils.isValid(aliString)) {//现金支付，二次请求
                        AliPayReq aliPayReq = new AliPayReq.Builder()
								.with(this)
								.setSignedAliPayOrderInfo(aliString)
								.create();
                        aliPayReq.setOnAliPayListener(this);
                        AliPayAPI.getInstance().sendPayReq(aliPayReq);
                    } else {
                        // Coin and cash are sent as ints, so the casts drop any fraction, e.g. 5.0
                        // coins become 5.
                        new GetOneBuyOrderNet(RoadApplication.getInstance().mUser.getUid(), bundle, addr, (int) coin, (int) money).execute(true);
                    }
                }
                break;
            //取消弹出框
            case R.id.tv_cancel:
                // Cancelling hides the panel and keeps the previous addr.
                ll_dialog.setVisibility(View.GONE);
                isOnClick(true);
                break;
        }
    }

    /**
     * Validates the panel's boxes in a fixed order: name, phone present, phone format, address. It
     * shows a toast for the first failure only and returns true only when all four checks pass.
     */
    public boolean getEtData(){
        boolean value = false;
        if (StringUtils.isEmpty(et_name.getText().toString())){
            ToastUtils.showLongToast(context, "请填写收货人");
        }else if (StringUtils.isEmpty(et_phone.getText().toString())){
            ToastUtils.showLongToast(context, "请填写手机号码");
        }else if (!J_FormatUtil.isPhoneNO(et_phone.getText().toString())) {
            ToastUtils.showLongToast(context, getString(R.string.J_PHONE_FAIELD));
        }else if (StringUtils.isEmpty(et_address.getText().toString())){
            ToastUtils.showLongToast(context, "请填写详细地址");
        }else {
            value = true;
        }

        return value;
    }

    //设置是否可操作
    public void isOnClick(boolean b){
        findViewById(R.id.iv_back).setEnabled(b);
        findViewById(R.id.tv_back).setEnabled(b);
        findViewById(R.id.tv_submit).setEnabled(b);
        iv_edit.setEnabled(b);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(final BaseEvent baseEvent){
        // 10305 and 10306 are checked in one chain and 10323 and 10324 in a second. Each event id
        // matches at most one branch, and every handled branch hides the tip dialog.
        if (baseEvent.getEventId() == 10305){
            CustomTipDialog.hideTipDialog();
            addressEntity = (OneBuyConfirmAddressEntity) baseEvent.getObject();
            list = addressEntity.getList();
            if(list != null && list.size() != 0){
                tv_name.setText(list.get(0).getName());
                // This local shadows the mobile field, which stays unchanged here; the number
                // reaches the order only through addr.
                String mobile = list.get(0).getMb();
                tv_phone.setText(String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7, mobile.length())));
                tv_address.setText(list.get(0).getAddr());
                // Built from the raw values rather than the masked text, so the full number is
                // sent.
                addr = list.get(0).getName() + "|" + list.get(0).getMb() + "|" + list.get(0).getAddr();
            }
        }
        else if (baseEvent.getEventId() == 10306){
            CustomTipDialog.hideTipDialog();
        }
        //生成订单成功
        if (baseEvent.getEventId() == 10323){
            CustomTipDialog.hideTipDialog();
            OneBuyOrderEntity entity = (OneBuyOrderEntity) baseEvent.getObject();
            // Selected goods are cleared as soon as the order result arrives, before any payment
            // is made.
            OneBuyGoodsDao.removeAllSelectGoods();
            // money is checked again here to choose between finishing the coin-only order and
            // starting the Alipay step.
            if (money == 0) {
                startActivity(new Intent(this, OneBuyOrderResultActivity.class));
                finish();
            } else {//需要支付
                // The string is kept only when valid. A later submit, e.g. after a failed payment,
                // then takes the aliString branch in onClick instead of ordering again.
                if (StringUtils.isValid(entity.getAliString())) aliString = entity.getAliString();
                AliPayReq aliPayReq = new AliPayReq.Builder()
						.with(this)
						.setSignedAliPayOrderInfo(entity.getAliString())
						.create();
                aliPayReq.setOnAliPayListener(this);
                AliPayAPI.getInstance().sendPayReq(aliPayReq);
            }
        }
        else if (baseEvent.getEventId() == 10324){
            CustomTipDialog.hideTipDialog();
            // addr is left as it was, so tapping submit again repeats the order request.
            ToastUtils.showStringToast(this, "生成订单失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches the activity while it is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPaySuccess(String resultInfo) {
        // Same destination as the coin-only path in onDataBack.
        startActivity(new Intent(this, OneBuyOrderResultActivity.class));
        finish();
    }

    @Override
    public void onPayFailure(String resultInfo) {

    }

    @Override
    public void onPayConfirmimg(String resultInfo) {

    }

    @Override
    public void onPayCheck(String status) {

    }
}
