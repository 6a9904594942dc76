/*
 * Builds the swipeable cards of a cover-flow view, one card per route strategy code in driverMode.
 * Each card is sized from the screen width read at construction and shows a plan-number image and
 * a strategy label. Once setListInfo supplies summaries, a card also shows the time, distance,
 * route and congestion. Taps on a card's details or start-navigation area are passed to the
 * registered OnClickListener together with an action code and the card position.
 */
package com.belroria.roadleader.nav.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.nav.view.FancyCoverFlowAdapter;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.List;

/**
 * 路线规划方案
 */

public class RoutePlanningAdapter extends FancyCoverFlowAdapter {
    private static final String TAG = RoutePlanningAdapter.class.getSimpleName();

    private Activity mContext;
    /**
     * Route strategy codes, one per card. The array's length sets the card count, and each
     * position also indexes listInfo.
     */
    private int[] driverMode;
    /**
     * Action codes passed to OnClickListener to tell the navigate button apart from the details
     * button.
     */
    public static final int ACTION_NAV = 1;
    public static final int ACTION_DETAIL = 2;
    /**
     * Route summaries set after construction. While this is null or empty, the data fields of each
     * card are left unfilled.
     */
    private List<RouteLinePlanBean> listInfo;
    private int screen_width;

    /**
     * Reads the display width once from the activity's window so every card can be sized from it.
     */
    public RoutePlanningAdapter(int[] driverMode, Activity context) {
        this.driverMode = driverMode;
        this.mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
    }

    /**
     * Receives the action code and card position when a card's details or start-navigation area is
     * tapped.
     */
    public interface OnClickListener {
        public void onClick(int action, int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnClickListener onClickListener;

    @Override
    public int getCount() {
        return driverMode.length;
    }

    @Override
    public Object getItem(int position) {
        return driverMode[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // First inflation sizes the card at full height and a width of screen_width / 1.2, so 1080
        // px gives 900. The same params are wrapped in FancyCoverFlow.LayoutParams for the cover
        // flow.
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            reusableView = LayoutInflater.from(mContext).inflate(R.layout.item_nav_plan, null);
            viewHolder.tv_time = (TextView) reusableView.findViewById(R.id.tv_time);
            viewHolder.tv_numkm = (TextView) reusableView.findViewById(R.id.tv_numkm);
            viewHolder.tv_driver_mode = (TextView) reusableView.findViewById(R.id.tv_driver_mode);
            viewHolder.iv_plannum = (ImageView) reusableView.findViewById(R.id.iv_plannum);
            viewHolder.tv_result = (TextView) reusableView.findViewById(R.id.tv_result);
            viewHolder.tv_wayof = (TextView) reusableView.findViewById(R.id.tv_wayof);
            viewHolder.ll_look_details = (LinearLayout) reusableView.findViewById(R.id.ll_look_details);
            viewHolder.ll_startnav = (LinearLayout) reusableView.findViewById(R.id.ll_startnav);
            viewHolder.rl_root = (RelativeLayout) reusableView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            int width = (int) (screen_width / 1.2);
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));
            reusableView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) reusableView.getTag();
        }
        int mode = position;

        // Only positions 0 to 2 get a plan-number image; other positions set none.
        if (mode == 0) {
            viewHolder.iv_plannum.setImageResource(R.drawable.nav_plan1);
        } else if (mode == 1) {
            viewHolder.iv_plannum.setImageResource(R.drawable.nav_plan2);
        } else if (mode == 2) {
            viewHolder.iv_plannum.setImageResource(R.drawable.nav_plan3);
        }

        // Labels the strategy code: 4 maps to fastest, 2 to shortest, and
        // AMapNavi.DrivingSaveMoney to lowest toll. Any other code leaves the label text
        // untouched.
        if (driverMode[mode] == 4) {
            viewHolder.tv_driver_mode.setText("最快速度");
        } else if (driverMode[mode] == 2) {
            viewHolder.tv_driver_mode.setText("最短距离");
        } else if (driverMode[mode] == AMapNavi.DrivingSaveMoney) {
            viewHolder.tv_driver_mode.setText("最低收费");
        }

        // Once listInfo is non-empty, it must hold at least as many entries as driverMode, because
        // the same position indexes both.
        if (listInfo != null && listInfo.size() > 0) {
            RouteLinePlanBean planBean = listInfo.get(position);
            // The time string is parsed as an int, with 0 if it cannot be parsed, then multiplied
            // by 60 (25 becomes 1500) and formatted by DateUtil.
            String time = DateUtil.formatDownLoadVideoTime(NumberUtil.parseInt(planBean.getTime(), 0) * 60);
            SpannableString spannableString = new SpannableString(time);
            // Shrinks the last character of the formatted time to 12 dp, converted to pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12f)), time.length() - 1,
                    time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置单位的字体大小
            // When the text contains an hour unit, the span from the first 小 through the first 时
            // inclusive is shrunk as well.
            if (time.contains("小时")) {
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 12f)), time.indexOf("小"), time.indexOf("时") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置单位的字体大小
            }
            viewHolder.tv_time.setText(spannableString);
            viewHolder.tv_numkm.setText(planBean.getKm());
            viewHolder.tv_wayof.setText(planBean.getByWay());
            // getCongestion must return a non-null value because equals is called on it. 畅通 is
            // coloured green, 轻度拥堵 yellow, and anything else red.
            String result = planBean.getCongestion();
            viewHolder.tv_result.setText(result);
            if (result.equals("畅通")) {
                viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_green));
            } else if (result.equals("轻度拥堵")) {
                viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_yellow));
            } else {
                viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_red));
            }
        }


        // Listeners are replaced on every bind so the captured position matches the card now shown
        // in a recycled view. Taps made while no listener is set are ignored.
        viewHolder.ll_look_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(ACTION_DETAIL, position);
                }
            }
        });
        viewHolder.ll_startnav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(ACTION_NAV, position);
                }
            }
        });
        return reusableView;
    }

    /**
     * Caches a card's child views in its tag so recycled cards skip the lookups.
     */
    static class ViewHolder {
        TextView tv_time, tv_numkm, tv_driver_mode, tv_result, tv_wayof;
        ImageView iv_plannum;
        LinearLayout ll_look_details, ll_startnav;
        RelativeLayout rl_root;
    }

    /**
     * Replaces the summaries and calls notifyDataSetChanged so the visible cards rebind with the
     * new data.
     */
    public void setListInfo(List<RouteLinePlanBean> listInfo) {
        this.listInfo = listInfo;
        notifyDataSetChanged();
    }

}
