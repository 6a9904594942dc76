/*
 * Shows the current user's exchange history as a paged, pull-to-refresh list. initData sends the
 * first request with the user's id, 10 and 0. A pull-down refresh repeats that request, and a
 * pull-up load-more sends the exid of the last loaded record instead of 0. Results arrive as
 * EventBus events handled on the main thread in onDataCallBack. The action field is set before
 * each request and tells the handler whether to replace the list or append to it, and which
 * XListView spinner to stop.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.ExChangeLogAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ExchangeLogEntity;
import com.belroria.roadleader.net.GetExChangeLogNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeLogActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

    XListView vList;

    private Context mContext;

    private LoadingDialog loadingDialog;

    private String userid;

    /**
     * 0 marks a first load or refresh, 1 marks a load-more; onDataCallBack reads it to choose
     * stopRefresh or stopLoadMore and to choose between replacing and appending.
     */
    private int action =0;

    private ExChangeLogAdapter exChangeLogAdapter;

    /**
     * This is the list the adapter was built with on the first non-null result; load-more appends
     * into this same object, and refresh swaps in the new page.
     */
    private List<ExchangeLogEntity.ExchangeLog> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initData sends its request, so the result event has a
        // subscriber when it is posted.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_exchange_log);
        mContext=this;
        initView();
        initData();
    }

    private void initView(){
        loadingDialog=new LoadingDialog(mContext);
        findViewById(R.id.exchangeLog_back).setOnClickListener(this);
        vList= (XListView) findViewById(R.id.exchangeLog_list);
        vList.setPullLoadEnable(true);
        vList.setPullRefreshEnable(true);
        vList.setXListViewListener(this);
    }

    private void initData(){
        // The id is read once here and reused by every later refresh and load-more request.
        userid= RoadApplication.getInstance().mUser.getUid();
        // Without a network only a toast is shown and no request is sent, so the list stays empty
        // until the user pulls to refresh.
        if (!CommonUtils.hasNetWork(mContext)) {
            ToastUtils.showStringToast(mContext, getString(R.string.toast_no_network));
        } else {
            loadingDialog.show();
            // Sends the same arguments as onRefresh; action keeps its initial 0, so the result is
            // treated as a refresh.
            new GetExChangeLogNet(userid,10,0).execute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exchangeLog_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        vList.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        action=0;
        //刷新数据
        new GetExChangeLogNet(userid,10,0).execute(true);
    }

    @Override
    public void onLoadMore() {
        // With nothing loaded there is no last exid to page from, so the footer spinner is stopped
        // and no request is sent.
        if (list == null || list.isEmpty()) {
            vList.stopLoadMore();
            return;
        }
        // Marks the request as load-more, then pages from the last record; with 10 records loaded,
        // list.get(9).getExid() is passed as the third argument.
        action=1;
        // 加载数据
        new GetExChangeLogNet(userid,10,list.get(list.size()-1).getExid()).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {

            case 8131: // exchange log loaded
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Stops only the spinner that matches the pending request type.
                if (action == 0){
                    vList.stopRefresh();
                }else{
                    vList.stopLoadMore();
                }
                ExchangeLogEntity exchangeLogEntity = (ExchangeLogEntity) baseEvent.getObject();
                // A null entity leaves the list unchanged: with action 1 it shows a no-more-data
                // toast, otherwise a no-exchange-records toast.
                if (exchangeLogEntity == null){
                    if (action == 1) {
                        ToastUtils.showLongToast(mContext, "没有更多数据了");
                    }else{
                        ToastUtils.showLongToast(mContext, "没有兑换明细");
                    }
                }else{
                    List<ExchangeLogEntity.ExchangeLog> favoriteList = exchangeLogEntity.getList();
                    // The first non-null result builds the adapter around favoriteList directly,
                    // whatever the value of action.
                    if (null == exChangeLogAdapter) {
                        list = favoriteList;
                        exChangeLogAdapter = new ExChangeLogAdapter(list,mContext);
                        vList.setAdapter(exChangeLogAdapter);
                    } else {
                        if (action == 0){
                            list = favoriteList;
                            exChangeLogAdapter.setList(list);
                            exChangeLogAdapter.notifyDataSetChanged();
                        }else{
                            // Appends in place to the list the adapter already holds, so the new
                            // page follows the records already shown.
                            list.addAll(favoriteList);
                            exChangeLogAdapter.setList(list);
                            exChangeLogAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 8132: // exchange log request failed
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Shows the failure message carried by the event; the list keeps its current
                // contents.
                ToastUtils.showLongToast(mContext, baseEvent.getMsg());
                if (action == 0){
                    vList.stopRefresh();
                }else{
                    vList.stopLoadMore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
