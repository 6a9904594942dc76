/*
 * Shows a list of live entries and opens a detail screen for the tapped one. initData uses the
 * list cached in HighEventEntity when it has items; otherwise it starts GetHighLiveNet, whose
 * answer comes back as a BaseEvent on the main thread and goes into the same setListAdapter.
 * Tapping an item passes its code and name to HighLiveListItemActivity.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.LpHighLiveListAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighLiveEntity;
import com.belroria.roadleader.net.GetHighLiveNet;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighLiveListActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = HighLiveListActivity.class.getSimpleName();

    private TextView tv_title;
    private ListView listView;
    private LpHighLiveListAdapter lpHighLiveListAdapter;

    private HighLiveEntity highLiveEntity;
    private List<HighLiveEntity.HighLive> liveList;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_high_list);
        // Registering before initData ensures this screen is subscribed before the network request
        // is started.
        EventBus.getDefault().register(this);
        context = this;
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.list);
    }

    public void initData() {
        tv_title.setText("路眼LIVE");
        highLiveEntity = HighEventEntity.getHighLiveEntity();
        // The cache is used only when it holds at least one item; a null entity, a null list or an
        // empty list starts a fresh request.
        if (highLiveEntity != null && highLiveEntity.getList() != null && highLiveEntity.getList().size() > 0) {
            setListAdapter(highLiveEntity);
        } else {
            new GetHighLiveNet(1).execute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // 路眼LIVE 列表的网络返回
        if (baseEvent.getEventId() == 10225) {
            highLiveEntity = (HighLiveEntity) baseEvent.getObject();
            setListAdapter(highLiveEntity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a new adapter on each call and rebinds the click listener, so taps index into the
     * same list the adapter shows.
     */
    public void setListAdapter(HighLiveEntity Entity) {
        liveList = Entity.getList();
        lpHighLiveListAdapter = new LpHighLiveListAdapter(context, liveList);
        listView.setAdapter(lpHighLiveListAdapter);
        setJump(liveList);
    }

    public void setJump(final List<HighLiveEntity.HighLive> list) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HighLiveListItemActivity.class);
                intent.putExtra("code", list.get(position).getHc_code());
                intent.putExtra("name", list.get(position).getHc_name());
                startActivity(intent);
            }
        });
    }

}
