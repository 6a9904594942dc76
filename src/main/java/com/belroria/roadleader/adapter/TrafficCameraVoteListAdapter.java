/*
 * Shows traffic cameras that can be voted on, one item_traffic_camera_vote_list row each. A row
 * shows the picture, name, address, vote count and whether the user has already voted. Views are
 * looked up once for each inflated row, and the holder is kept in the view's tag and rebound with
 * each new item.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.TrafficCameraVoteListEntity;

import java.util.List;

public class TrafficCameraVoteListAdapter extends ArrayAdapter<TrafficCameraVoteListEntity.MsgBean> {
    public TrafficCameraVoteListAdapter(@NonNull Context context, @NonNull List<TrafficCameraVoteListEntity.MsgBean> objects) {
        super(context, R.layout.item_traffic_camera_vote_list, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TrafficCameraVoteListItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_traffic_camera_vote_list, parent, false);
            holder = new TrafficCameraVoteListItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TrafficCameraVoteListItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    /**
     * Holds the five views of one row and the item currently bound to them.
     */
    public class TrafficCameraVoteListItemHolder {
        ImageView vImage;
        TextView vTitle;
        TextView vContent;
        TextView vVoteNum;
        TextView vVote;
        private TrafficCameraVoteListEntity.MsgBean bean;

        public TrafficCameraVoteListItemHolder(View itemView) {
            vImage = (ImageView) itemView.findViewById(R.id.trafficCameraVote_item_image);
            vTitle = (TextView) itemView.findViewById(R.id.trafficCameraVote_item_title);
            vContent = (TextView) itemView.findViewById(R.id.trafficCameraVote_item_content);
            vVoteNum = (TextView) itemView.findViewById(R.id.trafficCameraVote_item_voteNum);
            vVote = (TextView) itemView.findViewById(R.id.trafficCameraVote_item_vote);
        }

        public void setBean(TrafficCameraVoteListEntity.MsgBean bean) {
            this.bean = bean;
            // Glide shows the launcher icon until the image loads, then replaces it with the
            // loaded picture.
            Glide.with(getContext()).load(bean.getImg()).placeholder(R.drawable.ic_launcher).into(vImage);
            vTitle.setText(bean.getName());
            vContent.setText(bean.getAddress());
            // The positional %1$d pattern places the count in front of the vote word; for example,
            // a count of 12 gives "12票".
            vVoteNum.setText(String.format("%1$d票", bean.getDps()));
            // Only the state "1" shows the already-voted label. A null, empty or any other state
            // shows the vote label, and the isEmpty check keeps a null state from reaching equals.
            if (!TextUtils.isEmpty(bean.getState()) && bean.getState().equals("1")) {
                vVote.setText("已投票");
            } else {
                vVote.setText("投票");
            }
        }
    }
}
