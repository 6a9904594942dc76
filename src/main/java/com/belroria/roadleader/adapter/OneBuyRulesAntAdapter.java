/*
 * Renders a list of OneBuyRules as numbered, indented lines in a RecyclerView; setList supplies
 * the rules, and no clicks are handled.
 */
package com.belroria.roadleader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;

import java.util.List;

public class OneBuyRulesAntAdapter extends RecyclerView.Adapter<OneBuyRulesAntAdapter.ViewHolder> {

    private List<OneBuyRulesAndIssuesEntity.OneBuyRules> list;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_buy_rules_ant,null,false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With a null or empty list getItemCount is 0, so this guard matters only if a bind is
        // requested anyway, and it leaves the row untouched.
        if(list == null || list.size() ==0){
            return;
        }else {
            // Eight leading spaces indent the text, and numbering starts at 1: position 0 with
            // value "A" becomes "        1、A".
            holder.tv_rules.setText("        "+(position + 1) + "、" + list.get(position).getVal());
        }
    }

    @Override
    public int getItemCount() {
        return  list == null ? 0 : list.size();
    }

    /**
     * Declared static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
       private TextView tv_rules;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            tv_rules = (TextView) rootView.findViewById(R.id.tv_rules);
        }
    }

    public List<OneBuyRulesAndIssuesEntity.OneBuyRules> getList() {
        return list;
    }

    /**
     * Keeps the caller's list and redraws all rows.
     */
    public void setList(List<OneBuyRulesAndIssuesEntity.OneBuyRules> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
