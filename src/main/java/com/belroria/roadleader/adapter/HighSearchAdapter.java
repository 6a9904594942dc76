/*
 * Shows either POI search results or the saved search history in one list, depending on which
 * constructor was used. History rows carry a collection toggle that adds the place through
 * PoiCollectionDao or removes it, then writes the changed flag back through PoiHistoryDao. Result
 * rows show only the POI title.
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
    private List<PoiHistoryEvent> poiHistoryBeen;
    /**
     * Fixed by the constructor: false for search results, true for history.
     */
    private boolean isHistory = false;

    public boolean isHistory() {
        return isHistory;
    }

    public HighSearchAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
        this.isHistory = false;
    }

    /**
     * History mode. One blank PoiHistoryEvent is appended to the caller's own list, so getCount
     * reports one row more than the stored history.
     */
    public HighSearchAdapter(Context context, List<PoiHistoryEvent> poiHistoryBeen, boolean isHistory) {
        this.context = context;
        this.poiHistoryBeen = poiHistoryBeen;
        this.isHistory = true;
        this.poiHistoryBeen.add(new PoiHistoryEvent());
    }

    @Override
    public int getCount() {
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

        // A new row is inflated on each call, so the visibility and icon changes below always
        // start from the layout defaults.
        View root = LayoutInflater.from(context).inflate(R.layout.item_high_search, null);
        TextView textView = (TextView) root.findViewById(R.id.textView);
        ImageView iv = (ImageView) root.findViewById(R.id.iv);
        final ImageView iv_collection = (ImageView) root.findViewById(R.id.iv_collection);
        // Collection entries are keyed by this uid, with "0" used when the user has none.
        String uid = RoadApplication.getInstance().mUser.getUid();
        String cid = "0";
        if (StringUtils.isEmpty(uid)) {
            uid = cid;
        }
        String address;
        if (isHistory) {
            address = poiHistoryBeen.get(position).address;
        } else {
            address = poiItems.get(position).getTitle();
        }
        if (isHistory) {
            final PoiHistoryEvent poiHistoryEvent = poiHistoryBeen.get(position);
            // A history row with latitude 0 is shown as centred text without its icon. Any other
            // row shows the collection icon, switched to the selected drawable when the entry is
            // already collected.
            if (poiHistoryBeen.get(position).lat == 0) {
                iv.setVisibility(View.GONE);
                textView.setGravity(Gravity.CENTER);
            } else {
                iv_collection.setVisibility(View.VISIBLE);
                if (poiHistoryEvent.collection)
                    iv_collection.setImageResource(R.drawable.icon_collection_selector);
            }
            final String finalUid = uid;
            // A tap flips the entry's collection flag and icon, and then either deletes the
            // collection by uid and address or adds a new PoiCollectionEntity. In both cases the
            // updated flag is saved to the history record.
            iv_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        return root;
    }
}
