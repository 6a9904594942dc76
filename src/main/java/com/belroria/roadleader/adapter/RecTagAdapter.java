/*
 * Binds a list of recommended tag strings into a RecyclerView, where each item's root view is
 * itself the TextView. A listener registered through setOnItemClickListener receives the item view
 * and the position it was bound at.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;

import java.util.List;

public class RecTagAdapter extends RecyclerView.Adapter<RecTagAdapter.VH> {

    private Context context;
    private List<String> tags;
    private OnItemClickListener mItemClickListener;

    public RecTagAdapter(List<String> tags, Context comtext) {
        this.tags = tags;
        this.context = comtext;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tags_recommoned, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        holder.tv_tag.setText(tags.get(position));
        // The click listener is attached only if one was set before this binding; setting it later
        // affects only rows bound afterwards.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row is bound, not read at click time.
                    mItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class VH extends RecyclerView.ViewHolder {
        TextView tv_tag;

        public VH(View itemView) {
            super(itemView);
            // The inflated layout's root is cast straight to TextView, so that layout must have a
            // TextView as its root.
            tv_tag = (TextView) itemView;
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
