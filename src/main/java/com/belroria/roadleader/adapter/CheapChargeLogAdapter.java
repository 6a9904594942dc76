/*
 * Shows a list of charge-log entries, one row per CheapChargeLogEntity.MsgBean, inflated from
 * item_cheap_charge_log and recycled through a holder kept in the row's tag. getView reuses the
 * holder of a recycled row, and setBean then rewrites every field, so nothing from an earlier item
 * survives. An entry whose type is "1" shows a plus amount in one color, plus an optional gift
 * line. Any other type shows a minus amount in a second color.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.CheapChargeLogEntity;

import java.util.List;

public class CheapChargeLogAdapter extends ArrayAdapter<CheapChargeLogEntity.MsgBean> {

    public CheapChargeLogAdapter(@NonNull Context context, @NonNull List<CheapChargeLogEntity.MsgBean> objects) {
        super(context,  R.layout.item_cheap_charge_log, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CheapChargeItemHolder holder;
        // A null convertView means there is no row to recycle. The layout is then inflated against
        // parent with attachToRoot false, because the list attaches the row itself, and the new
        // holder is stored as the tag. Otherwise the tag set here is read back.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cheap_charge_log, parent, false);
            holder = new CheapChargeItemHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (CheapChargeItemHolder) convertView.getTag();
        }
        holder.setBean(getItem(position));
        return convertView;
    }

    /**
     * Caches the three TextViews, found once per inflated row, so later binds skip findViewById.
     */
    public class CheapChargeItemHolder{

        private CheapChargeLogEntity.MsgBean bean;
        TextView vMoney;
        TextView vTimestamp;
        TextView vGiveMoney;

        public CheapChargeItemHolder(View itemView) {
            vMoney = (TextView) itemView.findViewById(R.id.cheapCharge_money);
            vTimestamp = (TextView) itemView.findViewById(R.id.cheapCharge_timestamp);
            vGiveMoney = (TextView) itemView.findViewById(R.id.cheapCharge_giveMoney);
        }

        public void setBean(CheapChargeLogEntity.MsgBean bean) {
            this.bean = bean;
            // Hidden first on every bind because a recycled row may still show the gift line of a
            // previous item.
            vGiveMoney.setVisibility(View.GONE);
            // Only the exact string "1" counts here; null, empty or any other type falls to the
            // minus branch.
            if (!TextUtils.isEmpty(bean.getType()) && bean.getType().equals("1")) {
                vMoney.setTextColor(Color.parseColor("#0F838A"));
                vMoney.setText(String.format("+%1$s", bean.getJe()));
                // Float.valueOf throws NumberFormatException on a non-empty, non-numeric value, so
                // the bind fails at this point. "0" parses to zero and keeps the line hidden,
                // while a giveamount of "5" shows the note with 5 placed in it.
                if (!TextUtils.isEmpty(bean.getGiveamount()) && Float.valueOf(bean.getGiveamount()) > 0){
                    vGiveMoney.setVisibility(View.VISIBLE);
                    vGiveMoney.setText(String.format("（含赠款%1$s元）", bean.getGiveamount()));
                }
            } else {
                vMoney.setTextColor(Color.parseColor("#FC4062"));
                vMoney.setText(String.format("-%1$s", bean.getJe()));
            }
            vTimestamp.setText(bean.getTime());
        }
    }
}
