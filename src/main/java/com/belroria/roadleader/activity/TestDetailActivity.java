/*
 * Runs one quiz for the user. The intent's "type" picks one of two detail requests (1 or 2), and
 * "mid" identifies the test. A load dialog stays up until an EventBus reply arrives on the main
 * thread. A successful reply is stored here and in TestDetailEntity's static slot, and setData
 * then chooses an intro screen and fills a ViewPager with one page per question. Chosen answers
 * collect in qoMap through setQaMap, and getAnalysis turns them into a result: by summed option
 * scores for type 1, or by a jump target for type 2. The static skpList records visited pages and
 * is shared across instances until onDestroy clears it.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.TestViewPagerAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.net.GetScoreTestDetailNet;
import com.belroria.roadleader.net.GetSkipTestDetailNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomViewPager;
import com.belroria.roadleader.view.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TestDetailActivity.class.getSimpleName();
    private TextView tv_title;
    private ImageView iv_back;
    private CustomViewPager vp;
    private SimpleDraweeView link_pic;
    private TextView link_text;
    private TextView tv_start;
    private String userid;
    private int type;
    private int mid;
    private TestDetailEntity testDetailEntity;
    private LinearLayout ll_content;
    private ProgressBar seekBar;
    private TextView tv_curr_num;
    private TextView tv_total_num;
    private RelativeLayout link;
    /**
     * Maps each answered question to the option picked for it, so a later choice for the same
     * question replaces the earlier one; getAnalysis reads only this map.
     */
    private HashMap<TestDetailEntity.Question, TestDetailEntity.Option> qoMap;
    private LoadDialog loadDialog;
    /**
     * Static, so every instance shares it and it can be read without a reference to this activity;
     * the page listener adds each position at most once.
     */
    public static  List<Integer> skpList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail);
        EventBus.getDefault().register(this);
        userid = RoadApplication.getInstance().mUser.getUid();
        type = getIntent().getIntExtra("type", 0);
        mid = getIntent().getIntExtra("mid", 0);
        qoMap = new HashMap<>();
        loadDialog = new LoadDialog(this);
        // Marks the first page as visited up front, because the listener attached in setData only
        // reacts to selections made after it is set.
        skpList.add(0);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        seekBar = (ProgressBar) findViewById(R.id.progress);
        tv_curr_num = (TextView) findViewById(R.id.tv_curr_num);
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
        vp = (CustomViewPager) findViewById(R.id.view_pager);
        link = (RelativeLayout) findViewById(R.id.link);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        link_pic = (SimpleDraweeView) findViewById(R.id.link_pic);
        link_text = (TextView) findViewById(R.id.link_text);
        tv_start = (TextView) findViewById(R.id.tv_start);
        iv_back.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        link_pic.setOnClickListener(this);
    }

    private void initData() {
        if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
        }
        // Any type other than 1 or 2 sends no request, so the load dialog stays showing and no
        // data arrives.
        if (type == 1) {
            new GetScoreTestDetailNet(userid,mid).execute(true);
        } else if (type == 2) {
            new GetSkipTestDetailNet(userid,mid).execute(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.iv_back:
            finish();
            break;
        // Dismisses the picture intro and starts on question 1, replacing the progress of 0 that
        // setData gave this intro.
        case R.id.link_pic:
            link_pic.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
            seekBar.setProgress(1);
            tv_curr_num.setText("1");
            break;
        // Leaves the text intro for the question pager; the outer content container is already
        // visible in that branch of setData.
        case R.id.tv_start:
            link.setVisibility(View.GONE);
            vp.setVisibility(View.VISIBLE);
            seekBar.setProgress(1);
            tv_curr_num.setText("1");
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        // 45001 and 45003 are handled the same way, as are 45002 and 45004; each path dismisses
        // the dialog first so it never outlives the reply.
        switch (baseEvent.getEventId()) {
        case 45001:
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }

            testDetailEntity = (TestDetailEntity) baseEvent.getObject();
            // Publishes the entity statically; TestResultActivity reads it back with
            // getTestDetailEntity instead of receiving it through the intent.
            TestDetailEntity.setTestDetailEntity(testDetailEntity);
            setData();
            break;
        case 45002:
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "获取测试详情失败");
            break;
        case 45003:
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            testDetailEntity = (TestDetailEntity) baseEvent.getObject();
            TestDetailEntity.setTestDetailEntity(testDetailEntity);
            setData();
            break;
        case 45004:
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            ToastUtils.showStringToast(this, "获取测试详情失败");
            break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clearing the static list here keeps visited positions from one test out of the next
        // activity instance.
        skpList.clear();
        super.onDestroy();
    }

    private void setData() {
        tv_title.setText(testDetailEntity.getTitle());
        // Three intro modes are checked in order: a picture takes precedence over text, and with
        // neither the questions start at once with progress 1.
        if (StringUtils.isValid(testDetailEntity.getLink_pic())) {
            link_pic.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            link_pic.setImageURI(testDetailEntity.getLink_pic());
            seekBar.setProgress(0);
        } else if (StringUtils.isValid(testDetailEntity.getLink_text())) {
            ll_content.setVisibility(View.VISIBLE);
            link_pic.setVisibility(View.GONE);
            link.setVisibility(View.VISIBLE);
            vp.setVisibility(View.GONE);
            link_text.setText(testDetailEntity.getLink_text());
            seekBar.setProgress(0);
        } else {
            link_pic.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
            seekBar.setProgress(1);
            tv_curr_num.setText("1");
        }
        // The progress maximum equals the question count, so page index p shows as p + 1 of n;
        // with 5 questions, page index 2 reads 3 of 5.
        seekBar.setMax(testDetailEntity.getQuestions().size());
        tv_total_num.setText("/ " + testDetailEntity.getQuestions().size());
        vp.setScanScroll(false);
        TestViewPagerAdapter testViewPagerAdapter = new TestViewPagerAdapter(vp, getSupportFragmentManager());
        testViewPagerAdapter.setData(testDetailEntity.getQuestions(), type);
        vp.setAdapter(testViewPagerAdapter);
        // The listener is attached after this call, so selecting page 0 here does not run
        // onPageSelected.
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d(TAG,"position: "+position);
                // Returning to the first page starts the visited record over; the add below then
                // stores 0 again.
                if (position==0){
                    skpList.clear();
                }
                if (!skpList.contains(position)){
                    skpList.add(position);
                }
                tv_curr_num.setText("" + (position + 1));
                seekBar.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Removing before putting makes the stored key this question object even if an equal key was
     * stored before; the value always ends up as the latest option.
     */
    public void setQaMap(TestDetailEntity.Question question, TestDetailEntity.Option option) {
        LogUtils.d(TAG, "setQaMap");
        if (qoMap.containsKey(question)) {
            qoMap.remove(question);
        }
        qoMap.put(question, option);
    }

    public HashMap<TestDetailEntity.Question, TestDetailEntity.Option> getQoMap() {
        return qoMap;
    }

    public int getMid() {
        return mid;
    }

    /**
     * Returns null when type is neither 1 nor 2, when no range holds the type-1 total, or, for
     * type 2, when no analysis has the chosen a_id (0 if no answered option has skip_q_id 0).
     */
    public TestDetailEntity.Analysis getAnalysis() {
        int score = 0;
        int skip_a_id = 0;
        if (type == 1) {
            for (TestDetailEntity.Question question : qoMap.keySet()) {
                TestDetailEntity.Option option = qoMap.get(question);
                // Type 1 sums every chosen option's score; picks worth 2, 3 and 5 give a total of
                // 10.
                score += option.getO_score();
            }
            // Takes the first analysis in list order whose inclusive range holds the total, so
            // with ranges 0–9 and 10–19 a total of 10 picks the second; the score string is
            // written into that object before it is returned.
            for(TestDetailEntity.Analysis analysis :testDetailEntity.getAnalysis()){
                if(score >=analysis.getLower_limit()&&score<=analysis.getTop_limit()){
                    analysis.setScore(score+"");
                    return analysis;
                }
            }

        } else if (type == 2) {
            for (TestDetailEntity.Question question : qoMap.keySet()) {
                TestDetailEntity.Option option = qoMap.get(question);
                // An option with skip_q_id 0 names the analysis to show; if several answered
                // options qualify, the value from the last one visited in HashMap order remains.
                if (option.getSkip_q_id() == 0) {
                    skip_a_id = option.getSkip_a_id();
                }
            }
            for (TestDetailEntity.Analysis analysis : testDetailEntity.getAnalysis()) {
                // Matches by analysis id, not by position in the list.
                if (skip_a_id == analysis.getA_id()) {
                    return analysis;
                }
            }
        }
        return null;
    }


}
