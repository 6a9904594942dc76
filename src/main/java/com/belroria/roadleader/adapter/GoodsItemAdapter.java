/*
 * Shows goods items, each with an image loaded from a parsed URI and a title, and keeps a single
 * selected position. selectedIndex starts at 0, so the first item is drawn selected until another
 * one is chosen. A click on a row marks it selected, redraws every row, then reports the position
 * to the registered listener.
 */
package com.belroria.roadleader.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyListOfGoodsEntity;

import java.util.List;

public class GoodsItemAdapter extends RecyclerView.Adapter<GoodsItemAdapter.VH> {
    private List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> list;
    public OnItemClickListener myOnItemClickListener;
    /**
     * Read by onBindViewHolder to decide each row's selected state. Changing it through the setter
     * refreshes all rows, so the previously selected row is cleared too.
     */
    private int selectedIndex;

    public GoodsItemAdapter(List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> list) {
        this.list = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_goods, null, false);
        return new VH(itemView);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The selected flag is set both ways because a holder reused from another position may
        // still carry the old state.
        if (selectedIndex == position) {
            holder.rootView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
        }
        // The image field is parsed as a URI for the drawee view.
        holder.iv_goods.setImageURI(Uri.parse(list.get(position).getTu()));
        holder.tv_title.setText(list.get(position).getCname());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the listener runs, so getSelectedIndex already
                // returns the clicked position inside onItemClick.
                setSelectedIndex(position);
                myOnItemClickListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView iv_goods;
        public TextView tv_title;

        public VH(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_goods = (SimpleDraweeView) rootView.findViewById(R.id.iv_goods);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

    public static interface OnItemClickListener {

        public void onItemClick(int position);
    }

    public List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> getList() {
        return list;
    }

    /**
     * Replaces the held list and redraws every row. getList hands back this same reference.
     */
    public void setList(List<OneBuyListOfGoodsEntity.OneBuyListOfGoods> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

}
