/*
 * Shows two kinds of dialog from one lazily created singleton. The first is a centred tip dialog
 * that its image button closes. The second is a full-width bottom sheet of six condition buttons.
 * Each call inflates a fresh layout and builds a fresh dialog, with sizes taken from the screen
 * width held by J_Config.
 */
package com.sd.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.sd.config.J_Config;
import com.belroria.rooodad.R;

public class J_DialogUtil{
	static J_DialogUtil mJ_dialogUtil;
	
	MyDialog mMyDialog;
	private J_DialogUtil (){}
	
	public static J_DialogUtil get(){
		if (mJ_dialogUtil == null) {
			mJ_dialogUtil = new J_DialogUtil();
		}
		return mJ_dialogUtil;
	}
	
	public void showGuideTip(Context context){
		mMyDialog=new MyDialog(context);

		View dialogView=LayoutInflater.from(context).inflate(R.layout.j_dialog_tip, null);
		// Width is four fifths of the screen; for example, a 1080 px wide screen gives 864 px.
		mMyDialog.setContentView(dialogView, new LayoutParams(J_Config.get().getScreenWidth()*4/5,LayoutParams.WRAP_CONTENT));
		OnClickListener onClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMyDialog.dismiss();
			}
		};
		dialogView.findViewById(R.id.imageButton1).setOnClickListener(onClickListener);
		mMyDialog.show();
	}
	
	class MyDialog extends Dialog{

		public MyDialog(Context context) {
			super(context);
			// Window features must be requested before any content is set, which is why this sits
			// in the constructor, ahead of the setContentView call in showGuideTip.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window=getWindow();
			window.setGravity(Gravity.CENTER);
			// Replaces the default window background with an empty bitmap drawable.
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		
		View view;
	}
	
	class MyJbDialog extends Dialog{

		public MyJbDialog(Context context) {
			// Uses the transparent dialog theme, anchors the window to the bottom and applies the
			// dialog animation style. Touching outside the sheet or pressing back dismisses it.
			super(context, R.style.j_Transparent_Dialog);
			
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window=getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.j_dialog_style);
			window.setBackgroundDrawable(new BitmapDrawable());
		}
		
	}
	
	public void showJBDialog(Context context) {
		View dialogView=LayoutInflater.from(context).inflate(R.layout.j_jb_condition, null);
		
		MyJbDialog dialog=new MyJbDialog(context);
		
		// All six buttons use the same listener class, each with its own instance bound to this
		// dialog.
		dialogView.findViewById(R.id.button2_1).setOnClickListener(new ClickListener(dialog));
		dialogView.findViewById(R.id.button2_2).setOnClickListener(new ClickListener(dialog));
		dialogView.findViewById(R.id.button2_3).setOnClickListener(new ClickListener(dialog));
		dialogView.findViewById(R.id.button2_4).setOnClickListener(new ClickListener(dialog));
		dialogView.findViewById(R.id.button2_5).setOnClickListener(new ClickListener(dialog));
		dialogView.findViewById(R.id.button2_6).setOnClickListener(new ClickListener(dialog));
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView, new LayoutParams(J_Config.get().getScreenWidth(),LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	
	/**
	 * Every button closes the dialog; all except button2_6 first show the success toast text.
	 */
	class ClickListener implements OnClickListener{
		Dialog mDialog;
		public ClickListener(Dialog dialog) {
			mDialog=dialog;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.button2_6) {
				J_ToastUtil.get().showToast(mDialog.getContext(),mDialog.getContext().getString(R.string.j_jb_success));
			}
			mDialog.dismiss();
		}
		
	}
}
