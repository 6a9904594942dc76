/*
 * Adapts a list of name strings into single text rows for a drop-down or list. A null list counts
 * as empty, and rows are recycled without a holder.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;

import java.util.List;

/**
 * Rows of a drop-down of highway (or camera group) names.
 */
public class HighSpeedAdapter extends BaseAdapter {

    private List<String> names;
    private Context mContext;

    public HighSpeedAdapter(List<String> names, Context context) {
        this.names = names;
        mContext = context;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row's first use inflates the layout. A recycled row just gets new text, with the
        // text view looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_high_speed, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(names.get(position));
        return convertView;
    }
}
