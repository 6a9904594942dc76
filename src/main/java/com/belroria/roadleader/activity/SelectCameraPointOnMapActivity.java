/*
 * Shows an AMap MapView with back, submit and location buttons; of the three, only back has a
 * click action, which finishes the activity. The map's lifecycle is driven by hand: onCreate
 * passes the saved state to it, and onResume, onPause, onSaveInstanceState and onDestroy each
 * forward to the map's matching method.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.MapView;
import com.belroria.roadleader.R;

/**
 * 车辆信息添加页选择摄像头位置
 */
public class SelectCameraPointOnMapActivity extends BaseActivity implements View.OnClickListener
{

    MapView vMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_camera_on_map);
        vMapView = (MapView) findViewById(R.id.selectCameraOnMap_map);
        // The map gets onCreate with the saved bundle right after it is found, so its saved state
        // is restored before use.
        vMapView.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView()
    {
        findViewById(R.id.selectCameraOnMap_back).setOnClickListener(this);
        findViewById(R.id.selectCameraOnMap_submit).setOnClickListener(this);
        findViewById(R.id.selectCameraOnMap_location).setOnClickListener(this);
    }

    private void initData()
    {

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.selectCameraOnMap_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        vMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        vMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        vMapView.onDestroy();
    }
}
