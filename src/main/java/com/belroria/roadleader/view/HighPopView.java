/*
 * Card view for one highway event: it wraps the item_high_event layout, centred in itself, and
 * fills it from a HighEventEntity. Every constructor runs initView, which inflates the layout once
 * and caches its child views; setData then writes badge, times, distance, description and a
 * coloured type label, and makes the card open EventDetailsActivity. The entity reaches that
 * screen through a static holder on HighEventEntity, not through the Intent.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.EventDetailsActivity;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class HighPopView extends RelativeLayout {
    private Context mContext;
    private View view;
    private ImageView iv_type;
    private TextView tv_detail;
    private TextView tv_dis;
    private TextView tv_time_start;
    private TextView tv_time_update;
    private TextView tv_type;
    RelativeLayout ll_high_logo;

    /**
     * Returns the inflated card, which initView also adds as a child of this layout.
     */
    public View getView(){
        return view;
    }
    public HighPopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HighPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HighPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // Inflated without a parent and then added with explicit wrap-content, centred params, so
        // the card's root params come from here rather than from the XML.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_high_event,null);
        ll_high_logo = (RelativeLayout)view.findViewById(R.id.ll_high_logo);
        iv_type = (ImageView)view.findViewById(R.id.iv_type);
        tv_time_start = (TextView)view.findViewById(R.id.tv_time_start);
        tv_type = (TextView)view.findViewById(R.id.tv_type);
        tv_detail = (TextView)view.findViewById(R.id.tv_detail);
        tv_dis = (TextView)view.findViewById(R.id.tv_dis);
        tv_time_update = (TextView)view.findViewById(R.id.tv_time_update);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(view,layoutParams);
    }
    public void setData(final HighEventEntity highEventEntity) {

        //高速标识
        View viewLogo = HighLogoView.getView(
                mContext,
                highEventEntity.getAdminType().equals("country"),
                highEventEntity.getRc(),
                highEventEntity.getRn());
        ll_high_logo.addView(viewLogo);
        tv_time_start.setText(highEventEntity.getStartTime());
        iv_type.setImageResource(highEventEntity.getTypeResId());
        tv_detail.setText(highEventEntity.getC());
        // Distance is shown as given, wrapped as 距离…公里.
        tv_dis.setText("距离" + highEventEntity.getDis() + "公里");

        try {
            // 过滤掉空字符串
            if (StringUtils.isValid(highEventEntity.getPt()))
                tv_time_update.setText(DateUtil.getHighTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm"), highEventEntity.getPt(), 0));

        } catch (ParseException e) {
            e.printStackTrace();
            tv_time_update.setText("更新于" + highEventEntity.getPt());
        }

        int type = highEventEntity.getType();
        // Codes 0 to 5 follow the same order as the first six filter labels in HighSelectPopView;
        // any other code leaves tv_type unchanged.
        switch (type) {
            case 0:
                tv_type.setText(mContext.getString(R.string.wisdom_high_traffic_accident));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_accident));
                break;
            case 1:
                tv_type.setText(mContext.getString(R.string.wisdom_high_traffic_control));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_control));
                break;
            case 2:
                tv_type.setText(mContext.getString(R.string.wisdom_high_road_repair));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_repair));
                break;
            case 3:
                tv_type.setText(mContext.getString(R.string.wisdom_high_road_construction));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_construction));
                break;
            case 4:
                tv_type.setText(mContext.getString(R.string.wisdom_high_road_congestion));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_congestion));
                break;
            case 5:
                tv_type.setText(mContext.getString(R.string.wisdom_high_service));
                tv_type.setBackgroundColor(mContext.getResources().getColor(R.color.press_service));
                break;
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the entity passed to this setData call.
                HighEventEntity.setCurHighEventEntity(highEventEntity);
                Intent intent = new Intent(mContext, EventDetailsActivity.class);
                mContext.startActivity(intent);
            }
        });
    }
}
