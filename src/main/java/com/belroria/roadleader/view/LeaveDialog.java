/*
 * Bottom-anchored, full-width dialog with a close button and two action rows, one switching
 * between leaving and coming back and one toggling an image background. Both rows share the
 * listener passed to the constructor, so the caller tells them apart by view id. setLeaveView,
 * setCoverView and setIsVoice only change labels, icons and enabled state; the dialog keeps no
 * state of its own.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;

public class LeaveDialog extends Dialog {

    private ImageView iv_close;

    private LinearLayout ll_leave;
    private LinearLayout ll_background;

    private TextView tv_leave_or_back;
    private ImageView iv_leave_or_back;
    private ImageView iv_background;
    private TextView tv_background;


    public LeaveDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.dialog_no_title);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_host_leave, null);
        setContentView(view);
        // Taps outside the dialog do not close it; the close icon does.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        // The width change only applies once the edited attributes are written back with
        // setAttributes.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);


        ll_leave = (LinearLayout) view.findViewById(R.id.ll_leave);
        ll_background = (LinearLayout) view.findViewById(R.id.ll_background);

        tv_leave_or_back = (TextView) view.findViewById(R.id.tv_leave_or_back);
        iv_leave_or_back = (ImageView) view.findViewById(R.id.iv_leave_or_back);

        iv_background = (ImageView) view.findViewById(R.id.iv_background);
        tv_background = (TextView) view.findViewById(R.id.tv_background);


        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LeaveDialog.this.dismiss();
            }
        });

        // The dialog is not dismissed here; closing after a row tap is left to the listener.
        ll_leave.setOnClickListener(onClickListener);
        ll_background.setOnClickListener(onClickListener);

    }

    public void setLeaveView(boolean isLeave, boolean isCover) {
        // In the back state the background label always reads 取消图片背景, whatever isCover is; only
        // the leaving state consults isCover.
        if (!isLeave) {
            tv_leave_or_back.setText("我回来了");
            iv_leave_or_back.setImageResource(R.drawable.icon_come_back);
            tv_background.setText("取消图片背景");
        } else {
            tv_leave_or_back.setText("离开一会儿");
            iv_leave_or_back.setImageResource(R.drawable.icon_leave);
            if (isCover) {
                tv_background.setText("取消图片背景");
            } else {
                tv_background.setText("图片背景");
            }
        }

    }

    /**
     * Same mapping as setLeaveView: isCover true shows "取消图片背景".
     */
    public void setCoverView(boolean isCover){
        if (isCover) {
            tv_background.setText("取消图片背景");
        } else {
            tv_background.setText("图片背景");
        }
    }

    /**
     * true disables the background row and shows its gray icon; false restores both.
     */
    public void setIsVoice(boolean isVoice){
        if (isVoice){
            ll_background.setEnabled(false);
            iv_background.setImageResource(R.drawable.icon_background_gray);
        }else {
            ll_background.setEnabled(true);
            iv_background.setImageResource(R.drawable.icon_background);
        }
    }
}
