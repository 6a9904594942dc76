/*
 * Builds a two-digit picture of today's day of the month. The current time is formatted by
 * DateUtil and its day is split into a tens digit and a units digit. Each digit picks one of the
 * icon_0 to icon_9 drawables for one of two ImageViews sized w by h dp. getView is static and
 * keeps no state, so each call inflates a fresh view.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belroria.roadleader.R;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;

public class DateView {

	private static String TAG = DateView.class.getSimpleName();

	/**
	 * w and h are in dp, and dip2px converts both, so the two digits get the same pixel size.
	 */
	public static View getView(Context context, int w, int h) {
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.layout_date_view, null, false);

		ImageView iv_one = (ImageView) itemView.findViewById(R.id.iv_one);
		ImageView iv_two = (ImageView) itemView.findViewById(R.id.iv_two);

		// This one LayoutParams instance is shared by both ImageViews.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, w), DensityUtil.dip2px(context, h));

		iv_one.setLayoutParams(lp);
		iv_two.setLayoutParams(lp);

		String date = DateUtil.getStringByMills(System.currentTimeMillis());

		int day = DateUtil.getDay(date);
		int single;

		// Strips the tens to leave the units digit; for day 27 the second branch gives single = 7.
		if (day >= 30) {
			single = day - 30;
		} else if (day >= 20) {
			single = day - 20;
		} else if (day >= 10) {
			single = day - 10;
		} else {
			single = day;
		}

		// Tens digit: day 27 falls in the 20 to 29 branch and shows icon_2, so 27 renders as
		// icon_2 then icon_7.
		if (day < 10) {
			iv_one.setImageResource(R.drawable.icon_0);
		} else if (day >= 10 && day < 20) {
			iv_one.setImageResource(R.drawable.icon_1);
		} else if (day >= 20 && day < 30) {
			iv_one.setImageResource(R.drawable.icon_2);
		} else {
			iv_one.setImageResource(R.drawable.icon_3);
		}

		// Only 0 to 9 are matched; any other value leaves iv_two without an image.
		switch (single) {
			case 0 :
				iv_two.setImageResource(R.drawable.icon_0);
				break;
			case 1 :
				iv_two.setImageResource(R.drawable.icon_1);
				break;
			case 2 :
				iv_two.setImageResource(R.drawable.icon_2);
				break;
			case 3 :
				iv_two.setImageResource(R.drawable.icon_3);
				break;
			case 4 :
				iv_two.setImageResource(R.drawable.icon_4);
				break;
			case 5 :
				iv_two.setImageResource(R.drawable.icon_5);
				break;
			case 6 :
				iv_two.setImageResource(R.drawable.icon_6);
				break;
			case 7 :
				iv_two.setImageResource(R.drawable.icon_7);
				break;
			case 8 :
				iv_two.setImageResource(R.drawable.icon_8);
				break;
			case 9 :
				iv_two.setImageResource(R.drawable.icon_9);
				break;
		}

		return itemView;
	}

}
