/*
 * Lists road events. Each row shows a road logo, start time, type icon, detail text, distance,
 * update time and a colored type label. The logo is rebuilt on every bind from the entity's admin
 * type, road code and road name. The type code 0 to 5 picks the label's text and color. Update
 * times go through DateUtil, and if parsing fails the raw value is shown behind a fixed prefix.
 * The list comes from the constructor or setData and is read in getView.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.HighLogoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HighEventAdapter extends BaseAdapter {

	private static final String TAG = HighEventAdapter.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Kept by reference as passed in.
	 */
	private List<HighEventEntity> highEventEntityList;

	public HighEventAdapter(Context context,List<HighEventEntity> highEventEntityList) {
		mContext = context;
		this.highEventEntityList=highEventEntityList;
	}

	@Override
	public int getCount() {
		return highEventEntityList == null ? 0 : highEventEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return highEventEntityList == null ? null : highEventEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list but does not call notifyDataSetChanged, so the caller has to trigger a
	 * refresh for the new rows to appear.
	 */
	public void setData(List<HighEventEntity> highEventEntityList){
		this.highEventEntityList = highEventEntityList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The holder is created once per inflated row and stored as its tag, so recycled views
			// skip the lookups below.
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_high_event, null);
			viewHolder.tv_time_start = (TextView) convertView.findViewById(R.id.tv_time_start);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_dis = (TextView) convertView.findViewById(R.id.tv_dis);
			viewHolder.tv_time_update = (TextView) convertView.findViewById(R.id.tv_time_update);
			viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			viewHolder.ll_high_logo = (RelativeLayout)convertView.findViewById(R.id.ll_high_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HighEventEntity highEventEntity=highEventEntityList.get(position);
		// The flag is true only when the admin type equals "country". The logo view receives it
		// together with the road code and road name.
		View view = HighLogoView.getView(mContext,highEventEntity.getAdminType().equals("country"),highEventEntity.getRc(),highEventEntity.getRn());
		// a recycled row still holds the previous logo
		viewHolder.ll_high_logo.removeAllViews();
		viewHolder.ll_high_logo.addView(view);
		// The text is a fixed prefix followed by the raw start time.
		viewHolder.tv_time_start.setText("开始时间：" + highEventEntity.getStartTime());
		viewHolder.iv_type.setImageResource(highEventEntity.getTypeResId());
		viewHolder.tv_detail.setText(highEventEntity.getC());
		// The distance is placed between a fixed prefix and a unit suffix without any rounding or
		// formatting.
		viewHolder.tv_dis.setText("距离" + highEventEntity.getDis() + "公里");
		try {
			// The update time is only set for a valid pt string; otherwise it is cleared.
			if(StringUtils.isValid(highEventEntity.getPt())){
				// A new formatter is built on every bind and passed with pt to
				// DateUtil.getHighTime, whose ParseException is handled below.
				viewHolder.tv_time_update.setText(DateUtil.getHighTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm"), highEventEntity.getPt(),0));
			} else {
				viewHolder.tv_time_update.setText("");
			}
		} catch (ParseException e) {
			// On a parse failure the row still shows the raw pt value behind a fixed prefix
			// instead of staying blank.
			e.printStackTrace();
			viewHolder.tv_time_update.setText("更新于" + highEventEntity.getPt());
		}

		
		int type=highEventEntity.getType();
		// Codes 0 to 5 each map to one string and one color resource. Any other code leaves the
		// label's text and color as they already were on this view.
		switch (type) {
		case 0:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_traffic_accident));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_accident));
			break;

		case 1:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_traffic_control));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_control));
			break;

		case 2:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_road_repair));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_repair));
			break;

		case 3:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_road_construction));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_construction));
			break;

		case 4:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_road_congestion));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_congestion));
			break;

		case 5:
			viewHolder.tv_type.setText(mContext.getString(R.string.wisdom_high_service));
			viewHolder.tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_service));
			break;

		}
		
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when that row is inflated.
	 */
	class ViewHolder {
		TextView tv_time_start;
		TextView tv_type;
		TextView tv_detail;
		TextView tv_time_update;
		TextView tv_dis;
		RelativeLayout ll_high_logo;
		ImageView iv_type;
	}

}
