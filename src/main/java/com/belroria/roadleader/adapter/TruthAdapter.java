/*
 * Supplies a list view with question-and-answer rows built from a list of question beans. Only the
 * two-argument constructor sets the list; with the one-argument form the adapter reports zero
 * rows. getView inflates a row once and keeps its two text views in a holder stored as the view's
 * tag. On each bind it writes the question text, then either the answer in dark text on the
 * answered background or a fixed placeholder in gray on the unanswered background.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class TruthAdapter extends BaseAdapter {

    private Context context;
    private String[] title = {"我是什么样的人？想找什么样的人？", "您的择偶标准？", "你为什么还单身着？", "你最想和TA一起做的事？", "你怎样看待年龄相差很大的恋爱？", "你做过的疯狂的事？", "你喜欢什么车？", "你的职业"};
    private String[] answer = {"我是一个偏内向比较单纯比较傻的女孩，想找一个心思细腻有爱心的男孩儿。", "爱过便知爱一个人不简单，而我不愿将就，想等着另一份悄然而来的心动。"};
    private List<UserInfoEntity.QuestionBean> list;

    public TruthAdapter(Context context) {
        this.context = context;

    }

    public TruthAdapter(Context context, List<UserInfoEntity.QuestionBean> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so the list view never asks getView for a position.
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_truth, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
            // Storing the holder as the tag lets recycled rows skip the view lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfoEntity.QuestionBean bean = list.get(position);
        holder.tv_title.setText(bean.getQc());
        // Both branches set text, color and background, because a recycled row may still carry the
        // other branch's styling.
        if (StringUtils.isValid(bean.getQa())) {
            holder.tv_answer.setText(bean.getQa());
            holder.tv_answer.setTextColor(context.getResources().getColor(R.color.black_33));
            holder.tv_answer.setBackgroundResource(R.drawable.round_answer_bg);
        } else {
            holder.tv_answer.setText("还未回答该问题");
            holder.tv_answer.setTextColor(context.getResources().getColor(R.color.gray_99));
            holder.tv_answer.setBackgroundResource(R.drawable.round_no_answer_bg);
        }

        return convertView;
    }

    class ViewHolder {
        /*标题*/
        TextView tv_title;
        /*答案*/
        TextView tv_answer;
    }
}
