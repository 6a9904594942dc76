/*
 * Lists a user's competition entries in a RecyclerView, one row per OneBuyJoinRecordCompetition
 * from setList. onBindViewHolder fills in the product, the time and the user's own result from
 * S_sec. It then picks the bonus text, result icon and winner details from Status (0 not drawn, 1
 * won, 2 not won). Clicks on tv_my_code, tv_my_codes and tv_examine go to the registered
 * OnItemClickListener with the holder's adapter position. Rows have no selection state.
 */
package com.belroria.roadleader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyJoinRecordCompetitionEntity;

import java.util.List;

public class OneBuyRecordCompetitionAdapter extends RecyclerView.Adapter<OneBuyRecordCompetitionAdapter.ViewHolder> {
    /**
     * Used only to load the success and failure drawables during binding.
     */
    private Context context;
    private List<OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition> list;
    /**
     * Overwritten on every bind, so it reflects only the row currently being bound.
     */
    private OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition competition;

    public OneBuyRecordCompetitionAdapter(Context context){
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without a parent, so the root layout_ attributes in the item XML are not
        // applied; RecyclerView attaches the view itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_jion_record_competition, null, false);
        return new ViewHolder(inflate);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reached only when list is non-null, because getItemCount returns 0 otherwise.
        competition = list.get(position);
        holder.img_rv_playrcord.setImageURI(competition.getTu());
        // Np goes through %d here, so a non-integer value from getNp would make String.format
        // throw; for example, Np 20 gives "20期".
        holder.tv_goods_name.setText(String.format("%d期", competition.getNp()));
        holder.tv_lv_mygainedgoods_product.setText(competition.getName());
        holder.tv_time.setText(competition.getS_ts());
        // An S_sec of exactly zero counts as a failed run and shows "0"; any other value, such as
        // 12.5, shows "12.5秒" with the success label.
        if (competition.getS_sec() == 0.00) {
            holder.tv_achievement.setText("0");
            holder.tv_achievement_sf.setText("（闯关失败）");
        } else {
            holder.tv_achievement.setText(String.format("%s秒", competition.getS_sec()));
            holder.tv_achievement_sf.setText("（闯关成功）");
        }
        // For a pending draw the winner fields are blanked rather than hidden, so recycled rows do
        // not carry a previous winner. tv_my_codes is disabled, so its taps are not forwarded.
        if (competition.getStatus() == 0) {//未开奖
            holder.tv_bonus.setText("0");
            holder.tv_bonus.setTextColor(Color.parseColor("#c6c6c6"));
            holder.iv_successful_failure.setVisibility(View.GONE);
            holder.tv_ip.setText("");
            holder.tv_times.setText("");
            holder.tv_achievements.setText("");
            holder.tv_my_codes.setEnabled(false);
        } else {//已开奖
            if (competition.getStatus() == 1) {//中奖
                // Example: S_win 100 and Rank 3 produce "100蚂蚁币（第3名）"; both values go through %d.
                holder.tv_bonus.setText(String.format("%d蚂蚁币（第%d名）", competition.getS_win(), competition.getRank()));
                holder.iv_successful_failure.setVisibility(View.VISIBLE);
                holder.iv_successful_failure.setBackground(context.getResources().getDrawable(R.drawable.ic_one_buy_record_competition_success));
            } else if (competition.getStatus() == 2) {//未中奖
                holder.tv_bonus.setText("0");
                holder.iv_successful_failure.setVisibility(View.VISIBLE);
                holder.iv_successful_failure.setBackground(context.getResources().getDrawable(R.drawable.ic_one_buy_record_competition_failure));
            }
            // Runs after both drawn branches, so the bonus is grey whether the user won or lost.
            holder.tv_bonus.setTextColor(Color.parseColor("#c6c6c6"));
            // The winner fields and the enabled state of tv_my_codes are set for every non-zero
            // Status. A Status other than 1 or 2 leaves the bonus text and icon as the holder last
            // had them.
            holder.tv_ip.setText(competition.getW_nick());
            holder.tv_times.setText(competition.getW_ts());
            holder.tv_achievements.setText(String.format("%s秒", competition.getW_sec()));
            holder.tv_my_codes.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public List<OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition> getList() {
        return list;
    }

    /**
     * Keeps the given reference and rebinds all rows.
     */
    public void setList(List<OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Resolves all child views once per holder; only three of them get this holder as their click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public SimpleDraweeView img_rv_playrcord;
        public TextView tv_goods_name;
        public RelativeLayout rl_left;
        public ImageView iv_successful_failure;
        public TextView tv_my_code;
        public TextView tv_lv_mygainedgoods_product;
        public TextView tv_time;
        public TextView tv_achievement;
        public TextView tv_achievement_sf;
        public TextView tv_bonus;
        public TextView tv_ip;
        public TextView tv_times;
        public TextView tv_achievements;
        public TextView tv_achievements_sf;
        public TextView tv_my_codes;
        public TextView tv_examine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            img_rv_playrcord = (SimpleDraweeView) rootView.findViewById(R.id.img_rv_playrcord);
            tv_goods_name = (TextView) rootView.findViewById(R.id.tv_goods_name);
            rl_left = (RelativeLayout) rootView.findViewById(R.id.rl_left);
            iv_successful_failure = (ImageView) rootView.findViewById(R.id.iv_successful_failure);

            tv_my_code = (TextView) rootView.findViewById(R.id.tv_my_code);
            tv_lv_mygainedgoods_product = (TextView) rootView.findViewById(R.id.tv_lv_mygainedgoods_product);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            tv_achievement = (TextView) rootView.findViewById(R.id.tv_achievement);
            tv_achievement_sf = (TextView) rootView.findViewById(R.id.tv_achievement_sf);
            tv_bonus = (TextView) rootView.findViewById(R.id.tv_bonus);
            tv_ip = (TextView) rootView.findViewById(R.id.tv_ip);
            tv_times = (TextView) rootView.findViewById(R.id.tv_times);
            tv_achievements = (TextView) rootView.findViewById(R.id.tv_achievements);
            tv_achievements_sf = (TextView) rootView.findViewById(R.id.tv_achievements_sf);
            tv_my_codes = (TextView) rootView.findViewById(R.id.tv_my_codes);
            tv_examine = (TextView) rootView.findViewById(R.id.tv_examine);

            tv_my_code.setOnClickListener(this);
            tv_my_codes.setOnClickListener(this);
            tv_examine.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when no listener is set; the position can be
            // RecyclerView.NO_POSITION while the row is being removed or before a pending layout.
            if (myOnItemClickListener != null) {
                myOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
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
