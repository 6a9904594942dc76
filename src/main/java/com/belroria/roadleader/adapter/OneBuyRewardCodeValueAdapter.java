/*
 * Shows the rows of a calculation result in a RecyclerView, one row per OneBuySlist. The time,
 * username, ecode and ecodeData values each go into their own TextView. setSlists replaces the
 * data and redraws. A tap on tv_my_codes in any row goes to the OnItemClickListener with that
 * row's adapter position.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyCalculationResultEntity;

import java.util.List;

public class OneBuyRewardCodeValueAdapter extends RecyclerView.Adapter<OneBuyRewardCodeValueAdapter.ViewHolder> {

    private Context context;
    private List<OneBuyCalculationResultEntity.OneBuySlist> slists;
    /**
     * Reassigned on each bind to the item being bound.
     */
    private OneBuyCalculationResultEntity.OneBuySlist slist;

    public OneBuyRewardCodeValueAdapter(Context context){
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without a parent, so the layout_ attributes on the item's root are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_reward_code_value,null,false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reached only when slists is non-null, because getItemCount returns 0 for null.
        slist = slists.get(position);
        holder.tv_times.setText(slist.getTime());
        holder.tv_id.setText(slist.getUsername());
        holder.tv_per_card.setText(slist.getEcode());
        holder.tv_card.setText(slist.getEcodeData());
    }


    @Override
    public int getItemCount() {
        return slists == null ? 0 : slists.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public View rootView;
        public TextView tv_times;
        public TextView tv_id;
        public TextView tv_per_card;
        public TextView tv_my_codes;
        public TextView tv_card;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            tv_times = (TextView) rootView.findViewById(R.id.tv_times);
            tv_id = (TextView) rootView.findViewById(R.id.tv_id);
            tv_per_card = (TextView) rootView.findViewById(R.id.tv_per_card);
            tv_my_codes = (TextView) rootView.findViewById(R.id.tv_my_codes);
            tv_card = (TextView) rootView.findViewById(R.id.tv_card);
            // Only tv_my_codes forwards clicks; the other four TextViews only display data.
            tv_my_codes.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setOnItemClickListener is called; the position passed on can
            // be RecyclerView.NO_POSITION during removal or a pending update.
            if (myOnItemClickListener != null) {
                myOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public List<OneBuyCalculationResultEntity.OneBuySlist> getSlists() {
        return slists;
    }

    /**
     * Stores the reference as given and refreshes every row.
     */
    public void setSlists(List<OneBuyCalculationResultEntity.OneBuySlist> slists) {
        this.slists = slists;
        notifyDataSetChanged();
    }

    public OnItemClickListener myOnItemClickListener;

    /**
     * 设置回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.myOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
