/*
 * Shows the monitoring images of one highway, given as a RoadEntity under the "data" extra.
 * initData sends a HighTrafficNet request for the road's code and shows a loading dialog. The
 * result comes back over EventBus: event 1051 fills the list and scrolls to the closest entry,
 * while 1052 reports failure; either event closes the dialog. Tapping a row opens HighPicActivity
 * with the whole result list and the tapped entry's po.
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
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.MonitorPicAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.net.HighTrafficNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighMonitorActivity extends BaseActivity implements View.OnClickListener{
    private String TAG=HighMonitorActivity.class.getSimpleName();
    private ListView listView;
    private RoadEntity roadEntity;
    private LoadingDialog loadingDialog;
    private Context mContext;
    private TextView tv_name;
    /**
     * Set only by event 1051; row taps read it, so it matches the adapter's data.
     */
    private ArrayList<HighResEntity> highResEntities;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_montor_pic);
        EventBus.getDefault().register(this);
        mContext=this;
        tv_name= (TextView) findViewById(R.id.tv_name);
        listView= (ListView) findViewById(R.id.listView);
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext, HighPicActivity.class);
                intent.putExtra("resEntity",highResEntities);
                // The entry's own po is passed, not the row position.
                intent.putExtra("pos",highResEntities.get(position).getPo());
                startActivity(intent);
            }
        });
        initData();
    }

    void initData(){
        roadEntity= (RoadEntity) getIntent().getSerializableExtra("data");
        tv_name.setText(roadEntity.code+roadEntity.name);
        List<String> strings=new ArrayList<>();
        strings.add(roadEntity.code);
        // Without a network, no request is made and no dialog is shown, only a toast.
        if (CommonUtils.hasNetWork(this)){
            // The road code goes in as a one-element list, together with the name, the code again
            // and the value 1.
            new HighTrafficNet(RoadApplication.getInstance().mUser.getUid(), strings, roadEntity.name, roadEntity.code,1).execute(true);
            loadingDialog=new LoadingDialog(this);
            loadingDialog.show();
        }else{
            ToastUtils.showStringToast(this,getString(R.string.toast_no_network));
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent){
        switch (baseEvent.getEventId()){
            case 1051:
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                highResEntities= (ArrayList<HighResEntity>) baseEvent.getObject();
                if (highResEntities!=null&&highResEntities.size()>0){
                    listView.setAdapter(new MonitorPicAdapter(mContext,highResEntities));
                    // The po of the closest entry is used directly as the row to scroll to.
                    listView.setSelection(getPosition(highResEntities));
                }else{
                    ToastUtils.showLongToast(mContext,getString(R.string.toast_no_data));
                }
                break;
            case 1052:
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(mContext,getString(R.string.toast_get_data_fail));
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Scans once and keeps the first entry with the smallest dis; the strict comparison makes ties
     * keep the earlier entry. For dis values 5, 2, 2, the entry at index 1 wins, and its po is
     * returned. Returns 0 for a null or empty list.
     */
    private int getPosition(ArrayList<HighResEntity> highResEntities){
        int pos=0;
        if (highResEntities!=null&&highResEntities.size()>0){
            HighResEntity resEntity=highResEntities.get(0);
            for (int i = 0; i <highResEntities.size() ; i++) {
                HighResEntity highResEntity=highResEntities.get(i);
                if (resEntity.getDis()>highResEntity.getDis()){
                    resEntity=highResEntity;
                }
            }
            LogUtils.d(TAG,"pos: "+resEntity.getPo());
            pos=resEntity.getPo();
        }
        return pos;
    }

}
