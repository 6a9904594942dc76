/*
 * Renders the saved route history, one row per HistoryEntity with its start and end addresses in
 * separate fields. The list is held by reference and can be swapped with setList.
 */
package com.belroria.roadleader.nav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.HistoryEntity;

import java.util.List;

/**
 * Lists the planned routes saved in search history, one "start → end" row each.
 */
public class NavHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<HistoryEntity> list;

    public NavHistoryAdapter(Context context, List<HistoryEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Unlike the other adapters, this does not notify, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setList(List<HistoryEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows are reused, and both text fields are overwritten each time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_history, null);
        }
        TextView tv_start = (TextView) convertView.findViewById(R.id.tv_start);
        TextView tv_end = (TextView) convertView.findViewById(R.id.tv_end);
        HistoryEntity entity = list.get(position);
        tv_start.setText(entity.start_address);
        tv_end.setText(entity.end_address);
        return convertView;
    }
}
