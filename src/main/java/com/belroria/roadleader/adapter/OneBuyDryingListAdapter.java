/*
 * Fills a RecyclerView with a fixed number of rows inflated from show_order_item. Each row holds
 * an avatar, nickname, verification badge, rating, address text, product name, comment and three
 * pictures. The adapter holds no data: getItemCount always returns 15 and binding sets only the
 * rating bar, so every other view shows what the layout itself defines.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;

/**
 * 功能：晒单列表适配器
 */

public class OneBuyDryingListAdapter extends RecyclerView.Adapter<OneBuyDryingListAdapter.ViewHolder> {
    @Override
    public OneBuyDryingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_order_item, null, false);
        final OneBuyDryingListAdapter.ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(OneBuyDryingListAdapter.ViewHolder holder, int position) {
        // Every row gets a rating value of 5.0, whatever its position.
        holder.starBar.setRating(5.0f);
    }

    @Override
    public int getItemCount() {
        // A constant count, so the list always shows 15 rows.
        return 15;
    }

    /**
     * Finds the row's views once per inflated row. onBindViewHolder writes only to starBar; the
     * other fields are looked up but not filled here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // 头像
        public SimpleDraweeView show_order_touxiang;
        // 昵称
        public TextView tv_nickname;
        // 实名认证标识
        public ImageView iv_real_name;
        // 评分
        public RatingBar starBar;
        // 中奖ip
        public TextView tv_reward_ip;
        // 商品名字
        public TextView tv_goods_name;
        // 晒单内容
        public TextView tv_comment;
        // 图片1\2\3
        public SimpleDraweeView siv_shaidan_summary1;
        public SimpleDraweeView siv_shaidan_summary2;
        public SimpleDraweeView siv_shaidan_summary3;

        // 根view
        public View rootView;
        /**
         * Looked up by id inside rootView, so it can differ from rootView itself.
         */
        public LinearLayout layout_root;

        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            this.show_order_touxiang = (SimpleDraweeView) rootView.findViewById(R.id.show_order_touxiang);
            this.tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
            this.iv_real_name = (ImageView) rootView.findViewById(R.id.iv_real_name);
            this.starBar = (RatingBar) rootView.findViewById(R.id.starBar);
            this.tv_reward_ip = (TextView) rootView.findViewById(R.id.tv_reward_ip);
            this.tv_goods_name = (TextView) rootView.findViewById(R.id.tv_goods_name);
            this.tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
            this.siv_shaidan_summary1 = (SimpleDraweeView) rootView.findViewById(R.id.siv_shaidan_summary1);
            this.siv_shaidan_summary2 = (SimpleDraweeView) rootView.findViewById(R.id.siv_shaidan_summary2);
            this.siv_shaidan_summary3 = (SimpleDraweeView) rootView.findViewById(R.id.siv_shaidan_summary3);
            this.layout_root = (LinearLayout) rootView.findViewById(R.id.layout_root);
        }
    }
}
