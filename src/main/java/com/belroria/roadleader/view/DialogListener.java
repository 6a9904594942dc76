/*
 * Dialog showing another user's profile card: head image, name, a constellation from the birthday,
 * sex and an optional car picture. The constructor binds the views and hides the ban action unless
 * is_host is true. Clicks on the four action texts go to the caller's one listener, while the
 * close icon just dismisses. setFriend fills the card and tags the report view with the friend's
 * id for that listener to read.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Friend;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConstellationUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.StringUtils;

import java.text.SimpleDateFormat;

public class DialogListener extends Dialog {

	private static final String TAG = DialogListener.class.getSimpleName();
	private Context context;

	private SimpleDraweeView iv_head;
	private ImageView iv_close, iv_car;
	private TextView tv_star, tv_name, tv_sex, tv_site;
	public TextView tv_focus;

	private TextView tv_report, tv_banned, tv_ta, tv_talk;

	/**
	 * is_host decides whether tv_banned is shown; outside touches do not cancel this dialog.
	 */
	public DialogListener(Context context, boolean is_host, View.OnClickListener listener) {
		super(context, R.style.dialog_no_title);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_listener, null);
		setContentView(view);
		this.context = context;

		iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		iv_car = (ImageView) view.findViewById(R.id.iv_car);
		tv_star = (TextView) view.findViewById(R.id.tv_star);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_focus = (TextView) view.findViewById(R.id.tv_attention);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_site = (TextView) view.findViewById(R.id.tv_site);
		tv_report = (TextView) view.findViewById(R.id.tv_report);
		tv_banned = (TextView) view.findViewById(R.id.tv_banned);
		tv_ta = (TextView) view.findViewById(R.id.tv_ta);
		tv_talk = (TextView) view.findViewById(R.id.tv_talk);

		setCanceledOnTouchOutside(false);
		if (is_host) {
			tv_banned.setVisibility(View.VISIBLE);
		} else {
			tv_banned.setVisibility(View.GONE);
		}
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogListener.this.dismiss();
			}
		});
		// One listener serves tv_ta, tv_talk, tv_report and tv_banned, so it must tell them apart
		// by the clicked view, reading the friend id from tv_report's tag.
		tv_ta.setOnClickListener(listener);

		tv_talk.setOnClickListener(listener);

		tv_report.setOnClickListener(listener);

		tv_banned.setOnClickListener(listener);

	}

	public void setFriend(J_Friend j_friend) {
		// A null friend only writes 加载失败 into the constellation slot; the other views keep what
		// they held before.
		if (j_friend == null) {
			tv_star.setText("加载失败");
		} else {
			tv_report.setTag(j_friend.getId());
			tv_name.setText(j_friend.getName());
			iv_head.setImageURI(j_friend.getHead_img());
			// The car view stays visible only when the name is valid and the asset decodes to a
			// bitmap; a null bitmap hides it again.
			if (StringUtils.isValid(j_friend.getCar_img())) {
				iv_car.setVisibility(View.VISIBLE);
				Bitmap bitmap = J_AssetUtil.get().getImageFromAsset(j_friend.getCar_img());
				if (bitmap != null) {
					iv_car.setImageBitmap(bitmap);
				}else {
				    iv_car.setVisibility(View.GONE);   
				}
			}else {
			    iv_car.setVisibility(View.GONE);
			}
			String Constellation = "";
			if (StringUtils.isValid(j_friend.getBirthday())) {
				// Birthday arrives as yyyyMMdd and is reformatted for the constellation helper, so
				// 19900315 becomes 1990-03-15.
				String time = new SimpleDateFormat("yyyy-MM-dd").format(J_CommonUtil.StrToDate(j_friend.getBirthday(), "yyyyMMdd"));
				Constellation = J_ConstellationUtil.calculateConstellation(time);
				tv_star.setVisibility(View.VISIBLE);
				tv_star.setText(Constellation);
			} else {
				tv_star.setVisibility(View.GONE);
			}
			// Sex "1" shows 男; any other string shows 女.
			if (j_friend.getSex().equals("1")) {
				tv_sex.setText("男");
			} else {
				tv_sex.setText("女");
			}

		}
	}

}
