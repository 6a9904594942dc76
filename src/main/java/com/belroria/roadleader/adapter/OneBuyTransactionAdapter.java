/*
 * Lists OneBuyGoods as rows with a name, a cover image and a price text. Each row's confirm button
 * sends a GetOneBuyShoppingCartNet request with "add" and a quantity of 1 for that row's item.
 * Taps do not change the list or the row here.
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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.net.GetOneBuyShoppingCartNet;
import com.belroria.roadleader.net.OneBuyGoods;

import java.util.List;

public class OneBuyTransactionAdapter extends RecyclerView.Adapter<OneBuyTransactionAdapter.ViewHolder> {
    private List<OneBuyGoods> list;

    public OneBuyTransactionAdapter(List<OneBuyGoods> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_transaction, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OneBuyGoods bean = list.get(position);
        holder.tv_name.setText(bean.getN());
        //封面图
        holder.simple_drawee_view.setImageURI(Uri.parse(bean.getU()));
        // %d needs getV to return an integer type; for example, 15 is shown as "15蚂蚁币".
        holder.tv_number.setText(String.format("%d蚂蚁币", bean.getV()));
        holder.tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bean and list.get(position) are the same item as of binding. Each tap sends
                // another request with the user id, the item id as text, "add", 1 and that item.
                new GetOneBuyShoppingCartNet(RoadApplication.getInstance().mUser.getUid(), bean.getId() + "", "add", 1, list.get(position)).execute(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simple_drawee_view;
        public TextView tv_name;
        public TextView tv_number;
        public TextView tv_confirm;
        public View rootView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.simple_drawee_view = (SimpleDraweeView) rootView.findViewById(R.id.simple_drawee_view);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_number = (TextView) rootView.findViewById(R.id.tv_number);
            this.tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        }

    }

}
