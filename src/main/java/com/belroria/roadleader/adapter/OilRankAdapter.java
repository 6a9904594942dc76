/*
 * Fills leaderboard rows from RankEntity.Rank objects. Position 0 is the current user's own entry,
 * with its own background and a numeric rank. Positions 1 to 3 show medal icons, and later
 * positions show the numeric rank. The type fixed at construction decides whether each total is
 * shown as a whole number with a drop icon (type 1) or as a four-decimal coin amount with a coin
 * icon. A null list counts as empty.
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
import com.belroria.roadleader.entity.RankEntity;
import com.belroria.roadleader.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.List;

public class OilRankAdapter extends BaseAdapter {
    private List<RankEntity.Rank> rankList;
    private Context mContext;
    private int type;

    public OilRankAdapter(Context mContext, List<RankEntity.Rank> rankList, int type) {
        this.mContext = mContext;
        this.rankList = rankList;
        this.type = type;
    }

    @Override
    public int getCount() {

        // A null list gives zero rows, so getView is never asked for an item.
        return rankList == null ? 0 : rankList.size();
    }

    @Override
    public Object getItem(int i) {

        return rankList == null ? null : rankList.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_rank, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_coin = (ImageView) view.findViewById(R.id.iv_coin);
            viewHolder.iv_drop = (ImageView) view.findViewById(R.id.iv_drop);
            viewHolder.iv_no = (ImageView) view.findViewById(R.id.iv_no);
            viewHolder.tv_no = (TextView) view.findViewById(R.id.tv_no);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            viewHolder.tv_lv = (TextView) view.findViewById(R.id.tv_lv);
            viewHolder.iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_head);
            viewHolder.rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
            viewHolder.line = view.findViewById(R.id.line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final RankEntity.Rank rank = rankList.get(i);

        // The separator and background are reset before the branches because a recycled row may
        // still carry row 0's highlighted background and hidden line.
        viewHolder.line.setVisibility(View.VISIBLE);
        viewHolder.rl_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        if (i == 0) {//第一个是我的数据
            viewHolder.iv_no.setVisibility(View.GONE);//序号图标隐藏
            viewHolder.tv_no.setVisibility(View.VISIBLE);//序号显示
            viewHolder.line.setVisibility(View.GONE);//线隐藏
            viewHolder.rl_bg.setBackgroundResource(R.drawable.round_bg_rank_my);//背景
            viewHolder.tv_no.setText(rank.getNo() + "");//序号

        }else if (i == 1 ){
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_one);
        }else if (i == 2){
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_two);
        }else if (i == 3){
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_no.setVisibility(View.GONE);
            viewHolder.iv_no.setImageResource(R.drawable.icon_rank_three);
        } else {
            viewHolder.iv_no.setVisibility(View.GONE);
            viewHolder.tv_no.setVisibility(View.VISIBLE);
            // From index 4 on, the number shown comes from the entry's getNo, not from the list
            // position.
            viewHolder.tv_no.setText(rank.getNo() + "");//序号
        }

        // SimpleDraweeView loads the avatar from the head string as a URI.
        viewHolder.iv_head.setImageURI(rank.getHead());
        viewHolder.tv_name.setText(rank.getName());
        // Level 5 with honour text "X" shows as "等级LV5:X".
        viewHolder.tv_lv.setText("等级LV" + rank.getLevel() + ":" + rank.getHonour());
        if (type == 1) {
            viewHolder.iv_drop.setVisibility(View.VISIBLE);
            viewHolder.iv_coin.setVisibility(View.GONE);
            // For type 1 the total is converted with NumberUtil.convertDoubleToInt before it is
            // shown.
            viewHolder.tv_number.setText(NumberUtil.convertDoubleToInt(rank.getTotal()) + "");
        } else {
            viewHolder.iv_drop.setVisibility(View.GONE);
            viewHolder.iv_coin.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("0.0000");//小数不足4位时以0补足
            // DecimalFormat rounds half-even and pads to four places, so 12.5 shows as "12.5000"
            // and 1.23456 as "1.2346". It uses the default locale's decimal separator.
            String coins = decimalFormat.format(rank.getTotal());
            viewHolder.tv_number.setText(coins);
        }
        return view;
    }

    class ViewHolder {
        ImageView iv_drop, iv_coin;
        TextView tv_number;
        TextView tv_no;
        TextView tv_lv, tv_name;
        SimpleDraweeView iv_head;
        ImageView iv_no;
        RelativeLayout rl_bg;
        View line;
    }

}
