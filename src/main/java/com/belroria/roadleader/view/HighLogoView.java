/*
 * Builds a clickable highway badge from a route number and name, and sends taps toward the route
 * overview screen. getView is static and keeps no state: each call inflates a fresh layout, picks
 * one of two backgrounds, shrinks the tail of long numbers, and attaches a listener that either
 * unwinds an open list and detail chain or starts HighTotalActivity with the badge data.
 */
package com.belroria.roadleader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.EventDetailsActivity;
import com.belroria.roadleader.activity.HighListModeActivity;
import com.belroria.roadleader.activity.HighTotalActivity;
import com.belroria.roadleader.utils.DensityUtil;

/**
 * 获取一个高速标识，静态方法实现
 */

public class HighLogoView {
    private static String TAG = HighLogoView.class.getSimpleName();

    /**
     * @param isG     true 代表国道
     * @param num         高速旁边的数字
     * @param name        高速的名字
     */
    public static View getView(Context context, boolean isG, String num, String name) {

        // Inflated with a null root, so layout_ attributes on the XML root are ignored until the
        // caller adds the view to a parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_high_logo, null, false);
        TextView tv_high_num = (TextView) itemView.findViewById(R.id.tv_high_num);
        TextView tv_high_name = (TextView) itemView.findViewById(R.id.tv_high_name);
        RelativeLayout rl_bg = (RelativeLayout) itemView.findViewById(R.id.rl_bg);

        if (isG) {
            rl_bg.setBackgroundResource(R.drawable.high_country);
        } else {
            rl_bg.setBackgroundResource(R.drawable.icon_pro);
        }

        // num must not be null. With four or more characters the last two are drawn at 8dp:
        // "G1501" keeps "G15" at the layout size and shows "01" smaller.
        if(num.length()>=4){
            SpannableString builder = new SpannableString(num);
            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(context,8)),
                    num.length()-2,num.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_high_num.setText(builder);
        }else{
            tv_high_num.setText(num);
        }
        tv_high_name.setText(name);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a badge while HighTotalActivity is the current screen do nothing.
                Activity activity = AppManager.getAppManager().currentActivity();
                if (!activity.getClass().equals(HighTotalActivity.class)) {
                    // When all three screens are running, the caller gets result code 1000 and the
                    // list and detail screens are finished; context must then be an Activity or
                    // the cast fails. Otherwise a new HighTotalActivity receives name, num and isG
                    // as extras.
                    if( AppManager.getAppManager().isRunningActivity(HighTotalActivity.class)&&
                    AppManager.getAppManager().isRunningActivity(HighListModeActivity.class)&&
                    AppManager.getAppManager().isRunningActivity(EventDetailsActivity.class)){
                        ((Activity)context) .setResult(1000);
                        AppManager.getAppManager().findFinishActivity(HighListModeActivity.class);
                        AppManager.getAppManager().findFinishActivity(EventDetailsActivity.class);
                    }else{
                        Intent intent = new Intent(context, HighTotalActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("num", num);
                        intent.putExtra("isG", isG);
                        context.startActivity(intent);
                    }
                }
            }
        });
        return itemView;
    }
}
