/*
 * Shows a list of selectable road-event types. Each row has a checkbox, an icon chosen by the
 * item's type code, and the item's text. Ticking a row updates the item in the shared list, copies
 * that list reference into the static HighSelectPopView.popList, and posts the item on the default
 * EventBus so subscribers see the change.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.PopViewCheckEvent;
import com.belroria.roadleader.view.HighSelectPopView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PopViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so the set calls made from row checkboxes write into the
     * caller's own list.
     */
    private List<PopViewCheckEvent> popList;

    public PopViewAdapter(Context context, List<PopViewCheckEvent> popList) {
        mContext = context;
        this.popList = popList;
    }

    @Override
    public int getCount() {
        return popList.size();
    }

    @Override
    public Object getItem(int i) {
        return popList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so each checkbox starts with no earlier listener
        // attached.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_popview, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        final PopViewCheckEvent pop = popList.get(position);
        tv_type.setText(pop.getEt());
        // Type codes 0 to 6 each pick an icon; any other code leaves whatever image the layout
        // itself gives.
        switch (pop.getType()) {
            case 0:
                iv_type.setImageResource(R.drawable.ic_select_traffic);
                break;
            case 1:
                iv_type.setImageResource(R.drawable.ic_select_limit);
                break;
            case 2:
                iv_type.setImageResource(R.drawable.ic_select_repair);
                break;
            case 3:
                iv_type.setImageResource(R.drawable.ic_select_construction);
                break;
            case 4:
                iv_type.setImageResource(R.drawable.ic_select_congestion);
                break;
            case 5:
                iv_type.setImageResource(R.drawable.ic_select_service);
                break;
            case 6:
                iv_type.setImageResource(R.drawable.ic_select_station);
                break;
        }
        // The checked state is restored before the listener is attached, so restoring it posts no
        // event.
        checkBox.setChecked(pop.isCheck());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pop.setCheck(b);
                popList.set(position, pop);
                // The static field is reassigned on every toggle, so HighSelectPopView reads the
                // same list object this adapter edits.
                HighSelectPopView.popList = popList;
                EventBus.getDefault().post(pop);
            }

        });


        return view;
    }
}
