/*
 * Binds hotline entities to rows showing a logo, a name and a number. Rows are recycled, but their
 * three views are looked up on every bind because there is no holder.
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
import com.belroria.roadleader.entity.HotLineEntity;

import java.util.List;

/**
 * Service hotline rows: the operator's logo, its name and the number to call.
 */
public class HotLineAdapter extends BaseAdapter {
    private Context context;
    private List<HotLineEntity> lineEntities;

    public HotLineAdapter(Context context, List<HotLineEntity> lineEntities) {
        this.context = context;
        this.lineEntities = lineEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return lineEntities == null ? 0 : lineEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return lineEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_line, parent, false);
        }
        // getDrawable is used as a drawable resource id. Every field is set on each bind, so
        // reused rows carry nothing over from earlier items.
        HotLineEntity entity = lineEntities.get(position);
        ((ImageView) convertView.findViewById(R.id.hotLine_icon)).setImageResource(entity.getDrawable());
        ((TextView) convertView.findViewById(R.id.hotLine_name)).setText(entity.getName());
        ((TextView) convertView.findViewById(R.id.hotLine_number)).setText(entity.getHotLine());
        return convertView;
    }
}
