/*
 * Only passes the context to LoadingDialog and adds no behaviour.
 */
package com.belroria.roadleader.view;

import android.content.Context;

/**
 * 加载中对话框，与 LoadingDialog 相同。
 */
public class LoadDialog extends LoadingDialog {

    public LoadDialog(Context context) {
        super(context);
    }
}
