/*
 * Shows the user's top-up history as a pull-to-refresh list that is fetched 10 rows per request.
 * onRefresh clears the list and asks for offset 0, and onLoadMore moves the offset forward by 10.
 * Both are guarded by isLoading, so only one request runs at a time. Results arrive on EventBus:
 * event 7039 appends rows, while 7040 reports a failure and moves the offset back. After either
 * event an empty-list tip is shown whenever the adapter holds no rows.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CheapChargeLogAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapChargeLogEntity;
import com.belroria.roadleader.net.CheapChargeLogNet;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 廉价充值明细
 */
public class CheapChargeLogActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private J_Usr mJ_usr;
    private XListView vList;
    private LinearLayout vEmptyTips; // 提醒
    /**
     * Offset of the most recently requested page; it is always a multiple of 10.
     */
    private int mStartIndex; // 开始索引
    private CheapChargeLogAdapter mCheapChargeLogAdapter;
    /**
     * Set before each request and cleared by both events, so pulls made during a request are
     * ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_charge_log);
        EventBus.getDefault().register(this);
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        initView();
        initData();
    }

    private void initView() {
        vList = (XListView) findViewById(R.id.cheapChargeLog_list);
        findViewById(R.id.cheapChargeLog_back).setOnClickListener(this);
        vEmptyTips = (LinearLayout) findViewById(R.id.cheapChargeLog_tips);

        // Load-more stays off until a page with rows arrives.
        vList.setPullLoadEnable(false);
        vList.setPullRefreshEnable(true);
        vList.setXListViewListener(this);
        vList.setOnItemClickListener(this);
    }

    private void initData() {
        mCheapChargeLogAdapter = new CheapChargeLogAdapter(this, new ArrayList<CheapChargeLogEntity.MsgBean>());
        vList.setAdapter(mCheapChargeLogAdapter);
        // The first page is loaded through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapChargeLog_back: // 返回
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            isLoading = true;
            // Clearing before the request keeps the new first page from being appended after old
            // rows.
            mCheapChargeLogAdapter.clear();
            mStartIndex = 0;
            new CheapChargeLogNet(mJ_usr.getId(), mStartIndex, 10).execute(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            isLoading = true;
            // Advances one page of 10 before the request; the offset is rolled back if the
            // request fails.
            mStartIndex += 10;
            new CheapChargeLogNet(mJ_usr.getId(), mStartIndex, 10).execute(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheapChargeLogCallback(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 7039) {
            isLoading = false;
            vList.stopRefresh();
            vList.stopLoadMore();
            CheapChargeLogEntity cheapChargeLogEntity = (CheapChargeLogEntity) baseEvent.getObject();
            // A null result ends the loading state but leaves the list and the tip as they were.
            if (cheapChargeLogEntity != null) {
                if (null != cheapChargeLogEntity.getMsg() && cheapChargeLogEntity.getMsg().size() > 0) {
                    mCheapChargeLogAdapter.addAll(cheapChargeLogEntity.getMsg());
                    // Any non-empty page enables load-more, even one with fewer than 10 rows; an
                    // empty page turns it off.
                    vList.setPullLoadEnable(true);
                } else {
                    vList.setPullLoadEnable(false);
                }
                if (mCheapChargeLogAdapter.getCount() == 0) {
                    vEmptyTips.setVisibility(View.VISIBLE);
                } else {
                    vEmptyTips.setVisibility(View.GONE);
                }
            }
        } else if (baseEvent.getEventId() == 7040) {
            isLoading = false;
            // Example: a failed load at offset 20 returns to 10. A failed refresh at 0 stays at 0.
            if (mStartIndex >= 10) {
                mStartIndex -= 10;
            }
            vList.stopRefresh();
            vList.stopLoadMore();
            if (mCheapChargeLogAdapter.getCount() == 0) {
                vEmptyTips.setVisibility(View.VISIBLE);
            } else {
                vEmptyTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheapChargeLogEntity.MsgBean item = mCheapChargeLogAdapter.getItem(position - 1);
        // Only rows of type "2" open a details page in the in-app browser, with the title bar
        // hidden; other rows do nothing.
        if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("2")) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("url", item.getDetails_page_url()).putExtra("isHiddenTitleBar", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
