/*
 * Shows the results list that SearchPointsMapA passes as "listInfo", using NaviInfoListAdapter;
 * the row actions live in that adapter.
 */
package com.belroria.roadleader.nav;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.nav.adapter.NaviInfoListAdapter;
import com.belroria.roadleader.nav.bean.PoiDetailBean;

import java.util.ArrayList;

/**
 * The search results of SearchPointsMapA ("listInfo") as a list. A row's "details" returns its
 * position to the map (result 100); its "go" opens route planning.
 */
public class SearchPointsListA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_points_list);
        ArrayList<PoiDetailBean> listInfo = getIntent().getParcelableArrayListExtra("listInfo");
        // A missing extra is shown as an empty list rather than passing null to the adapter.
        if (listInfo == null) {
            listInfo = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new NaviInfoListAdapter(listInfo, this));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
