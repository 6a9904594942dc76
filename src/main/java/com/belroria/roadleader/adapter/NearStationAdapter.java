/*
 * Lists nearby stations from EventDetailEntity records. Each row shows a road logo built by
 * HighLogoView, the station name, a pile number and a distance in kilometres. Row views are
 * recycled through a ViewHolder stored as the view's tag. reSetData swaps the backing list, and
 * getCurStationName reads a station name by the same position used for getItem.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.EventDetailEntity;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

public class NearStationAdapter extends BaseAdapter {
    private String TAG = NearStationAdapter.class.getSimpleName();
    private Context context;
    private List<EventDetailEntity> nearStationList;
    GenericDraweeHierarchy hierarchy;

    public NearStationAdapter(Context context, List<EventDetailEntity> nearStationList) {
        this.context = context;
        this.nearStationList = nearStationList;
    }

    @Override
    public int getCount() {
        return nearStationList.size();
    }

    @Override
    public Object getItem(int position) {
        return nearStationList.get(position);
    }

    /**
     * Uses the same index as getItem, so it must lie within 0 to getCount()-1.
     */
    public String getCurStationName(int position) {
        return nearStationList.get(position).getStName();
    }

    /**
     * Only the list reference is replaced. The adapter does not call notifyDataSetChanged here, so
     * the list is not redrawn by this call alone.
     */
    public void reSetData(List<EventDetailEntity> nearStationList) {
        this.nearStationList = nearStationList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with no parent. The views found here are cached in the holder,
            // so later binds skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_near_station, null);
            viewHolder.tv_station_name = (TextView) convertView.findViewById(R.id.tv_station_name);
            viewHolder.tv_dis_tip = (TextView) convertView.findViewById(R.id.tv_dis_tip);
            viewHolder.tv_dis = (TextView) convertView.findViewById(R.id.tv_dis);
            viewHolder.drawer_high_pic = (SimpleDraweeView) convertView.findViewById(R.id.drawer_high_pic);
            viewHolder.ll_high_logo = (RelativeLayout) convertView.findViewById(R.id.ll_high_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EventDetailEntity entity = nearStationList.get(position);
        // A fresh logo view is built on every bind. The flag is true only when getAdminType equals
        // "country", and the admin type must not be null because equals is called on it.
        View view = HighLogoView.getView(context, entity.getAdminType().equals("country"), entity.getRoadCode(), entity.getRoadName());
        // a recycled row still holds the previous logo
        viewHolder.ll_high_logo.removeAllViews();
        viewHolder.ll_high_logo.addView(view);
        viewHolder.tv_station_name.setText(entity.getStName());
        viewHolder.tv_dis_tip.setText(entity.getPileNo());
        // The distance is embedded in a fixed Chinese phrase. A getDis of 3.5 shows as "距您3.5公里".
        viewHolder.tv_dis.setText("距您" + entity.getDis() + "公里");
        return convertView;
    }

    /**
     * Holds the cached child views of item_near_station for one row.
     */
    class ViewHolder {
        TextView tv_station_name;
        TextView tv_dis_tip;
        TextView tv_dis;
        TextView tv_high_name;
        TextView tv_high_num;
        LinearLayout li_chat_audio;
        ImageView drawer_high;
        SimpleDraweeView drawer_high_pic;
        RelativeLayout ll_high_logo;
    }


}
