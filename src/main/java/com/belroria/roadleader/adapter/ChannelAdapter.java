/*
 * A BaseAdapter that lists ChannelEntity rows with a serial number starting at 1, the channel id,
 * the name and the online count. The row at checkPosition is highlighted with a visible icon,
 * white text and a green background, and other rows are drawn plain. Rows are recycled by storing
 * a ViewHolder in each convertView's tag. setCheckPosition and reloadData only replace fields and
 * do not notify observers, so the list redraws only after notifyDataSetChanged.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ChannelEntity;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private List<ChannelEntity> channelList;
    private Context mContext;
    /**
     * Defaults to 0, so the first row starts highlighted.
     */
    private int checkPosition = 0;

    public ChannelAdapter(List<ChannelEntity> channelList, Context context){
        this.channelList = channelList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return channelList != null ? channelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckPosition(int position){
        checkPosition = position;
    }

    public void reloadData(List<ChannelEntity> list){
        this.channelList = list;
    }
    public List<ChannelEntity> addData(List<ChannelEntity> list){
        return this.channelList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ChannelEntity entity = channelList.get(position);
        // The layout is inflated and its views looked up only for a new row. A recycled row reuses
        // the holder stored in its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_list, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_channel_icon);
            holder.serial_num = (TextView) convertView.findViewById(R.id.serial_num);
            holder.tv_channel_name = (TextView) convertView.findViewById(R.id.tv_channel_name);
            holder.num_online = (TextView) convertView.findViewById(R.id.num_online);
            holder.li_bg = (LinearLayout) convertView.findViewById(R.id.li_bg);
            holder.tv_channel_id = (TextView) convertView.findViewById(R.id.tv_channel_id);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set every styled property, so a recycled row never keeps a highlight from
        // its previous position.
        if(position == checkPosition){
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.tv_channel_name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.num_online.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.li_bg.setBackgroundColor(mContext.getResources().getColor(R.color.j_bt_green_color));
        }else {
            holder.iv_icon.setVisibility(View.INVISIBLE);
            holder.tv_channel_name.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.num_online.setTextColor(mContext.getResources().getColor(R.color.black));
            // Removes the green background a recycled row may carry.
            holder.li_bg.setBackground(null);
        }
        holder.tv_channel_id.setText("频道号："+entity.getPd_id());
        // The int addition happens before the string concatenation, so position 0 shows "1" and
        // position 9 shows "10".
        holder.serial_num.setText(position+1+"");
        holder.tv_channel_name.setText(entity.getPd_name());
        holder.num_online.setText(entity.getPd_online()+"人在线");
        return convertView;
    }

    /**
     * An inner class caching one row's views, stored as the row view's tag.
     */
    class ViewHolder{
        ImageView iv_icon;
        TextView serial_num;
        TextView tv_channel_name;
        TextView num_online;
        LinearLayout li_bg;
        TextView tv_channel_id;
    }
}
