/*
 * Binds a list of comments owned by the caller to rows. It reuses CityCameraAdapter's holder VH,
 * so the four views of the shared row layout are found once per inflated row.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CommentsEntity;

import java.util.List;

/**
 * Rows of red packet comments (avatar, nickname, time, text), in the camera comment row layout.
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * Kept as given, not copied: later changes show after notifyDataSetChanged. A null list shows
     * no rows.
     */
    private List<CommentsEntity.Comment> comments;
    private Context mContext;

    public CommentAdapter(List<CommentsEntity.Comment> comments, Context context) {
        this.comments = comments;
        mContext = context;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder class belongs to CityCameraAdapter, so item_camera_evaluate must keep the ids
        // that VH looks up.
        CityCameraAdapter.VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_evaluate, parent, false);
            holder = new CityCameraAdapter.VH(convertView);
            // Stored on the view, so a recycled row skips the lookups.
            convertView.setTag(holder);
        } else {
            holder = (CityCameraAdapter.VH) convertView.getTag();
        }
        CommentsEntity.Comment comment = comments.get(position);
        // All four fields are set on every bind, so a recycled row never shows an earlier comment.
        holder.sdv_header.setImageURI(comment.getHead());
        holder.tv_name.setText(comment.getNick());
        holder.tv_time.setText(comment.getTime());
        holder.tv_evaluate.setText(comment.getComm());
        return convertView;
    }
}
