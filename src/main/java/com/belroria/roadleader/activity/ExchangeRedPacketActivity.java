/*
 * Lets the user exchange a red-packet balance for a payout to the account entered in the AliPay
 * fields. initData reads the cached balance and exchange rules from FMDataDao, and it requests the
 * rules from the server when none are cached. The rules supply the fee rate cost and the minimum
 * and maximum amounts. Each edit of the amount runs onTextChanged, which shows the fee and the
 * amount left after it. On submit, checkData validates the account, name and amount and stores
 * them in zfbid, zfbName and money, and these become the ExchangeRedPacketNet arguments. Results
 * come back as EventBus events on the main thread.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.RuleEntity;
import com.belroria.roadleader.net.ExchangeRedPacketNet;
import com.belroria.roadleader.net.GetRuleNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.BottomPopWindow;
import com.belroria.roadleader.view.EditMoneyText;
import com.belroria.roadleader.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeRedPacketActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

    private static final String TAG = ExchangeRedPacketActivity.class.getSimpleName();

    private Context mContext;

    EditText vAliPayAccount;
    EditText vAliPayName;
    EditMoneyText vMoneyText;
    TextView realRedPacketMoney;
    TextView vBalance;
    TextView vExchangeAll;
    TextView vService;

    private String userid;

    /**
     * zfbid, zfbName and money are filled by checkData from the input fields just before
     * submission, and hold the request arguments.
     */
    private String zfbid;

    private String zfbName;

    private String money;

    private LoadingDialog loadingDialog;

    RedPacketBean mRedPacketBean;

    RuleEntity ruleEntity;

    BottomPopWindow vBottomPopWindow;

    /**
     * This is the fee rate applied to the entered amount. It stays at 0.02 until the rules supply
     * their own value: an entry of 100 gives a fee of 2.
     */
    private float cost=0.02f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initData, so a GetRuleNet result sent from there has a
        // subscriber.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_exchange_red_packet);
        mContext=this;
        userid= RoadApplication.getInstance().mUser.getUid();
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.exchangeRedPacket_back).setOnClickListener(this);
        vAliPayAccount= (EditText) findViewById(R.id.exchangeRedPacket_alipayAccount);
        vAliPayName=(EditText) findViewById(R.id.exchangeRedPacket_alipayName);
        vMoneyText= (EditMoneyText) findViewById(R.id.exchangeRedPacket_money);
        realRedPacketMoney=(TextView) findViewById(R.id.realRedPacket_money);
        vBalance= (TextView) findViewById(R.id.exchangeRedPacket_balance);
        vExchangeAll= (TextView) findViewById(R.id.exchangeRedPacket_exchangeAll);
        vService=(TextView) findViewById(R.id.exchangeRedPacket_service);
        findViewById(R.id.exchangeRedPacket_exchangeGuide).setOnClickListener(this);
        findViewById(R.id.exchangeRedPacket_submit).setOnClickListener(this);
        vExchangeAll.setOnClickListener(this);
        vBottomPopWindow=new BottomPopWindow(ExchangeRedPacketActivity.this, R.layout.layout_red_packet_explain);
        vBottomPopWindow.setTitle("兑换说明");
        // The activity watches the amount field so fee and net amount follow every edit.
        vMoneyText.addTextChangedListener(this);
    }

    private void initData(){
        mRedPacketBean= FMDataDao.getRedPacketBean();
        ruleEntity= FMDataDao.getRuleEntity();
        // Without a cached bean the balance label keeps its layout text.
        if (mRedPacketBean != null){
            vBalance.setText(String.valueOf(mRedPacketBean.getTotal()));
        }
        if (ruleEntity!= null){
            cost=ruleEntity.getCost();
            vBottomPopWindow.setInfo(ruleEntity);
        }else{
            // No rules are cached, so they are fetched. Until the rules event arrives, cost keeps
            // its default and checkData refuses every submission because ruleEntity is null.
            new GetRuleNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.exchangeRedPacket_back:
                finish();
                break;
            case R.id.exchangeRedPacket_exchangeAll:
                if (mRedPacketBean != null){
                    // Setting the text fires onTextChanged, so the fee and net amount update for
                    // the full balance.
                    vMoneyText.setText(String.valueOf(mRedPacketBean.getTotal()));
                }
                break;
            case R.id.exchangeRedPacket_exchangeGuide:
                vBottomPopWindow.show();
                break;
            case R.id.exchangeRedPacket_submit:
                if (!CommonUtils.hasNetWork(mContext)) {
                    ToastUtils.showStringToast(mContext, getString(R.string.toast_no_network));
                }else if (checkData()){
                    // A new dialog is created for each submission; the event handler dismisses it.
                    loadingDialog=new LoadingDialog(mContext);
                    loadingDialog.show();
                    new ExchangeRedPacketNet(userid,zfbid,zfbName,money).execute(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the account, then the name, then the amount, and stops at the first failure with a
     * toast. The amount must be strictly between minM and maxM and no more than the balance. With
     * minM 10 and maxM 1000, 10 and 1000 are rejected and 10.01 passes; an amount equal to the
     * balance passes.
     */
    private boolean checkData(){
        zfbid=vAliPayAccount.getText().toString().trim();
        if (StringUtils.isEmpty(zfbid)){
            ToastUtils.showLongToast(mContext,"请输入您的支付宝账号");
            return false;
        }else{
            zfbName=vAliPayName.getText().toString().trim();
            if (StringUtils.isEmpty(zfbName)){
                ToastUtils.showLongToast(mContext,"请输入您的姓名");
                return false;
            }else{
                money=vMoneyText.getText().toString().trim();
                if (StringUtils.isEmpty(money)){
                    ToastUtils.showLongToast(mContext,"请输入兑换金额");
                    return false;
                }else{
                    float moneyF= NumberUtil.parseFloat(money,0);
                    if (ruleEntity == null){
                        // Without rules no limits are known, so the submission is refused with no
                        // toast.
                        return false;
                    }else if (moneyF<= ruleEntity.getMinM() || moneyF >= ruleEntity.getMaxM()){
                        ToastUtils.showLongToast(mContext,"单笔兑换金额应大于"+ ruleEntity.getMinM()+"元并小于"+ruleEntity.getMaxM()+"元");
                        return false;
                    }else if (mRedPacketBean == null || moneyF > mRedPacketBean.getTotal()){
                        ToastUtils.showLongToast(mContext,"兑换金额不能大于可兑换金额");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8129: // exchange succeeded
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(mContext, "兑换成功");
                // The form activity is not finished and stays underneath the success screen.
                startActivity(new Intent(ExchangeRedPacketActivity.this, ExchangeSuccessActivity.class));
                break;
            case 8130: // exchange failed
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(mContext, baseEvent.getMsg());
                break;
            case 8133: // rules loaded
                // These are the rules fetched by initData. Their fee rate is adopted, they are
                // stored with FMDataDao where initData looks for them, and they are passed to the
                // explanation popup.
                ruleEntity = (RuleEntity) baseEvent.getObject();
                // Fee and net values already on screen are not recomputed until the amount text
                // changes again.
                cost=ruleEntity.getCost();
                FMDataDao.setRuleEntity(ruleEntity);
                vBottomPopWindow.setInfo(ruleEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // On every edit the fee is cost × amount rounded half-up to 2 places, and the net is the
        // amount minus the fee. With cost 0.02, an entry of 100 shows a fee of 2 and a net of 98.
        String money=s.toString();
        // Clearing the field leaves the previous fee and net values on screen.
        if (money.length()> 0){
            float moneyF= NumberUtil.parseFloat(money,0);
            float service=NumberUtil.getFloatFromFloatRoundHalfUp(cost*moneyF, 2);
            float realMoney = moneyF-service;
            vService.setText(StringUtils.getMoneyFormat(service));
            realRedPacketMoney.setText(StringUtils.getMoneyFormat(realMoney));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
