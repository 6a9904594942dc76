/*
 * Lists monitoring points using the item_high_list row layout, showing only a road logo, a
 * location title and a distance. The road name is stripped of its road code before the logo is
 * built. The logo style depends on whether the road code contains "G". The press label, bottom
 * area and title icon are turned off on every bind, so only these fields appear.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

public class HighMonitorAdapter extends BaseAdapter 
{

	private static final String TAG = HighListAdapter.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Kept by reference as passed in. The adapter offers no method to replace it afterwards.
	 */
	private List<HighResEntity> highResEntities;

	public HighMonitorAdapter(Context context,List<HighResEntity> highResEntities) 
	{
		mContext = context;
		this.highResEntities=highResEntities;
	}

	@Override
	public int getCount() {
		return highResEntities == null ? 0 : highResEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return highResEntities == null ? null : highResEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The same row layout as the highway event list. The fields this adapter does not fill
			// are hidden further down.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_high_list, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_direction = (TextView) convertView.findViewById(R.id.tv_direction);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_dis = (TextView) convertView.findViewById(R.id.tv_dis);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_press = (TextView) convertView.findViewById(R.id.tv_press);
			viewHolder.ll_bottom = (LinearLayout)convertView.findViewById(R.id.ll_bottom);
			viewHolder.ll_high_logo = (RelativeLayout) convertView.findViewById(R.id.ll_high_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HighResEntity highResEntity = highResEntities.get(position);


		// strip the road code prefix from the road name
		String roadNO = highResEntity.getRn();
		// For example, rc "G15" and rn "G15 Coastal" give roadNO " Coastal", since the first
		// rc.length() characters are dropped. A name that does not contain the code is passed on
		// unchanged.
		if (roadNO.contains(highResEntity.getRc())){
			roadNO = roadNO.substring(highResEntity.getRc().length( ),roadNO.length());
		}
		// The flag is true for any road code containing an upper-case "G".
		View view = HighLogoView.getView(mContext,highResEntity.getRc().contains("G"),highResEntity.getRc(),roadNO);
		// a recycled row still holds the previous logo
		viewHolder.ll_high_logo.removeAllViews();
		viewHolder.ll_high_logo.addView(view);
        // The shared layout can show a title icon and a press label, and both are cleared here
        // because this list uses neither.
        viewHolder.tv_title.setCompoundDrawables( null, null, null, null);
        viewHolder.tv_press.setVisibility(View.GONE);
        viewHolder.ll_bottom.setVisibility(View.GONE); //底部不显示
        viewHolder.tv_title.setText(highResEntity.getLocation());
        // The distance goes into the direction field rather than tv_dis, which stays untouched.
        viewHolder.tv_direction.setText("距离"+highResEntity.getDis()+"公里");

		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_direction;
		TextView tv_detail;
		TextView tv_time;
		TextView tv_dis;
		TextView tv_press;
		RelativeLayout ll_high_logo;
		LinearLayout ll_bottom;
	}

}
