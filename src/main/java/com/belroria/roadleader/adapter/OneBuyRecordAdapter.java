/*
 * Feeds a RecyclerView with a user's participation records, one row per OneBuyJoinRecord from the
 * list passed to setList. Each bind copies the record's fields into the row. It then sets icons,
 * texts, visibility and enabled state from the Wf flag (0 pending, 1 and 2 drawn) and the Smf
 * flag. A tap on a row's root calls setSelectedIndex, which stores the index and refreshes every
 * row. Taps on the code, reward and confirm views go instead to the OnItemClickListener with the
 * holder's adapter position. Nothing is shown until setList supplies a list, because getItemCount
 * reports 0 for null.
 */
package com.belroria.roadleader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyJoinRecordEntity;

import java.util.List;

public class OneBuyRecordAdapter extends RecyclerView.Adapter<OneBuyRecordAdapter.ViewHolder> {

    /**
     * Used only to load the success and failure drawables in onBindViewHolder.
     */
    private Context context;
    private List<OneBuyJoinRecordEntity.OneBuyJoinRecord>  list;
    /**
     * Holds the record of the most recent bind; every onBindViewHolder call overwrites it, so it
     * is meaningful only inside that call.
     */
    private OneBuyJoinRecordEntity.OneBuyJoinRecord joinRecord;

