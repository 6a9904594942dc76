/*
 * Checks the plate and the owner name, then starts OilBindCarNet with the user id, the full plate
 * and the owner. The answer comes back as a BaseEvent on the main thread: success closes the
 * screen with RESULT_OK, and failure keeps it open with a toast. The screen is registered on
 * EventBus from onCreate to onDestroy, so it hears results only while alive.
 */
package com.belroria.roadleader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.OilBindCarNet;
import com.belroria.roadleader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加车牌：选省份简称、填车牌号和车主姓名，绑定到本帐号（加油生成二维码需要）。
 * 结果事件：10199 绑定成功，10200 失败
 */
public class AddPlateNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 车牌号的省份简称
     */
    public static final String[] PLATE_NUMBER_PREFIX_ARRAY = new String[]{
            "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣",
            "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};

    private TextView vPlatePrefix;
    private EditText vPlateNumber;
    private EditText vOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plate_number);
        // Registered before any submit can start a request, so its answer is never missed.
        EventBus.getDefault().register(this);
        vPlatePrefix = (TextView) findViewById(R.id.addPlate_prefix);
        vPlateNumber = (EditText) findViewById(R.id.addPlate_number);
        vOwner = (EditText) findViewById(R.id.addPlate_owner);
        vPlatePrefix.setOnClickListener(this);
        findViewById(R.id.addPlate_back).setOnClickListener(this);
        findViewById(R.id.addPlate_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addPlate_back:
                finish();
                break;
            case R.id.addPlate_prefix:
                new AlertDialog.Builder(this).setAdapter(
                        new ArrayAdapter<String>(this, R.layout.item_plate_number, PLATE_NUMBER_PREFIX_ARRAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, an index into the same array the
                                // adapter shows.
                                vPlatePrefix.setText(PLATE_NUMBER_PREFIX_ARRAY[which]);
                            }
                        }).show();
                break;
            case R.id.addPlate_submit:
                // Upper-cased so that lower-case input such as ab12345 passes the check.
                String number = vPlateNumber.getText().toString().trim().toUpperCase();
                String owner = vOwner.getText().toString().trim();
                // 省份简称之后是 6 或 7 位字母数字（新能源车 7 位）
                if (!number.matches("[A-Z][A-Z0-9]{5,6}")) {
                    ToastUtils.showStringToast(this, "请输入正确的车牌号");
                } else if (TextUtils.isEmpty(owner)) {
                    ToastUtils.showStringToast(this, "请输入车主姓名");
                } else {
                    // Binds by the user id, not by the sid that AddMyCarInfoActivity sends. The
                    // plate is the shown prefix plus the number.
                    new OilBindCarNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                            vPlatePrefix.getText().toString() + number, owner).execute(true);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Every posted BaseEvent reaches this method; ids other than the two result ids are
        // ignored.
        if (baseEvent.getEventId() == 10199) {
            ToastUtils.showStringToast(this, "车牌绑定成功");
            setResult(RESULT_OK);
            finish();
        } else if (baseEvent.getEventId() == 10200) {
            // A non-empty message from the event is shown as is; otherwise a generic retry text is
            // shown.
            ToastUtils.showStringToast(this, TextUtils.isEmpty(baseEvent.getMsg()) ? "车牌绑定失败，请稍后再试" : baseEvent.getMsg());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a closed screen gets no late results.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
