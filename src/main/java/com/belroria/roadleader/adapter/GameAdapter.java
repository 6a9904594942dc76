/*
 * Backs a ranking list whose rows each show one TopEntity's avatar, nick, time, level line and
 * score, with the row's position deciding its look. Row 0 is styled as a highlighted lead row: its
 * type label is shown and its rank box is hidden. Every later row gets a white background and a
 * rank box. Positions 1 to 3 show rank icons and higher positions print the position number, so
 * the list index doubles as the displayed rank. Rows are recycled through a ViewHolder kept in
 * each view's tag, so every visibility is set on both branches of each position test.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.SportRedPacketEntity;

import java.util.List;

public class GameAdapter extends BaseAdapter {

    /**
     * Used for inflation and for resolving colors. The list below is kept as the same reference
     * the caller passed in.
     */
    private Context mContext;
    private List<SportRedPacketEntity.TopEntity> topList;

    public GameAdapter(List<SportRedPacketEntity.TopEntity> topList, Context context) {
        mContext = context;
        this.topList = topList;
    }

    @Override
    public int getCount() {
        // With no list this reports no rows, since getView reads topList.get(position)
        // unconditionally.
        return topList == null ? 0 : topList.size();
    }

    @Override
    public Object getItem(int position) {
        return topList == null ? null : topList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated only when no view is offered for reuse. Recycled rows skip this
            // block and take the holder stored in their tag instead.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_rank, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_head = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            viewHolder.iv_no = (ImageView) convertView.findViewById(R.id.iv_no);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            viewHolder.rl_no = (RelativeLayout) convertView.findViewById(R.id.rl_no);
            viewHolder.line_up = convertView.findViewById(R.id.line_up);
            viewHolder.line_down = convertView.findViewById(R.id.line_down);
            viewHolder.line = convertView.findViewById(R.id.line);
            // Tagging the row lets later getView calls on the same recycled view skip every
            // findViewById lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets all six of these views because a recycled view may come from the other
        // kind of row. For example, a view first used for row 0 and then reused for row 5 must
        // have its rank box shown again and its type label hidden.
        if (position == 0) {
            viewHolder.line_up.setVisibility(View.VISIBLE);
            viewHolder.line_down.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.GONE);
            viewHolder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.red_f7));
            viewHolder.rl_no.setVisibility(View.GONE);
            viewHolder.tv_type.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line_up.setVisibility(View.GONE);
            viewHolder.line_down.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.rl_no.setVisibility(View.VISIBLE);
            viewHolder.tv_type.setVisibility(View.GONE);
        }
        SportRedPacketEntity.TopEntity topEntity = topList.get(position);
        viewHolder.iv_head.setImageURI(topEntity.getHead());
        viewHolder.tv_name.setText(topEntity.getNick());
        viewHolder.tv_time.setText(topEntity.getTime());
        // The level line joins a fixed prefix, the level, a colon and the honour value; level 3
        // with honour "x" gives the prefix followed by "3:x".
        viewHolder.tv_lv.setText("等级LV" + topEntity.getLevel() + ":" + topEntity.getHonour());
        // Appending an empty string turns the score into text before it reaches setText.
        viewHolder.tv_score.setText(topEntity.getScore() + "");
        // Rank icons cover positions 1 to 3, and from 4 on the position itself is printed, so
        // position 4 shows "4". Row 0 falls to the last branch and gets "0", but its rank box was
        // already hidden above.
        if (position == 1) {
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_one);
        } else if (position == 2) {
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_two);
        } else if (position == 3) {
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_three);
        } else {
            viewHolder.iv_no.setVisibility(View.GONE);
            viewHolder.tv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setText(position + "");
        }
        return convertView;
    }

    /**
     * Caches one row's child views so each is looked up only once per inflated view.
     */
    class ViewHolder {
        SimpleDraweeView iv_head;
        TextView tv_name;
        TextView tv_time;
        TextView tv_lv;
        TextView tv_type;
        RelativeLayout rl_no;
        RelativeLayout rl_bg;
        TextView tv_no;
        ImageView iv_no;
        TextView tv_score;
        View line_up;
        View line_down;
        View line;
    }
}
