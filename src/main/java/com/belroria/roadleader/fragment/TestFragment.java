/*
 * Shows one test question as a pager page: the title, an optional picture, the answer list and a
 * "previous" control. `setPosition`, `setmEntityPara` (a `TestDetailEntity.Question`) and
 * `setData` must be called before the view is created. The hosting context must be a
 * `TestDetailActivity`, because the picture sizing casts to it. `TestAdapter` receives the pager,
 * question, full list and type to drive the answers. The previous control navigates through the
 * static `TestDetailActivity.skpList`.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.TestDetailActivity;
import com.belroria.roadleader.adapter.TestAdapter;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.FixHeightListView;

import java.util.List;

public class TestFragment extends Fragment {

    private static final String TAG = "TestFragment";

    private int position;
    private Context mContext;
    private Object mEntityPara;
    private CustomViewPager vp;
    private int type;
    private List<TestDetailEntity.Question> listQuestion;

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
     * `type` and the full question list are only passed through to `TestAdapter`.
     */
    public void setData(CustomViewPager vp, int type, List<TestDetailEntity.Question> listQuestion) {
        this.type = type;
        this.vp = vp;
        this.listQuestion = listQuestion;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.item_test, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_pre = (TextView) view.findViewById(R.id.tv_pre);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
        FixHeightListView listView = (FixHeightListView) view.findViewById(R.id.list);

        // The cast needs `mEntityPara` to hold a `Question` before `onCreateView` runs.
        TestDetailEntity.Question question = (TestDetailEntity.Question) mEntityPara;

        // Int addition happens first, so position 0 gives "1." followed by the question text.
        tv_title.setText(position + 1 + "." + question.getQ_content());
        if (StringUtils.isValid(question.getQ_pic())) {
            simpleDraweeView.setVisibility(View.VISIBLE);
            String picSize = question.getQ_pic_size();
            // Picture size is given as "width×height" in dp; scale down to fit the screen width
            if (StringUtils.isValid(picSize) && picSize.contains("×")) {
                // For "300×200", w is `dip2px(300)` and h is `dip2px(200)`; each half is parsed
                // with a default of 0.
                int w = DensityUtil.dip2px( mContext,NumberUtil.parseInt(picSize.substring(0, picSize.indexOf("×")), 0));
                int h = DensityUtil.dip2px( mContext,NumberUtil.parseInt(picSize.substring(picSize.indexOf("×") + 1, picSize.length()), 0));
                int scaleW = w;
                int scaleH = h;
                // The limit is screen width minus 50 dp. With w=1200 px, h=600 px and a limit of
                // 930 px, scaleW becomes 930 and scaleH is 930*600/1200 = 465. Multiplying before
                // dividing keeps the integer result from being truncated early.
                if (w > DensityUtil.getScreenWidth(((TestDetailActivity) mContext)) - DensityUtil.dip2px(mContext,50)) {
                    scaleW = DensityUtil.getScreenWidth(((TestDetailActivity) mContext)) - DensityUtil.dip2px(mContext,50);
                    scaleH = scaleW * h / w;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleW, scaleH);
                // The 20 dp top margin is set only when a usable size string exists; otherwise the
                // layout's own params stay.
                layoutParams.topMargin = DensityUtil.dip2px(mContext,20);
                simpleDraweeView.setLayoutParams(layoutParams);
            }
            LogUtils.d(TAG, "url: "+question.getQ_pic());
            // The picture URI is set whenever `getQ_pic` is valid, even when no size was given.
            simpleDraweeView.setImageURI(question.getQ_pic());
        }

        TestAdapter testAdapter = new TestAdapter(mContext, vp, question, listQuestion, type);
        listView.setAdapter(testAdapter);
        // The first page has no previous question, so its control is hidden.
        if (position == 0) {
            tv_pre.setVisibility(View.GONE);
        } else {
            tv_pre.setVisibility(View.VISIBLE);
        }
        tv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go back to the page listed before the current one
                for (int i = 0; i < TestDetailActivity.skpList.size(); i++) {
                    // The loop finds this page's position in the shared list and moves the pager
                    // to the entry just before it. If the position is not in the list, nothing
                    // happens.
                    int pos = TestDetailActivity.skpList.get(i);
                    if (pos == position) {
                        vp.setCurrentItem(TestDetailActivity.skpList.get(i - 1));
                        break;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy");

        // Releases the entity and activity references once the fragment is destroyed.
        mEntityPara = null;
        mContext = null;
    }
}
