/*
 * Collects the data for an insurance payment request and sends it: phone, plate, insurer,
 * insurance classes, total and discount amounts, and a note. Classes are picked in
 * SelectInsuranceActivity, which receives the current picks as a JSON extra; the updated list
 * comes back as an ArrayList posted on EventBus to onSelectInsuranceFinished. Submit validates the
 * fields in a fixed order, packs the insurer and the selected classes into JSON, and starts
 * InsuranceCollectMoneyNet. Event 7045 then shows a toast and closes the screen, while 7046 shows
 * a network toast. The EventBus registration lasts from onCreate to onDestroy.
 */
package com.belroria.roadleader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.InsuranceClassEntity;
import com.belroria.roadleader.net.InsuranceCollectMoneyNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.EditMoneyText;
import com.belroria.roadleader.view.FaceAndMoreWidget;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代缴费
 */
public class InsuranceCollectMoneyActivity extends BaseActivity implements View.OnClickListener{

    EditText vPhoneNum;
    TextView vPlatePrefix;
    EditText vPlateNum;
    TextView vCompany;
    TextView vClass;
    EditMoneyText vTotalMoney;
    EditMoneyText vDiscountMoney;
    EditText vNote;

    /**
     * Set only by the insurer dialog; it stays null until the user picks one, which submit checks
     * with TextUtils.isEmpty.
     */
    String mCompanyCode;
    /**
     * Full list last returned by the selection screen, including unchecked entries.
     * mSelectedClassEntities holds only the checked entries with a positive amount, and it is what
     * gets sent and passed back to the selection screen.
     */
    ArrayList<InsuranceClassEntity> mClassEntities;
    ArrayList<InsuranceClassEntity> mSelectedClassEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_collect_money);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.insuranceCollectMoney_back).setOnClickListener(this);

        vPhoneNum = (EditText) findViewById(R.id.insuranceCollectMoney_phoneNum);

        vPlatePrefix = (TextView) findViewById(R.id.insuranceCollectMoney_prefix);
        vPlatePrefix.setOnClickListener(this);

        vPlateNum = (EditText) findViewById(R.id.insuranceCollectMoney_number);

        vCompany = (TextView) findViewById(R.id.insuranceCollectMoney_company);
        vCompany.setOnClickListener(this);

        vClass = (TextView) findViewById(R.id.insuranceCollectMoney_class);
        vClass.setOnClickListener(this);

        vTotalMoney = (EditMoneyText) findViewById(R.id.insuranceCollectMoney_totalMoney);
        vDiscountMoney = (EditMoneyText) findViewById(R.id.insuranceCollectMoney_discountMoney);
        vNote = (EditText) findViewById(R.id.insuranceCollectMoney_note);

        findViewById(R.id.insuranceCollectMoney_submit).setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.insuranceCollectMoney_back:
                finish();
                break;
            case R.id.insuranceCollectMoney_prefix:
                new AlertDialog.Builder(this).setAdapter(
                        new ArrayAdapter<String>(this, R.layout.item_plate_number, AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vPlatePrefix.setText(AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY[which]);
                            }
                        }).show();
                break;
            case R.id.insuranceCollectMoney_company:
                new AlertDialog.Builder(this)
                        .setTitle("请选择保险公司")
                        .setItems(FaceAndMoreWidget.INSURACNE_COMPANY, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                vCompany.setText(FaceAndMoreWidget.INSURACNE_COMPANY[which]);
                                mCompanyCode = FaceAndMoreWidget.INSURACNE_COMPANY_CODE[which];
                            }
                        }).show();
                break;
            case R.id.insuranceCollectMoney_class:
                Intent intent = new Intent(this, SelectInsuranceActivity.class);
                // The current picks are passed as JSON only when at least one is selected;
                // otherwise the selection screen is started with no "json" extra.
                if (mSelectedClassEntities!=null && mSelectedClassEntities.size()>0){
                    intent.putExtra("json",new Gson().toJson(mSelectedClassEntities));
                }
                startActivity(intent);
                break;
            case R.id.insuranceCollectMoney_submit:
                String plateNumber = vPlatePrefix.getText().toString() + vPlateNum.getText().toString().trim();
                plateNumber = plateNumber.toUpperCase();
                // The checks run in this order and stop at the first failure with a toast: phone,
                // typed plate part, plate pattern, insurer, then total amount.
                if (vPhoneNum.getText().toString().isEmpty()){
                    Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (vPlateNum.getText().toString().isEmpty()){
                    Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!plateNumber.matches("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$")){
                    Toast.makeText(this,getResources().getString(R.string.collectionDialog_plateFail),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mCompanyCode)){
                    Toast.makeText(this,"请选择保险公司",Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty total is rejected, and so is one that parses to zero: "0.00" gives 0.0
                // and shows the toast. The discount field is not checked and is sent as typed,
                // possibly empty.
                if (vTotalMoney.getText().toString().trim().isEmpty() || Float.valueOf(vTotalMoney.getText().toString().trim())==0){
                    Toast.makeText(this,"请输入保单总金额",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The insurer becomes {"insuranceno": code, "insurancename": shown name}. Each
                // selected class becomes one {"typeno", "typename", "je"} entry holding its id,
                // name and amount.
                JSONObject jsonCompany = new JSONObject();
                JSONArray jsonClassArray = new JSONArray();
                try {
                    jsonCompany.put("insuranceno",mCompanyCode);
                    jsonCompany.put("insurancename",vCompany.getText().toString());
                    // no insurance classes are selected until the selection screen reports back
                    if (mSelectedClassEntities != null) {
                        for (InsuranceClassEntity mSelectedClassEntity : mSelectedClassEntities) {
                            JSONObject temp = new JSONObject();
                            temp.put("typeno", mSelectedClassEntity.getId());
                            temp.put("typename", mSelectedClassEntity.getName());
                            temp.put("je", mSelectedClassEntity.getMoney());
                            jsonClassArray.put(temp);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.i("-->",jsonCompany.toString());
                LogUtils.i("-->",jsonClassArray.toString());
                // The user id is read from RoadApplication's mUser, so this path needs a logged-in
                // user there. The amounts are sent as the raw field text, not as parsed numbers.
                new InsuranceCollectMoneyNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()
                        , vPhoneNum.getText().toString(),plateNumber,vDiscountMoney.getText().toString(),vTotalMoney.getText().toString(),
                        vNote.getText().toString(), jsonCompany,jsonClassArray).execute(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectMoneyCallback(BaseEvent baseEvent) {
        // 7045 closes the screen after a toast, while 7046 keeps the form filled so the user can
        // send it again.
        if (baseEvent.getEventId() == 7045){
            Toast.makeText(this,"发送成功",Toast.LENGTH_SHORT).show();
            finish();
        } else if (baseEvent.getEventId() == 7046){
            Toast.makeText(this,"发送失败，请检查网络设置",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * EventBus matches events by their runtime class, so this method receives any ArrayList posted
     * on the default bus, not only lists of InsuranceClassEntity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectInsuranceFinished(ArrayList<InsuranceClassEntity> mClassEntities) {
        this.mClassEntities = mClassEntities;
        float totalMoney = 0;
        mSelectedClassEntities = new ArrayList<>();
        for (InsuranceClassEntity mClassEntity : mClassEntities) {
            // Only entries that are checked and have an amount above zero count. Given entries
            // checked at 100, checked at 0 and unchecked at 50, one selection remains and the
            // label reports one kind. Each callback builds a fresh selection list that replaces
            // the previous one.
            if (mClassEntity.isChecked() && mClassEntity.getMoney() > 0) {
                mSelectedClassEntities.add(mClassEntity);
                totalMoney += mClassEntity.getMoney();
            }
        }
        if (mSelectedClassEntities.size()>0) {
            vClass.setText("共选择了" + mSelectedClassEntities.size() + "种保险");
        } else {
            vClass.setText("请选择险种");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
