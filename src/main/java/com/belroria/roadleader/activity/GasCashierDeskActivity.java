/*
 * Charges a scanned user for gas. The intent extra "param" is Base64-encoded JSON that becomes a
 * GasCashierDeskEntity, whose userid and ewmbh drive a request for the user's details. Replies to
 * that request and to the charge arrive as EventBus BaseEvents on the main thread, keyed by id:
 * 7041 fills the screen and stores the details, 7042 reports a load failure, 7043 confirms success
 * and 7044 enables submit again. Submitting checks the amount against the loaded balance, detaches
 * the button's listener and sends the charge.
 */
package com.belroria.roadleader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.util.J_Base64;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.GasCashierDeskEntity;
import com.belroria.roadleader.entity.GasUserInfoEntity;
import com.belroria.roadleader.net.GasChargeNet;
import com.belroria.roadleader.net.GasUserInfoNet;
import com.belroria.roadleader.view.EditMoneyText;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加气收费台管理<br>
 */
public class GasCashierDeskActivity extends BaseActivity implements View.OnClickListener {

    GasUserInfoEntity mGasUserInfoEntity;
    GasCashierDeskEntity mGasCashierDeskEntity;
    J_Usr mJ_usr;
    
   
    
    TextView vGasStationName;
    TextView vPlateNumber;
    TextView vBalance;
    TextView vPhoneNum;
    EditMoneyText vMoney;
    Button vSubmit;
    TextView vTitle;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_cashier_desk);
        
        // Registered before initData sends the request, so its reply event is not missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }
    private void initView() {
        vTitle = (TextView) findViewById(R.id.gasCashierDesk_title);
        vTitle.setText("加气收费");
        
        vGasStationName = (TextView) findViewById(R.id.gasCashierDesk_gasStationName);
        vPlateNumber = (TextView) findViewById(R.id.gasCashierDesk_plateNumber);
        vBalance = (TextView) findViewById(R.id.gasCashierDesk_balance);
        vPhoneNum = (TextView) findViewById(R.id.gasCashierDesk_phoneNum);

        vMoney = (EditMoneyText) findViewById(R.id.gasCashierDesk_money);
        vSubmit = (Button) findViewById(R.id.gasCashierDesk_submit);

        // The layout is shared with the fuel screen; the fuel-type row is hidden because this
        // charge sends no fuel type.
        findViewById(R.id.gasCashierDesk_selectGasolineType).setVisibility(View.GONE);
        
        findViewById(R.id.gasCashierDesk_back).setOnClickListener(this);
        findViewById(R.id.gasCashierDesk_submit).setOnClickListener(this);
    }

    private void initData() {
        // With no logged-in user, this opens the code login screen and returns. This screen stays
        // open with empty fields, and mGasUserInfoEntity stays null, so submit is refused.
        if (RoadApplication.getInstance().mUser == null || RoadApplication.getInstance().mUser.getJ_Usr() == null) {
            startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
            return;
        }
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        try {
            // Decodes the Base64 extra to JSON and maps it onto GasCashierDeskEntity; its userid
            // and ewmbh are used both by this request and by the later charge.
            String param = new String(J_Base64.decode(getIntent().getStringExtra("param")));
            mGasCashierDeskEntity = new Gson().fromJson(param, GasCashierDeskEntity.class);
            GasUserInfoNet getUserinfoNet = new GasUserInfoNet(mJ_usr.getId(), mGasCashierDeskEntity.getUserid(), mGasCashierDeskEntity.getEwmbh());
            getUserinfoNet.execute(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gasCashierDesk_back:
                finish();
                break;
            case R.id.gasCashierDesk_submit:
                // Empty or zero amounts are refused; for example, "0.00" parses to 0 and shows the
                // prompt.
                if (TextUtils.isEmpty(vMoney.getText().toString()) || Float.valueOf(vMoney.getText().toString()) == 0) {
                    Toast.makeText(this, "请输入加气金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This comes before the balance comparison because vBalance only holds the user's
                // balance after event 7041.
                if (mGasUserInfoEntity == null) {
                    Toast.makeText(this, "加载收费信息失败，请扫码重试", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Compared as floats: a balance of "30.5" against an amount of "40" is refused,
                // while equal values pass.
                if (Float.valueOf(vBalance.getText().toString()) < Float.valueOf(vMoney.getText().toString())) {
                    Toast.makeText(this, "用户余额不足", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Removing the listener blocks repeat taps while the charge is pending; event 7044
                // restores it.
                vSubmit.setOnClickListener(null);
                // The amount is parsed and formatted through Float, so "50" is sent as "50.0".
                GasChargeNet chargeNet = new GasChargeNet(mGasCashierDeskEntity.getUserid()
                        , mJ_usr.getId()
                        , mGasCashierDeskEntity.getEwmbh()
                        , mGasUserInfoEntity.getSjh()
                        , mGasUserInfoEntity.getCph()
                        , mGasUserInfoEntity.getJqzbh()
                        , mGasUserInfoEntity.getJqzxx()
                        , String.valueOf(Float.valueOf(vMoney.getText().toString())));
                chargeNet.execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCallback(BaseEvent event) {
        // A 7041 event is cast to GasUserInfoEntity; storing it is what lets submit pass its
        // loaded-info check.
        if (event.getEventId() == 7041) {
            GasUserInfoEntity gasUserInfoEntity = (GasUserInfoEntity) event.getObject();
            vGasStationName.setText(gasUserInfoEntity.getJqzxx());
            vPlateNumber.setText(gasUserInfoEntity.getCph());
            vPhoneNum.setText(gasUserInfoEntity.getSjh());
            vBalance.setText(gasUserInfoEntity.getYe());
            
            mGasUserInfoEntity = gasUserInfoEntity;
        } else if (event.getEventId() == 7042) {
            if (TextUtils.isEmpty(event.getMsg())) {
                Toast.makeText(this, "加载收费信息失败，请扫码重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if (event.getEventId() == 7043) {
            // Not cancelable, so the only way out is the button, which closes this screen.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("操作成功")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else if (event.getEventId() == 7044) {
            vSubmit.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
