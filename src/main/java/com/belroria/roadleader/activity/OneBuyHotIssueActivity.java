/*
 * Shows the one-buy hot-issue questions and answers in a list. initView starts a request with the
 * "qa" key and position 2, but only when the user's uid is valid. onDataBack handles only events
 * whose position is 2. A 10352 event shows the list and fills it from getQa() through
 * OneBuyHotIssueAdapter, while 10353 shows ll_list and hides the list. EventBus registration in
 * onCreate is undone in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyHotIssueAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;
import com.belroria.roadleader.net.GetOneBuyRulesAndIssuesNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.CustomTipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyHotIssueActivity extends BaseActivity implements View.OnClickListener{

    static final private String TAG = OneBuyHotIssueActivity.class.getSimpleName();
    private OneBuyHotIssueAdapter adapter;
    private ListView listView;
    private LinearLayout ll_list;
    private OneBuyRulesAndIssuesEntity rulesAndIssuesEntity;
    private List<OneBuyRulesAndIssuesEntity.OneBuyIssues> issuesList;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_hot_issue);
        // Registered before initView, which may start the request, so onDataBack is subscribed by
        // the time a result returns.
        EventBus.getDefault().register(this);
        context = this;
        initView();
    }

    public void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        listView = (ListView) findViewById(R.id.listView);
        // Without a valid uid no request is sent, and both views keep the visibility set in the
        // layout.
        if (StringUtils.isValid(RoadApplication.getInstance().mUser.getUid())) {
            new GetOneBuyRulesAndIssuesNet(RoadApplication.getInstance().mUser.getUid(), "qa", 2).execute(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent) {

        switch (baseEvent.getEventId()){
            case 10352:
                // Position 2 matches the value passed with the request; events with any other
                // position are left alone.
                if (baseEvent.getPosition() == 2) {
                    CustomTipDialog.hideTipDialog();
                    ll_list.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    rulesAndIssuesEntity = (OneBuyRulesAndIssuesEntity) baseEvent.getObject();
                    issuesList = rulesAndIssuesEntity.getQa();
                    // A null or empty qa list leaves the list visible but without an adapter.
                    if (issuesList != null && issuesList.size() != 0) {
                        adapter = new OneBuyHotIssueAdapter(context, issuesList);
                        listView.setAdapter(adapter);
                    }
                }
                break;
            case 10353:
                if (baseEvent.getPosition() == 2) {
                    CustomTipDialog.hideTipDialog();
                    // On 10353, ll_list is shown in place of the list.
                    ll_list.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, pairing with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
