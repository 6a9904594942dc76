/*
 * Charges a scanned user for fuel on the shared cashier layout, with a fuel-type choice added. The
 * intent extra "param" is decoded from Base64 JSON into a GasCashierDeskEntity, whose userid and
 * ewmbh drive the user-info request. BaseEvent replies on the main thread fill the screen (7041),
 * report a load failure (7042), confirm success (7043) or enable submit again (7044). The
 * fuel-type row opens a picker built from the loaded user's model list, and the chosen
 * ModellstBean is sent with the amount in the charge.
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
import com.belroria.roadleader.net.GasolineChargeNet;
import com.belroria.roadleader.net.GasolineUserInfoNet;
import com.belroria.roadleader.view.EditMoneyText;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加油收费台管理<br>
 */
public class GasolineCashierDeskActivity extends BaseActivity implements View.OnClickListener {
    
    
    GasUserInfoEntity mGasUserInfoEntity;
    GasCashierDeskEntity mGasCashierDeskEntity;
    J_Usr mJ_usr;
    
    TextView vGasStationName;
    TextView vPlateNumber;
    TextView vBalance;
    TextView vPhoneNum;
    EditMoneyText vMoney;
    Button vSubmit;
    TextView vGasolineType;
    TextView vMoneyTips;
    /**
     * Picker labels, built from the model list on the first open and reused by later opens.
     */
    String[] mGasolineNoArray = null;
    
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
        vGasStationName = (TextView) findViewById(R.id.gasCashierDesk_gasStationName);
        vPlateNumber = (TextView) findViewById(R.id.gasCashierDesk_plateNumber);
        vBalance = (TextView) findViewById(R.id.gasCashierDesk_balance);
        vPhoneNum = (TextView) findViewById(R.id.gasCashierDesk_phoneNum);

        vMoney = (EditMoneyText) findViewById(R.id.gasCashierDesk_money);
        
        vSubmit = (Button) findViewById(R.id.gasCashierDesk_submit);
        vGasolineType = (TextView) findViewById(R.id.gasCashierDesk_gasolineType);
        vMoneyTips = (TextView) findViewById(R.id.gasCashierDesk_moneyTips);
        
        findViewById(R.id.gasCashierDesk_back).setOnClickListener(this);
        findViewById(R.id.gasCashierDesk_submit).setOnClickListener(this);
        // Unlike the gas screen, this row stays visible and opens the fuel-type picker.
        findViewById(R.id.gasCashierDesk_selectGasolineType).setOnClickListener(this);

        // Replaces each 气 with 油 in the layout's tip text and amount hint, because this screen
        // charges for fuel.
        vMoneyTips.setText(vMoneyTips.getText().toString().replace("气","油"));
        vMoney.setHint(vMoney.getHint().toString().replace("气","油"));
    }

    private void initData() {
        // With no logged-in user, this opens the code login screen and returns. The fields stay
        // empty and the picker never opens, so submit stops at the fuel-type check.
        if (RoadApplication.getInstance().mUser == null || RoadApplication.getInstance().mUser.getJ_Usr() == null) {
            startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
            return;
        }
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        try {
            // Decodes the Base64 extra to JSON and maps it onto GasCashierDeskEntity for both the
            // info request and the charge.
            String param = new String(J_Base64.decode(getIntent().getStringExtra("param")));
            mGasCashierDeskEntity = new Gson().fromJson(param, GasCashierDeskEntity.class);
            GasolineUserInfoNet getUserinfoNet = new GasolineUserInfoNet(mJ_usr.getId(), mGasCashierDeskEntity.getUserid(), mGasCashierDeskEntity.getEwmbh());
            getUserinfoNet.execute(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }
    
    /**
     * The chosen fuel type. Only the picker sets it, and the picker only opens once user info is
     * loaded, so a non-null value means mGasUserInfoEntity is set too.
     */
    GasUserInfoEntity.ModellstBean mModellstBean;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gasCashierDesk_back:
                finish();
                break;
            case R.id.gasCashierDesk_selectGasolineType:
                // Does nothing until event 7041 has stored user info with at least one model.
                if (mGasUserInfoEntity != null && mGasUserInfoEntity.getModellst() != null && mGasUserInfoEntity.getModellst().size() > 0) {
                    if (mGasolineNoArray == null) {
                        mGasolineNoArray = new String[mGasUserInfoEntity.getModellst().size()];
                        for (int i = 0; i < mGasUserInfoEntity.getModellst().size(); i++) {
                            mGasolineNoArray[i] = mGasUserInfoEntity.getModellst().get(i).getModelname();
                        }
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("选择油品")
                            .setItems(mGasolineNoArray, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the labels, which were filled in list order,
                                    // so it selects the matching bean.
                                    mModellstBean = mGasUserInfoEntity.getModellst().get(which);
                                    vGasolineType.setText(mModellstBean.getModelname());
                                }
                            })
                            .show();
                }
                break;
            case R.id.gasCashierDesk_submit:
                // Comes first and also serves as the loaded-info check, since mModellstBean
                // implies that vBalance holds a loaded balance.
                if (mModellstBean == null) {
                    Toast.makeText(this,"请选择油品",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Empty or zero amounts are refused; for example, "0.00" parses to 0.
                if (TextUtils.isEmpty(vMoney.getText().toString()) || Float.valueOf(vMoney.getText().toString()) == 0) {
                    Toast.makeText(this, "请输入加油金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Compared as floats: a balance of "30.5" against an amount of "40" is refused,
                // while equal values pass.
                if (Float.valueOf(vBalance.getText().toString()) < Float.valueOf(vMoney.getText().toString())) {
                    Toast.makeText(this, "用户余额不足", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Blocks repeat taps while the charge is pending; event 7044 restores the
                // listener.
                vSubmit.setOnClickListener(null);
                
                // Same arguments as the gas charge plus the chosen model and its name; the amount
                // goes through Float, so "50" is sent as "50.0".
                GasolineChargeNet chargeNet = new GasolineChargeNet(mGasCashierDeskEntity.getUserid()
                        , mJ_usr.getId()
                        , mGasCashierDeskEntity.getEwmbh()
                        , mGasUserInfoEntity.getSjh()
                        , mGasUserInfoEntity.getCph()
                        , mGasUserInfoEntity.getJqzbh()
                        , mGasUserInfoEntity.getJqzxx()
                        , String.valueOf(Float.valueOf(vMoney.getText().toString()))
                        , mModellstBean.getModel()
                        , mModellstBean.getModelname());
                chargeNet.execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCallback(BaseEvent event) {
        if (event.getEventId() == 7041) {
            GasUserInfoEntity gasUserInfoEntity = (GasUserInfoEntity) event.getObject();
            vGasStationName.setText(gasUserInfoEntity.getJqzxx());
            vPlateNumber.setText(gasUserInfoEntity.getCph());
            vPhoneNum.setText(gasUserInfoEntity.getSjh());
            vBalance.setText(gasUserInfoEntity.getYe());

            // Storing it enables the fuel-type picker and the charge that depends on it.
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
        // Matches the registration in onCreate, so events stop reaching this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