    public OneBuyRecordAdapter(Context context){
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with no parent, so the layout_ attributes on the item's root are not applied;
        // RecyclerView attaches the returned view itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_jion_record,null,false);

        return new ViewHolder(inflate);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind replaces the previous listener, so the captured position is that of this
        // binding; setSelectedIndex then calls notifyDataSetChanged, which rebinds every visible
        // row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(position);
            }
        });
        // getItemCount returns 0 while list is null, so a bind only happens once setList has
        // supplied data.
        joinRecord = list.get(position);

        holder.img_rv_playrcord.setImageURI(joinRecord.getTu());
        // Example: an Np of "20" gives "20期"; %s accepts whatever type getNp returns.
        holder.tv_goods_name.setText(String.format("%s期", joinRecord.getNp()));
        holder.tv_lv_mygainedgoods_product.setText(joinRecord.getName());
        holder.tv_join_time_value.setText(joinRecord.getCt());
        // Both counts are formatted with %d, so getMypn and getApn need integer types or
        // String.format throws at bind time; for example, Mypn 3 gives "3人次".
        holder.tv_luckcode.setText(String.format("%d人次", joinRecord.getMypn()));
        holder.tv_total_join_times.setText(String.format("%d人次", joinRecord.getApn()));
        // 显示/隐藏晒图单
        if (joinRecord.getWf() == 1 && joinRecord.getSmf() == 1) {
            holder.tv_confirm.setVisibility(View.VISIBLE);
        } else {
            holder.tv_confirm.setVisibility(View.GONE);
        }
        //待开奖
        if (joinRecord.getWf() == 0) {//未开奖
            holder.iv_successful_failure.setVisibility(View.GONE);
            holder.tv_my_codes.setVisibility(View.GONE);
            // The winner fields are cleared rather than hidden, so a recycled row does not keep
            // text from a drawn record. The reward-code line instead shows the Npn person-times
            // still needed; for example, Npn 5 gives "距离开奖还需要5人次".
            holder.tv_reward_ip_value.setText("");
            holder.tv_total_join_man.setText("");
            holder.tv_reward_code_value.setText(String.format("距离开奖还需要%d人次", joinRecord.getNpn()));
            holder.tv_reward_code.setVisibility(View.GONE);
            // Disabling the two reward-code views stops their taps from reaching the item listener
            // while the draw is pending.
            isOnClick(holder, false);
        } else {
            //已开奖
            if (joinRecord.getWf() == 1) {//中奖
                holder.iv_successful_failure.setVisibility(View.VISIBLE);
                holder.iv_successful_failure.setBackground(context.getResources().getDrawable(R.drawable.ic_one_buy_record_competition_success));
                holder.tv_my_codes.setVisibility(View.VISIBLE);
                holder.tv_reward_ip_value.setText(joinRecord.getWr());
                // A winning row reports Mypn in this field, while the losing branch below reports
                // Bpn; the two branches set the remaining fields the same way.
                holder.tv_total_join_man.setText(String.format("%d人次", joinRecord.getMypn()));
                holder.tv_reward_code_value.setText(joinRecord.getWc());
                holder.tv_reward_code.setVisibility(View.VISIBLE);
                isOnClick(holder, true);
            } else if (joinRecord.getWf() == 2) {//未中奖
                holder.iv_successful_failure.setVisibility(View.VISIBLE);
                holder.iv_successful_failure.setBackground(context.getResources().getDrawable(R.drawable.ic_one_buy_record_competition_failure));
                holder.tv_my_codes.setVisibility(View.VISIBLE);
                holder.tv_reward_ip_value.setText(joinRecord.getWr());
                holder.tv_total_join_man.setText(String.format("%d人次", joinRecord.getBpn()));
                holder.tv_reward_code_value.setText(joinRecord.getWc());
                holder.tv_reward_code.setVisibility(View.VISIBLE);
                isOnClick(holder, true);
            }
        }
        //晒单
        if (joinRecord.getSmf() == 1) {
            holder.rl_jion.setVisibility(View.VISIBLE);
        } else {
            holder.rl_jion.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the enabled state of the reward-code value and label together; a disabled TextView does
     * not fire its OnClickListener on tap, so this controls what ViewHolder.onClick forwards.
     */
    public void isOnClick(ViewHolder v, boolean isClick) {
        v.tv_reward_code_value.setEnabled(isClick);
        v.tv_reward_code.setEnabled(isClick);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up every child view once in the constructor, so binding only reads fields; it also
     * forwards clicks for five of those views.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;

        public SimpleDraweeView img_rv_playrcord;
        public TextView tv_goods_name;
        public RelativeLayout rl;
        public ImageView iv_successful_failure;
        public TextView tv_lv_mygainedgoods_product;
        public TextView tv_join_time;
        public TextView tv_join_time_value;
        public TextView tv_join_times;
        public TextView tv_luckcode;
        public TextView tv_my_code;
        public RelativeLayout status2;
        public TextView tv_reward_ip;
        public TextView tv_reward_ip_value;
        public TextView  tv_join_person;
        public TextView tv_total_join_man;
        public TextView tv_total_times;
        public TextView tv_total_join_times;
        public TextView tv_reward_code_value;
        public TextView tv_reward_code;
        public TextView tv_my_codes;
        public RelativeLayout status3;
        public TextView tv_confirm;
        public TextView tv_sunlight_sheet;
        public RelativeLayout rl_jion;





        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            img_rv_playrcord = (SimpleDraweeView) rootView.findViewById(R.id.img_rv_playrcord);
            tv_goods_name = (TextView) rootView.findViewById(R.id.tv_goods_name);
            rl = (RelativeLayout) rootView.findViewById(R.id.rl);
            iv_successful_failure = (ImageView) rootView.findViewById(R.id.iv_successful_failure);
            tv_lv_mygainedgoods_product = (TextView) rootView.findViewById(R.id.tv_lv_mygainedgoods_product);
            tv_join_time = (TextView) rootView.findViewById(R.id.tv_join_time);
            tv_join_time_value = (TextView) rootView.findViewById(R.id.tv_join_time_value);
            tv_join_times = (TextView) rootView.findViewById(R.id.tv_join_times);
            tv_luckcode = (TextView) rootView.findViewById(R.id.tv_luckcode);
            tv_my_code = (TextView) rootView.findViewById(R.id.tv_my_code);
            status2 = (RelativeLayout) rootView.findViewById(R.id.status2);
            tv_reward_ip = (TextView) rootView.findViewById(R.id.tv_reward_ip);
            tv_reward_ip_value = (TextView) rootView.findViewById(R.id.tv_reward_ip_value);
            tv_join_person = (TextView) rootView.findViewById(R.id.tv_join_person);
            tv_total_join_man = (TextView) rootView.findViewById(R.id.tv_total_join_man);
            tv_total_times = (TextView) rootView.findViewById(R.id.tv_total_times);
            tv_total_join_times = (TextView) rootView.findViewById(R.id.tv_total_join_times);
            tv_reward_code_value = (TextView) rootView.findViewById(R.id.tv_reward_code_value);
            tv_reward_code = (TextView) rootView.findViewById(R.id.tv_reward_code);
            tv_my_codes = (TextView) rootView.findViewById(R.id.tv_my_codes);
            status3 = (RelativeLayout) rootView.findViewById(R.id.status3);
            tv_confirm = (TextView) rootView.findViewById(R.id.tv_confirm);
            tv_sunlight_sheet = (TextView) rootView.findViewById(R.id.tv_sunlight_sheet);
            rl_jion = (RelativeLayout) rootView.findViewById(R.id.rl_jion);

        // Listeners are attached once per holder rather than per bind, because they read the
        // position at tap time through getAdapterPosition.
        initClick();

        }

        public void initClick(){
            tv_my_code.setOnClickListener(this);
            tv_my_codes.setOnClickListener(this);
            tv_reward_code_value.setOnClickListener(this);
            tv_reward_code.setOnClickListener(this);
            tv_confirm.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is registered. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) while the row is being removed or before a pending
            // layout, and that value is passed on as is.
            if (myOnItemClickListener != null) {
                myOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }
    public List<OneBuyJoinRecordEntity.OneBuyJoinRecord> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference and redraws everything; later changes to that same list
     * need another notify call before they show.
     */
    public void setList(List<OneBuyJoinRecordEntity.OneBuyJoinRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Every call triggers a full notifyDataSetChanged, even when the index does not change.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Stays 0 until a row is tapped or setSelectedIndex is called.
     */
    private int selectedIndex;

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
