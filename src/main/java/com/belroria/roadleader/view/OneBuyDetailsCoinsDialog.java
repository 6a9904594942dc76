/*
 * Shows a bottom sheet, full width and three sevenths of the screen tall, with a coin amount and
 * two buttons. It hands both button clicks to the caller's listener and does not act on them
 * itself.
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

public class OneBuyDetailsCoinsDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView tv_coins_num;
    public OnDialogClickListener onDialogClickListener;//声明OnDialogClickListener类型变量

    @SuppressLint("WrongViewCast")
    public OneBuyDetailsCoinsDialog(@NonNull Context context) {
        super(context, R.style.dialog_no_title);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_dialog_one_details_coins, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM); // 设置对话框位置,上,下,左
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        // Integer arithmetic: a display 1920 px high gives 5760 / 7 = 822 px.
        lp.height = DeviceUtil.getDisplayHeight(context) * 3 / 7; // 高度
        dialogWindow.setAttributes(lp);
        initView();
    }

    public void initView() {
        findViewById(R.id.tv_dialog_dismiss).setOnClickListener(this);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
        tv_coins_num = findViewById(R.id.tv_coins_num);
    }

    /**
     * Joining the int to an empty string turns it into text, so setText shows the number instead
     * of treating it as a string resource id.
     */
    public void setData(int coins) {
        tv_coins_num.setText(coins + "");
    }

    /**
     * Neither button dismisses the dialog here. Without a listener both buttons do nothing, so the
     * listener must call dismiss if the dialog should close; touching outside still cancels it.
     */
    @Override
    public void onClick(View v) {
        if (onDialogClickListener != null) {
            onDialogClickListener.onDialogClick(v);
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }


    //首先定义一个回调的接口,然后回调这个接口,监听
    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }
}
