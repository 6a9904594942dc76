/*
 * Shows the balance passed in the starting intent, lets the user pick a withdrawal amount from a
 * server-supplied list, and submits an Alipay withdrawal. onCreate registers for EventBus events,
 * shows a loading dialog and requests the option list. The MAIN-thread onCallback then fills
 * withoutOptions and rebuilds the radio buttons through initRadioButton. The chosen amount lives
 * in the field without, which the radio group listener, the bottom sheet and the submit request
 * all read. A success event subtracts that amount from balance, stores it through FMDataDao, opens
 * ExchangeSuccessActivity and closes this screen; failure events only dismiss the loader and show
 * the message.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.net.GetWithoutListProtocol;
import com.belroria.roadleader.net.WithoutMoneyProtocol;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 余额明细
 */
public class WithoutCashActivity extends BaseActivity {
    private ImageView fmRedPacket_back;
    private TextView fmRedPacket_balance;
    private TextView fmRedPacket_exchangeLog;
    private RadioButton rg_option_10;
    private RadioButton rg_option_50;
    private RadioButton rg_option_100;
    private RadioGroup linear_map;
    /**
     * Current balance in yuan, seeded from the "balance" intent extra (0 when the extra is absent)
     * and reduced locally after a successful withdrawal.
     */
    private float balance;//余额
    private LoadingDialog loadingDialog;
    private BottomDialog wechatDialog;
    private BottomDialog alipayDialog;
    private ImageView iv_wechat_withdraw_cash;
    private ImageView iv_alipay_withdraw_cash;
    /**
     * Amount selected for withdrawal; starts at 10, is replaced by the first option whenever
     * initRadioButton sees a non-empty list, and then by whichever radio button gets checked.
     */
    int without = 10;
    /**
     * Withdrawal amounts in button order; empty until event 10215 arrives, so the first
     * initRadioButton call from initView hides all three option buttons.
     */
    private List<Integer> withoutOptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_balance);
        StatusBarCompat.setTranslucent(getWindow(), true);
        // Registration comes before the option request below, because EventBus delivers an event
        // only to subscribers registered when it is posted.
        EventBus.getDefault().register(this);
        balance = getIntent().getFloatExtra("balance", 0);
        initView();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The loader stays up until onCallback receives either the option list (10215) or event
        // 10216, both of which dismiss it.
        loadingDialog.show();
        new GetWithoutListProtocol().execute(true);
    }

    private void initView() {
        RelativeLayout rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        rl_top.setPadding(0, statusBarHeight, 0, 0);
        fmRedPacket_back = (ImageView) findViewById(R.id.fmRedPacket_back);
        fmRedPacket_balance = (TextView) findViewById(R.id.fmRedPacket_balance);
        fmRedPacket_exchangeLog = (TextView) findViewById(R.id.fmRedPacket_exchangeLog);
        rg_option_10 = (RadioButton) findViewById(R.id.rg_option_10);
        rg_option_50 = (RadioButton) findViewById(R.id.rg_option_50);
        rg_option_100 = (RadioButton) findViewById(R.id.rg_option_100);
        linear_map = (RadioGroup) findViewById(R.id.linear_map);
        fmRedPacket_balance.setText(StringUtils.getMoneyFormat(balance));
        fmRedPacket_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_wechat_withdraw_cash = (ImageView) findViewById(R.id.iv_wechat_withdraw_cash);
        iv_wechat_withdraw_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showLongToast(WithoutCashActivity.this, "微信提现功能开通中...");
            }
        });
        iv_alipay_withdraw_cash = (ImageView) findViewById(R.id.iv_alipay_withdraw_cash);
        iv_alipay_withdraw_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The balance is compared with the selected amount, not with the smallest option;
                // e.g. balance 30 with 50 selected shows the shortfall toast instead of opening
                // the sheet.
                if (balance < without) {
                    ToastUtils.showLongToast(WithoutCashActivity.this, "余额不足，暂时无法提取...");
                } else {
                    showAlipayPopwindow();
                }
            }
        });

        // Runs after the Alipay listener is attached, because setOnClickListener makes a view
        // clickable again; in the other order the setClickable(false) applied for an empty list
        // would be undone.
        initRadioButton();
        linear_map.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to the same list index its label was taken from in
                // initRadioButton, so without matches the number shown on the checked button.
                switch (checkedId) {
                    case R.id.rg_option_10:
                        without = withoutOptions.get(0);
                        break;
                    case R.id.rg_option_50:
                        without = withoutOptions.get(1);
                        break;
                    case R.id.rg_option_100:
                        without = withoutOptions.get(2);
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the option buttons from withoutOptions and balance; a null or empty list hides all
     * three buttons and makes the Alipay image unclickable. Otherwise the switch relies on case
     * fall-through: size 3 labels the third button and falls into case 2, size 2 starts at the
     * second, and each of these sizes ends in case 1, which labels the first button and resets
     * without to the first amount. Sizes above 3 match no case, so no label is set and without is
     * not reset.
     */
    private void initRadioButton() {
        if (withoutOptions == null || withoutOptions.size() == 0) {
            rg_option_10.setVisibility(View.GONE);
            rg_option_50.setVisibility(View.GONE);
            rg_option_100.setVisibility(View.GONE);
            iv_alipay_withdraw_cash.setClickable(false);
        } else {
            iv_alipay_withdraw_cash.setClickable(true);
            switch (withoutOptions.size()) {
                case 3:
                    rg_option_100.setVisibility(View.VISIBLE);
                    rg_option_100.setText(String.valueOf(withoutOptions.get(2)) + "元");
                case 2:
                    rg_option_50.setVisibility(View.VISIBLE);
                    rg_option_50.setText(String.valueOf(withoutOptions.get(1)) + "元");
                case 1:
                    without = withoutOptions.get(0);
                    rg_option_10.setVisibility(View.VISIBLE);
                    rg_option_10.setText(String.valueOf(withoutOptions.get(0)) + "元");
                    break;
            }

            // Buttons whose amount exceeds the balance are disabled, and the first button is
            // checked whenever it is affordable. Example: options [10, 50, 100] with balance 60
            // fail the first test (60 < 100), pass the second (60 >= 50), disable the 100 button
            // and check the first one; with balance 5 all three are disabled and nothing is
            // checked.
            if (withoutOptions.size() >= 3 && balance >= withoutOptions.get(2)) {
                rg_option_10.setChecked(true);
            } else if (withoutOptions.size() >= 2 && balance >= withoutOptions.get(1)) {
                rg_option_100.setEnabled(false);
                rg_option_10.setChecked(true);
            } else if (withoutOptions.size() >= 1 && balance >= withoutOptions.get(0)) {
                rg_option_50.setEnabled(false);
                rg_option_100.setEnabled(false);
                rg_option_10.setChecked(true);
            } else {
                rg_option_10.setEnabled(false);
                rg_option_50.setEnabled(false);
                rg_option_100.setEnabled(false);
            }
        }
    }

    /**
     * 打开微信提现界面
     */
    private void showWechatPopwindow() {
        wechatDialog = BottomDialog.create(getSupportFragmentManager());
        wechatDialog.setLayoutRes(R.layout.layout_wechat_withdraw_cash)
                .setDimAmount(0.3f)
                .setCancelOutside(false)
                .setTag("BottomDialog")
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initWechatBottomDialog(v);
                    }
                })
                .show();
    }
    /**
     * 打开支付宝提现界面
     */
    private void showAlipayPopwindow() {
        // The Alipay sheet is stored in wechatDialog, the field its dismiss button closes;
        // setCancelOutside(false) keeps outside touches from closing it, so that button is the way
        // out.
        wechatDialog = BottomDialog.create(getSupportFragmentManager());
        wechatDialog.setLayoutRes(R.layout.layout_alipay_withdraw_cash)
                .setDimAmount(0.3f)
                .setCancelOutside(false)
                .setTag("BottomDialog")
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initAlipayBottomDialog(v);
                    }
                })
                .show();
    }

    private void initWechatBottomDialog(final View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_dismiss = (ImageView) view.findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
            }
        });
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_balance.setText(without + "");

        TextView tv_service_charge = (TextView) view.findViewById(R.id.tv_service_charge);
        // The fee is 2% of the selected amount, printed as a raw double: 10 gives "0.2元" and 50
        // gives "1.0元".
        tv_service_charge.setText(without * 0.02 + "元");

        LinearLayout ll_balance = (LinearLayout) view.findViewById(R.id.ll_balance);
        LinearLayout ll_service_charge = (LinearLayout) view.findViewById(R.id.ll_service_charge);

        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initAlipayBottomDialog(final View view) {
        ImageView iv_dismiss = (ImageView) view.findViewById(R.id.iv_dismiss);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        final EditText et_number = (EditText) view.findViewById(R.id.et_number);
        tv_balance.setText(without + "");

        TextView tv_service_charge = (TextView) view.findViewById(R.id.tv_service_charge);
        tv_service_charge.setText(without * 0.02 + "元");

        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatDialog.dismiss();
            }
        });

        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the activity's single loading dialog, which onCallback dismisses on
                // result event 8129 or 8130.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(WithoutCashActivity.this);
                }
                loadingDialog.show();
                // Sends the current user's id, the account text from et_number with surrounding
                // spaces trimmed, and the selected amount as a decimal string.
                new WithoutMoneyProtocol(RoadApplication.getInstance().mUser.getJ_Usr().getId(), et_number.getText().toString().trim(), without + "").execute(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering further events to
        // this activity once it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // 10215 carries the list of amounts, 8129 reports a successful withdrawal, and 8130 and
        // 10216 only dismiss the loader and show the event's message.
        switch (baseEvent.getEventId()) {
            case 10215:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Replacing the list and re-running initRadioButton relabels the buttons and
                // resets without to the first amount.
                withoutOptions = (List<Integer>) baseEvent.getObject();
                initRadioButton();
                break;
            case 8129:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Example: balance 60 after withdrawing 10 becomes 50; the new value is also
                // stored as the red packet bean's sum before this screen closes.
                balance -= without;
                initRadioButton();
                ToastUtils.showLongToast(this, "兑换成功");
                FMDataDao.getRedPacketBean().setSumMoney(balance);
                startActivity(new Intent(this, ExchangeSuccessActivity.class));
                finish();
                break;
            case 8130:
            case 10216:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(this, baseEvent.getMsg());
                break;
        }
    }
}
