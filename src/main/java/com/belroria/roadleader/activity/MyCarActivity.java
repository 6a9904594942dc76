/*
 * Lists the user's cars. onCreate registers on the EventBus, binds the list to an empty
 * MyCarAdapter and starts MyCarListNet with the current user's sid. Replies arrive as BaseEvent
 * posts on the main thread, where the event id picks the action. 7070 appends cars, while 7072 and
 * 7074 call setMainCar and delMainCar with the event tag. 7071, 7073 and 7075 show a network
 * failure toast. The add button opens AddMyCarInfoActivity.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.MyCarAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MyCarEntity;
import com.belroria.roadleader.net.MyCarListNet;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的车辆信息页
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

    ListView vList;
    MyCarAdapter mMyCarAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before initData starts the request, so the reply can be delivered here;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_car);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.myCar_back).setOnClickListener(this);
        vList = (ListView) findViewById(R.id.myCar_list);
        findViewById(R.id.myCar_add).setOnClickListener(this);
    }

    private void initData() {
        mMyCarAdapter = new MyCarAdapter(this, new ArrayList<>());
        vList.setAdapter(mMyCarAdapter);

        // Needs mUser and its J_Usr to be set; their sid is passed to MyCarListNet.
        new MyCarListNet(RoadApplication.getInstance().mUser.getJ_Usr().getSid()).execute(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myCar_back:
                finish();
                break;
            case R.id.myCar_add:
                startActivity(new Intent(this, AddMyCarInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestCallback(BaseEvent baseEvent) {
        if (7070 == baseEvent.getEventId()) {
            MyCarEntity entity = (MyCarEntity) baseEvent.getObject();
            // A missing or empty msg list leaves the adapter as it is. Results are appended with
            // addAll, not swapped in.
            if (entity != null && entity.getMsg() != null && entity.getMsg().size() > 0) {
                mMyCarAdapter.addAll(entity.getMsg());
            }
        } else if (7071 == baseEvent.getEventId()) {

            Toast.makeText(this, "网络请求失败，请检查网络配置", Toast.LENGTH_SHORT).show();

        } else if (7072 == baseEvent.getEventId()) {

            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
            mMyCarAdapter.setMainCar(baseEvent.getTag());

        } else if (7073 == baseEvent.getEventId()) {

            Toast.makeText(this, "网络请求失败，请检查网络配置", Toast.LENGTH_SHORT).show();

        } else if (7074 == baseEvent.getEventId()) {

            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            mMyCarAdapter.delMainCar(baseEvent.getTag());

        } else if (7075 == baseEvent.getEventId()) {

            Toast.makeText(this, "网络请求失败，请检查网络配置", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no further events reach this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
