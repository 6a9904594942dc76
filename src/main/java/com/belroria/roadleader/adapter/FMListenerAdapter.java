/*
 * Shows FriendEntity items in item_friends_list rows with avatar, name, sign line and a distance
 * text. getView recycles rows through a holder kept on the view tag, and the holder's setBean
 * fills the views, calling back into the adapter's getDistance. Distance is measured from the
 * friend's current position to the logged-in user's located-city point; when the friend has no
 * position, the user's initial position is used instead.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class FMListenerAdapter extends ArrayAdapter<FriendEntity> {

    public FMListenerAdapter(@NonNull Context context, @NonNull List<FriendEntity> objects) {
        super(context, R.layout.item_friends_list, objects);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FMListenerItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_friends_list, parent, false);
            holder = new FMListenerItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FMListenerItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    /**
     * Reads the user from the RoadApplication singleton on every call, so mUser must be set before
     * any row is bound; a null argument falls back to the user's initial coordinates.
     */
    public float getDistance(LatLng currLatLng) {
        RoadApplication mainApp = RoadApplication.getInstance();
        User user = mainApp.mUser;
        LatLng latLngA = currLatLng == null ? user.getInitLatLon() : currLatLng;
        LatLng latLngB = user.getLocatedCityGPS();

        float distance = GPSHelper.getDis(latLngA, latLngB);
        return distance;
    }

    public class FMListenerItemHolder{

        private FriendEntity mBean;

        public FMListenerItemHolder(View itemView) {

            iv_head = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_dis_tme = (TextView) itemView.findViewById(R.id.tv_dis_tme);
            tv_sign = (TextView) itemView.findViewById(R.id.tv_sign);
            // Default sign text set at creation; setBean restores it when a friend has no
            // valid label.
            tv_sign.setText("这个人很懒，什么都没留下");
            li_sex = (LinearLayout) itemView.findViewById(R.id.li_sex);
        }

        SimpleDraweeView iv_head;
        TextView tv_name;
        TextView tv_dis_tme;
        TextView tv_sign;
        LinearLayout li_sex;


        public void setBean(FriendEntity bean) {
            mBean = bean;
            iv_head.setImageURI(bean.getHead_img());
            tv_name.setText(bean.getName());
            // The sign is rewritten on every bind, so a recycled row never keeps the previous
            // friend's label; StringUtils.isValid decides whether the label or the default text is
            // shown.
            if (StringUtils.isValid(bean.getLabel()))
                tv_sign.setText(bean.getLabel());
            else
                tv_sign.setText("这个人很懒，什么都没留下");
            // The distance is printed with two decimals and a km suffix, so 3.14159 becomes
            // "3.14km"; the format uses the default locale, so the decimal separator can differ.
            tv_dis_tme.setText(String.format("%1$.2f", getDistance(bean.getCurrLatLng())) + "km");
        }
    }
}
