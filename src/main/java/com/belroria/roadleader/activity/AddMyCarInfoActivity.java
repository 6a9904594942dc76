/*
 * Collects the plate, car model, frame number and engine number, checks the plate and the model,
 * and posts them as JSON through J_ClientApi with this activity as the callback. The model comes
 * back from J_SelectCarBards through onActivityResult. On success the screen posts
 * ADD_MY_CAR_INFO_SUCCESS on EventBus, returns RESULT_OK and closes; on failure it stays open with
 * a toast.
 */
package com.belroria.roadleader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.sd.activity.me.J_SelectCarBards;
import com.sd.bean.J_CarBrand;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_AbxProtocol;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加我的车辆：车牌号、车型（J_SelectCarBards 选）、车架号、发动机号，提交后加入我的车辆列表
 */
public class AddMyCarInfoActivity extends BaseActivity implements View.OnClickListener, J_Callback<Object> {

    /**
     * Matched in onActivityResult to tell the model picker's answer from other results.
     */
    private static final int REQUEST_CAR_BRAND = 100;

    private TextView vPlatePrefix;
    private EditText vPlateNumber;
    private TextView vCarName;
    private EditText vCarCode;
    private EditText vCarDrive;
    /**
     * Null until a model is picked; submit refuses to send without it.
     */
    private J_CarBrand mCarBrand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_my_car_info);
        vPlatePrefix = (TextView) findViewById(R.id.addCar_platePrefix);
        vPlateNumber = (EditText) findViewById(R.id.addCar_plateNumber);
        vCarName = (TextView) findViewById(R.id.addCar_carName);
        vCarCode = (EditText) findViewById(R.id.addCar_carCode);
        vCarDrive = (EditText) findViewById(R.id.addCar_carDrive);
        vPlatePrefix.setOnClickListener(this);
        vCarName.setOnClickListener(this);
        findViewById(R.id.addCar_back).setOnClickListener(this);
        findViewById(R.id.addCar_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addCar_back:
                finish();
                break;
            case R.id.addCar_platePrefix:
                // Uses the prefix list of AddPlateNumberActivity; the index of the tapped row
                // picks the text shown.
                new AlertDialog.Builder(this).setAdapter(
                        new ArrayAdapter<String>(this, R.layout.item_plate_number, AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vPlatePrefix.setText(AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY[which]);
                            }
                        }).show();
                break;
            case R.id.addCar_carName:
                startActivityForResult(new Intent(this, J_SelectCarBards.class), REQUEST_CAR_BRAND);
                break;
            case R.id.addCar_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Trimmed and upper-cased first, so " ab12345 " becomes AB12345 before the check.
        final String number = vPlateNumber.getText().toString().trim().toUpperCase();
        // Requires one letter followed by five or six letters or digits. AB12345 passes; A1234
        // fails because only four characters follow the letter.
        if (!number.matches("[A-Z][A-Z0-9]{5,6}")) {
            ToastUtils.showStringToast(this, "请输入正确的车牌号");
            return;
        }
        if (mCarBrand == null) {
            ToastUtils.showStringToast(this, "请选择车型");
            return;
        }
        // The plate is whatever vPlatePrefix shows at submit time followed by the number, for
        // example 京 plus AB12345.
        final String plate = vPlatePrefix.getText().toString() + number;
        // The frame and engine numbers are not checked and may be sent empty.
        final String carCode = vCarCode.getText().toString().trim();
        final String carDrive = vCarDrive.getText().toString().trim();
        // The values are read into finals before the request, so the anonymous protocol's post()
        // sends the form as it was when submit was tapped.
        J_ClientApi.get().makeRequest(new J_AbxProtocol<Object>() {
            @Override
            public String url() {
                return "http://service.example/rooodad/add_car_1_0.do";
            }

            @Override
            public String post() {
                JsonObject jsonObject = new JsonObject();
                // Needs a signed-in user, because the sid comes from mUser.getJ_Usr().
                jsonObject.addProperty("sid", RoadApplication.getInstance().mUser.getJ_Usr().getSid());
                jsonObject.addProperty("carnumber", plate);
                jsonObject.addProperty("cb", mCarBrand.getCar_name());
                jsonObject.addProperty("car_img", mCarBrand.getCar_img());
                jsonObject.addProperty("carcode", carCode);
                jsonObject.addProperty("cardrive", carDrive);
                return jsonObject.toString();
            }
        }.tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAR_BRAND && resultCode == RESULT_OK && data != null) {
            // The chosen model travels as a Serializable extra keyed by the J_CarBrand class name.
            // A cancelled pick keeps the previous choice, but an OK result without the extra
            // clears it.
            mCarBrand = (J_CarBrand) data.getSerializableExtra(J_CarBrand.class.getName());
            if (mCarBrand != null) {
                vCarName.setText(mCarBrand.getCar_name());
            }
        }
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        ToastUtils.showStringToast(this, "添加成功");
        BaseEvent event = new BaseEvent();
        event.setEventId(Local.ADD_MY_CAR_INFO_SUCCESS);
        // Tells any EventBus subscriber that a car was added, in addition to the RESULT_OK handed
        // to the caller.
        EventBus.getDefault().post(event);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        // Shows the exception's message, or a generic retry text when the message is empty.
        ToastUtils.showStringToast(this, TextUtils.isEmpty(e.getMessage()) ? "添加失败，请稍后再试" : e.getMessage());
    }
}
