/*
 * Adapter for a list of point search results that reuses rows through a ViewHolder. Each row shows
 * a 1-based number, the address, a distance and an address detail, plus two buttons whose
 * listeners read the row position from the button's tag. One button starts route planning to the
 * point; the other returns the position to the hosting Activity with result code 100 and finishes
 * it. That code and the "position" extra match what SearchPointsMapA reads back from its list
 * screen.
 */
package com.belroria.roadleader.nav.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.RoutePlanningDialog;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.utils.DensityUtil;

import java.util.List;

/**
 * 检索到的结果列表适配器
 */
public class NaviInfoListAdapter extends BaseAdapter {

    private static final String TAG = NaviInfoListAdapter.class.getSimpleName();
    private Activity mContext;
    private List<PoiDetailBean> listInfo;

    /**
     * Instantiates a new navi info list adapter.
     *
     * @param listInfo the list info
     * @param context  the context
     */
    public NaviInfoListAdapter(List<PoiDetailBean> listInfo,
                               Activity context) {
        this.listInfo = listInfo;
        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public Object getItem(int index) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Builds the holder only for a fresh row; recycled rows get theirs back from the view tag.
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            reusableView = LayoutInflater.from(mContext).inflate(R.layout.item_nav_list, null);
            viewHolder.tv_name = (TextView) reusableView.findViewById(R.id.tv_name);
            viewHolder.tv_distance = (TextView) reusableView.findViewById(R.id.tv_distance);
            viewHolder.tv_location = (TextView) reusableView.findViewById(R.id.tv_location);
            viewHolder.ll_look_details = (LinearLayout) reusableView.findViewById(R.id.ll_look_details);
            viewHolder.rl_root = (RelativeLayout) reusableView.findViewById(R.id.rl_root);
            viewHolder.tv_num = (TextView) reusableView.findViewById(R.id.tv_number);
            viewHolder.ll_startnav = (LinearLayout) reusableView.findViewById(R.id.ll_startnav);
            reusableView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) reusableView.getTag();
        }
        // Positions are stored on the buttons because a recycled row serves different positions
        // over time; the listeners read the tag at click time instead of capturing the position.
        viewHolder.ll_look_details.setTag(position);
        viewHolder.ll_startnav.setTag(position);
        // For example, position 0 shows "1.".
        viewHolder.tv_num.setText(position + 1 + ".");
        viewHolder.tv_name.setText(listInfo.get(position).getAddress());
        // The distance value is placed as-is between a distance prefix and a kilometre suffix,
        // with no formatting or unit conversion.
        viewHolder.tv_distance.setText("距离"+listInfo.get(position).getDistance()+"千米");
        viewHolder.tv_location.setText(listInfo.get(position).getAddressDetail());
        // Listeners are replaced on every bind, so a click always looks up the entry named by the
        // current tag.
        viewHolder.ll_startnav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                LatLng latLng = new LatLng(listInfo.get(position).getLatitude(),
                        listInfo.get(position).getLongitude());
                goNavi(position,latLng);
            }
        });
        viewHolder.ll_look_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                int position = (int) view.getTag();
                intent.putExtra("position",position);
                // Result code 100 with the "position" extra is the pair that SearchPointsMapA
                // checks before moving its gallery and camera.
                mContext.setResult(100,intent);
                mContext.finish();
            }
        });
        // The last row gets a 15 dp bottom margin, converted to pixels, so it does not sit flush
        // against the bottom of the list.
        if (position==listInfo.size()-1){
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) viewHolder.rl_root.getLayoutParams();
            layoutParams.bottomMargin= DensityUtil.dip2px(mContext,15.0F);
            viewHolder.rl_root.setLayoutParams(layoutParams);
        }
        return reusableView;
    }

    /**
     * Go navi.
     *
     * @param position the position
     * @param latLonPoint the destination point
     */
    private void goNavi(int position, LatLng latLonPoint) {
        // Route planning starts only when a point is given, and it is launched with plain
        // startActivity, so no result comes back to the hosting Activity.
        if (latLonPoint != null) {
            Intent intent = new Intent(mContext, RoutePlanningDialog.class);
            NavAddressEntity bean = listInfo.get(position);
            intent.putExtra("lat", bean.getLatitude());
            intent.putExtra("lon", bean.getLongitude());
            intent.putExtra("address", bean.getAddress());
            mContext.startActivity(intent);
        }
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {
        //导航
        LinearLayout ll_startnav;
        /**
         * The tv name.
         */
        TextView tv_name;
        /**
         * The tv distance.
         */
        TextView tv_distance;
        /**
         * The tv location.
         */
        TextView tv_location;

        /**
         * Shows the 1-based row number followed by a period.
         */
        TextView tv_num;
        /**
         * 查看详情按钮
         */
        LinearLayout ll_look_details;
        /**
         * The rl root.
         */
        public RelativeLayout rl_root;
    }
}
