/*
 * Shows goods as a selectable RecyclerView list. Each item_one_buy_goods row has an image from
 * getTu and the getGname title. selectedIndex starts at 0 and marks one row through the view's
 * selected state. A tap moves the selection with setSelectedIndex, which redraws all rows, and
 * then reports the position to the listener given to setOnItemClickListener.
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
import com.belroria.roadleader.entity.OneBuyListOfCompetingEntity;

import java.util.List;

public class CompetingItemAdapter extends RecyclerView.Adapter<CompetingItemAdapter.VH> {

    private List<OneBuyListOfCompetingEntity.OneBuyListOfCompeting> list;
    private int selectedIndex;
    public CompetingItemAdapter(List<OneBuyListOfCompetingEntity.OneBuyListOfCompeting> list) {
        this.list = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_goods,null,false);
        return new VH(itemView);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old selection clears and the new one shows.
     * For example, with 0 selected, tapping row 3 leaves row 0 unselected and row 3 selected.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // Both branches are needed because a recycled holder may still carry the selected state of
        // another position.
        if (selectedIndex == position) {
            holder.rootView.setSelected(true);
        } else {
            holder.rootView.setSelected(false);
        }
        // Uri.parse throws NullPointerException if getTu returns null.
        holder.iv_goods.setImageURI(Uri.parse(list.get(position).getTu()));
        holder.tv_title.setText(list.get(position).getGname());
        // Each bind sets a new listener that captures this bind's position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
                // The selection is updated before the callback, so the listener can read the new
                // value through getSelectedIndex. The listener must have been set through
                // setOnItemClickListener, or this call throws NullPointerException.
                myOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }

    public List<OneBuyListOfCompetingEntity.OneBuyListOfCompeting> getList() {
        return list;
    }

    /**
     * Replaces the list and redraws all rows. selectedIndex is kept, so it now marks whatever item
     * sits at that position in the new list.
     */
    public void setList(List<OneBuyListOfCompetingEntity.OneBuyListOfCompeting> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder{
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

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener myOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }
}
