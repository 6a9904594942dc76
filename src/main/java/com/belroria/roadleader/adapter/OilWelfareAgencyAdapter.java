/*
 * Binds a list of oil exchange entries into RecyclerView rows built from item_oil_welfare_agency,
 * one row per entry. setList stores the list that getItemCount and onBindViewHolder read.
 * setStatus changes one entry's status and asks for that row to be bound again. A listener
 * registered through setOnItemClickLitener receives taps on a row's exchange area, along with the
 * row's layout position. The listener is attached during binding, so rows bound before it is
 * registered report no taps until they are bound again.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OilExchangeListEntity;

import java.util.List;

/**
 * 功能：油福利代办
 */

public class OilWelfareAgencyAdapter extends RecyclerView.Adapter<OilWelfareAgencyAdapter.VH> {
    private static final String TAG = OilWelfareAgencyAdapter.class.getSimpleName();
    /**
     * Entries backing the rows, or null until setList runs, in which case getItemCount reports
     * zero. The adapter keeps the caller's list reference, so entries the caller changes show up
     * on the next bind.
     */
    private List<OilExchangeListEntity.OilExchangeEntity> list;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Used only to load the icon drawables during binding.
     */
    private Context context;

    public OilWelfareAgencyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while leaving the actual attaching to it.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oil_welfare_agency, parent, false);
        final VH holder = new VH(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // The icon is chosen by exact string match on the type, and the four checks are
        // independent. A type that matches none of them sets no background here, so the holder
        // keeps whatever it had before.
        if (getList().get(position).getType().equals("油卡")) {
            holder.iv_oil.setBackground(context.getResources().getDrawable(R.drawable.pic_oil_card));
        }
        if (getList().get(position).getType().equals("现金")) {
            holder.iv_oil.setBackground(context.getResources().getDrawable(R.drawable.pic_oil_balance));
        }
        if (getList().get(position).getType().equals("领取红包")) {
            holder.iv_oil.setBackground(context.getResources().getDrawable(R.drawable.pic_oil_receive_envelope));
        }
        if (getList().get(position).getType().equals("商城")) {
            holder.iv_oil.setBackground(context.getResources().getDrawable(R.drawable.pic_oil_mall));
        }
        holder.tv_oil.setText(getList().get(position).getType());
        // A control value of 0 hides the free badge, and any other value shows it.
        if (getList().get(position).getControl() == 0) {
            holder.iv_free.setVisibility(View.GONE);
        } else {
            holder.iv_free.setVisibility(View.VISIBLE);
        }
        holder.tv_number.setText(String.format("%s", getList().get(position).getVal()));
        holder.tv_unit.setText(getList().get(position).getUnit());
        holder.tv_prompt.setText(getList().get(position).getCm());
        // Colour choice: when val equals either literal, the number uses "#ff7800" and the prompt
        // uses "#999999". Otherwise the number uses "#e3170e", and the prompt uses "#999999" for
        // gid 4 and "#bf7d00" for any other gid.
        if (getList().get(position).getVal().equals("油币") || getList().get(position).getVal().equals("油卡")) {
            holder.tv_number.setTextColor(Color.parseColor("#ff7800"));
            holder.tv_prompt.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.tv_number.setTextColor(Color.parseColor("#e3170e"));
            if (getList().get(position).getGid() == 4) {
                holder.tv_prompt.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.tv_prompt.setTextColor(Color.parseColor("#bf7d00"));
            }
        }
        holder.tv_exchange.setText(getList().get(position).getWay());
        // A status of 0 disables the exchange area so it takes no taps, and any other value
        // enables it. setStatus changes this value and then triggers a rebind that applies it.
        if (getList().get(position).getStatus() == 0) {
            holder.ll_exchange.setEnabled(false);
        } else {
            holder.ll_exchange.setEnabled(true);
        }
        // A fresh listener replaces the one from this holder's previous bind. The position is read
        // from the holder when the tap happens rather than captured from the bind argument, so it
        // stays current if rows have moved since binding.
        if (mOnItemClickLitener != null) {
            holder.ll_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.ll_exchange, pos);
                }
            });
        }

    }

    /**
     * Writes the status into the entry at position, then notifyItemChanged makes onBindViewHolder
     * run again for that row so the enabled state follows. The position must lie within the list.
     */
    public void setStatus(int status, int position) {
        getList().get(position).setStatus(status);
        notifyItemChanged(position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public List<OilExchangeListEntity.OilExchangeEntity> getList() {
        return list;
    }

    /**
     * Only swaps the reference and makes no notify call, so visible rows change only after a
     * separate notify or a rebind.
     */
    public void setList(List<OilExchangeListEntity.OilExchangeEntity> list) {
        this.list = list;
    }

    /**
     * Looks up the child views once per inflated row so that each bind can write to them directly.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private ImageView iv_oil;
        private ImageView iv_free;
        private TextView tv_oil;
        private TextView tv_number;
        private TextView tv_unit;
        private TextView tv_prompt;
        private LinearLayout ll_exchange;
        private TextView tv_exchange;

        public VH(View itemView) {
            super(itemView);
            iv_oil = (ImageView) itemView.findViewById(R.id.iv_oil);
            iv_free = (ImageView) itemView.findViewById(R.id.iv_free);
            tv_oil = (TextView) itemView.findViewById(R.id.tv_oil);
            tv_number = (TextView) itemView.findViewById(R.id.tv_number);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
            tv_prompt = (TextView) itemView.findViewById(R.id.tv_prompt);
            ll_exchange = (LinearLayout) itemView.findViewById(R.id.ll_exchange);
            tv_exchange = (TextView) itemView.findViewById(R.id.tv_exchange);
        }

    }

    /**
     * Receives the tapped exchange area and the row's layout position at tap time.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
