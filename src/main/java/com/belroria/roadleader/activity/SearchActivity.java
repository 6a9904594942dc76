/*
 * Lets the user pick a destination either from saved search history or from live POI keyword
 * results. On create it loads the history for the current uid and shows it through a history-mode
 * SearchAdapter. Each text change starts an asynchronous POI query, and its callback swaps in a
 * result-mode SearchAdapter. Picking an entry does one of two things: when Local.MODE is 2004 it
 * posts a HighTagEvent on EventBus; otherwise it stores the address and coordinates on the shared
 * User and returns Local.RESULT_CODE to the caller. Both paths finish the activity. The click
 * handler reads historyBeanList or poiItems according to the current adapter's isHistory flag.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.SearchAdapter;
import com.belroria.roadleader.bean.HighTagEvent;
import com.belroria.roadleader.bean.PoiHistoryEvent;
import com.belroria.roadleader.dao.PoiHistoryDao;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener {
    private String TAG = SearchActivity.class.getSimpleName();
    private ListView listView;
    private ImageView iv_delete, iv_back;
    private EditText et;
    private TextView tv_search;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private SearchAdapter searchAdapter;
    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems;// poi数据
    private List<PoiHistoryEvent> historyBeanList;
    /**
     * Taken from the application singleton when the activity is created. Selections write into
     * this same object, so the caller reads the chosen address and position from it after the
     * result arrives.
     */
    User user = RoadApplication.getInstance().mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (ListView) findViewById(R.id.listView);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_search = (TextView) findViewById(R.id.tv_search);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(this);
        iv_delete.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击item
                if (searchAdapter.isHistory()) {
                    // The history adapter appended one extra row to historyBeanList itself, so the
                    // last position is that row and tapping it deletes all stored history. Every
                    // other position is a real saved entry.
                    if (position == historyBeanList.size() - 1) {
                        PoiHistoryDao.deleteAll();
                        // historyBeanList is the same list the adapter holds, so clearing it and
                        // notifying empties the visible list at once.
                        historyBeanList.clear();
                        searchAdapter.notifyDataSetChanged();
                        //删除历史记录
                    } else {
                        if (Local.MODE == 2004) {//如果当前处于标点模式
                            HighTagEvent highTagEvent = new HighTagEvent();
                            highTagEvent.setTag(true);
                            highTagEvent.setName(historyBeanList.get(position).address);
                            // Coordinates travel as one "lat,lon" string; for example, lat 30.5
                            // and lon 114.3 give "30.5,114.3".
                            highTagEvent.setGps(historyBeanList.get(position).lat + "," + historyBeanList.get(position).lon);
                            EventBus.getDefault().post(highTagEvent);
                            finish();
                        } else {
                            // Outside mode 2004 the choice is handed back through the shared User
                            // object; setResult carries only the code, with no Intent data.
                            user.setSearchAddress(historyBeanList.get(position).address);
                            LatLng latLng = new LatLng(historyBeanList.get(position).lat, historyBeanList.get(position).lon);
                            user.setSearchGps(latLng);
                            setResult(Local.RESULT_CODE);
                            finish();
                        }
                    }
                } else {
                    // In result mode positions map one to one onto poiItems, because SearchAdapter
                    // counts poiItems.size() in that mode.
                    PoiItem poiItem = poiItems.get(position);
                    selectItem(poiItem);
                }
            }
        });
        //获取数据库数据
        // Signed-out users' history is stored under uid "0", as the other search screens do.
        String uid = RoadApplication.getInstance().mUser.getUid();
        historyBeanList = PoiHistoryDao.getSearchPoiList(StringUtils.isEmpty(uid) ? "0" : uid);
        // With no saved history no adapter is set, and the list stays empty until the first search
        // result arrives.
        if (historyBeanList != null && historyBeanList.size() > 0) {
            searchAdapter = new SearchAdapter(this, historyBeanList, true);
            listView.setAdapter(searchAdapter);
        }
    }

    /**
     * Builds a query from the keyword with empty type and city, asking for the first page of ten
     * results. It keeps the query in a field so onPoiSearched can tell which request a reply
     * belongs to. Each call replaces poiSearch.
     */
    protected void doSearchQuery(String keyWord) {
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10);
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        //异步搜索
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Maps each tip to its name and shows the names with a plain ArrayAdapter, replacing any
        // SearchAdapter. Any other return code leaves the list unchanged.
        if (rCode == 1000) {// 正确返回
            List<String> listString = new ArrayList<String>();
            for (int i = 0; i < tipList.size(); i++) {
                listString.add(tipList.get(i).getName());
            }
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                    getApplicationContext(),
                    R.layout.item_search_inputs, R.id.textView, listString);
            listView.setAdapter(aAdapter);
            aAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 1000 is handled; on any other code the list keeps showing what it had.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Replies to earlier keystrokes still arrive, but they no longer equal the latest
                // query and are dropped, so the list matches the current text.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null) {
                        // A new result-mode adapter replaces the history view. It holds the same
                        // poiItems list, so clearing poiItems later empties it too.
                        searchAdapter = new SearchAdapter(this, poiItems);
                        listView.setAdapter(searchAdapter);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Setting empty text fires onTextChanged with length 0, which hides the search
                // button and sends no query.
                et.setText("");
                // History is read again rather than reused, because the old list already carries
                // the appended action row or may have been cleared by the delete-all row.
                historyBeanList = PoiHistoryDao.getSearchPoiList(RoadApplication.getInstance().mUser.getUid());
                // Results are emptied first, so the list is blank when there is no history to put
                // back.
                if (poiItems != null) {
                    poiItems.clear();
                    searchAdapter.notifyDataSetChanged();
                }
                if (historyBeanList != null && historyBeanList.size() > 0) {
                    searchAdapter = new SearchAdapter(this, historyBeanList, true);
                    listView.setAdapter(searchAdapter);
                }
                break;
            case R.id.tv_search:
                // The search button takes the first result of the latest query; with no results it
                // shows an error toast instead.
                if (poiItems != null && poiItems.size() > 0)
                    selectItem(poiItems.get(0));
                else
                    ToastUtils.showStringToast(this, R.string.nav_address_error);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the POI to history under the current uid before acting on it. It then follows the same
     * two paths as picking a saved history entry.
     */
    private void selectItem(PoiItem poiItem) {
        PoiHistoryDao.addPoiBean(new PoiHistoryEvent(poiItem, RoadApplication.getInstance().mUser.getUid()));
        if (Local.MODE == 2004) {//如果当前处于标点模式
            HighTagEvent highTagEvent = new HighTagEvent();
            highTagEvent.setTag(true);
            highTagEvent.setName(poiItem.getTitle());
            highTagEvent.setGps(poiItem.getLatLonPoint().getLatitude() + "," + poiItem.getLatLonPoint().getLongitude());
            EventBus.getDefault().post(highTagEvent);
            finish();
        } else {
            user.setSearchAddress(poiItem.getTitle());
            LatLng latLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
            user.setSearchGps(latLng);
            setResult(Local.RESULT_CODE);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even whitespace only, sends a query with the trimmed text. Empty
        // text only hides the search button.
        if (s.length() > 0) {
            tv_search.setVisibility(View.VISIBLE);
            String newText = s.toString().trim();
            doSearchQuery(newText);
        } else {
            tv_search.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
