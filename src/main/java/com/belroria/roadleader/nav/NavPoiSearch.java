/*
 * Lets the user set the home or company address, chosen by the "action" extra; any value other
 * than HOME means company. Every change in the keyword field starts a POI search in the user's
 * selected city. Only the reply to the newest query fills the list, and tapping a row saves that
 * place through saveAddress. The map option instead opens MapPoiActivity with the same action and
 * passes its result straight back, because that screen saves the address itself.
 */
package com.belroria.roadleader.nav;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

/**
 * Sets the home ("action" = home) or company address: a keyword POI search in the selected city,
 * or a point picked on the map. The chosen place is saved on the user and returned as "address"
 * with result 1000 (home) or 2000 (company).
 */
public class NavPoiSearch extends BaseActivity implements TextWatcher, View.OnClickListener, PoiSearch.OnPoiSearchListener {
    private static final int REQUEST_MAP = 100;
    private String action;
    private User user;
    private EditText et;
    private ListView listView;
    /**
     * The newest query; onPoiSearched ignores replies made for earlier keywords.
     */
    private PoiSearch.Query query;
    /**
     * Null until the first search succeeds, and the list only has rows after that.
     */
    private List<PoiItem> poiItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_poi_search);
        action = getIntent().getStringExtra("action");
        user = RoadApplication.getInstance().mUser;
        et = (EditText) findViewById(R.id.et);
        listView = (ListView) findViewById(R.id.listView);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(NavSearchA.HOME.equals(action) ? "设置家庭地址" : "设置公司地址");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_map).setOnClickListener(this);
        // The listener is added before the prefilled address is set, so an incoming "address"
        // starts a search straight away.
        et.addTextChangedListener(this);
        String address = getIntent().getStringExtra("address");
        if (StringUtils.isValid(address)) {
            et.setText(address);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poiItem = poiItems.get(position);
                saveAddress(poiItem.getTitle(), poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            }
        });
    }

    /**
     * 保存为家庭/公司地址并返回
     */
    private void saveAddress(String address, double latitude, double longitude) {
        // Coordinates are stored as "latitude,longitude", for example 36.65,117.12, on the User,
        // and only the address text goes back in the result intent.
        Intent intent = new Intent();
        intent.putExtra("address", address);
        if (NavSearchA.HOME.equals(action)) {
            user.setHomeAddress(address, this);
            user.setHomeLatlng(latitude + "," + longitude, this);
            setResult(MapPoiActivity.RESULT_HOME, intent);
        } else {
            user.setCompanyAddress(address, this);
            user.setCompanyLatlng(latitude + "," + longitude, this);
            setResult(MapPoiActivity.RESULT_COMPANY, intent);
        }
        finish();
    }

    /**
     * A new query object replaces the field each time, so replies to earlier keystrokes fail the
     * equals check.
     */
    protected void doSearchQuery(String keyWord) {
        query = new PoiSearch.Query(keyWord, "", user.getSelectedCity());
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Failed, empty or stale replies leave the list showing its previous rows.
        if (rCode == 1000 && result != null && query.equals(result.getQuery()) && result.getPois() != null) {
            poiItems = result.getPois();
            listView.setAdapter(new NavSearchAdapter(this, poiItems));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text starts no search and leaves the old results showing.
        if (s.toString().trim().length() > 0) {
            doSearchQuery(s.toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_map:
                Intent intent = new Intent(this, MapPoiActivity.class);
                intent.putExtra("action", action);
                intent.putExtra("location", true);
                startActivityForResult(intent, REQUEST_MAP);
                break;
        }
    }

    /**
     * If the map screen returns no data, for example after the user goes back, this screen stays
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map screen has already saved the address; its result is handed on as it is.
        if (requestCode == REQUEST_MAP && data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
