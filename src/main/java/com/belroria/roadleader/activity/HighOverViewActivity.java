/*
 * Lists the roads passed as a serialized List<RoadEntity> under the "data" extra, using
 * HighOverViewAdapter. Tapping a row opens HighMonitorActivity with that RoadEntity under the same
 * "data" key, which is the key that activity reads. The title bar is padded by the status bar
 * height because the immersive status bar lets content draw beneath it.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.HighOverViewAdapter;
import com.belroria.roadleader.entity.RoadEntity;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.io.Serializable;
import java.util.List;

public class HighOverViewActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = HighOverViewActivity.class.getSimpleName();
    private ListView list;
    private List<RoadEntity> roadEntities;
    private HighOverViewAdapter highOverViewAdapter;
    private Activity mContext;
    private ImageView iv_back;
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_over_view_list);
        mContext = this;
        iv_back = (ImageView) findViewById(R.id.iv_back);
        list = (ListView) findViewById(R.id.list);
        iv_back.setOnClickListener(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        int mStatusBarHeight = DeviceUtil.getStatusBarHeight(this);
        // Pushes the title contents down by the status bar height so they are not hidden under the
        // transparent status bar.
        rl_title.setPadding(0, mStatusBarHeight, 0, 0);

        // The extra must be a Serializable List of RoadEntity; the cast is unchecked.
        roadEntities = (List<RoadEntity>) getIntent().getSerializableExtra("data");
        highOverViewAdapter = new HighOverViewAdapter(mContext, roadEntities);
        list.setAdapter(highOverViewAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HighOverViewActivity.this, HighMonitorActivity.class);
                // The cast picks the Serializable overload of putExtra; HighMonitorActivity casts
                // the extra back to RoadEntity.
                intent.putExtra("data", (Serializable) roadEntities.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
