/*
 * Lists the options of one quiz question and moves the hosting ViewPager through the questions.
 * Tapping an option records it through TestDetailActivity.setQaMap and works out next_postion.
 * With type 1 that is simply the next page. Otherwise it is the page of the option's skip question
 * id, and a skip id of 0 means the end. When next_postion reaches the number of questions,
 * TestResultActivity is started with mid, analysis and the question-to-option map, and the host
 * activity is finished. getView casts context to TestDetailActivity without a check, so it must be
 * hosted there.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.TestDetailActivity;
import com.belroria.roadleader.activity.TestResultActivity;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.view.CustomViewPager;

import java.util.HashMap;
import java.util.List;

public class TestAdapter extends BaseAdapter {

    /**
     * Page chosen by the last tap; it starts at 0 and equals size once the quiz has no further
     * question.
     */
    private int next_postion;
    private CustomViewPager viewPager;
    private List<TestDetailEntity.Option> listOption;
    /**
     * The number of questions, taken once from listQuestion in the constructor, and used as the
     * end marker for next_postion.
     */
    private int size;
    private int select_postion = -1;
    private TestDetailEntity.Question question;
    private List<TestDetailEntity.Question> listQuestion;

    private static final  String TAG = TestAdapter.class.getSimpleName();
    private  int type;
    private Context context;

    public TestAdapter(Context context, CustomViewPager viewPager ,TestDetailEntity.Question question,List<TestDetailEntity.Question> listQuestion,int type) {
        this.context = context;
        this.viewPager = viewPager;
        this.question = question;
        listOption = question.getOptions();

        size = listQuestion.size();
        this.listQuestion = listQuestion;
        this.type = type;
    }

    @Override
    public int getCount() {
        return (listOption == null) ? 0 : listOption.size();
    }

    @Override
    public Object getItem(int position) {
        return (listOption == null) ? null : listOption.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test_select, null);

            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TestDetailEntity.Option option = listOption.get(position);
        viewHolder.tv_title.setText(option.getO_content());

            // Once a tap has reached the end, option rows built after that are disabled so another
            // answer cannot be sent while the results open.
            if(next_postion == size){
                viewHolder.rl_item.setEnabled(false);
            }


        // An option shows as selected only when the host's map holds this question and the
        // recorded option has the same id; both branches set the state because converted views are
        // reused.
        HashMap<TestDetailEntity.Question, TestDetailEntity.Option> qoMap = ((TestDetailActivity) context).getQoMap();
        if(qoMap.containsKey(question)&&qoMap.get(question).getO_id()==option.getO_id()){
            viewHolder.iv_select.setSelected(true);
        }else {
            viewHolder.iv_select.setSelected(false);
        }
        viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(context instanceof TestDetailActivity){
                    ((TestDetailActivity)context).setQaMap(question, option);
                }

                select_postion = position;
                if(type == 1){
                    next_postion = viewPager.getCurrentItem()+1;
                }else {
                 // A skip id of 0 ends the quiz; any other id is looked up among the questions by
                 // q_id.
                 int skid_id =option.getSkip_q_id();
                  if(skid_id !=0) {
                      next_postion = getNextPotion(skid_id);
                  }else {//答完了问题退出
                      next_postion = size;
                  }
                }
                // e.g. with 5 questions, type 1 and the current page 3, the next page is 4; from
                // page 4 the result is 5, so the results open.
                if(next_postion < size) {
                    viewPager.setCurrentItem(next_postion);
                }else {//答完了问题退出
                    TestDetailEntity.Analysis analysis = ( (TestDetailActivity) context).getAnalysis();
                    int mid =( (TestDetailActivity) context).getMid();
                    HashMap<TestDetailEntity.Question,TestDetailEntity.Option> qoMap = ( (TestDetailActivity) context).getQoMap();

                    Intent intent = new Intent(context, TestResultActivity.class);
                    intent.putExtra("mid", mid);
                    intent.putExtra("analysis", analysis);
                    intent.putExtra("map", qoMap);
                    context.startActivity(intent);
                    ((TestDetailActivity) context).finish();
                }
                    // Redraws the options so that the selection marks, and the disabled state at
                    // the end, follow the new map.
                    notifyDataSetChanged();
                }
        });

        return convertView;
    }

    /**
     * Returns the index of the last question whose q_id equals skid_id; e.g. q_ids 10, 11, 12 and
     * a skip id of 12 give 2. When nothing matches, or the list is null or empty, it returns 0,
     * the first page.
     */
    private int getNextPotion(int skid_id) {
        int pos = 0;
        if(listQuestion != null&&listQuestion.size()>0){
            for(int i = 0;i<listQuestion.size();i++){
               TestDetailEntity.Question question=listQuestion.get(i);
                if(skid_id ==question.getQ_id()){
                    pos = i;
                }
            }

        }
        return  pos;
    }


    class ViewHolder {
        TextView tv_title;
        ImageView iv_select;
        RelativeLayout rl_item;
    }

}
