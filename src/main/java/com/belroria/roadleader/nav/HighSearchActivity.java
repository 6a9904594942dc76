/*
 * Search screen for places: each edit of the text box sends an asynchronous AMap POI search
 * limited to the user's selected city, and the results replace a list that otherwise shows the
 * user's saved search history. One ListView is driven by a HighSearchAdapter in either history or
 * result mode, and the click handler asks isHistory() to decide which list a position indexes.
 * Choosing a result stores it through PoiHistoryDao and opens SearchPointsMapA with the whole
 * result list; choosing a history entry opens RoutePlanningDialog directly. The uid resolved in
 * onCreate keys every history read and write.
 */
package com.belroria.roadleader.nav;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.activity.PoiCollectionActivity;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.adapter.HighSearchAdapter;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  搜索页面
 */

public class HighSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {

    private String TAG = HighSearchActivity.class.getSimpleName();
    private EditText et;
    private ListView listView;
    private LinearLayout ll_map;
    private LinearLayout ll_collection;
    /**
     * Pois from the latest accepted search; also the backing list of the result-mode adapter, so
     * clearing it in place empties that adapter too.
     */
    private List<PoiItem> poiItems;
    private ImageView iv_delete, iv_back;
    /**
     * Most recent query; onPoiSearched compares replies against it.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private String uid;
    /**
     * History rows for uid; once handed to a history-mode adapter it also holds that adapter's
     * trailing blank row.
     */
    private  List<PoiHistoryEvent> historyBeanList;
    private HighSearchAdapter searchAdapter;
    /**
     * Captured once when the activity is constructed; onPoiSearched reads mUser again rather than
     * using this field.
     */
    private User user = RoadApplication.getInstance().mUser;
    /**
     * Detail beans built in the same order as poiItems and passed whole to the map screen.
     */
    private ArrayList<PoiDetailBean> searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (ListView) findViewById(R.id.listView);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(this);// 给输入框添加监听

        iv_delete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_map.setOnClickListener(this);

