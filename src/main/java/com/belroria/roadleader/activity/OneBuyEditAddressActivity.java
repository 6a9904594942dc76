/*
 * Shows the delivery address for a won one-buy record, lets the user change it in an inline panel,
 * and submits it for that record. onCreate reads the record from the "data" extra, registers for
 * EventBus events, requests the user's saved addresses and builds the views. The name, mobile and
 * address fields are filled either from the first saved address in the 10305 result or from the
 * panel's confirm button. The submit button validates those fields before sending them with the
 * record's oid. A 10307 event closes the screen, 10308 shows its message, and onDestroy undoes the
 * EventBus registration.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.sd.util.J_FormatUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyConfirmAddressEntity;
import com.belroria.roadleader.entity.OneBuyJoinRecordEntity;
import com.belroria.roadleader.net.GetOneBuyConfirmAddressNet;
import com.belroria.roadleader.net.GetOneBuyConfirmAddressTwelfthNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyEditAddressActivity extends BaseActivity implements View.OnClickListener {

    static final private String TAG = OneBuyEditAddressActivity.class.getSimpleName();
    private TextView    tv_title;
    private TextView    tv_cancel;
    private TextView    tv_confirm;
    private TextView    tv_phone;
    private TextView    tv_address;
    private TextView    tv_name;
    private EditText    et_name;
    private EditText    et_phone;
    private EditText    et_address;

    /**
     * Holds the last address result; only the first entry of its list is used to prefill the
     * fields.
     */
    private OneBuyConfirmAddressEntity addressEntity;
    private List<OneBuyConfirmAddressEntity.OneBuyConfirmAddress> list;
    private ImageView   iv_edit;
    private View        ll_dialog;

    //一元购订单 中奖
    OneBuyJoinRecordEntity.OneBuyJoinRecord joinRecord;

    private Context context;

    /**
     * These are the values that get submitted. They stay null until a fetched address arrives or
     * the panel is confirmed, and getData rejects them while they are empty.
     */
    private String name;
    private String mobile;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_edit_address);
        context = this;
        // initView reads joinRecord.getName(), so the "data" extra must hold a OneBuyJoinRecord or
        // the screen fails while starting.
        joinRecord = (OneBuyJoinRecordEntity.OneBuyJoinRecord) getIntent().getSerializableExtra("data");
        // Registered before the address request starts, so onDataCallBack is already subscribed
        // when a result comes back.
        EventBus.getDefault().register(this);
        new GetOneBuyConfirmAddressNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
        initView();
    }


    public void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        tv_title   = (TextView) findViewById(R.id.tv_title);
        tv_name    = (TextView) findViewById(R.id.tv_name);
        tv_phone   = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_edit    = (ImageView) findViewById(R.id.iv_edit);

        iv_edit.setOnClickListener(this);

        ll_dialog = findViewById(R.id.ll_dialog);
        // The edit panel starts hidden. iv_edit shows it, and tv_cancel or a valid tv_confirm
        // hides it again.
        ll_dialog.setVisibility(View.GONE);

        tv_cancel   = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm  = (TextView) findViewById(R.id.tv_confirm);
        et_name     = (EditText) findViewById(R.id.et_name);
        et_phone    = (EditText) findViewById(R.id.et_phone);
        et_address  = (EditText) findViewById(R.id.et_address);

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        tv_title.setText(joinRecord.getName());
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
                // The displayed and stored values are replaced only when every panel field passes
                // getEtData. On failure a toast appears and the panel stays open.
                if (getEtData()) {
                    tv_name.setText(et_name.getText().toString());
                    name = et_name.getText().toString();

                    mobile = et_phone.getText().toString();
                    // Masks the middle digits, e.g. 13812345678 becomes 138****5678. The number
                    // has already passed isPhoneNO in getEtData.
                    tv_phone.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));

                    tv_address.setText(et_address.getText().toString());
                    address = et_address.getText().toString();

                    ll_dialog.setVisibility(View.GONE);
                    // Re-enables back, submit and edit, which were disabled while the panel was
                    // visible.
                    isOnClick(true);
                }
                break;
            //弹出修改地址的dialog
            case R.id.iv_edit:
                ll_dialog.setVisibility(View.VISIBLE);
                // Disabling the other controls keeps the user from submitting or leaving while the
                // panel is shown.
                isOnClick(false);
                break;
            //请求添加地址
            case R.id.tv_submit:
                // Checks the stored fields rather than the edit boxes, so what is sent is what was
                // last confirmed or fetched. The oid is turned into a String by concatenation.
                if (getData()) {
                    new GetOneBuyConfirmAddressTwelfthNet(RoadApplication.getInstance().mUser.getUid(),
                            (joinRecord.getOid() + ""), name, mobile, address).execute(true);
                }
                break;
            //取消弹出框
            case R.id.tv_cancel:
                // Cancelling drops the panel's text and leaves name, mobile and address as they
                // were.
                ll_dialog.setVisibility(View.GONE);
                isOnClick(true);
                break;
        }
    }

    /**
     * Validates the panel's edit boxes in a fixed order: name, phone present, phone format,
     * address. It stops at the first failure and shows one toast for it, so the result is true
     * only when all four checks pass.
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

    /**
     * Same checks and order as getEtData, but applied to the stored name, mobile and address. This
     * also catches the case where nothing was fetched or confirmed yet.
     */
    public boolean getData(){
        boolean value = false;
        if (StringUtils.isEmpty(name)){
            ToastUtils.showLongToast(context, "请填写收货人");
        }else if (StringUtils.isEmpty(mobile)){
            ToastUtils.showLongToast(context, "请填写手机号码");
        }else if (!J_FormatUtil.isPhoneNO(mobile)) {
            ToastUtils.showLongToast(context, getString(R.string.J_PHONE_FAIELD));
        }else if (StringUtils.isEmpty(address)){
            ToastUtils.showLongToast(context, "请填写详细地址");
        }else {
            value = true;
        }

        return  value;

    }

    //设置是否可操作
    public void isOnClick(boolean b){
        findViewById(R.id.iv_back).setEnabled(b);
        findViewById(R.id.tv_back).setEnabled(b);
        findViewById(R.id.tv_submit).setEnabled(b);
        iv_edit.setEnabled(b);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("DefaultLocale")
    public void onDataCallBack(final BaseEvent event){

        switch (event.getEventId()){

            case 10305:
                // Only the first saved address is shown. A null or empty list leaves the fields as
                // they were, so submit keeps failing getData until the panel is confirmed.
                addressEntity = (OneBuyConfirmAddressEntity) event.getObject();
                list = addressEntity.getList();
                if(list != null && list.size() != 0){
                    tv_name.setText(list.get(0).getName());
                    name = list.get(0).getName();
                    mobile = list.get(0).getMb();
                    // Applies the same masking as the confirm branch: the first three characters,
                    // four stars, then everything from index 7 on.
                    tv_phone.setText(String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7, mobile.length())));
                    tv_address.setText(list.get(0).getAddr());
                    address = list.get(0).getAddr();
                }
                break;
            //添加地址
            case 10307:
                // A 10307 event ends the screen.
                finish();
                break;

            case 10308:
                // A 10308 message is shown only when StringUtils.isValid accepts it; otherwise the
                // event has no effect.
                if (StringUtils.isValid(event.getMsg())){
                    ToastUtils.showStringToast(this, event.getMsg());
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the finished activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
