/*
 * Feeds a list of option strings to an AdapterView. One row can be shown as selected, and every
 * row's rl_item is disabled once next_postion equals the size given to the constructor. Callers
 * move the selection with setSelect_postion, which redraws the rows. setNext_postion only stores
 * the value, and it takes effect the next time rows are bound.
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

import com.belroria.roadleader.R;
import com.belroria.roadleader.view.CustomViewPager;

import java.util.List;

public class OneBuyTestAdapter extends BaseAdapter {
    private static final String TAG = OneBuyTestAdapter.class.getSimpleName();
    private Context context;
    private List<String> valList;
    private CustomViewPager viewPager;
    /**
     * -1 matches no row index, so no row is selected until a caller sets a position.
     */
    private int select_postion=-1;
    private int  size;
    private int next_postion;

    public OneBuyTestAdapter(Context context, List<String> valList,CustomViewPager viewPager,int size) {
        this.context=context;
        this.valList=valList;
        this.viewPager=viewPager;
        this.size = size;
    }
    @Override
    public int getCount() {

        // A null list is treated as empty.
        return valList==null?0:valList.size();
    }

    @Override
    public Object getItem(int i) {
        return valList==null?null:valList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new view is inflated only when there is no view to recycle; otherwise the holder
        // stored in the tag is reused.
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.item_test_select, null);
            holder=new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.iv_select = (ImageView) view.findViewById(R.id.iv_select);
            holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }
        holder.tv_title.setText(valList.get(i));
        // Cleared first because a recycled view may still be marked from another position.
        holder.iv_select.setSelected(false);
        if (i==select_postion){
            holder.iv_select.setSelected(true);

        }
        // size comes from the constructor. When the counter set through setNext_postion reaches
        // it, each row bound after that has rl_item disabled.
        if (next_postion==size){
            holder.rl_item.setEnabled(false);
        }

        return view;
    }

    class ViewHolder{
        TextView tv_title;
        ImageView iv_select;
        RelativeLayout rl_item;
    }
    public int getNext_postion() {
        return next_postion;
    }

    public void setNext_postion(int next_postion) {
        this.next_postion = next_postion;
    }

    public int getSelect_postion() {
        return select_postion;
    }

    public void setSelect_postion(int select_postion) {
        this.select_postion = select_postion;
        // Rebinding all visible rows moves the selected mark to the new index.
        notifyDataSetChanged();
    }
}
