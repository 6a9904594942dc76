/*
 * Holds both layouts in one view, a two-button row and a three-entry menu, and setMode picks which
 * one is visible. builder inflates the view, finds every widget and creates the Dialog, so it must
 * run before any setter, show or dismiss. All buttons go through setButton, whose handler calls
 * the caller's listener and then dismisses.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;

/**
 * 居中的提示对话框。模式 0：标题、内容、取消(btn_neg)/确定(btn_pos)两个按钮；
 * 模式 1：标题、内容和竖排的三个选项。点按钮先回调再关闭，回调收到的是按钮本身，可按 id 区分。
 */
public class AlertIOSDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private LinearLayout ll_buttons;
    private LinearLayout ll_menu;
    private Button btn_neg;
    private Button btn_pos;
    private Button btn_menu1;
    private Button btn_menu2;
    private Button btn_menu3;

    public AlertIOSDialog(Context context) {
        this.context = context;
    }

    public AlertIOSDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_ios_dialog, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        ll_buttons = (LinearLayout) view.findViewById(R.id.ll_buttons);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_menu1 = (Button) view.findViewById(R.id.btn_menu1);
        btn_menu2 = (Button) view.findViewById(R.id.btn_menu2);
        btn_menu3 = (Button) view.findViewById(R.id.btn_menu3);
        // The negative and positive buttons get a dismiss-only handler here, so they close the
        // dialog even if never set; menu buttons get no handler until setMenu1 to setMenu3 is
        // called.
        setButton(btn_neg, null, null);
        setButton(btn_pos, null, null);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertIOSDialog setTitle(String title) {
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public AlertIOSDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    /**
     * 0 为两个按钮，1 为三个选项
     */
    public AlertIOSDialog setMode(int mode) {
        // Only 1 selects the menu; any other value, 0 or 2 alike, shows the button row.
        ll_buttons.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        ll_menu.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * False stops the back key from closing the dialog; the buttons still dismiss it.
     */
    public AlertIOSDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertIOSDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    public AlertIOSDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertIOSDialog setMenu1(String text, View.OnClickListener listener) {
        setButton(btn_menu1, text, listener);
        return this;
    }

    public AlertIOSDialog setMenu2(String text, View.OnClickListener listener) {
        setButton(btn_menu2, text, listener);
        return this;
    }

    public AlertIOSDialog setMenu3(String text, View.OnClickListener listener) {
        setButton(btn_menu3, text, listener);
        return this;
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        // A null text keeps the button's current label, which lets builder attach handlers without
        // changing the labels from the layout.
        if (text != null) {
            button.setText(text);
        }
        // Each call replaces the earlier handler, so setPositiveButton overrides the default
        // handler from builder.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss comes after the listener, so the listener runs while the dialog is still
                // showing.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
