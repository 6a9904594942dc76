/*
 * Lists the cities from a CheapGasEntity passed in as JSON and returns the tapped city's name and
 * code to CheapGasActivity, which started it with request code 100.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.CheapGasSelectCityAdapter;
import com.belroria.roadleader.entity.CheapGasEntity;

public class CheapGasSelectCityActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView vList;
    CheapGasSelectCityAdapter mCheapGasSelectCityAdapter;
    private CheapGasEntity mCheapGasEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_gas_select_city);
        initView();
        initData();
    }
    
    private void initView() {
        findViewById(R.id.cheapGasSelectCity_back).setOnClickListener(this);
        vList = (ListView) findViewById(R.id.cheapGasSelectCity_list);
        vList.setOnItemClickListener(this);
    }
    
    private void initData() {
        String json = getIntent().getStringExtra("json");
        // The "json" extra is the Gson form of CheapGasEntity written by CheapGasActivity, read
        // back into the same class.
        mCheapGasEntity = new Gson().fromJson(json, CheapGasEntity.class);

        mCheapGasSelectCityAdapter = new CheapGasSelectCityAdapter(this, mCheapGasEntity.getCitylst());
        vList.setAdapter(mCheapGasSelectCityAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapGasSelectCity_back:
                // Finishing without setResult leaves the caller with null data, so it keeps its
                // current city.
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheapGasEntity.CitylstBean bean = mCheapGasSelectCityAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("name", bean.getCityname());
        intent.putExtra("code", bean.getCitycode());
        // Result code 100 is sent, though the caller checks only the request code and non-null
        // data.
        setResult(100, intent);
        finish();
    }
}
