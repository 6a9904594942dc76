/*
 * Shows a bottom-anchored, full-width sheet with picture, video and cancel entries. All three are
 * wired to one caller-supplied listener, which tells them apart by view id (tv_picture, tv_video,
 * tv_cancel).
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belroria.roadleader.R;

public class TakeDialog extends Dialog {

    private TextView tv_pic;
    private TextView tv_video;
    private TextView tv_cancle;

    public TakeDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog_no_title);
        View view = LayoutInflater.from(context).inflate(R.layout.take_dialog, null);
        setContentView(view);
        // Outside touches do not close it, and no click here dismisses the dialog by itself, so
        // the shared listener decides what every entry does.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        tv_pic = (TextView) view.findViewById(R.id.tv_picture);
        tv_video = (TextView) view.findViewById(R.id.tv_video);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
        tv_pic.setOnClickListener(listener);
        tv_video.setOnClickListener(listener);
        tv_cancle.setOnClickListener(listener);
    }
}
