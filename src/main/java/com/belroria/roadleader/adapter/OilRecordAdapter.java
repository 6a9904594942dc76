/*
 * Shows one of two record lists in the item_drop row layout: oil-drop records (first constructor)
 * or coin records (second constructor, which also takes a type). The shown constructors each set
 * exactly one list. getCount, getItem and getView check dropList first and coinList second. Each
 * row shows a title, a time, a signed amount, and a fourth line that is either shown or left
 * invisible.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OilCoinList;
import com.belroria.roadleader.entity.OilDropEntity;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class OilRecordAdapter extends BaseAdapter {
    private List<OilDropEntity.OilDrop> dropList;
    private List<OilCoinList.OilCoin> coinList;

    private Context mContext;
    /**
     * Set only by the coin-list constructor. With the drop-list constructor it stays 0.
     */
    private int type;

    public OilRecordAdapter(Context mContext, List<OilDropEntity.OilDrop> dropList) {
        this.mContext = mContext;
        this.dropList = dropList;
    }

    public OilRecordAdapter(Context mContext, List<OilCoinList.OilCoin> coinList, int type) {
        this.mContext = mContext;
        this.coinList = coinList;
        this.type = type;
    }

    @Override
    public int getCount() {

        // dropList wins whenever it is non-null. With neither list set, the count is 0.
        return dropList != null ? dropList.size() : coinList != null ? coinList.size() : 0;
    }

    @Override
    public Object getItem(int i) {

        return dropList != null ? dropList.get(i) : coinList != null ? coinList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_drop, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.tv_time_end = (TextView) view.findViewById(R.id.tv_time_end);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (dropList != null) {
            OilDropEntity.OilDrop oilDrop = dropList.get(i);
            // Type 1 drops hide the fourth line. Any other tp shows an expiry line built from the
            // first ten characters of getEt, so getEt must hold at least ten characters.
            if (oilDrop.getTp() == 1) {
                viewHolder.tv_title.setText("高纯度油滴（" + oilDrop.getWay() + "）");
                // INVISIBLE rather than GONE keeps the line's space, so rows keep the same height.
                viewHolder.tv_time_end.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_title.setText("矿物质油滴（" + oilDrop.getWay() + "）");
                viewHolder.tv_time_end.setVisibility(View.VISIBLE);
                viewHolder.tv_time_end.setText(oilDrop.getEt().substring(0, 10) + " 失效");
            }
            viewHolder.tv_time.setText(oilDrop.getTm());

            // An inout of 1 gets a plus sign and any other value a minus sign. The value itself is
            // printed as returned.
            if (oilDrop.getInout() == 1) {
                viewHolder.tv_num.setText("+" + oilDrop.getVal());
            } else {
                viewHolder.tv_num.setText("-" + oilDrop.getVal());
            }
        } else if (coinList != null) {
            OilCoinList.OilCoin coin = coinList.get(i);
            viewHolder.tv_title.setText(coin.getW());
            viewHolder.tv_time.setText(coin.getT());
            // An io of 1 gets a plus sign and any other value a minus sign. Type 1 pads to four
            // decimals, so 0.5 becomes "+0.5000". Other types go through
            // NumberUtil.convertFloatToInt.
            if (coin.getIo() == 1) {
                if (type == 1) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000");//小数不足4位时以0补足
                    String coins = decimalFormat.format(coin.getV());
                    viewHolder.tv_num.setText("+" + coins);
                } else {
                    viewHolder.tv_num.setText("+" + NumberUtil.convertFloatToInt(coin.getV()));
                }
            } else {
                if (type == 1) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000");//小数不足4位时以0补足
                    String coins = decimalFormat.format(coin.getV());
                    viewHolder.tv_num.setText("-" + coins);
                } else {
                    viewHolder.tv_num.setText("-" + NumberUtil.convertFloatToInt(coin.getV()));
                }
            }
            // The note line appears only when StringUtils.isValid accepts getN. Otherwise it is
            // made invisible, so a recycled row drops its old note.
            if (StringUtils.isValid(coin.getN())){
                viewHolder.tv_time_end.setVisibility(View.VISIBLE);
                viewHolder.tv_time_end.setText(coin.getN());
            } else {
                viewHolder.tv_time_end.setVisibility(View.INVISIBLE);
            }


        }


        return view;
    }

    class ViewHolder {

        TextView tv_num;
        TextView tv_time;
        TextView tv_title;
        TextView tv_time_end;
    }

}
