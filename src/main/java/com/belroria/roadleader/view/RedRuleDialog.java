/*
 * Dialog whose constructor applies AlertDialogStyle, the rule layout and a redRule_ok handler that
 * dismisses it, so callers only create and show it.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belroria.roadleader.R;

/**
 * 运动红包的游戏规则说明，点“知道了”关闭。
 */
public class RedRuleDialog extends Dialog {

    public RedRuleDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        setContentView(R.layout.view_red_rule_dialog);
        findViewById(R.id.redRule_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
