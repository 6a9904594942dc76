/*
 * Reuses the highway list layout with the logo hidden to show the HighResEntity list passed as
 * "list". A row tap opens HighPicActivity with the whole list and the tapped position, so it can
 * page from there.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.HighMonitorAdapter;
import com.belroria.roadleader.entity.HighResEntity;

import java.util.ArrayList;

/**
 * The monitoring cameras of a highway ("list"), nearest distance shown per row; a row opens its
 * pictures.
 */
public class HighMonitorListActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<HighResEntity> highResEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_list_mode);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_high_logo).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("监控列表");
        highResEntities = (ArrayList<HighResEntity>) getIntent().getSerializableExtra("list");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // The adapter and the click handler share highResEntities, so a row position indexes the
        // same entity in both.
        listView.setAdapter(new HighMonitorAdapter(this, highResEntities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HighMonitorListActivity.this, HighPicActivity.class);
                intent.putExtra("resEntity", highResEntities);
                // "pos" indexes into the full list sent as "resEntity", not a single entity.
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
