/*
 * Lists the user's charge records in a pull-to-refresh XListView, fetched 10 at a time through
 * CheapGasolineChargeLogNet. onRefresh clears the adapter and restarts at offset 0. onLoadMore
 * advances the offset, and isLoading drops new requests while one is in flight. Results arrive
 * over EventBus: success appends rows and enables load-more only for a non-empty page, and failure
 * steps the offset back. Both stop the list spinners and toggle the empty view.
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
import com.belroria.roadleader.net.CheapGasolineChargeLogNet;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheapGasolineChargeLogActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private XListView vList;
    private LinearLayout vEmptyTips;
    private CheapChargeLogAdapter mCheapChargeLogAdapter;
    private J_Usr mJ_usr;
    private int mStartIndex;
    /**
     * Set before each request and cleared only by the two result events; without it a refresh and
     * a load-more could overlap and corrupt mStartIndex.
     */
    private boolean isLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_charge_log);
        EventBus.getDefault().register(this);
        mJ_usr=RoadApplication.getInstance().mUser.getJ_Usr();
        initView();
        initData();
    }

    private void initView() {
        vList = (XListView) findViewById(R.id.cheapChargeLog_list);
        findViewById(R.id.cheapChargeLog_back).setOnClickListener(this);
        vEmptyTips = (LinearLayout) findViewById(R.id.cheapChargeLog_tips);
        // Load-more stays off until the first non-empty page arrives.
        vList.setPullLoadEnable(false);
        vList.setPullRefreshEnable(true);
        vList.setXListViewListener(this);
        vList.setOnItemClickListener(this);
    }

    private void initData() {
        mCheapChargeLogAdapter=new CheapChargeLogAdapter(this,new ArrayList<CheapChargeLogEntity.MsgBean>());
        vList.setAdapter(mCheapChargeLogAdapter);
        // The first load goes through the refresh path, so it starts from an empty adapter at
        // offset 0.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cheapChargeLog_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if(!isLoading){
            isLoading=true;
            // Rows are cleared before the response, so a failed refresh leaves the list empty and
            // shows the empty view.
            mCheapChargeLogAdapter.clear();
            mStartIndex=0;
            new CheapGasolineChargeLogNet(mJ_usr.getId(),mStartIndex,10).execute(true);
        }
    }

    @Override
    public void onLoadMore() {
        if(!isLoading){
            isLoading=true;
            // Offset advances before the response and is rolled back if the request fails.
            mStartIndex+=10;
            // Example: after the first page the offset goes from 0 to 10; if that request fails,
            // the 7040 handler returns it to 0.
            new CheapGasolineChargeLogNet(mJ_usr.getId(),mStartIndex,10).execute(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheapChargeLogCallback(BaseEvent baseEvent){
        if(baseEvent.getEventId() == 7039){
            isLoading=false;
            vList.stopRefresh();
            vList.stopLoadMore();
            CheapChargeLogEntity cheapChargeLogEntity = (CheapChargeLogEntity) baseEvent.getObject();
            // A null payload leaves the empty view as it was.
            if (cheapChargeLogEntity!=null ){
                // An empty page turns load-more off, and only a later non-empty page turns it back
                // on.
                if(cheapChargeLogEntity.getMsg() != null && cheapChargeLogEntity.getMsg().size()>0){
                    mCheapChargeLogAdapter.addAll(cheapChargeLogEntity.getMsg());
                    vList.setPullLoadEnable(true);
                }else{
                    vList.setPullLoadEnable(false);
                }

                if(mCheapChargeLogAdapter.getCount()==0){
                    vEmptyTips.setVisibility(View.VISIBLE);
                }else{
                    vEmptyTips.setVisibility(View.GONE);
                }
            }
        }else if(baseEvent.getEventId() == 7040){
            isLoading=false;
            // The guard keeps the offset from going negative when the failed request was a refresh
            // at 0.
            if(mStartIndex>=10){
                mStartIndex-=10;
            }
            vList.stopRefresh();
            vList.stopLoadMore();
            if(mCheapChargeLogAdapter.getCount()==0){
                vEmptyTips.setVisibility(View.VISIBLE);
            }else {
                vEmptyTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one because the list's refresh header occupies the first row.
        CheapChargeLogEntity.MsgBean msgBean=mCheapChargeLogAdapter.getItem(position-1);
        // Only records of type "2" open a details page, shown in BrowserActivity with its title
        // bar hidden.
        if(!TextUtils.isEmpty(msgBean.getType()) && msgBean.getType().equals("2")){
            startActivity(new Intent(CheapGasolineChargeLogActivity.this, BrowserActivity.class).putExtra("url", msgBean.getDetails_page_url()).putExtra("isHiddenTitleBar", true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the bus subscription made in onCreate, so no result event reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
