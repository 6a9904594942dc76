/*
 * Dialog that applies its style, layout and cancel rules in the constructor, so callers only
 * create it and call show.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;

import com.belroria.roadleader.R;

/**
 * 加载中对话框：转圈加提示文字，返回键可取消，点外部不取消。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.j_Transparent_Dialog);
        setContentView(R.layout.view_loading_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
