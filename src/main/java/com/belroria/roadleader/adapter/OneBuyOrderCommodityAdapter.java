/*
 * Lists the goods of a single order inside the nested RecyclerView that OneBuyOrderAdapter builds
 * for each order row. Each row comes from item_one_buy_order_commodity and shows an image loaded
 * from the entry's URI string, the entry's name, its coin value and its quantity. The list arrives
 * through the constructor and is never replaced.
 */
package com.belroria.roadleader.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyOrderListEntity;

import java.util.List;

/**
 * 功能：订单item 商品列表
 */

public class OneBuyOrderCommodityAdapter extends RecyclerView.Adapter<OneBuyOrderCommodityAdapter.ViewHolder> {
    /**
     * Fixed at construction. getItemCount calls size on it directly, so it must not be null.
     */
    private final List<OneBuyOrderListEntity.OneBuyOrder.OneBuyOrderListGoods> list;

    public OneBuyOrderCommodityAdapter(List<OneBuyOrderListEntity.OneBuyOrder.OneBuyOrderListGoods> goods) {
        this.list = goods;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_order_commodity, null, false);
        ViewHolder vh = new ViewHolder(itemView);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The string from getU is parsed into a Uri and handed to the drawee view to load.
        holder.simple_drawee_view.setImageURI(Uri.parse(list.get(position).getU()));
        holder.tv_name.setText(list.get(position).getN());
        // %d needs an integer value: a v of 20 shows "20蚂蚁币", and a num of 2 on the next line
        // shows "2件".
        holder.tv_coins.setText(String.format("%d蚂蚁币", list.get(position).getV()));
        holder.tv_number.setText(String.format("%d件", list.get(position).getNum()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the image and the three text views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView simple_drawee_view;
        public TextView tv_number;
        public TextView tv_name;
        public TextView tv_coins;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.simple_drawee_view = (SimpleDraweeView) rootView.findViewById(R.id.simple_drawee_view);
            this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_coins = (TextView) rootView.findViewById(R.id.tv_coins);
        }
    }
}
