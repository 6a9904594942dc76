/*
 * Lists saved places by address, one row each with a delete icon. Deleting a place removes it
 * through PoiCollectionDao and from the backing list. It then clears the collection flag on the
 * first search-history entry with the same address for the current user, so that entry is no
 * longer shown as saved, and finally redraws the list. The list is the caller's own object, so
 * removals made here also change it for the caller.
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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiCollectionDao;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class PoiCollectionAdapter extends BaseAdapter {
    List<PoiCollectionEntity> eventList;
    Context context;
    private String TAG = PoiCollectionAdapter.class.getSimpleName();

    public PoiCollectionAdapter(List<PoiCollectionEntity> eventList, Context context) {
        this.eventList = eventList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    /**
     * Returns the position, not the entity; code that needs the place must read it from eventList.
     */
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
        // Inflates a new row on every call instead of reusing convertView, so each bind creates a
        // new listener that holds that row's entity.
        View view = LayoutInflater.from(context).inflate(R.layout.item_poi_collection, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        final PoiCollectionEntity poiCollectionEntity = eventList.get(position);
        textView.setText(poiCollectionEntity.address);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiCollectionDao.deleteCollection(poiCollectionEntity);
                eventList.remove(poiCollectionEntity);
                String uid = RoadApplication.getInstance().mUser.getUid();
                // A null or empty uid falls back to "0" as the owner key for the history lookup.
                if (StringUtils.isEmpty(uid)){
                    uid = "0";
                }
                List<PoiHistoryEvent> poiHistoryEventList = PoiHistoryDao.getSearchPoiByAddress(uid, poiCollectionEntity.address);
                // Only the first matching history entry is updated; if no entry has this address,
                // the history is left as it is.
                if (poiHistoryEventList.size() > 0){
                    PoiHistoryEvent poiHistoryEvent = poiHistoryEventList.get(0);
                    poiHistoryEvent.collection = false;
                    PoiHistoryDao.updateHistoryEntity(poiHistoryEvent);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

}
