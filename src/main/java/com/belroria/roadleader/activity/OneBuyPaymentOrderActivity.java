/*
 * Payment screen for a level upgrade. It reads the grade, name and amounts from the launching
 * Intent, shows the price, and on confirm asks the server for an upgrade order with
 * GetOneBuyUpgradeNet. The reply arrives as EventBus event 10327, and its signed order string is
 * sent to AliPayAPI. On a successful payment the screen forwards the same extras plus the order
 * number to OneBuyPaymentResultActivity and closes.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.OneBuyUpgradeBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.GetOneBuyUpgradeNet;
import com.belroria.roadleader.pay.alipay.AliPayAPI;
import com.belroria.roadleader.pay.alipay.AliPayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyPaymentOrderActivity extends BaseActivity implements View.OnClickListener, AliPayReq.OnAliPayListener {
    private static final String TAG = OneBuyPaymentOrderActivity.class.getSimpleName();
    private Context context;
    private TextView tv_grade_lv, tv_grade_num, tv_confirm_payment;
    private String userid;
    private MyOilBean mMyOilBean;
    private int grade;
    private String name;
    private int nums;
    private int numc;
    private double dNum;
    private int num;
    private OneBuyUpgradeBean oneBuyUpgradeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_payment_order);
        context = this;
        EventBus.getDefault().register(this);
        userid = RoadApplication.getInstance().mUser.getUid();
        mMyOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        // Defaults apply when the launcher omits an extra: grade 2, nums 4, numc 100 and a price
        // of 5.
        grade = getIntent().getIntExtra("grade", 2);
        name = getIntent().getStringExtra("name");
        nums = getIntent().getIntExtra("nums", 4);
        numc = getIntent().getIntExtra("numc", 100);
        num = getIntent().getIntExtra("num", 5);
        // Stored as a double, so string concatenation shows one decimal, e.g. num 5 is displayed
        // as "¥5.0".
        dNum = num;
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_grade_lv = (TextView) findViewById(R.id.tv_grade_lv);
        tv_grade_num = (TextView) findViewById(R.id.tv_grade_num);
        tv_confirm_payment = (TextView) findViewById(R.id.tv_confirm_payment);
        tv_confirm_payment.setOnClickListener(this);
    }

    @SuppressLint("DefaultLocale")
    public void initData() {
        // For example grade 3 and name "A" produce "等级LV3：A".
        tv_grade_lv.setText(String.format("等级LV%d：%s", grade, name));
        tv_grade_num.setText("¥" + dNum);
        tv_confirm_payment.setText("确认支付  ¥" + dNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_confirm_payment:
                // Sends one less than the displayed grade, e.g. LV3 is requested as 2; the reply
                // comes back as event 10327.
                new GetOneBuyUpgradeNet(userid, grade - 1).execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent event) {
        switch (event.getEventId()) {
            case 10327:
                oneBuyUpgradeBean = (OneBuyUpgradeBean) event.getObject();
                // The listener is this activity, so the payment outcome arrives in onPaySuccess
                // and the other OnAliPayListener methods.
                AliPayReq.Builder builder = new AliPayReq.Builder().with(this);
                AliPayReq aliPayReq = builder.setSignedAliPayOrderInfo(oneBuyUpgradeBean.getAliString())
                        .create().setOnAliPayListener(this);
                AliPayAPI.getInstance().sendPayReq(aliPayReq);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPaySuccess(String resultInfo) {
        // Without an upgrade reply there is no order number to pass on, so nothing happens;
        // otherwise finish() drops this screen once the result screen is started.
        if (oneBuyUpgradeBean != null) {
            Intent intent = new Intent(context, OneBuyPaymentResultActivity.class);
            intent.putExtra("data", mMyOilBean);
            intent.putExtra("orderno", oneBuyUpgradeBean.getOrderno());
            intent.putExtra("grade", grade);
            intent.putExtra("name", name);
            intent.putExtra("nums", nums);
            intent.putExtra("numc", numc);
            startActivity(intent);
            finish();
        }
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
