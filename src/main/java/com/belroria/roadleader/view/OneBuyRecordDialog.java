/*
 * Shows a bottom sheet, full width and three fifths of the screen tall. It lists a title, name,
 * phone and address passed in through setData, and has one button that closes it.
 */
package com.belroria.roadleader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DeviceUtil;

public class OneBuyRecordDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_dialog_title, tv_dialog_name, tv_dialog_phone, tv_dialog_address;

    @SuppressLint("WrongViewCast")
    public OneBuyRecordDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog_one_buy_record, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM); // 设置对话框位置,上,下,左
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Multiplies before dividing: 1920 px of display height gives 1152 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 5; // 高度
        dialogWindow.setAttributes(lp);
        initView();
    }

    /**
     * Only the close button gets a listener. The four text fields only display values, and they
     * keep their layout text until setData runs.
     */
    public void initView() {
        findViewById(R.id.tv_dialog_dismiss).setOnClickListener(this);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_name = findViewById(R.id.tv_dialog_name);
        tv_dialog_phone = findViewById(R.id.tv_dialog_phone);
        tv_dialog_address = findViewById(R.id.tv_dialog_address);
    }

    public void setData(String title, String name, String phone, String address) {
        tv_dialog_title.setText(title);
        tv_dialog_name.setText(name);
        tv_dialog_phone.setText(phone);
        tv_dialog_address.setText(address);
    }

    /**
     * Handles only the close button, which dismisses the dialog. Nothing is reported back to a
     * caller.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_dismiss:
                dismiss();
                break;
        }
    }
}
