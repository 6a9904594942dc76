/*
 * Shows a full-screen, centered dialog with a progress spinner and an optional message line,
 * mostly through the static showTipDialog and hideTipDialog pair that share one instance. Message,
 * text color and tap-to-dismiss are kept in fields so they can be set before the dialog appears.
 * init() applies them when onCreate inflates the layout, and once the text view exists the setters
 * also push changes straight to it. Calling showTipDialog while the shared dialog is visible only
 * updates its text and color; it does not open a second dialog.
 */
package com.belroria.roadleader.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.StringUtils;

public class CustomTipDialog extends AlertDialog {

    private Context context;
    private ProgressBar pgBar;
    private boolean cancel;
    private TextView tips_loading_msg;
    /**
     * 0 means no color was chosen, so init() leaves the layout's own text color alone.
     */
    private int textColor;
    private String TAG = CustomTipDialog.class.getSimpleName();
    private String message = null;
    /**
     * The one dialog the static helpers use. hideTipDialog clears it to null, so the next
     * showTipDialog builds a fresh one.
     */
    private static CustomTipDialog customTipDialog;
    /**
     * -1 keeps the layout's default spinner drawable; any other value is a drawable resource that
     * init() swaps in.
     */
    private int pgBarId = -1;

    public CustomTipDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public CustomTipDialog(Context context, String message, int pgBarId) {
        super(context, R.style.dialog);
        this.message = message;
        this.context = context;
        this.pgBarId = pgBarId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_custom_tip, null);
        setContentView(view);

        pgBar = (ProgressBar) findViewById(R.id.pgBar);
        if (pgBarId != -1)
            pgBar.setIndeterminateDrawable(context.getResources().getDrawable(pgBarId));
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        // Without a valid message only the text line is hidden; the spinner keeps whatever
        // visibility the layout gives it.
        if (StringUtils.isValid(message)) {
            pgBar.setVisibility(View.VISIBLE);
            tips_loading_msg.setVisibility(View.VISIBLE);
            tips_loading_msg.setText(message);
        } else {
            tips_loading_msg.setVisibility(View.GONE);
        }

        if (textColor != 0) {
            tips_loading_msg.setTextColor(textColor);
        }

        // cancel is read only here, so setCanceledOnTouchOutside must be called before the dialog
        // is first shown if a tap on the content should dismiss it.
        if (cancel) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The window is sized to the full display in pixels, so the dialog window spans the whole
        // screen.
        lp.width = d.widthPixels;
        lp.height = d.heightPixels; // 高度设置为屏幕

        dialogWindow.setAttributes(lp);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the text view is still null, so the value is only stored and init()
        // picks it up later.
        if (tips_loading_msg != null) {
            tips_loading_msg.setText(message);
            tips_loading_msg.setVisibility(StringUtils.isValid(message) ? View.VISIBLE : View.GONE);
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        if (tips_loading_msg != null) {
            tips_loading_msg.setTextColor(textColor);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.cancel = cancel;
    }

    public static void showTipDialog(Context mContext, String message) {
        // A visible dialog is reused, so repeated calls replace the text rather than stacking
        // dialogs.
        if (customTipDialog != null && customTipDialog.isShowing()) {
            customTipDialog.setTextColor(Color.parseColor("#16916a"));
            customTipDialog.setMessage(message);
        } else {
            customTipDialog = new CustomTipDialog(mContext, message,R.drawable.progress);
            customTipDialog.setTextColor(Color.parseColor("#16916a"));
            customTipDialog.setMessage(message);
            if (!customTipDialog.isShowing()) {
                customTipDialog.show();
            }
        }
    }

    public static void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing()) {
            // The reference is cleared only when the dialog was showing. A dialog closed some
            // other way stays referenced until the next showTipDialog replaces it.
            customTipDialog.dismiss();
            customTipDialog = null;
        }
    }

}
