/*
 * Binds QuestionBean entries to item_truth_chat rows, each showing the entry's qc text as the
 * title and its qa text as the answer. Every row loads the same head image from the single
 * UserInfoEntity given at construction, so all rows show one user. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.UserInfoEntity;

import java.util.List;

/**
 * List adapter for the answered truth questions in a chat: each row shows the question and the
 * answer beside the head image of the one user entity passed in.
 */
public class TruthChatAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfoEntity.QuestionBean> list;
    private UserInfoEntity userInfoEntity;

    public TruthChatAdapter(Context context, List<UserInfoEntity.QuestionBean> list, UserInfoEntity userInfoEntity) {
        this.context = context;
        this.list = list;
        // The entity is kept by reference, so a changed head url shows on the next bind.
        this.userInfoEntity = userInfoEntity;
    }

    @Override
    public int getCount() {
        // A null list is not treated as empty here, so the list must be non-null before the
        // adapter is attached.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_truth_chat, null);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            viewHolder.iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        UserInfoEntity.QuestionBean bean = list.get(position);
        viewHolder.tv_title.setText(bean.getQc());
        viewHolder.tv_answer.setText(bean.getQa());
        // userInfoEntity must be non-null, and its head url is the same for every position.
        viewHolder.iv_head.setImageURI(userInfoEntity.getHead());
        return view;
    }

    class ViewHolder {
        TextView tv_title, tv_answer;
        SimpleDraweeView iv_head;
    }
}
