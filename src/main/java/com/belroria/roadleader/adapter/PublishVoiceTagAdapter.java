/*
 * Shows a list of tag strings in a RecyclerView and reports taps through an optional
 * OnItemClickListener. Each bind sets the tag text and a fresh click handler on the row. The
 * handler reads the holder's adapter position when the tap happens, not the position it was bound
 * at.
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

/**
 * Horizontal row of recommended tags on the publish voice screen; a tap hands the tag's position
 * to the listener.
 */
public class PublishVoiceTagAdapter extends RecyclerView.Adapter<PublishVoiceTagAdapter.ViewHolder> {

    private List<String> tags;
    private Context context;
    private OnItemClickListener mItemClickListener;

    public PublishVoiceTagAdapter(List<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_publish_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tv_tag.setText(tags.get(position));
        // A new listener is set on every bind and replaces the one left from the row's earlier
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored. The field is read on each click, so the
                // listener can be set or changed at any time.
                if (mItemClickListener != null) {
                    // Read at click time, the position stays right after items move without a
                    // rebind. During an adapter update it is NO_POSITION (-1), and that value is
                    // passed on unchanged.
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tags != null ? tags.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped row's view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tag;

        ViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }
}
