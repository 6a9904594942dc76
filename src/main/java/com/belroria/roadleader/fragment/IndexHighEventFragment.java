/*
 * Renders one highway event card from a HighEventEntity, which must be handed in through
 * setHighEventEntity before the view is created. The card shows a road logo, a description, a
 * direction, info text, a type icon, a distance and a coloured status label, and a tap opens
 * EventDetailsActivity. When no entity was set, the layout is returned unfilled and without a
 * click handler.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.EventDetailsActivity;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.HighLogoView;

public class IndexHighEventFragment extends Fragment {
    private Context context;
    /**
     * Set by setHighEventEntity and read only in onCreateView, so setting it after the view exists
     * does not update the card.
     */
    private HighEventEntity highEventEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setHighEventEntity(HighEventEntity data) {
        this.highEventEntity = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_index_high , null , false);
        TextView tv_high_des = (TextView) view.findViewById(R.id.tv_high_des);
        TextView tv_direction = (TextView) view.findViewById(R.id.tv_high_direction);
        TextView tv_high_info = (TextView) view.findViewById(R.id.tv_high_info);
        ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
        TextView tv_press = (TextView) view.findViewById(R.id.tv_press);
        TextView tv_dis = (TextView) view.findViewById(R.id.tv_dis);

        if (highEventEntity != null) {

            //高速logo
            View logoView = HighLogoView.getView(context , highEventEntity.getAdminType().equals("country") , highEventEntity.getRc() , highEventEntity.getRn());
            RelativeLayout ll_high_logo = (RelativeLayout) view.findViewById(R.id.ll_high_logo);
            ll_high_logo.addView(logoView);

            tv_high_info.setText(highEventEntity.getC());
            iv_type.setImageResource(highEventEntity.getTypeResId());
            tv_high_des.setText(highEventEntity.getT());
            tv_direction.setText(highEventEntity.getDn());
            // The distance is wrapped in fixed text, e.g. a getDis of 12 shows "距离12公里".
            tv_dis.setText("距离" + highEventEntity.getDis() + "公里");

            // Each type from 0 to 5 picks its own label string and background colour. Any other
            // type leaves tv_press as the layout defines it.
            int type = highEventEntity.getType();
            switch (type) {
                case 0://事故
                    tv_press.setText(context.getString(R.string.wisdom_high_traffic_accident));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_accident));
                    break;
                case 1://管制
                    tv_press.setText(context.getString(R.string.wisdom_high_traffic_control));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_control));
                    break;
                case 2://修路
                    tv_press.setText(context.getString(R.string.wisdom_high_road_repair));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_repair));
                    break;
                case 3://施工
                    tv_press.setText(context.getString(R.string.wisdom_high_road_construction));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_construction));
                    break;
                case 4://拥堵
                    tv_press.setText(context.getString(R.string.wisdom_high_road_congestion));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_congestion));
                    break;
                case 5://服务区
                    tv_press.setText(context.getString(R.string.wisdom_high_service));
                    tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_service));
                    break;
                default:

                    break;
            }
            // Runs after the switch so it can override the type-1 label. For a "收费站" event, a box
            // status of "限行" shows that status on orange and "临时关闭" shows it on red. Any other
            // status, or a missing box, keeps the label from case 1.
            if (type == 1 && highEventEntity.getEt().equals("收费站")) {
                HighEventEntity.Box box = highEventEntity.getBox();
                if (box != null) {
                    String status = box.getA_type();
                    if (StringUtils.isValid(status) && status.equals("限行")) {
                        tv_press.setText(status);
                        tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_orange));
                    } else if (StringUtils.isValid(status) && status.equals("临时关闭")) {
                        tv_press.setText(status);
                        tv_press.setBackgroundColor(context.getResources().getColor(R.color.press_red));
                    }
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is handed over through HighEventEntity.setCurHighEventEntity, and
                    // the intent itself carries no extras.
                    HighEventEntity.setCurHighEventEntity(highEventEntity);
                    Intent intent = new Intent(context , EventDetailsActivity.class);
                    startActivity(intent);

                }
            });

        }


        return view;
    }


}
