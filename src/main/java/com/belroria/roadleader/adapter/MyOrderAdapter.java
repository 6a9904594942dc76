/*
 * Renders order cards from MyOrderEntity objects, using ArrayAdapter for storage, count and
 * getItem. getView inflates item_my_order only when no recycled view is offered, and caches its
 * child views in a MyOrderItemHolder stored as the view's tag. The holder's setEntity then
 * overwrites every field on each bind. Images are loaded with Glide, and the three optional info
 * lines collapse when their key text is empty.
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
import com.belroria.roadleader.entity.MyOrderEntity;

import java.util.List;

public class MyOrderAdapter extends ArrayAdapter<MyOrderEntity> {

    public MyOrderAdapter(@NonNull Context context, @NonNull List<MyOrderEntity> objects) {
        // The layout passed to super is the same one that getView inflates itself.
        super(context, R.layout.item_my_order, objects);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MyOrderItemHolder holder = null;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row proper layout params
            // without adding it to the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_order, parent, false);
            holder = new MyOrderItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyOrderItemHolder) convertView.getTag();
        }
        // setEntity runs for both new and recycled rows, so every view is refreshed from the
        // current entity.
        holder.setEntity(position, getItem(position));
        return convertView;
    }

    /**
     * The holder is an inner (non-static) class so setEntity can reach the outer adapter's
     * getContext for Glide.
     */
    public class MyOrderItemHolder {

        ImageView vMallIcon;
        TextView vMallName;
        TextView vOrderStatus;
        ImageView vGoodsImg;
        TextView vGoodsName;
        TextView vGoodsPriceName;
        TextView vGoodsPrice;
        TextView vGoodsOption;
        TextView vInfo1;
        TextView vInfo2;
        TextView vInfo3;
        TextView vTimestamp;

        /**
         * Each child view is looked up once, when the row is first inflated, and reused on later
         * binds.
         */
        public MyOrderItemHolder(View itemView) {
            vMallIcon = (ImageView) itemView.findViewById(R.id.myOrder_item_mallIcon);
            vMallName = (TextView) itemView.findViewById(R.id.myOrder_item_mallName);
            vOrderStatus = (TextView) itemView.findViewById(R.id.myOrder_item_orderStatus);
            vGoodsImg = (ImageView) itemView.findViewById(R.id.myOrder_item_goodsImg);
            vGoodsName = (TextView) itemView.findViewById(R.id.myOrder_item_goodsName);
            vGoodsPriceName = (TextView) itemView.findViewById(R.id.myOrder_item_goodsPirceName);
            vGoodsPrice = (TextView) itemView.findViewById(R.id.myOrder_item_goodsPirce);
            vGoodsOption = (TextView) itemView.findViewById(R.id.myOrder_item_goodsOption);
            vInfo1 = (TextView) itemView.findViewById(R.id.myOrder_item_info1);
            vInfo2 = (TextView) itemView.findViewById(R.id.myOrder_item_info2);
            vInfo3 = (TextView) itemView.findViewById(R.id.myOrder_item_info3);
            vTimestamp = (TextView) itemView.findViewById(R.id.myOrder_item_timestamp);
        }

        public void setEntity(int position, MyOrderEntity entity) {
            // Glide replaces any pending load on the same ImageView, so a recycled row ends up
            // showing this entity's icon.
            Glide.with(getContext()).load(entity.getOrdertop_icon()).into(vMallIcon);
            vMallName.setText(entity.getOrdertop_title());
            vOrderStatus.setText(entity.getOrdertop_status());
            Glide.with(getContext()).load(entity.getOrdercenter_pimg()).into(vGoodsImg);
            vGoodsName.setText(entity.getOrdercenter_name());
            vGoodsPriceName.setText(entity.getOrdercenter_priceDesc());
            vGoodsPrice.setText(entity.getOrdercenter_price());
            vGoodsOption.setText(entity.getOrdercenter_unit());
            // Visibility is set in both branches because a recycled row keeps its previous state.
            // A null or empty key hides the line. Otherwise key and value are joined with no
            // separator, so key "Tel:" and value "123" show "Tel:123".
            if (!TextUtils.isEmpty(entity.getOrdercenter_desckey1())) {
                vInfo1.setVisibility(View.VISIBLE);
                vInfo1.setText(entity.getOrdercenter_desckey1() + entity.getOrdercenter_descvalue1());
            } else {
                vInfo1.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getOrdercenter_desckey2())) {
                vInfo2.setVisibility(View.VISIBLE);
                vInfo2.setText(entity.getOrdercenter_desckey2() + entity.getOrdercenter_descvalue2());
            } else {
                vInfo2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getOrdercenter_desckey3())) {
                vInfo3.setVisibility(View.VISIBLE);
                vInfo3.setText(entity.getOrdercenter_desckey3() + entity.getOrdercenter_descvalue3());
            } else {
                vInfo3.setVisibility(View.GONE);
            }
            // The time label and the time are joined directly, with no space added.
            vTimestamp.setText(entity.getOrderbottom_timeDesc() + entity.getOrderbottom_time());
        }
    }

}
