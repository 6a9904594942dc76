/*
 * Shows one list in one of two modes chosen by the constructor: POI search results shown by title,
 * or saved history entries shown by address. The history constructor adds a blank PoiHistoryEvent
 * to the end of the list it is given, and SearchActivity treats that last row as delete-all.
 * getItem returns the position, not an entry.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.PoiHistoryEvent;

import java.util.List;

/**
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter {
    private String TAG = SearchAdapter.class.getSimpleName();
    private Context context;
    private List<PoiItem> poiItems;
    private List<PoiHistoryEvent> poiHistoryBeen;
    private boolean isHistory;

    public SearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
        this.isHistory = false;
    }

    public SearchAdapter(Context context, List<PoiHistoryEvent> poiHistoryBeen, boolean isHistory) {
        this.context = context;
        this.poiHistoryBeen = poiHistoryBeen;
        this.isHistory = true;
        // Adds to the caller's own list, so the caller then sees one more item. The boolean
        // argument is not read; this constructor always sets history mode.
        poiHistoryBeen.add(new PoiHistoryEvent());//手动添加最后一行
    }

    public boolean isHistory() {
        return isHistory;
    }

    @Override
    public int getCount() {
        // In history mode the count includes the appended row.
        return isHistory ? poiHistoryBeen.size() : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is never reused, so changes to
        // one row's layout never carry over to another.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_inputs, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        ImageView image = (ImageView) view.findViewById(R.id.iv);
        String address;
        if (isHistory) {
            address = poiHistoryBeen.get(position).address;
        } else {
            address = poiItems.get(position).getTitle();
        }
        if (isHistory) {
            // History rows whose lat is 0 lose the icon and have centred text; this is how the
            // action row is laid out.
            if (poiHistoryBeen.get(position).lat == 0) {
                image.setVisibility(View.GONE);
                textView.setGravity(Gravity.CENTER);
            }
        }
        textView.setText(address);
        return view;
    }
}
