/*
 * Fills a search list either with POI results, showing each title, or with saved history entries,
 * showing each address. The constructor chosen fixes the mode, and only the matching list is used
 * by getCount and getView. History mode appends one blank entry to the caller's list, and rows
 * whose latitude is 0 are drawn centred without an icon.
 */
package com.belroria.roadleader.nav.adapter;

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

public class SearchAdapter extends BaseAdapter {
    private String TAG = SearchAdapter.class.getSimpleName();
    private Context context;
    private List<PoiItem> poiItems;
    /**
     * Chooses which list backs the rows; the other list stays null.
     */
    private boolean isHistory;
    private List<PoiHistoryEvent> poiHistoryBeen;

    public SearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
        this.isHistory = false;
    }

    /**
     * Puts the adapter in history mode whatever flag is passed. It also appends one blank
     * PoiHistoryEvent to the caller's list, so the count is one more than the stored history.
     */
    public SearchAdapter(Context context, List<PoiHistoryEvent> poiHistoryBeen, boolean isHistory) {
        this.context = context;
        this.poiHistoryBeen = poiHistoryBeen;
        this.isHistory = true;
        poiHistoryBeen.add(new PoiHistoryEvent());
    }

    public boolean isHistory() {
        return isHistory;
    }

    @Override
    public int getCount() {
        return isHistory ? poiHistoryBeen.size() : poiItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so the hidden icon and centred
        // text set for one row never carry over to another.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_search_inputs, null);
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        String address = "";
        if (isHistory)
            address = poiHistoryBeen.get(position).address;
        else
            address = poiItems.get(position).getTitle();

        // History rows whose lat is 0 lose their icon and have their text centred.
        if (isHistory && poiHistoryBeen.get(position).lat == 0) {
            iv.setVisibility(View.GONE);
            textView.setGravity(Gravity.CENTER);
        }
        textView.setText(address);
        return convertView;
    }

}
