/*
 * Lists highway events in a row with a title icon, direction, detail, distance, time and a colored
 * press label, filled from HighEventEntity. Each bind first shows the bottom area and the label.
 * The type switch then sets or hides the label, and a later block rewrites the row for types 1, 5
 * and 6. Toll-station and service rows drop the bottom area, show the distance in the direction
 * field and take their label from the entity's box. Other rows of those types show a fixed
 * direction text.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class HighListAdapter extends BaseAdapter {

	private static final String TAG = HighListAdapter.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Kept by reference as passed in. setData swaps it without redrawing.
	 */
	private List<HighEventEntity> highEventEntityList;

	public HighListAdapter(Context context,List<HighEventEntity> highEventEntityList) {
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
	 * Swaps the list without calling notifyDataSetChanged, so the caller must trigger the refresh.
	 */
	public void setData(List<HighEventEntity> highEventEntityList){
		this.highEventEntityList = highEventEntityList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_high_list, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_direction = (TextView) convertView.findViewById(R.id.tv_direction);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			viewHolder.tv_dis = (TextView) convertView.findViewById(R.id.tv_dis);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_press = (TextView) convertView.findViewById(R.id.tv_press);
			viewHolder.ll_bottom = (LinearLayout)convertView.findViewById(R.id.ll_bottom);
			viewHolder.ll_high_logo = (RelativeLayout)convertView.findViewById(R.id.ll_high_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HighEventEntity highEventEntity=highEventEntityList.get(position);
		View view = HighLogoView.getView(mContext,highEventEntity.getAdminType().equals("country"),highEventEntity.getRc(),highEventEntity.getRn());
		// a recycled row still holds the previous logo
		viewHolder.ll_high_logo.removeAllViews();
		viewHolder.ll_high_logo.addView(view);
		// Both views are reset to visible on every bind because the switch and the special block
		// below may hide them, and the view may be reused later.
		viewHolder.ll_bottom.setVisibility(View.VISIBLE);
		viewHolder.tv_press.setVisibility(View.VISIBLE);
		viewHolder.tv_title.setText(highEventEntity.getT());
        Drawable drawable = mContext.getResources().getDrawable(highEventEntity.getTypeResId());
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.tv_title.setCompoundDrawables(drawable, null, null, null);
        viewHolder.tv_detail.setText(highEventEntity.getC());
		viewHolder.tv_direction.setText(highEventEntity.getDn());
		// The distance is shown between a fixed prefix and a unit suffix as it comes from the
		// entity.
		viewHolder.tv_dis.setText("距离"+highEventEntity.getDis()+"公里");
		try {
			// The time is only set for a valid pt; otherwise it is cleared.
			if(StringUtils.isValid(highEventEntity.getPt())){
				// A new formatter is built per bind and passed with pt to DateUtil.getHighTime,
				// whose ParseException is handled below.
				viewHolder.tv_time.setText(DateUtil.getHighTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm"), highEventEntity.getPt(),0));
			} else {
				viewHolder.tv_time.setText("");
			}
		} catch (ParseException e) {
			// On a parse failure the raw pt value is shown behind a fixed prefix.
			e.printStackTrace();
			viewHolder.tv_time.setText("更新于" + highEventEntity.getPt());
		}
		int type=highEventEntity.getType();
		// Types 0 to 5 set the press label; type 6 hides it here, and the block below may show
		// it again.
		switch (type) {
		case 0:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_traffic_accident));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_accident));
			break;

		case 1:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_traffic_control));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_control));
			break;

		case 2:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_road_repair));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_repair));
			break;

		case 3:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_road_construction));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_construction));
			break;

		case 4:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_road_congestion));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_congestion));
			break;

		case 5:
			viewHolder.tv_press.setText(mContext.getString(R.string.wisdom_high_service));
			viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_service));
			break;

		case 6:
			viewHolder.tv_press.setVisibility(View.GONE);
			break;

		
		}
		
		//特殊类型处理
		if (type ==6 ||type ==1 ||type ==5) {
			// Type 5 always takes this branch, whatever et holds. A type 1 row whose et differs
			// from the literal goes to the else branch: it keeps its control label from the
			// switch, shows the bottom area and gets a fixed direction text.
			if (highEventEntity.getEt().equals("收费站") ||type ==5) {
				viewHolder.ll_bottom.setVisibility(View.GONE);
				// The distance moves into the direction field here, with a different unit suffix
				// from the one tv_dis uses.
				viewHolder.tv_direction.setText("距离："+highEventEntity.getDis()+"千米");
				HighEventEntity.Box box = highEventEntity.getBox();
				// With no box, the label keeps what the switch set: the service label for type 5,
				// or hidden for type 6. The title icon also stays.
				if (box !=null){
					viewHolder.tv_press.setVisibility(View.VISIBLE);
					String boxType = box.getA_type();
					viewHolder.tv_title.setCompoundDrawables( null, null, null, null );  
					// Only the two matching a_type values show the label, with a_type as its text,
					// in orange or red. Any other or invalid value hides the label. In all three
					// cases the title icon is removed.
					if (StringUtils.isValid(boxType) && boxType.equals("限行")) {
						viewHolder.tv_press.setText(boxType);
						viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_orange));
					}else if (StringUtils.isValid(boxType) && boxType.equals("临时关闭")) {
						viewHolder.tv_press.setText(boxType);
						viewHolder.tv_press.setBackgroundColor(mContext.getResources().getColor(R.color.press_red));
					}else {
						viewHolder.tv_press.setVisibility(View.GONE);
					}
				}
				
			}else {
				viewHolder.ll_bottom.setVisibility(View.VISIBLE);
				// This fixed text replaces the dn value set earlier in this bind.
				viewHolder.tv_direction.setText("交通管制");
			}
		}


	
		
		return convertView;
	}

	/**
	 * Child views of one row, looked up once when that row is inflated.
	 */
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
