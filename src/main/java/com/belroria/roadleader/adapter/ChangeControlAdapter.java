/*
 * Serves a fixed string array to a list, splitting each entry into its title and drawable name at
 * render time. Rows are recycled, but with no holder their views are looked up again on every
 * bind.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;

/**
 * Rows of the traffic mode / map type popup. Each entry is "title,iconName": the title is shown
 * beside the drawable of that name.
 */
public class ChangeControlAdapter extends BaseAdapter {
    private String[] items;
    private Context context;

    public ChangeControlAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_change_control, parent, false);
        }
        // For example, "Map,ic_map" gives the title "Map" and the drawable name "ic_map". Parts
        // after the second comma are ignored.
        String[] parts = items[position].split(",");
        ((TextView) convertView.findViewById(R.id.changeControl_title)).setText(parts[0]);
        // With no icon name, or a name that getIdentifier cannot find, the id stays 0, and
        // setImageResource(0) shows no image.
        int icon = parts.length > 1 ? context.getResources().getIdentifier(parts[1], "drawable", context.getPackageName()) : 0;
        ((ImageView) convertView.findViewById(R.id.changeControl_icon)).setImageResource(icon);
        return convertView;
    }
}
