/*
 * One adapter with two modes, fixed by the constructor used. History mode reads NavAddressEntity
 * items and treats an entry with an empty address as the "clear history" row. Search mode reads
 * PoiItem results and builds the detail text from the city, district name and snippet. The list
 * belonging to the other mode stays null, so only the setter for the current mode is meaningful.
 */
package com.belroria.roadleader.nav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

/**
 * Lists either the saved address history (whose last, blank entry is the "clear history" row) or
 * the POIs of a keyword search.
 */
public class NavSearchAdapter extends BaseAdapter {
    private Context context;
    private List<PoiItem> poiItems;
    private List<NavAddressEntity> poiHistoryBeen;
    /**
     * Decides which list every method reads; it never changes after construction.
     */
    private boolean isHistory;

    /**
     * Search mode; poiHistoryBeen stays null.
     */
    public NavSearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
        this.isHistory = false;
    }

    /**
     * History mode when isHistory is true, but passing false makes the adapter read the null
     * poiItems list.
     */
    public NavSearchAdapter(Context context, List<NavAddressEntity> poiHistoryBeen, boolean isHistory) {
        this.context = context;
        this.poiHistoryBeen = poiHistoryBeen;
        this.isHistory = isHistory;
    }

    public boolean isHistory() {
        return isHistory;
    }

    /**
     * Replaces the history list and redraws; it has no effect on what a search-mode adapter shows.
     */
    public void setPoiHistoryBeen(List<NavAddressEntity> poiHistoryBeen) {
        this.poiHistoryBeen = poiHistoryBeen;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isHistory ? poiHistoryBeen.size() : poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return isHistory ? poiHistoryBeen.get(position) : poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_search, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
        String name;
        String detail;
        if (isHistory) {
            NavAddressEntity bean = poiHistoryBeen.get(position);
            name = bean.address;
            detail = bean.detail_address;
        } else {
            PoiItem poiItem = poiItems.get(position);
            name = poiItem.getTitle();
            detail = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
        }
        // An empty name marks the clear row only in history mode; in search mode an empty title is
        // shown as it is.
        boolean clearRow = isHistory && StringUtils.isEmpty(name);
        iv.setVisibility(clearRow ? View.GONE : View.VISIBLE);
        tv_name.setText(clearRow ? "清空历史记录" : name);
        tv_detail.setText(detail);
        // The detail line is hidden when empty, so rows without details take less height.
        tv_detail.setVisibility(StringUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
