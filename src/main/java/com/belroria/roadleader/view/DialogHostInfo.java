/*
 * Dialog showing a broadcast host's card: head image, name, a live or broadcast label and a follow
 * button. The constructor inflates the layout and binds the views. The close icon and both bottom
 * text buttons simply dismiss. setFmBean fills the card from an FMBean and rebinds the follow
 * button, so it has to be called before showing and again whenever the bean changes. tv_focus is
 * public, so outside code can reach the follow button.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.net.FmFocusNet;

public class DialogHostInfo extends Dialog {

	private static final String TAG = DialogHostInfo.class.getSimpleName();
	private Context context;

	private SimpleDraweeView iv_head;
	private ImageView iv_close;
	private TextView tv_status, tv_name, tv_info, tv_site;
	public TextView tv_focus;
	private LinearLayout ll_live, ll_wait;
	private TextView tv_back, tv_friend;

	public DialogHostInfo(Context context) {
		super(context, R.style.dialog_no_title);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_host, null);
		setContentView(view);
		this.context = context;

		iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);

		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_focus = (TextView) view.findViewById(R.id.tv_attention);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		tv_site = (TextView) view.findViewById(R.id.tv_site);
		ll_live = (LinearLayout) view.findViewById(R.id.ll_live);
		ll_wait = (LinearLayout) view.findViewById(R.id.ll_wait);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		tv_friend = (TextView) view.findViewById(R.id.tv_friend);

		// Outside touches are ignored, leaving the three buttons and the back key to close the
		// dialog.
		setCanceledOnTouchOutside(false);

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHostInfo.this.dismiss();
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHostInfo.this.dismiss();
			}
		});
		tv_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHostInfo.this.dismiss();
			}
		});

	}

	public void setFmBean(final FMBean fmBean) {
		// hdState 1 labels the card 直播 and anything else 广播; ll_live is made visible in both
		// branches.
		if (fmBean.getHdState() == 1) {
			tv_status.setText("直播");
			ll_live.setVisibility(View.VISIBLE);
		} else {
			tv_status.setText("广播");
			ll_live.setVisibility(View.VISIBLE);
		}
		iv_head.setImageURI(fmBean.getLogo());
		tv_name.setText(fmBean.getName());
		// attend 0 shows 关注ta in white on the focus background; any other value shows 已关注 in
		// gz_red on the alternate background.
		if (fmBean.getAttend() == 0) {
			tv_focus.setBackgroundResource(R.drawable.round_bg_focus);
			tv_focus.setText("关注ta");
			tv_focus.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tv_focus.setBackgroundResource(R.drawable.round_bg_focus_al);
			tv_focus.setText("已关注");
			tv_focus.setTextColor(context.getResources().getColor(R.color.gz_red));
		}
		// Each call replaces the previous listener. The click reads attend from the fmBean
		// captured here, sending add when it was 0 and del otherwise. This listener does not
		// restyle the button.
		tv_focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fmBean.getAttend() == 0) {
					// Needs RoadApplication.getInstance().mUser to be set, since its uid is read
					// on every click.
					new FmFocusNet(RoadApplication.getInstance().mUser.getUid(), fmBean.getRid(), 1, "add").execute(true);
				} else {
					new FmFocusNet(RoadApplication.getInstance().mUser.getUid(), fmBean.getRid(), 1, "del").execute(true);
				}
			}
		});
	}
}
