/*
 * Shows a list of strings in a RecyclerView, one item_one_buy_view_number cell each. The list is
 * null until setList, which replaces it and redraws every cell. The adapter keeps no other state.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;

import java.util.List;

/**
 * The numbers one participant holds in a round, one cell each in the view-number dialog's grid.
 */
public class OneBuyViewNumberAdapter extends RecyclerView.Adapter<OneBuyViewNumberAdapter.ViewHolder> {
    private List<String> list;

    public void setList(List<String> list) {
        this.list = list;
        // Every cell is rebound, since the new list may differ from the old in both length and
        // content.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the root's layout params, and
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_view_number, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder found its TextView once, when it was created, so binding only sets the text.
        holder.tv_number.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_number;

        public ViewHolder(View rootView) {
            super(rootView);
            tv_number = (TextView) rootView.findViewById(R.id.tv_number);
        }
    }
}
