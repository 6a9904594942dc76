/*
 * Shows one multiple-choice question as a pager page, using the `list` entry at index `position`
 * from the list passed to `setData`. `setPosition` and `setData` must both be called before the
 * view is created, because `onCreateView` reads `list.get(position)` straight away. The answer
 * rows come from `OneBuyTestAdapter`. Each tap records the first selection in the adapter and
 * posts a `BaseEvent` with id 10343 on the default EventBus.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.OneBuyTestAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.FixHeightListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OneBuyTestFragment extends Fragment{

    private static final String TAG = "OneBuyTestFragment";

    private Context mContext;
    /**
     * Index of this page's question in `list`; shown one-based in the title.
     */
    private int position;
    private Object mEntityPara;
    private CustomViewPager vp;
    private List<OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setmEntityPara(Object obj) {

        mEntityPara = obj;
    }

    /**
     * Keeps the pager and the full question list; the adapter also receives both, with the list's
     * size as the question count.
     */
    public void setData(CustomViewPager vp, List<OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions> list) {
        this.vp = vp;
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        final View view = inflater.inflate(R.layout.item_one_buy_test, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        FixHeightListView listView = (FixHeightListView) view.findViewById(R.id.list);

        // The int addition runs before string concatenation. So position 0 gives "1.<title>", not
        // "01.<title>".
        tv_title.setText(position + 1 + "." + list.get(position).getTitle());
        // The adapter receives only this question's options from `getVal()`.
        final OneBuyTestAdapter testAdapter = new OneBuyTestAdapter(mContext, list.get(position).getVal(), vp, list.size());
        listView.setAdapter(testAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Only the first tap sets the adapter's selection; later taps leave it unchanged
                // but still post an event.
                if (testAdapter.getSelect_postion() == -1) {
                    testAdapter.setSelect_postion(pos);
                }
                // Post the chosen answer index together with the current question
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(10343);
                baseEvent.setPosition(pos);
                baseEvent.setObject(list.get(position));
                EventBus.getDefault().post(baseEvent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");

        // Drops the activity and entity references when the fragment is destroyed.
        mEntityPara = null;
        mContext = null;
    }
}
