/*
 * Loads the user's collected places from PoiCollectionDao once in onCreate and lists them with
 * PoiCollectionAdapter. A row tap sends the place's lat, lon and address to RoutePlanningDialog.
 * The adapter and the click lookup share the same list instance, so rows and positions stay
 * aligned as long as the adapter changes that list rather than a copy.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.PoiCollectionAdapter;
import com.belroria.roadleader.dao.PoiCollectionDao;
import com.belroria.roadleader.entity.PoiCollectionEntity;
import com.belroria.roadleader.nav.RoutePlanningDialog;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

/**
 * 常用地点: the user's collected places. A row plans the route there; its delete button removes it.
 */
public class PoiCollectionActivity extends BaseActivity {
    private List<PoiCollectionEntity> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_collection);
        String uid = RoadApplication.getInstance().mUser.getUid();
        if (StringUtils.isEmpty(uid)) {
            // An empty uid is replaced by "0" before the lookup, so a user with no uid sees the
            // entries stored under "0".
            uid = "0";
        }
        list = PoiCollectionDao.getCollectionPoiList(uid);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new PoiCollectionAdapter(list, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiCollectionEntity entity = list.get(position);
                Intent intent = new Intent(PoiCollectionActivity.this, RoutePlanningDialog.class);
                intent.putExtra("lat", entity.lat);
                // Only the coordinates and the address are passed; the planning screen gets no
                // entity or id.
                intent.putExtra("lon", entity.lon);
                intent.putExtra("address", entity.address);
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
