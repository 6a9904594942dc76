/*
 * Shows a paged fun-test list fed by FunTestListNet replies that arrive as EventBus events.
 * onCreate, onRefresh and onLoadMore each start a request and record in action how its reply is
 * merged. onDataCallBack then replaces or appends rows and stops the matching XListView indicator.
 * Opening a row records its mid so that a later submit event can mark it in the adapter. The
 * screen registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FunTestListAdapter;
import com.belroria.roadleader.bean.FunTestListBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.FunTestListNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fun tests (score tests, class 1 of FunTestListNet), newest first, with pull-to-refresh and
 * load-more below the smallest mid shown. A tap opens the test; once its answers are submitted
 * (event 42013) the row is marked as tested.
 */
public class FunTestListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView vList;
    private FunTestListAdapter mAdapter;
    private List<FunTestListBean.ListBean> mList = new ArrayList<>();
    private String userid;
    /** 0: the reply replaces the list (first load or refresh); 1: it is appended (load-more). */
    private int action = 0;
    /** The mid of the test opened last, marked as tested when its answers are submitted. */
    private int openedMid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_test_list);
        EventBus.getDefault().register(this);
        userid = RoadApplication.getInstance().mUser.getUid();
        findViewById(R.id.funTest_back).setOnClickListener(this);
        vList = (XListView) findViewById(R.id.funTest_list);
        vList.setPullRefreshEnable(true);
        vList.setPullLoadEnable(true);
        vList.setXListViewListener(this);
        mAdapter = new FunTestListAdapter(this, mList);
        vList.setAdapter(mAdapter);
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FunTestListBean.ListBean bean = (FunTestListBean.ListBean) adapterView.getItemAtPosition(i);
                if (bean == null) {
                    return;
                }
                openedMid = bean.getMid();
                startActivity(new Intent(FunTestListActivity.this, TestDetailActivity.class)
                        .putExtra("type", 1)
                        .putExtra("mid", bean.getMid()));
            }
        });
        // The first load runs with action still at its default 0, so its reply replaces the
        // (empty) list.
        new FunTestListNet(userid, 0, 0).execute(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.funTest_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        vList.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        action = 0;
        new FunTestListNet(userid, 0, 0).execute(true);
    }

    @Override
    public void onLoadMore() {
        // With no rows there is no cursor to page from, so the indicator is stopped and no request
        // is sent.
        if (mList.isEmpty()) {
            vList.stopLoadMore();
            return;
        }
        action = 1;
        // The mid of the last row shown is sent as the paging cursor; for example, rows with mids
        // 30, 29 and 28 send 28.
        new FunTestListNet(userid, 0, mList.get(mList.size() - 1).getMid()).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8173:
                FunTestListBean bean = (FunTestListBean) baseEvent.getObject();
                List<FunTestListBean.ListBean> list = bean == null ? null : bean.getList();
                if (action == 0) {
                    vList.stopRefresh();
                    // On replace, the list is cleared even when the reply is empty, so a refresh
                    // that returns nothing leaves an empty screen.
                    mList.clear();
                } else {
                    vList.stopLoadMore();
                }
                // A null bean is treated like an empty list; only a load-more says there is
                // nothing more.
                if (list == null || list.isEmpty()) {
                    if (action == 1) {
                        ToastUtils.showStringToast(this, "没有更多测试了");
                    }
                } else {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 8174:
                // The failure branch does not look at action, so it stops both indicators and
                // keeps the rows already shown.
                vList.stopRefresh();
                vList.stopLoadMore();
                ToastUtils.showStringToast(this, "获取测试列表失败");
                break;
            case 42013:
                // openedMid is 0 until some row has been opened.
                mAdapter.setAlreadyTest(openedMid);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
