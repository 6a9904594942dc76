/*
 * Drop-down filter for highway event types, shown as a PopupWindow with a list of seven checkable
 * labels. The constructor builds the option list, all checked, before initView hands it to
 * PopViewAdapter, so the list must exist first. popList is static: each new instance replaces it,
 * and getSelect returns the same list the adapter was given, so readers see its current check
 * states.
 */
package com.belroria.roadleader.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.PopViewAdapter;
import com.belroria.roadleader.bean.PopViewCheckEvent;
import com.belroria.roadleader.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HighSelectPopView extends PopupWindow {

    private View popView ;
    private LinearLayout ll_bg;
    private ListView listView;
    private PopViewAdapter popViewAdapter;
    public static  List<PopViewCheckEvent> popList;
    private Activity context;
    public HighSelectPopView(Activity context) {
        this.context = context;
        String [] list = {context.getString(R.string.wisdom_high_traffic_accident),
                context.getString(R.string.wisdom_high_traffic_control),
                context.getString(R.string.wisdom_high_road_repair),
                context.getString(R.string.wisdom_high_road_construction),
                context.getString(R.string.wisdom_high_road_congestion),
                context.getString(R.string.wisdom_high_service),
                context.getString(R.string.wisdom_high_toll_station)};
        popList = new ArrayList<>();
        for (int i=0;i<list.length;i++) {
            // The id equals the label index, 0 to 6; 0 to 5 match the type codes in HighPopView
            // and 6 is toll stations.
            PopViewCheckEvent popViewCheckEvent = new PopViewCheckEvent(i,list[i],true);
            popList.add(popViewCheckEvent);
        }
        initView();
    }


    private void initView() {
        popView = LayoutInflater.from(context).inflate(R.layout.layout_popview,null);
        ll_bg = (LinearLayout) popView.findViewById(R.id.ll_bg);
        listView = (ListView) popView.findViewById(R.id.listview);
        popViewAdapter = new PopViewAdapter(context,popList);
        listView.setAdapter(popViewAdapter);
        // Taps on the background area close the window.
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(popView);
        // Fixed 170dp width; height follows the list content.
        setWidth(DensityUtil.dip2px(context,170));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Fully transparent background; together with setOutsideTouchable it lets taps outside
        // dismiss the window.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
    }
    public List<PopViewCheckEvent> getSelect(){
        return popList;
    }
}
