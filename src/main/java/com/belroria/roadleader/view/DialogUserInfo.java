/*
 * Shows a profile card dialog in one of two modes: a person's full profile filled from a
 * UserInfoEntity, or a compact card for a J_Friend. Each setFriend overload shows its own layout
 * group and hides the other. The constructor inflates the layout, sizes the window from the screen
 * dimensions, looks up every widget once and wires the report, ban and detail views to the
 * caller's listener. Either setFriend call can then be made, and repeated, to refill the same
 * dialog. The entity overload also works out the distance from the current user's located city and
 * opens a chat screen when the right-hand area is tapped.
 */
package com.belroria.roadleader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;
import com.sd.util.J_AssetUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.FriendChatActivity;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class DialogUserInfo extends Dialog {
	private SimpleDraweeView iv_head;
	private SimpleDraweeView iv_bg;
	private TextView tv_constell;
	private TextView tv_name;
	private TextView tv_bg;
	private TextView tv_dis;
	private TextView tv_status;
	private LinearLayout li_report;
	private LinearLayout li_banned;
	private TextView tv_big_label;
	private TextView tv_sex_year;
	private TextView tv_test;
	private ImageView iv_bg_machine;
	private ImageView iv_sex;
	private TextView tv_name_machine;
	private TextView tv_road;
	private TextView tv_detail;
	private SimpleDraweeView iv_head_machine;
	private RelativeLayout rl_machine;
	private RelativeLayout rl_user;
	private LinearLayout li_bottom;
	private LinearLayout li_sex;
	private LinearLayout ll_date;
	private LinearLayout li_right;
	private TextView tv_truth;
	private TextView tv_truth_al;
	private TextView tv_test_al;
	private TextView tv_day;
	private TextView tv_car;
	private ImageView iv_car;
	private static final String TAG = DialogUserInfo.class.getSimpleName();
	/**
	 * Kept so the chat click handler built in setFriend can create and start its Intent.
	 */
	private Context context;

	/**
	 * is_host decides whether the ban action is offered. The listener receives clicks on report,
	 * ban and the detail text, so it must tell them apart by view id.
	 */
	public DialogUserInfo(Context context, boolean is_host, View.OnClickListener listener) {
		super(context, R.style.dialog_no_title);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_user_info, null);
		setContentView(view);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is the screen width minus 40dp in pixels, e.g. 1080px less 120px at 3x density
		// gives 960px. Height is 70% of the screen height, truncated, so 1920px gives 1344px.
		int width = J_Config.get().getScreenWidth() - DensityUtil.dip2px(context, 40);
		int height = (int) (J_Config.get().getScreenHight() * 0.7);
		LogUtils.d(TAG, "width: " + width + " hight: " + height);
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		this.context=context;

		iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
		iv_bg = (SimpleDraweeView) view.findViewById(R.id.iv_bg);
		tv_constell = (TextView) view.findViewById(R.id.tv_constell);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_bg = (TextView) view.findViewById(R.id.tv_bg);
		tv_dis = (TextView) view.findViewById(R.id.tv_dis);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		li_report = (LinearLayout) view.findViewById(R.id.li_report);
		li_banned = (LinearLayout) view.findViewById(R.id.li_banned);
		tv_big_label = (TextView) view.findViewById(R.id.tv_big_label);
		tv_sex_year = (TextView) view.findViewById(R.id.tv_sex_year);
		tv_test = (TextView) view.findViewById(R.id.tv_test);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name_machine = (TextView) view.findViewById(R.id.tv_name_machine);
		tv_road = (TextView) view.findViewById(R.id.tv_road);
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		iv_head_machine = (SimpleDraweeView) view.findViewById(R.id.iv_head_machine);
		// These lookups go through the dialog rather than the inflated view; both find the same
		// widgets because setContentView has already attached it.
		rl_machine = (RelativeLayout) findViewById(R.id.rl_machine);
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		li_bottom = (LinearLayout) findViewById(R.id.li_bottom);
		li_sex = (LinearLayout) findViewById(R.id.li_sex);
		ll_date = (LinearLayout) findViewById(R.id.ll_date);
		li_right = (LinearLayout) findViewById(R.id.li_right);
		tv_truth = (TextView) findViewById(R.id.tv_truth);
		tv_truth_al = (TextView) findViewById(R.id.tv_truth_al);
		tv_test_al = (TextView) findViewById(R.id.tv_test_al);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_car = (TextView) findViewById(R.id.tv_car);
		iv_car = (ImageView) findViewById(R.id.iv_car);

		// A tap outside the card closes it.
		setCanceledOnTouchOutside(true);
		if (is_host) {
			li_banned.setVisibility(View.VISIBLE);
		} else {
			li_banned.setVisibility(View.GONE);
		}
		li_report.setOnClickListener(listener);
		li_banned.setOnClickListener(listener);
		tv_detail.setOnClickListener(listener);
		// Default background shown until setFriend loads a picture.
		iv_bg.setImageResource(R.drawable.icon_machine_bg);
	}

	/**
	 * The user group is shown even for a null entity; in that case none of the content below is
	 * refreshed.
	 */
	public void setFriend(final UserInfoEntity userInfoEntity) {
		rl_user.setVisibility(View.VISIBLE);
		rl_machine.setVisibility(View.GONE);
		if (userInfoEntity != null) {
			if (userInfoEntity.getPicture() != null && userInfoEntity.getPicture().size() > 0) {
				String picture=userInfoEntity.getPicture().get(0);
				// A picture entry may carry a prefix before a '|'. Only the text after the first
				// '|' is used as the URI, e.g. "a|b.jpg" loads "b.jpg".
				if(picture.contains("|")){
					String img=	picture.substring(picture.indexOf("|")+1,picture.length());
					iv_bg.setImageURI(img);
				}else {
					iv_bg.setImageURI(picture);
				}
			} else {
				// An empty URI clears the background instead of keeping the previous user's
				// picture.
				iv_bg.setImageURI("");
			}
			tv_bg.setText(userInfoEntity.getSignature());
			iv_head.setImageURI(userInfoEntity.getHead());
			tv_name.setText(userInfoEntity.getNick());
			//计算距离
			float dis = GPSHelper.getDis(RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(userInfoEntity.getLocation(), ","));
			// A negative distance or one above 1000 km is shown as the hidden label rather than a
			// number. A distance of 12.5 prints "12.5km".
			if (dis < 0 || dis > 1000) {
				tv_dis.setText("隐藏");
			} else
				tv_dis.setText(dis + "km");
			tv_status.setText("在线");
			// An empty special label hides the badge, and the text is still set below.
			if (StringUtils.isEmpty(userInfoEntity.getSpecial())) {
				tv_big_label.setVisibility(View.GONE);
			}
			tv_big_label.setText(userInfoEntity.getSpecial());
			tv_sex_year.setText(userInfoEntity.getAge());
			// Whether a constellation is present decides where the two counters appear. Without
			// one, the bottom row is hidden and the counters use the upper tv_truth and tv_test
			// views. With one, those are hidden and the _al views in the bottom row are used. In
			// both layouts a zero count hides its view.
			if (StringUtils.isEmpty(userInfoEntity.getConstellation())) {
				tv_constell.setVisibility(View.GONE);
				li_bottom.setVisibility(View.GONE);
				// getNum is a string, so only the exact text "0" counts as zero here, while
				// getQuizNum is compared as a number.
				if (userInfoEntity.getNum().equals("0")) {
					tv_truth.setVisibility(View.GONE);
				} else {
					tv_truth.setVisibility(View.VISIBLE);
					tv_truth.setText("真心话大冒险: " + userInfoEntity.getNum());
				}
				if (userInfoEntity.getQuizNum() == 0) {
					tv_test.setVisibility(View.GONE);
				} else {
					tv_test.setVisibility(View.VISIBLE);
					tv_test.setText("趣味测试: " + userInfoEntity.getQuizNum());
				}
			} else {
				tv_constell.setVisibility(View.VISIBLE);
				tv_constell.setText(userInfoEntity.getConstellation());
				li_bottom.setVisibility(View.VISIBLE);
				tv_truth.setVisibility(View.GONE);
				tv_test.setVisibility(View.GONE);
				if (userInfoEntity.getNum().equals("0")) {
					tv_truth_al.setVisibility(View.GONE);
				} else {
					tv_truth_al.setVisibility(View.VISIBLE);
					tv_truth_al.setText("真心话大冒险：" + userInfoEntity.getNum());
				}
				if (userInfoEntity.getQuizNum() == 0) {
					tv_test_al.setVisibility(View.GONE);
				} else {
					tv_test_al.setVisibility(View.VISIBLE);
					tv_test_al.setText("趣味测试：" + userInfoEntity.getQuizNum());
				}
			}
			// Only sex "1" picks the blue male styling. Any other value, including empty, gets the
			// pink styling for the icon, the sex row and the badge.
			if (StringUtils.isValid(userInfoEntity.getSex()) && userInfoEntity.getSex().equals("1")) {
				iv_sex.setImageResource(R.drawable.icon_man);
				li_sex.setBackgroundResource(R.drawable.rounded_blue_light);
				tv_big_label.setBackgroundResource(R.drawable.round_like_bg);
			} else {
				iv_sex.setImageResource(R.drawable.icon_women);
				li_sex.setBackgroundResource(R.drawable.rounded_pink_light);
				tv_big_label.setBackgroundResource(R.drawable.rounded_pink);
			}
			// A fresh date view replaces the previous child on each call, so repeated calls don't
			// stack views.
			View view = DateView.getView(context,35,60);
			ll_date.removeAllViews();
			ll_date.addView(view);

			// Only the first model entry is shown, and its image is read from the app assets by
			// the stored name. With no entries, both car views are hidden.
			List<UserInfoEntity.ModelName> modelNames=userInfoEntity.getModelName();
			if(modelNames!=null&&modelNames.size()>0){
				UserInfoEntity.ModelName modelName=modelNames.get(0);
				iv_car.setVisibility(View.VISIBLE);
				tv_car.setVisibility(View.VISIBLE);
				tv_car.setText(modelName.getCar_name());
				iv_car.setImageBitmap(J_AssetUtil.get().getImageFromAsset(modelName.getCar_img()));
			}else {
				iv_car.setVisibility(View.GONE);
				tv_car.setVisibility(View.GONE);
			}
			// The current time is formatted to a string first, because the month-week label is
			// derived from that string.
			String time = DateUtil.getStringByMills(System.currentTimeMillis());
			String week = DateUtil.getMonthWeek(time);
			tv_day.setText(week);
			// The listener captures this entity, so a later call replaces it with a handler for
			// the new user.
			li_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chat screen receives the target's id, nickname and head image as extras.
					Intent intent=new Intent(context, FriendChatActivity.class);
					intent.putExtra("to_user_id",userInfoEntity.getUid());
					intent.putExtra("to_user_name",userInfoEntity.getNick());
					intent.putExtra("to_user_head_img",userInfoEntity.getHead());
					context.startActivity(intent);
				}
			});

		}
	}

	/**
	 * Shows the compact group with only a name and head image. A null friend just switches the
	 * groups and leaves the old text in place.
	 */
	public void setFriend(J_Friend friend) {
		rl_user.setVisibility(View.GONE);
		rl_machine.setVisibility(View.VISIBLE);
		if(friend!=null){
			tv_name_machine.setText(friend.getName());
			iv_head_machine.setImageURI(friend.getHead_img());
		}

	}


}
