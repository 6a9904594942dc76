/*
 * Binds SignAndUrlList entries to item_per_signa rows for a list: the sign name goes to a
 * TextView, and the sign url is loaded into a Fresco SimpleDraweeView. Rows are recycled through a
 * ViewHolder kept in the view tag. getList swaps in a new list and asks the list view to redraw.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.PerSignaEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * List of the signatures to choose from: each row shows a signature's text and its picture.
 */
public class PerSignaAdapter extends BaseAdapter {
    private Context context;
    private List<PerSignaEntity.SignAndUrlList> list;

    public PerSignaAdapter(Context context, List<PerSignaEntity.SignAndUrlList> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Shows a new list of signatures.
     */
    public void getList(List<PerSignaEntity.SignAndUrlList> list) {
        this.list = list;
        // The new list is kept by reference, not copied, so later changes to it show only after
        // another refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps the layout params
            // its XML gives it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_per_signa, parent, false);
            holder = new ViewHolder();
            holder.iv_signa = (SimpleDraweeView) convertView.findViewById(R.id.iv_signa);
            holder.tv_signa = (TextView) convertView.findViewById(R.id.tv_signa);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PerSignaEntity.SignAndUrlList item = list.get(position);
        holder.tv_signa.setText(item.getSignName());
        // A url of the form "thumb|picture" shows its picture part, as the pager does.
        String url = item.getSignUrl();
        if (url != null) {
            // With url "a.png|b.png", "|" sits at index 5 and substring(6) gives "b.png". Only the
            // first "|" splits, so "a|b|c" gives "b|c", and a url without "|" is used whole.
            holder.iv_signa.setImageURI(url.contains("|") ? url.substring(url.indexOf("|") + 1) : url);
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView iv_signa;
        TextView tv_signa;
    }
}
