/*
 * Shows a ranked list of result entries, each row from item_one_buy_achievements showing a time, a
 * number of seconds and a nickname. The first three positions show a rank drawable, and later
 * positions show the rank number as text. setList stores the list and refreshes the whole view.
 * Taps on a row's tv_my_codes view go to the listener set with setOnItemClickListener, along with
 * the row's adapter position.
 */
package com.belroria.roadleader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyResultsInquiryEntity;

import java.util.List;

public class OneBuyAchievementsAdapter extends RecyclerView.Adapter<OneBuyAchievementsAdapter.ViewHolder> {
    private List<OneBuyResultsInquiryEntity.OneBuyResultsInquiry> list;
    private Context context;
    /**
     * onBindViewHolder overwrites this on every call, so it holds only the entry bound most
     * recently.
     */
    private OneBuyResultsInquiryEntity.OneBuyResultsInquiry inquiry;
    public OnItemClickListener myOnItemClickListener;

    public OneBuyAchievementsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_achievements, null, false);
        final ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(ViewHolder holder, int position) {
        inquiry = list.get(position);
        // Every branch sets the visibility of both the image and the text because holders are
        // recycled. A holder that showed position 5 as text may later show position 0 and must
        // hide the text again.
        if (position == 0) {
            holder.iv_times.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_times.setBackground(context.getResources().getDrawable(R.drawable.icon_one_buy_ach_1));
        } else if (position == 1) {
            holder.iv_times.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_times.setBackground(context.getResources().getDrawable(R.drawable.icon_one_buy_ach_2));
        } else if (position == 2) {
            holder.iv_times.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_times.setBackground(context.getResources().getDrawable(R.drawable.icon_one_buy_ach_3));
        } else {
            holder.iv_times.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.VISIBLE);
            // The rank text is one-based, so position 3 shows "4".
            holder.tv_time.setText(String.format("%d", position + 1));
        }
        holder.tv_times.setText(inquiry.getTime());
        // The seconds value is followed by a literal 秒 suffix.
        holder.tv_second.setText(inquiry.getSec() + "秒");
        holder.tv_id.setText(inquiry.getNickname());
    }

    @Override
    public int getItemCount() {
        // A null list, before setList has run, yields an empty view.
        return list == null ? 0 : list.size();
    }

    public List<OneBuyResultsInquiryEntity.OneBuyResultsInquiry> getList() {
        return list;
    }

    /**
     * notifyDataSetChanged makes every visible row bind again against the new list.
     */
    public void setList(List<OneBuyResultsInquiryEntity.OneBuyResultsInquiry> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * This holder is an inner class so its click handler can read the adapter's listener. Because
     * that field is read when the tap happens, a listener registered after rows exist still
     * receives taps. Only tv_my_codes is wired.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View rootView;
        public ImageView iv_times;
        public TextView tv_time;
        public TextView tv_times;
        public TextView tv_second;
        public TextView tv_my_codes;
        public TextView tv_id;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.iv_times = (ImageView) rootView.findViewById(R.id.iv_times);
            this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            this.tv_times = (TextView) rootView.findViewById(R.id.tv_times);
            this.tv_second = (TextView) rootView.findViewById(R.id.tv_second);
            this.tv_my_codes = (TextView) rootView.findViewById(R.id.tv_my_codes);
            this.tv_id = (TextView) rootView.findViewById(R.id.tv_id);

            tv_my_codes.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myOnItemClickListener != null) {
                // getAdapterPosition is read at tap time, and it returns RecyclerView.NO_POSITION
                // when the row's position cannot be resolved.
                myOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        myOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
