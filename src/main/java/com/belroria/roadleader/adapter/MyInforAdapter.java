/*
 * Backs a list of question-and-answer rows for MyInformationActivity. Each row shows a question
 * and either its answer or an empty answer field with a "+ answer" hint. Row views are recycled
 * through a ViewHolder kept in the view's tag. Tapping the answer view passes that view to the
 * activity's edit method.
 */
package com.belroria.roadleader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.MyInformationActivity;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

public class MyInforAdapter extends BaseAdapter {
    private static final String TAG = MyInforAdapter.class.getSimpleName();
    private MyInformationActivity context;
    private List<UserInfoEntity.QuestionBean> list;

    public MyInforAdapter(MyInformationActivity context, List<UserInfoEntity.QuestionBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is inflated without a parent, so its root layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_truth_or_dare, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.et_answer = (TextView) convertView.findViewById(R.id.et_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserInfoEntity.QuestionBean questionBean = list.get(position);
        holder.tv_title.setText(questionBean.getQc());
        // The answer counts as present only when StringUtils.isValid accepts it.
        if (StringUtils.isValid(questionBean.getQa())) {
            holder.et_answer.setText(questionBean.getQa());
        } else {
            // The text is cleared first because a recycled row may still show the answer of an
            // earlier question.
            holder.et_answer.setText("");
            holder.et_answer.setHint(" + 我来回答");
        }
        // A new listener is set on every bind, so a recycled row never keeps a listener from an
        // earlier position.
        holder.et_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives the TextView itself, not the position, and edits it in
                // place.
                context.edit(holder.et_answer);
            }
        });
        return convertView;

    }

    class ViewHolder {

        TextView tv_title;
        TextView et_answer;

    }


}
