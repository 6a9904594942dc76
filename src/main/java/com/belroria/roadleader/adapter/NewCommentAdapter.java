/*
 * Binds CommentBean comments to rows in the same way as the red packet comment list. Rows use
 * CityCameraAdapter.VH as their tag holder, and the list can be swapped through setComments.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.CommentBean;

import java.util.List;

/**
 * Rows of comments on a book, music or programme (avatar, nickname, time, text), in the camera
 * comment row layout.
 */
public class NewCommentAdapter extends BaseAdapter {

    private List<CommentBean.Comment> comments;
    private Context mContext;

    public NewCommentAdapter(List<CommentBean.Comment> comments, Context context) {
        this.comments = comments;
        mContext = context;
    }

    /**
     * Does not notify, so callers must call notifyDataSetChanged after a swap. Null is allowed and
     * shows no rows.
     */
    public void setComments(List<CommentBean.Comment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // Relies on CityCameraAdapter.VH matching the ids in item_camera_evaluate.
        CityCameraAdapter.VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_evaluate, parent, false);
            holder = new CityCameraAdapter.VH(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CityCameraAdapter.VH) convertView.getTag();
        }
        CommentBean.Comment comment = comments.get(position);
        // All four fields are set on every bind, so a recycled row shows only this comment.
        holder.sdv_header.setImageURI(comment.getHead());
        holder.tv_name.setText(comment.getNick());
        holder.tv_time.setText(comment.getTime());
        holder.tv_evaluate.setText(comment.getComm());
        return convertView;
    }
}
