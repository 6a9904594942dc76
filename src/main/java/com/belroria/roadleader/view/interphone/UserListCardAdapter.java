/*
 * Adapts a list of map cluster items to rows that show each user's avatar, nickname and distance
 * from one fixed point. Rows follow the view-holder pattern: a recycled row keeps its holder in
 * its tag, and setBean rebinds that holder to the item at each position. Every item must be a
 * FriendEntity, since the holder casts it.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.utils.map.ClusterItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListCardAdapter extends ArrayAdapter<ClusterItem> {

    /**
     * Fixed at construction, so every row's distance is measured from this same point.
     */
    private LatLng mUserLatLng;

    public UserListCardAdapter(@NonNull Context context, @NonNull List<ClusterItem> objects, LatLng userLatLng) {
        super(context, R.layout.item_user_list_card, objects);
        mUserLatLng = userLatLng;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        UserListItemHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag is reused and only its content changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_list_card, parent, false);
            holder = new UserListItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserListItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    /**
     * Keeps the row's views and the item the row currently shows. The image callback compares
     * against bean.
     */
    public class UserListItemHolder {
        CircleImageView vHeadView;
        TextView vNickName;
        TextView vDistance;
        private ClusterItem bean;

        public UserListItemHolder(View itemView) {
            vHeadView = (CircleImageView) itemView.findViewById(R.id.userListCard_headView);
            vNickName = (TextView) itemView.findViewById(R.id.userListCard_nickName);
            vDistance = (TextView) itemView.findViewById(R.id.userListCard_distance);
        }

        public void setBean(ClusterItem bean) {
            this.bean = bean;
            // The cast has no check, so a ClusterItem that is not a FriendEntity throws
            // ClassCastException here.
            final FriendEntity entity = (FriendEntity) bean;
            Glide
                    .with(getContext())
                    .load(entity.getHead_img())
                    .placeholder(R.drawable.ic_launcher)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The target sets the image directly. A slow earlier load for a
                            // reused row is ignored once the row shows another item.
                            if (UserListItemHolder.this.bean != entity) {
                                return;
                            }
                            vHeadView.setImageDrawable(resource);
                        }
                    });
            vNickName.setText(entity.getName());
            // AMapUtils gives meters, which are divided by 1000 and shown with two decimals. For
            // example, 1234 m shows as 1.23km after the prefix.
            vDistance.setText(String.format("距离 %1$.2fkm", AMapUtils.calculateLineDistance(mUserLatLng, entity.getCurrLatLng()) / 1000));
        }
    }
}
