/*
 * Lists the user's cars by plate number, reusing row views through a holder stored in each row's
 * tag. Only the car number from each MsgBean is shown.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.MyCarEntity;

import java.util.List;

public class QueryTrafficViolationsCarListAdapter extends ArrayAdapter<MyCarEntity.MsgBean> {

    public QueryTrafficViolationsCarListAdapter(@NonNull Context context, @NonNull List<MyCarEntity.MsgBean> objects) {
        super(context, R.layout.item_query_traffic_violations_list, objects);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MyCarItemHolder holder;
        // A recycled row already carries its holder in the tag, so its child views are looked up
        // only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_query_traffic_violations_list,
                    parent, false);
            holder = new MyCarItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyCarItemHolder) convertView.getTag();
        }
        holder.setBean(position, getItem(position));
        return convertView;
    }

    public class MyCarItemHolder {
        MyCarEntity.MsgBean mMsgBean;
        TextView vPlateNum;

        public MyCarItemHolder(View itemView) {
            vPlateNum = (TextView) itemView.findViewById(R.id.queryTrafficViolations_item_plateNumber);
        }

        /**
         * The bean is kept on the holder and is replaced each time the row is rebound.
         */
        public void setBean(int position, MyCarEntity.MsgBean item) {
            mMsgBean = item;
            vPlateNum.setText(mMsgBean.getCarnumber());
        }
    }
}