        // An empty uid falls back to "0", so history without a user id is still stored and read
        // under one key.
        uid = RoadApplication.getInstance().mUser.getUid();
        if (StringUtils.isEmpty(uid)) {
            uid = "0";
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In history mode the last position is the blank row the adapter appends, so
                // clicking it wipes all history; with 3 stored entries the list has 4 rows and
                // position 3 clears.
                if (searchAdapter.isHistory()) {
                    if (position == historyBeanList.size() - 1) {
                        PoiHistoryDao.deleteAll();
                        historyBeanList.clear();
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        // Stores the picked place on the shared user before routing, then passes
                        // the same coordinates and address as extras.
                        user.setSearchAddress(historyBeanList.get(position).address);
                        final LatLng latLng = new LatLng(historyBeanList.get(position).lat, historyBeanList.get(position).lon);
                        user.setSearchGps(latLng);

                        Intent intent = new Intent(HighSearchActivity.this, RoutePlanningDialog.class);
                        intent.putExtra("lat", latLng.latitude);
                        intent.putExtra("lon", latLng.longitude);
                        intent.putExtra("address", historyBeanList.get(position).address);
                        startActivity(intent);
                    }
                } else {
                    // poiItems and searchResults are built in the same order, so this position also
                    // indexes the detail list passed on in selectItem.
                    PoiItem poiItem = poiItems.get(position);
                    selectItem(poiItem, position);
                }
            }
        });

        // The history adapter is set only when something is stored, so with no history the list
        // starts empty and searchAdapter stays null until a search returns.
        historyBeanList = PoiHistoryDao.getSearchPoiList(uid);
        if (historyBeanList != null && historyBeanList.size() > 0) {
            searchAdapter = new HighSearchAdapter(HighSearchActivity.this, historyBeanList, true);
            listView.setAdapter(searchAdapter);
        }
    }

    protected void doSearchQuery(String et_address) {
        query = new PoiSearch.Query(et_address, "", user.getSelectedCity());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // A new PoiSearch is built for every query, and its reply arrives in onPoiSearched on this
        // activity.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 1000, the success code also checked in onGetInputtips, is handled; any other
        // code leaves the current list as it is.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Each keystroke replaces query, so a late reply to an older keyword fails this
                // check and is ignored.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

                    if (poiItems != null) {
                        searchResults = new ArrayList<PoiDetailBean>();
                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiDetailBean bean = new PoiDetailBean();
                            bean.setAddress(poiItems.get(j).getTitle());
                            bean.setCity(poiItems.get(j).getCityName());
                            bean.setCityCode(poiItems.get(j).getCityCode());
                            bean.setLongitude(poiItems.get(j).getLatLonPoint().getLongitude());
                            bean.setLatitude(poiItems.get(j).getLatLonPoint().getLatitude());
                            // The detail line joins city, district and snippet with no separator.
                            bean.setAddressDetail(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());

                            User user = RoadApplication.getInstance().mUser;
                            //计算里程
                            if (user.getLocatedCityGPS() != null) {
                                float distanceKm = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(),
                                        new LatLng(bean.getLatitude(), bean.getLongitude())) / 1000;
                                bean.setDistance(distanceKm);
                            }
                            searchResults.add(bean);
                        }
                        // Result mode wraps the raw poiItems, so row positions match both poiItems
                        // and searchResults.
                        searchAdapter = new HighSearchAdapter(HighSearchActivity.this, poiItems);
                        listView.setAdapter(searchAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    // 监听解决方案
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is checked before trimming, so text of only spaces still sends a query with an
        // empty keyword; an empty box sends nothing and keeps the last results.
        if (s.length() > 0) {
            String newText = s.toString().trim();
            doSearchQuery(newText);
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == 1000) {// 正确返回
            // Replaces the list with plain tip names in an ArrayAdapter, so searchAdapter no
            // longer backs the ListView afterwards.
            List<String> listString = new ArrayList<>();
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.item_search_inputs, R.id.textView, listString);
            listView.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Setting empty text fires onTextChanged with length 0, so no new search starts.
                et.setText("");

                historyBeanList = PoiHistoryDao.getSearchPoiList(uid);
                // Clearing poiItems in place also empties the result-mode adapter that shares it,
                // before history is shown again if any exists.
                if (poiItems != null) {
                    poiItems.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                if (historyBeanList != null && historyBeanList.size() > 0) {
                    searchAdapter = new HighSearchAdapter(HighSearchActivity.this, historyBeanList, true);
                    listView.setAdapter(searchAdapter);
                }

                break;
            case R.id.ll_collection:
                Intent collectionIntent = new Intent(this, PoiCollectionActivity.class);
                // Request code 200; onActivityResult reloads history whatever comes back.
                startActivityForResult(collectionIntent, 200);

                break;
            case R.id.ll_map:
                startActivity(new Intent(HighSearchActivity.this, HighMapPoiActivity.class));
                break;
            case R.id.tv_search:
                // The first result serves as the default choice; with no results a toast is shown
                // instead.
                if (poiItems != null && poiItems.size() > 0) {
                    selectItem(poiItems.get(0), 0);
                } else {
                    ToastUtils.showStringToast(this, R.string.nav_address_error);
                }
                break;
            default:
                break;
        }
    }

    private void selectItem(PoiItem poiItem, int position) {
        // The choice is saved to history before the map screen opens.
        PoiHistoryEvent poiHistoryEvent = new PoiHistoryEvent(poiItem, uid);
        PoiHistoryDao.addPoiBean(poiHistoryEvent);

        Intent intent = new Intent(HighSearchActivity.this, SearchPointsMapA.class);
        // The map screen receives the full result list plus the index of the chosen entry within
        // it.
        intent.putExtra("selectedPosition", position);
        intent.putParcelableArrayListExtra("listInfo",searchResults);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds history after any returning activity, even when nothing is stored, in which
        // case the adapter shows only its trailing blank row.
        historyBeanList = PoiHistoryDao.getSearchPoiList(uid);
        searchAdapter = new HighSearchAdapter(HighSearchActivity.this, historyBeanList, true);
        listView.setAdapter(searchAdapter);
    }
}
