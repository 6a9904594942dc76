/*
 * Displays the orders from the list passed to the constructor, one row per order from
 * item_one_buy_order. Each row nests a RecyclerView whose OneBuyOrderCommodityAdapter lists that
 * order's goods, together with a summary line, the order id and the time. The order's stat decides
 * whether the pay/cancel area or the share area is shown. Taps on pay, cancel or share all go to
 * one listener with the tapped view and the adapter position, so the receiver tells the action
 * apart by the view.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyOrderListEntity;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.List;

/**
 * 功能：一元购订单列表
 */

public class OneBuyOrderAdapter extends RecyclerView.Adapter<OneBuyOrderAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept as-is. getItemCount calls size on it directly, so it must not be
     * null.
     */
    private final List<OneBuyOrderListEntity.OneBuyOrder> list;
    public OnItemClickListener mOnItemClickListener;

    public OneBuyOrderAdapter(Context context, List<OneBuyOrderListEntity.OneBuyOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_order, null, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The inner list is set up on every bind because the holder may be recycled from another
        // order. Each bind builds a new goods adapter over this order's goods.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerView.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(context, 0f)));
        holder.recyclerView.setAdapter(new OneBuyOrderCommodityAdapter(list.get(position).getGoods()));
        // Keeps the inner list out of nested scrolling with its parent.
        holder.recyclerView.setNestedScrollingEnabled(false);

        // Example: 3 goods, coin 10 and cash 5 produce "共3件商品 10蚂蚁币5元". A cash of 0 or less leaves
        // the cash part empty, so the line ends right after 蚂蚁币.
        holder.tv_number.setText(String.format("共%d件商品 %s蚂蚁币%s", list.get(position).getGoodsCount(), list.get(position).getCoin(), list.get(position).getCash() > 0 ? list.get(position).getCash() + "元" : ""));
        holder.tv_id.setText("订单编号:" + list.get(position).getOrderid());
        holder.tv_time.setText(list.get(position).getTime());

        // Both areas are reset before the switch because a recycled holder may still carry
        // visibility from another order.
        holder.rl_pc.setVisibility(View.VISIBLE);
        holder.rl_ss.setVisibility(View.GONE);

        // Stat 1 keeps only pay/cancel. Stat 2 hides pay/cancel and shows the share area; every
        // other value hides pay/cancel, so the share area stays in the state it was reset to above.
        switch (list.get(position).getStat()) {
            case 1:
                holder.rl_ss.setVisibility(View.GONE);
                break;
            case 2:
                holder.rl_pc.setVisibility(View.GONE);
                holder.rl_ss.setVisibility(View.VISIBLE);
                break;
            default:
                holder.rl_pc.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This holder is an inner class so its click handler can reach the adapter's
     * mOnItemClickListener, which is read at tap time.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View rootView;
        public RecyclerView recyclerView;
        public TextView tv_id;
        public TextView tv_time;
        public TextView tv_number;
        //晒单
        public RelativeLayout rl_ss;
        public TextView tv_sunlight_sheet;
        //支付、取消
        public RelativeLayout rl_pc;
        public TextView tv_pay;
        public TextView tv_cancel;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            this.tv_id = (TextView) rootView.findViewById(R.id.tv_id);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);

            this.rl_ss = (RelativeLayout) rootView.findViewById(R.id.rl_ss);
            this.tv_sunlight_sheet = (TextView) rootView.findViewById(R.id.tv_sunlight_sheet);

            this.rl_pc = (RelativeLayout) rootView.findViewById(R.id.rl_pc);
            this.tv_pay = (TextView) rootView.findViewById(R.id.tv_pay);
            this.tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);

            isOnClick();
        }

        /**
         * Registers this holder as the click handler for the share, pay and cancel views. It runs
         * once, from the constructor.
         */
        public void isOnClick() {

            tv_sunlight_sheet.setOnClickListener(this);
            tv_pay.setOnClickListener(this);
            tv_cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // Passes the tapped view itself, so one callback handles pay, cancel and share
                // taps.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
