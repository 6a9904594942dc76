/*
 * Fills a ListView with question-and-answer pairs from OneBuyIssues, one item_one_buy_hot_issue
 * row per entry. Rows are recycled through a ViewHolder kept in the view's tag. Each bind puts
 * getQ into tv_question behind the row's 1-based position, and getA into tv_answer.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;

import java.util.List;

/**
 * The frequent questions of the one-yuan purchase, each question numbered from 1 above its answer.
 */
public class OneBuyHotIssueAdapter extends BaseAdapter {
    private Context mContext;
    private List<OneBuyRulesAndIssuesEntity.OneBuyIssues> list;

    public OneBuyHotIssueAdapter(Context mContext, List<OneBuyRulesAndIssuesEntity.OneBuyIssues> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be set before the issues are loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // With a null parent, the layout_ attributes on the layout's root are not applied, and
            // the list gives the row default params.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_one_buy_hot_issue, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_question = (TextView) view.findViewById(R.id.tv_question);
            viewHolder.tv_answer = (TextView) view.findViewById(R.id.tv_answer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OneBuyRulesAndIssuesEntity.OneBuyIssues issue = list.get(i);
        // The number comes from the row position, not the data: position 0 with "How to join?"
        // shows "1、How to join?". Reordering or filtering the list renumbers the questions.
        viewHolder.tv_question.setText((i + 1) + "、" + issue.getQ());
        viewHolder.tv_answer.setText(issue.getA());
        return view;
    }

    class ViewHolder {
        TextView tv_question;
        TextView tv_answer;
    }
}
