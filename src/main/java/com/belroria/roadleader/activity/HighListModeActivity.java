/*
 * Lists the items held in HighEventEntity's static list, titles the screen from the "type" extra,
 * and shows the road logo only when "num" is given. The list is read once in onCreate, so the
 * adapter rows and the click lookup share the same instance. A row tap stores that entity as the
 * current one through setCurHighEventEntity and then opens EventDetailsActivity, so the current
 * entity is set before the details screen starts.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.HighListAdapter;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

/**
 * The highway events or stations handed over through HighEventEntity's list, as a list ("type":
 * 1 events, 2 stations, 5 service areas, 6 toll stations; "num" and "name" give the road logo
 * on top). A row opens its details.
 */
public class HighListModeActivity extends BaseActivity implements View.OnClickListener {

    private List<HighEventEntity> highEventEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_list_mode);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // A missing type defaults to TYPE_EVENT, which has no case of its own and lands in the
        // default title.
        int type = getIntent().getIntExtra("type", HighEventEntity.TYPE_EVENT);
        switch (type) {
            case HighEventEntity.TYPE_STATION:
                tv_title.setText("收费站/服务区");
                break;
            case HighEventEntity.TYPE_SERVICE:
                tv_title.setText(getString(R.string.wisdom_high_service));
                break;
            case HighEventEntity.TYPE_TOLL_STATION:
                tv_title.setText("收费站");
                break;
            default:
                tv_title.setText("路况事件");
                break;
        }
        String num = getIntent().getStringExtra("num");
        String name = getIntent().getStringExtra("name");
        RelativeLayout ll_high_logo = (RelativeLayout) findViewById(R.id.ll_high_logo);
        if (num != null) {
            // The logo view is built from num, name and a flag that is true when num contains "G".
            ll_high_logo.addView(HighLogoView.getView(this, num.contains("G"), num, name));
        } else {
            // Without num the logo container is hidden, and name is not used.
            ll_high_logo.setVisibility(View.GONE);
        }
        highEventEntityList = HighEventEntity.getHighEventEntityList();
        ListView listView = (ListView) findViewById(R.id.listView);
        // The empty view appears whenever the static list has no items.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setAdapter(new HighListAdapter(this, highEventEntityList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entity must be stored before the start, because the details screen receives
                // no extras and reads the current entity instead.
                HighEventEntity.setCurHighEventEntity(highEventEntityList.get(position));
                startActivity(new Intent(HighListModeActivity.this, EventDetailsActivity.class));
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
