/*
 * Bottom-anchored, full-width action sheet offering dislike, rubbish and report options plus a
 * cancel button. The caller's listener handles the three options and must distinguish them by view
 * id. Cancel only dismisses the sheet.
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

/**
 * 不喜欢的提示
 */
public class DisLikeDialog extends Dialog {

	private Context context;
	private TextView tv_dislike;
	private TextView tv_rubbish;
	private TextView tv_report;
	private TextView tv_cancle;

	public DisLikeDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.dialog_no_title);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dislike_dialog, null);
		setContentView(view);

		/**点击空白处不关闭弹窗*/
		this.setCanceledOnTouchOutside(false);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom gravity plus MATCH_PARENT width make the sheet span the screen along its bottom
		// edge. The changed attributes only take effect once written back with setAttributes.
		dialogWindow.setGravity(Gravity.BOTTOM);

		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		dialogWindow.setAttributes(lp);

		tv_dislike = (TextView) view.findViewById(R.id.tv_dislike);
		tv_rubbish = (TextView) view.findViewById(R.id.tv_rubbish);
		tv_report = (TextView) view.findViewById(R.id.tv_report);
		tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
		// Cancel is handled here rather than passed to the caller's listener.
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		tv_rubbish.setOnClickListener(onClickListener);
		tv_dislike.setOnClickListener(onClickListener);
		tv_report.setOnClickListener(onClickListener);
	}
}
