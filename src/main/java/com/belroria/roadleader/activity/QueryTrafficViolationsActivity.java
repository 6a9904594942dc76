/*
 * Lists the user's cars and opens the chosen car's query page in BrowserActivity. onCreate
 * registers with EventBus, sets an empty adapter and requests the car list with the user's session
 * id. Replies come back as BaseEvent: 7070 carries the list, 7071 shows a network-failure toast,
 * and 7068 re-requests the list.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.QueryTrafficViolationsCarListAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MyCarEntity;
import com.belroria.roadleader.net.MyCarListNet;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QueryTrafficViolationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView vList;
    QueryTrafficViolationsCarListAdapter mListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_traffic_violations);
        // Registered before initData sends the request, so the subscriber is in place when the
        // reply is posted.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }
    private void initView() {

        findViewById(R.id.queryTrafficViolations_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vList = (ListView) findViewById(R.id.queryTrafficViolations_list);
        vList.setOnItemClickListener(this);
        findViewById(R.id.queryTrafficViolations_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//添加车辆
                startActivity(new Intent(QueryTrafficViolationsActivity.this,AddMyCarInfoActivity.class));
            }
        });
    }

    private void initData() {
        // The adapter starts with an empty list so the ListView has one before any reply arrives;
        // replies fill it through clear and addAll.
        mListAdapter=new QueryTrafficViolationsCarListAdapter(this,new ArrayList<MyCarEntity.MsgBean>());
        vList.setAdapter(mListAdapter);
        new MyCarListNet(RoadApplication.getInstance().mUser.getJ_Usr().getSid()).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onRequestCallback(BaseEvent event){// 获取我的车辆列表回调
        if (7070==event.getEventId()){
            MyCarEntity myCarEntity=(MyCarEntity)event.getObject();
            // A null entity, a null list or an empty list leaves the current rows untouched, so an
            // empty reply does not clear the screen.
            if (myCarEntity!=null&&myCarEntity.getMsg()!=null&&myCarEntity.getMsg().size()>0){
                mListAdapter.clear();
                mListAdapter.addAll(myCarEntity.getMsg());
            }
        }else if (7071==event.getEventId()){
            Toast.makeText(this, "网络请求失败，请检查网络配置", Toast.LENGTH_SHORT).show();
        }else if (7068==event.getEventId()){
            // Sends the same list request as initData, refreshing the rows through another 7070
            // reply.
            new MyCarListNet(RoadApplication.getInstance().mUser.getJ_Usr().getSid()).execute(true);
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the adapter's current list; the car's own URL becomes the page
        // loaded in the browser screen.
        MyCarEntity.MsgBean msgBean=mListAdapter.getItem(position);
        //跳转到查询页面
        Intent intent=new Intent(this, BrowserActivity.class);
        intent.putExtra("url",msgBean.getUrl());
        intent.putExtra("title","违章查询");
        startActivity(intent);
    }
}
