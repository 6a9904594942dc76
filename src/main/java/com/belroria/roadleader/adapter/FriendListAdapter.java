/*
 * Binds a list of friends to RecyclerView rows and forwards row taps to an optional
 * OnItemClickListener. The listener is read only when a tap happens, so it may be set before or
 * after binding. Holders find their two views once, and each bind fills them and attaches a fresh
 * click handler.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.FriendEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The members of a channel in a horizontal row: avatar and name; a tap reports the position.
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendHolder> {
    private Context context;
    private List<FriendEntity> friendList;
    private OnItemClickListener onItemClickListener;

    public FriendListAdapter(Context context, List<FriendEntity> friendList) {
        this.context = context;
        this.friendList = friendList;
    }

    /**
     * Passing null stops taps from being reported.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_friend_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final FriendHolder holder, int position) {
        FriendEntity friend = friendList.get(position);
        holder.iv_head.setImageURI(friend.getHead_img());
        holder.tv_name.setText(friend.getName());
        // Each bind sets a new click handler, replacing the one left from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays correct after items move. It is RecyclerView.NO_POSITION (-1) while
                    // the row is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return friendList == null ? 0 : friendList.size();
    }

    /**
     * Finds the avatar and name views once per created row.
     */
    class FriendHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_head;
        TextView tv_name;

        FriendHolder(View itemView) {
            super(itemView);
            iv_head = (SimpleDraweeView) itemView.findViewById(R.id.friendList_head);
            tv_name = (TextView) itemView.findViewById(R.id.friendList_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
