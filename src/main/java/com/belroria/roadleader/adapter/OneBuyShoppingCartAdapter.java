/*
 * Shows a list of OneBuyGoods as cart rows in a RecyclerView and edits that same list in place as
 * the user taps. Tapping a row flips its item's select flag. The minus and add controls change the
 * item's count, redraw the row and send the new count through GetOneBuyShoppingCartNet. getList,
 * getCount and getSelectNum read the list after these edits, so they reflect the taps made so far.
 * Long presses on a row are passed to an optional OnItemLongClickListener.
 */
package com.belroria.roadleader.adapter;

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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.net.GetOneBuyShoppingCartNet;
import com.belroria.roadleader.net.OneBuyGoods;

import java.util.List;

public class OneBuyShoppingCartAdapter extends RecyclerView.Adapter<OneBuyShoppingCartAdapter.ViewHolder> {
    private final List<OneBuyGoods> list;
    private boolean isSelected = false;
    /**
     * Scratch count shared by the minus and add handlers; each tap overwrites it with the value
     * read from the row's tv_num before changing it.
     */
    private int num;
    /**
     * Stays null until setOnItemLongClickListener is called; long presses are ignored until then.
     */
    OnItemLongClickListener onItemLongClickListener;

    public OneBuyShoppingCartAdapter(List<OneBuyGoods> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the inflater does not apply the layout_ attributes set on the item
        // layout's root view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_shopping_cart, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //封面图
        holder.simple_drawee_view.setImageURI(list.get(position).getU());
        //点击条目
        holder.rl_not_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //改变选择状态
                list.get(position).setSelect(!list.get(position).isSelect());
                // Rebinding the row runs the visibility branch below, so the check icons follow
                // the flag that was just flipped.
                notifyItemChanged(position);
            }
        });
        //商品名
        holder.tv_name.setText(list.get(position).getN());
        //数量
        holder.tv_num.setText(String.valueOf(list.get(position).getNum()));
        //蚂蚁币
        holder.tv_coins.setText(String.valueOf(list.get(position).getV()));
        // Only one of the two icons is visible at a time. Both branches set both icons because a
        // recycled holder may still show the previous item's state.
        if (list.get(position).isSelect()) {
            holder.iv_not_selected.setVisibility(View.GONE);  //未选中图标隐藏
            holder.iv_selected.setVisibility(View.VISIBLE);   //选中图标显示
        } else {
            holder.iv_not_selected.setVisibility(View.VISIBLE);//未选中图标显示
            holder.iv_selected.setVisibility(View.GONE); //选中图标隐藏
        }
        // A count of 1 disables the minus control, so a row cannot go below one piece. tv_m gets
        // one of two background colours in each branch so recycled rows do not keep the old one.
        if (list.get(position).getNum() == 1) {
            holder.tv_minus.setEnabled(false);
            holder.tv_m.setBackgroundColor(Color.parseColor("#333333"));
        } else {
            holder.tv_minus.setEnabled(true);
            holder.tv_m.setBackgroundColor(Color.parseColor("#000000"));
        }
        holder.tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the count shown on screen, which onBindViewHolder last set from getNum.
                num = Integer.parseInt(holder.tv_num.getText().toString());
                // Repeats the disabled-state rule in code, so a count of 1 is never decremented.
                if (num != 1) {
                    num--;
                    list.get(position).setNum(num);
                    notifyItemChanged(position);
                    // For example, a shown count of 3 becomes 2: the item is set to 2, the row is
                    // redrawn, and a request is sent with the user id, the item id as text, 2, the
                    // new count 2, and the item.
                    new GetOneBuyShoppingCartNet(RoadApplication.getInstance().mUser.getUid(), "" + list.get(position).getId(),2,num,list.get(position)).execute(true);
                }
            }
        });
        holder.rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = Integer.parseInt(holder.tv_num.getText().toString());
                // There is no upper limit here; each tap adds one and sends the new count the same
                // way as minus.
                num++;
                list.get(position).setNum(num);
                notifyItemChanged(position);
                new GetOneBuyShoppingCartNet(RoadApplication.getInstance().mUser.getUid(), "" + list.get(position).getId(),2,num,list.get(position)).execute(true);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemClick(position);
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view can still run.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_not_selected;
        public ImageView iv_not_selected;
        public ImageView iv_selected;
        public SimpleDraweeView simple_drawee_view;
        public RelativeLayout tv_minus;
        public TextView tv_num;
        public RelativeLayout rl_add;
        public TextView tv_name;
        public TextView tv_coins;
        private TextView tv_m;
        public View rootView;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.rl_not_selected = (RelativeLayout) rootView.findViewById(R.id.rl_not_selected);
            this.iv_not_selected = (ImageView) rootView.findViewById(R.id.iv_not_selected);
            this.iv_selected = (ImageView) rootView.findViewById(R.id.iv_selected);
            this.simple_drawee_view = (SimpleDraweeView) rootView.findViewById(R.id.simple_drawee_view);
            this.tv_minus = (RelativeLayout) rootView.findViewById(R.id.tv_minus);
            this.tv_m = (TextView) rootView.findViewById(R.id.tv_m);
            this.tv_num = (TextView) rootView.findViewById(R.id.tv_num);
            this.rl_add = (RelativeLayout) rootView.findViewById(R.id.rl_add);
            this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
            this.tv_coins = (TextView) rootView.findViewById(R.id.tv_coins);
        }
    }

    public List<OneBuyGoods> getList() {
        return list;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onItemClick(int position);
    }

    /*购物车中选中的条目总价*/
    public int getCount() {
        // Adds num × v over the selected items only, then truncates the sum to int. For example,
        // selected items 2 × 5 and 1 × 3 give 13. An empty list or one with nothing selected gives
        // 0.
        float count = 0;
        for (OneBuyGoods g : list) {
            if (g.isSelect()) {
                count +=  (g.getNum() * g.getV());
            }
        }
        return (int) count;
    }
    /**
     * Adds up the quantities of the selected items; the same two items as above give 2 + 1 = 3.
     */
    public int getSelectNum(){
        int num=0;
        for (OneBuyGoods g : list){
            if (g.isSelect()){
                num=num+g.getNum();
            }
        }
        return num;
    }
}
