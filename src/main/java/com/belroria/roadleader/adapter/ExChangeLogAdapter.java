/*
 * Shows an exchange log list that the caller may swap through setList. Each row's four text views
 * are found once and kept in a ViewHolder stored as the row's tag. Reused rows have every field
 * overwritten on each bind.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.ExchangeLogEntity;

import java.util.List;

/**
 * Exchange log rows: what was exchanged, to which account, when, and the amount.
 */
public class ExChangeLogAdapter extends BaseAdapter {
    private List<ExchangeLogEntity.ExchangeLog> list;
    private Context context;

    public ExChangeLogAdapter(List<ExchangeLogEntity.ExchangeLog> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
     * rows to change. Null is allowed and shows no rows.
     */
    public void setList(List<ExchangeLogEntity.ExchangeLog> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_exchange_log, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.exchangeLog_name);
            holder.tv_account = (TextView) convertView.findViewById(R.id.exchangeLog_account);
            holder.tv_time = (TextView) convertView.findViewById(R.id.exchangeLog_time);
            holder.tv_money = (TextView) convertView.findViewById(R.id.exchangeLog_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExchangeLogEntity.ExchangeLog log = list.get(position);
        holder.tv_name.setText(log.getExName());
        holder.tv_account.setText(log.getExAccount());
        holder.tv_time.setText(log.getExTime());
        // String.valueOf turns the amount into text; an int passed straight to setText would be
        // taken as a string resource id.
        holder.tv_money.setText(String.valueOf(log.getExMoney()));
        return convertView;
    }

    /**
     * One holder per inflated row, kept in the row's tag.
     */
    class ViewHolder {
        TextView tv_name, tv_account, tv_time, tv_money;
    }
}
