/*
 * Shows a centred, untitled popup card for one friend entry and lets the user send that friend a
 * private message. The constructor first computes image target sizes. initView then inflates the
 * card, fills the cover, avatar, name and car picture from the FriendEntity, and wires two clicks.
 * initDialog wraps the view in a Dialog sized from the screen metrics. showDialog and dismiss act
 * only on that Dialog, which exists once construction finishes. The message icon opens a separate
 * AlertDialog, whose text goes to J_IMUtil.sendPrivateMessage with fromUser as sender and the
 * friend's id, name and head image.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_DialogUtil;
import com.sd.util.J_IMUtil;
import com.sd.util.J_ImageUtil;
import com.sd.util.J_ToastUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.FriendEntity;

public class DialogFriend {
	private Context context;
	public Dialog dialog;
	private FriendEntity friendEntity;
	private J_Usr fromUser;
	private String toUserid;
	/**
	 * mResizeOptions2 sizes the cover decode and mResizeOptions1 the square avatar; both are set
	 * before initView uses them.
	 */
	ResizeOptions mResizeOptions2;
	ResizeOptions mResizeOptions1;

	SimpleDraweeView mSimpleDraweeView1;
	SimpleDraweeView mSimpleDraweeView2;
	SimpleDraweeView mSimpleDraweeView3;
	ImageView mImageView;
	TextView mTextView1;
	Button mButton;

	public DialogFriend(Context context, FriendEntity friendEntity, J_Usr fromUser) {
		this.context = context;
		this.friendEntity = friendEntity;
		this.fromUser = fromUser;
		// Kept for the send call in leaveMessage.
		this.toUserid = friendEntity.getUserid();
		// Cover width is the screen width less 120 dp; if dip2px gives 360 px on a 1080 px screen,
		// width is 720 and the cover is decoded at 720 by 360.
		int width = J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(context, 120);
		// 封面图目标尺寸，高为宽的一半
		mResizeOptions2 = new ResizeOptions(width, width / 2);
		int icon_wh = context.getResources().getDimensionPixelOffset(R.dimen.j_icon_wh);
		mResizeOptions1 = new ResizeOptions(icon_wh, icon_wh);
		// Must run last, since initView passes the resize options above to J_ImageUtil and builds
		// the dialog field.
		initView();
	}

	private void initView() {
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_friend_info, null);
		mSimpleDraweeView1 = (SimpleDraweeView) viewDialog.findViewById(R.id.imageView1);
		mSimpleDraweeView2 = (SimpleDraweeView) viewDialog.findViewById(R.id.imageView2);
		mSimpleDraweeView3 = (SimpleDraweeView) viewDialog.findViewById(R.id.imageView3);
		mImageView = (ImageView) viewDialog.findViewById(R.id.imageViewLy);
		mTextView1 = (TextView) viewDialog.findViewById(R.id.textView1);
		mButton = (Button) viewDialog.findViewById(R.id.button1);

		// The cover fills the width and takes a fifth of the screen height.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RoadApplication.displayMetrics.heightPixels / 5);
		mSimpleDraweeView1.setLayoutParams(rp);

		J_ImageUtil.showImage(mSimpleDraweeView1, friendEntity.getIndex_img(), mResizeOptions2);
		J_ImageUtil.showImage(mSimpleDraweeView2, friendEntity.getHead_img(), mResizeOptions1);
		mTextView1.setText(friendEntity.getName());
		// The car picture is loaded from a bundled asset named by getCar_img; any exception is
		// printed and the car view keeps its layout default, so the card still builds.
		try {
			mSimpleDraweeView3.setImageBitmap(J_AssetUtil.get().getImageFromAsset(friendEntity.getCar_img()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leaveMessage(friendEntity);
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button only hands the context to J_DialogUtil.showJBDialog.
				J_DialogUtil.get().showJBDialog(context);
			}
		});
		initDialog(viewDialog);
	}

	private void initDialog(View view) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
		// An empty BitmapDrawable replaces the window background, so only the inflated layout's
		// own background shows.
		window.setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(view);

		WindowManager.LayoutParams p = window.getAttributes();
		// Integer division runs first: on a 1080 px wide screen, 1080 / 3 * 2 = 720 px; the height
		// is half the screen height.
		p.width = RoadApplication.displayMetrics.widthPixels / 3 * 2;
		p.height = RoadApplication.displayMetrics.heightPixels / 2;
		window.setAttributes(p);
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Builds a multi-line text prompt, with 20 dp side padding and 10 dp top and bottom padding
	 * around the EditText.
	 */
	void leaveMessage(final FriendEntity j_friend) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final EditText edit = new EditText(context);
		builder.setTitle(R.string.input_send_message);
		edit.setSingleLine(false);
		edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		builder.setView(edit, J_CommonUtil.dip2px(context, 20), J_CommonUtil.dip2px(context, 10), J_CommonUtil.dip2px(context, 20), J_CommonUtil.dip2px(context, 10));

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The check runs on the untrimmed text; empty input only shows a toast and nothing
				// is sent.
				if (TextUtils.isEmpty(edit.getText().toString())) {
					J_ToastUtil.get().showToast(context, context.getString(R.string.j_message_not_null));
				} else {
					// The trimmed text is sent to toUserid, with fromUser as the sender.
					J_IMUtil.sendPrivateMessage(edit.getText().toString().trim(), 0, 3, toUserid, friendEntity.getName(), friendEntity.getHead_img(), fromUser, context);
					// Here dialog is the listener's DialogInterface, meaning the AlertDialog, so
					// the friend card behind it stays open.
					dialog.cancel();
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dinterface, int which) {
				dinterface.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
