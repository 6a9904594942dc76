/*
 * Lets the user ask for an insurance price quote for a plate number and a phone number, prefilled
 * from a JSON string passed in the "json" intent extra. onCreate registers with EventBus, wires
 * the views, then reads the session user and the extra. Submit either opens a chat screen straight
 * away when the status is "09", or validates the plate and starts InsuranceAskPriceNet. BaseEvents
 * arrive in onDataCallback on the main thread: 7015 opens the chat screen and 7016 shows a dialog
 * or a toast. The registration made in onCreate is released in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.activity.me.J_BindPhone;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.InsuranceAskPriceNet;
import com.belroria.roadleader.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceAskPriceActivity extends BaseActivity implements View.OnClickListener{
    private EditText vPhoneNum;
    private TextView vPlatePrefix;
    private EditText vPlateNum;
    private Button vSubmit;
    /**
     * Status read from the "zt" key of the intent JSON; "09" changes the submit button so that it
     * opens the chat screen instead of sending a request.
     */
    private String mStatus;

    private J_Usr mJ_usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_ask_price);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView(){
        vPhoneNum = (EditText) findViewById(R.id.insuranceAskPrice_phoneNum);
        vPlatePrefix = (TextView) findViewById(R.id.insuranceAskPrice_platePrefix);
        vPlateNum = (EditText) findViewById(R.id.insuranceAskPrice_plate);
        vSubmit = (Button) findViewById(R.id.insuranceAskPrice_submit);

        findViewById(R.id.insuranceAskPrice_back).setOnClickListener(this);
        vPlatePrefix.setOnClickListener(this);
        vSubmit.setOnClickListener(this);
    }

    private void initData(){
        // mJ_usr stays null unless the stored object is a J_Usr and a session exists, and submit
        // only sends the request when mJ_usr is set.
        Object usrObj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (usrObj instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                mJ_usr = (J_Usr) usrObj;
            }
        }
        // The extra holds "plateno" (the whole plate), "sjh" (the phone number) and "zt" (the
        // status); a JSONException is only printed, and views set before the failure keep their
        // text.
        String json = getIntent().getStringExtra("json");
        try {
            JSONObject obj = new JSONObject(json);
            String plateNo = obj.optString("plateno");
            if (!TextUtils.isEmpty(plateNo)){
                // The first character of the plate goes to the prefix view and the rest to the
                // editable field, so a seven-character plate splits into 1 + 6 characters.
                vPlatePrefix.setText(plateNo.subSequence(0,1));
                vPlateNum.setText(plateNo.subSequence(1,plateNo.length()));
            }
            vPhoneNum.setText(obj.optString("sjh"));
            mStatus = obj.optString("zt");
            // optString returns "" for a missing key, so after a successful parse mStatus is a
            // non-null string, which the equals check in onClick relies on.
            if (TextUtils.isEmpty(mStatus)){
                mStatus = "";
            } else if (mStatus.equals("09")){
                vSubmit.setText(getResources().getString(R.string.insuranceAskPrice_btn2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.insuranceAskPrice_back:
                finish();
                break;
            case R.id.insuranceAskPrice_platePrefix:
                // The list and the click handler both index PLATE_NUMBER_PREFIX_ARRAY, so the
                // tapped row position maps directly to the prefix text that is stored.
                new AlertDialog.Builder(this).setAdapter(
                        new ArrayAdapter<String>(this, R.layout.item_plate_number, AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                vPlatePrefix.setText(AddPlateNumberActivity.PLATE_NUMBER_PREFIX_ARRAY[which]);
                            }
                        }).show();
                break;
            case R.id.insuranceAskPrice_submit:
                if (mStatus.equals("09")){
                    startServiceIM();
                    return;
                }
                // The prefix is joined to the trimmed typed part and then uppercased, so a typed
                // "a12345" becomes "A12345" after the prefix.
                String plateNumber = vPlatePrefix.getText().toString() + vPlateNum.getText().toString().trim();
                plateNumber = plateNumber.toUpperCase();
                if (vPlateNum.getText().toString().trim().isEmpty()){
                    ToastUtils.showStringToast(this, R.string.collectionDialog_needPlate);
                }else if (!plateNumber.matches("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$")){
                    ToastUtils.showStringToast(this, R.string.collectionDialog_plateFail);
                } else if (mJ_usr != null) {
                    new InsuranceAskPriceNet(vPhoneNum.getText().toString().trim(), plateNumber,mJ_usr.getId()).execute(true);
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallback(BaseEvent baseEvent) {
        if (7015==baseEvent.getEventId()){
            startServiceIM();
        }else if (7016==baseEvent.getEventId()){
            if (!TextUtils.isEmpty(baseEvent.getMsg())) {
                // A message of exactly "201" gets a dialog offering to open J_BindPhone. Any other
                // non-empty message is shown as it is in a toast, and an empty one falls back to
                // the no_internet_tip string.
                if (baseEvent.getMsg().equals("201")){
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("发起询价需要先绑定手机号")
                            .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(InsuranceAskPriceActivity.this, J_BindPhone.class));
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    ToastUtils.showStringToast(this,baseEvent.getMsg());
                }
            }else {
                ToastUtils.showStringToast(this, getResources().getString(R.string.no_internet_tip));
            }
        }
    }

    /**
     * Opens FriendChatActivity with a fixed recipient id, display name and avatar URL as extras;
     * it is reached both from submit with status "09" and from event 7015.
     */
    private void startServiceIM() {
        Intent intent = new Intent(this, FriendChatActivity.class);
        intent.putExtra("to_user_id", "b352456791b24579809c5641d110bc15");
        intent.putExtra("to_user_name", "路爸客服");
        intent.putExtra("to_user_head_img", "http://img.example/group3/M00/71/E7/jNIElVjc3dyEcdqhAAAAAP0woL4146.jpg");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
