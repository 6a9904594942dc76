/*
 * Binds a list of OneBuyDetails records to rows of the shared item_drop layout for a ListView.
 * getView inflates a row only once and keeps its four TextViews in a ViewHolder stored as the
 * view's tag. On every call it fills them from the record at that position. The list is held by
 * reference, so a caller that changes it must then call notifyDataSetChanged for the rows to
 * follow.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyDetailsEntity;

import java.util.List;

/**
 * Income and spending records of the coin and stone detail pages: what it was, when, and the
 * amount signed by inout (1 is income).
 */
public class OneBuyDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<OneBuyDetailsEntity.OneBuyDetails> list;

    public OneBuyDetailsAdapter(Context mContext, List<OneBuyDetailsEntity.OneBuyDetails> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives and no
        // row is asked for.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_drop, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.tv_time_end = (TextView) view.findViewById(R.id.tv_time_end);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups run once per
            // row view.
            viewHolder = (ViewHolder) view.getTag();
        }
        OneBuyDetailsEntity.OneBuyDetails details = list.get(i);
        viewHolder.tv_title.setText(details.getTp());
        viewHolder.tv_time.setText(details.getTm());
        // Any inout other than 1 is shown as spending: inout 1 with val 20 gives "+20", while
        // inout 0 or 2 gives "-20".
        viewHolder.tv_num.setText((details.getInout() == 1 ? "+" : "-") + details.getVal());
        // INVISIBLE, unlike GONE, keeps the end-time field's space, so the other fields stay where
        // the layout puts them.
        viewHolder.tv_time_end.setVisibility(View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        TextView tv_num;
        TextView tv_time;
        TextView tv_title;
        TextView tv_time_end;
    }
}
