/*
 * Adapter for the search list that runs in one of two modes: result mode shows PoiItem titles,
 * history mode shows stored PoiHistoryEvent addresses with a collection icon per row. The
 * constructor used fixes the mode, and isHistory() lets the owning screen read positions from the
 * matching list. Tapping a history row's collection icon adds or removes a PoiCollectionDao record
 * and then saves the changed flag back through PoiHistoryDao.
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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiCollectionDao;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class HighSearchAdapter extends BaseAdapter {
    private String TAG = HighSearchAdapter.class.getSimpleName();
    private Context context;
    private List<PoiItem> poiItems;
    private boolean isHistory;
    private List<PoiHistoryEvent> poiHistoryBeen;

    public HighSearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
        isHistory = false;
    }

    /**
     * This constructor always enters history mode and appends a blank PoiHistoryEvent to the
     * caller's own list, so that list grows by one; the caller treats the last position as this
     * extra row.
     */
    public HighSearchAdapter(Context context, List<PoiHistoryEvent> poiHistoryBeen, boolean isHistory) {
        this.context = context;
        this.poiHistoryBeen = poiHistoryBeen;
        this.isHistory = true;
        // extra empty entry shown as the last row of the history list
        poiHistoryBeen.add(new PoiHistoryEvent());
    }

    public boolean isHistory() {
        return isHistory;
    }

    @Override
    public int getCount() {
        // In history mode the count includes the appended blank row.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_high_search, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv);
        final ImageView iv_collection = (ImageView) view.findViewById(R.id.iv_collection);

        // uid falls back to "0" as elsewhere, so collection records share the key used by history.
        String uid = RoadApplication.getInstance().mUser.getUid();
        if (StringUtils.isEmpty(uid)) {
            uid = "0";
        }

        String address;
        if (isHistory) {
            address = poiHistoryBeen.get(position).address;
        } else {
            address = poiItems.get(position).getTitle();
        }

        if (isHistory) {
            final PoiHistoryEvent poiHistoryEvent = poiHistoryBeen.get(position);
            // A row whose lat is 0 drops its icon and centres its text; other rows show the
            // collection icon, switched to the selected image only when already collected.
            if (poiHistoryBeen.get(position).lat == 0) {
                iv.setVisibility(View.GONE);
                textView.setGravity(Gravity.CENTER);
            } else {
                iv_collection.setVisibility(View.VISIBLE);
                if (poiHistoryEvent.collection) {
                    iv_collection.setImageResource(R.drawable.icon_collection_selector);
                }
            }
            final String finalUid = uid;
            iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click flips the in-memory flag and icon together, removes or adds the
                    // collection record keyed by uid and address, then persists the flag on the
                    // history entry.
                    if (poiHistoryEvent.collection) {
                        poiHistoryEvent.collection = false;
                        iv_collection.setImageResource(R.drawable.icon_collection_nor);
                        PoiCollectionDao.deleteCollectionById(finalUid, poiHistoryEvent.address);
                    } else {
                        poiHistoryEvent.collection = true;
                        iv_collection.setImageResource(R.drawable.icon_collection_selector);
                        PoiCollectionEntity poiCollectionEntity = new PoiCollectionEntity(poiHistoryEvent, finalUid);
                        PoiCollectionDao.addPoiBean(poiCollectionEntity);
                    }
                    PoiHistoryDao.updateHistoryEntity(poiHistoryEvent);
                }
            });
        }

        textView.setText(address);
        return view;
    }

}
