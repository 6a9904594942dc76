/*
 * Lets the user pick a destination, either from saved history or from a keyword POI search, and
 * hands the choice back to the calling screen. History is loaded from NavAddressDao for the
 * current uid on every resume and whenever the field is cleared. When there is at least one
 * record, a blank entry is appended to serve as the "clear all" row. A search tap starts an
 * asynchronous AMap PoiSearch in the user's selected city, and the callback swaps the shared
 * ListView to the result adapter. A selection from either list goes through setJump, which returns
 * result code 100 with lat, lng and addr extras and finishes.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.nav.adapter.DestinationResultAdapter;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.nav.db.NavAddressDao;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.CustomTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * description：搜索界面
 *
 */
public class SelectPositionSearchActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    private static final String TAG = SelectPositionSearchActivity.class.getSimpleName();
    private Context context;
    private User user;
    /**
     * Key for loading history; set to "0" when the application holds no user.
     */
    private String uid;

    private EditText et_content;
    private ImageView iv_dismiss;
    private TextView tv_search;
    private ListView listView;

    /**
     * Rows shown in history mode, including the trailing blank clear row whenever real records
     * exist.
     */
    private List<NavAddressEntity> listHistory;
    private NavSearchAdapter navSearchAdapter;
    private PoiResult poiResult; // poi返回的结果

    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Raw results of the latest accepted search; the result adapter is built from this list.
     */
    private List<PoiItem> poiItems; // poi数据
    private LatLng myLocation;
    private DestinationResultAdapter destinationResultAdapter;
    /**
     * Entries built from poiItems in the same order, so a list position in result mode indexes
     * both lists alike.
     */
    private ArrayList<NavAddressEntity> arrayList;
    private CustomTipDialog customTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(this.getWindow(), true);
        setContentView(R.layout.activity_select_position_search);
        context = this;
        // setJump, doSearchQuery and the result click listener call methods on user directly, so
        // those paths need a non-null user.
        user = RoadApplication.getInstance().mUser;
        if (user != null) {
            uid = user.getUid();
        } else {
            uid = "0";
        }
        initView();
    }

    /**
     * description：初始化View
     */
    public void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        tv_search = (TextView) findViewById(R.id.tv_search);

        listView = (ListView) findViewById(R.id.lv_history);

        findViewById(R.id.iv_back).setOnClickListener(this);
        et_content.addTextChangedListener(textWatcher);
        iv_dismiss.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                submit();
                break;
            case R.id.iv_dismiss:
                // Setting empty text already fires the watcher's empty branch; the adapter reset
                // and second reload then make sure history, not old results, is what the list
                // shows.
                et_content.setText(null);
                listView.setAdapter(null);
                reloadHistoryData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list in step with records saved while this screen was
        // in the background.
        reloadHistoryData();
    }

    //加载历史记录，末尾追加一条空记录作为“清空”条目
    private void reloadHistoryData() {
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc(uid);
        // A null from the DAO leaves the list with whatever adapter it already had.
        if (listHistory == null) {
            return;
        }
        // The blank row is added only when there are real records, so the last position is the
        // clear row; e.g. 3 records give size 4, and position 3 opens the clear dialog.
        if(listHistory.size()>0){
            listHistory.add(new NavAddressEntity(null,"",""));
        }
        // The adapter is created once and then given the new list, so reloads reuse the same
        // instance.
        if (navSearchAdapter == null) {
            navSearchAdapter = new NavSearchAdapter(SelectPositionSearchActivity.this, listHistory, true);
        } else {
            navSearchAdapter.setPoiHistoryBeen(listHistory);
        }
        listView.setAdapter(navSearchAdapter);
        // The listener must be set again here because a search replaces it with the result
        // listener.
        listView.setOnItemClickListener(listHistoryItemClickedListener);
    }

    //搜索结果监听
    private AdapterView.OnItemClickListener arrayListItemClickedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the chosen result in history under the user's uid before returning it.
            NavAddressEntity selectedAddress = arrayList.get(position);
            NavAddressDao.intoDatabase(selectedAddress, user.getUid());
            setJump(selectedAddress);
        }
    };
    //历史记录条目点击监听
    private AdapterView.OnItemClickListener listHistoryItemClickedListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (navSearchAdapter.isHistory()) {
                // The last position is the blank clear row appended by reloadHistoryData.
                if(position==listHistory.size()-1){
                    new AlertIOSDialog(context).builder()
                            .setMsg("确定清空历史记录")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // deleteAll is called without a uid; the in-memory list, clear row
                            // included, is then emptied and the adapter refreshed so the list goes
                            // blank at once.
                            NavAddressDao.deleteAll();
                            listHistory.clear();
                            navSearchAdapter.notifyDataSetChanged();
                        }
                    }).show();
                }else{
                    NavAddressEntity poiHistoryBean = listHistory.get(position);
                    setJump(poiHistoryBean);
                }
            }
        }
    };
    //搜索框内容监听
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing only toggles the clear and search buttons; a search runs only when the search
            // button is tapped.
            listView.setVisibility(View.VISIBLE);
            // An empty field hides both buttons and returns the list to history mode.
            if (TextUtils.isEmpty(s.toString())) {
                iv_dismiss.setVisibility(View.GONE);
                tv_search.setVisibility(View.GONE);
                reloadHistoryData();
            } else {
                iv_dismiss.setVisibility(View.VISIBLE);
                tv_search.setVisibility(View.VISIBLE);
            }
        }
    };


    //返回选中的目的地
    private void setJump( NavAddressEntity navAddress) {
        user.setSearchAddress(navAddress.address);
        // The watcher is detached while the chosen text is written, so this setText does not reach
        // afterTextChanged; it is attached again afterwards.
        et_content.removeTextChangedListener(textWatcher);
        et_content.setText(navAddress.address);
        et_content.addTextChangedListener(textWatcher);

        // 将目的地通过Intent传回
        Intent intent = new Intent();
        intent.putExtra("lat", navAddress.latitude);
        intent.putExtra("lng", navAddress.longitude);
        // The addr extra joins city and address with ", ", e.g. city "A" and address "B" give "A,
        // B".
        intent.putExtra("addr", navAddress.city + ", " + navAddress.address);
        // The caller must test for result code 100, not for a standard result constant.
        setResult(100, intent);
        finish();
    }

    //搜索框搜索按钮点击事件
    private void submit() {
        // The input is trimmed, so whitespace-only input counts as empty and only shows the toast.
        String searchAddress = et_content.getText().toString().trim();

        if (TextUtils.isEmpty(searchAddress)) {
            Toast.makeText(this, "输入目的地", Toast.LENGTH_SHORT).show();
        } else {
            // 开始搜索
            doSearchQuery(searchAddress);
        }
    }

    //开始搜索事件
    protected void doSearchQuery(String keyWord) {
        // Keyword search with an empty category string, limited to the user's selected city,
        // asking for the first page (0) of up to 40 items.
        query = new PoiSearch.Query(keyWord, "", user.getSelectedCity());
        query.setPageSize(40);// 设置每页最多返回多少条poiItem
        query.setPageNum(0);
        poiSearch = new PoiSearch(SelectPositionSearchActivity.this, query);
        poiSearch.setOnPoiSearchListener(SelectPositionSearchActivity.this);
        // Results arrive later in onPoiSearched; this method returns at once.
        poiSearch.searchPOIAsyn();

        // The progress dialog closes after a fixed 1000 ms, however long the search itself takes.
        runDialog(keyWord);
    }

    //搜索回调方法
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {


        // Any rCode other than 1000 is dropped without feedback, leaving the list unchanged.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Only a response for the query currently held in the field is used, so a reply to
                // an earlier search is ignored once a newer one has started.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

                    if (poiItems != null) {

                        arrayList = new ArrayList<>();
                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiDetailBean poiAddress = new PoiDetailBean();
                            poiAddress.setAddress(poiItems.get(j).getTitle());
                            poiAddress.setCity(poiItems.get(j).getCityName());
                            poiAddress.setCityCode(poiItems.get(j).getCityCode());
                            poiAddress.setLongitude(poiItems.get(j).getLatLonPoint().getLongitude());
                            poiAddress.setLatitude(poiItems.get(j).getLatLonPoint().getLatitude());
                            // The detail text joins city name, area name and snippet with no
                            // separator, e.g. "A", "B", "C" give "ABC".
                            poiAddress.setAddressDetail(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());
                            poiAddress.setDetail_address(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());
                            // This local variable shadows the field and re-reads the application's
                            // current user on each pass of the loop.
                            User user = RoadApplication.getInstance().mUser;
                            if(user.getLocatedCityGPS() != null) {
                                // calculateLineDistance gives metres, and dividing by 1000 turns
                                // them into kilometres, e.g. 2500 m becomes 2.5; without a located
                                // GPS point the distance stays unset.
                                float distanceKm = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(),
                                        new LatLng(poiAddress.getLatitude(), poiAddress.getLongitude())) / 1000.f;
                                poiAddress.setDistance(distanceKm);
                            }

                            arrayList.add(poiAddress);
                        }

                        // The result adapter is created once and then given each new result list.
                        if (destinationResultAdapter == null) {
                            destinationResultAdapter = new DestinationResultAdapter(context, poiItems);
                        } else {
                           destinationResultAdapter.setPoiItems(poiItems);
                        }
                        listView.setAdapter(destinationResultAdapter);
                        // Swapping the click listener along with the adapter makes taps index
                        // arrayList instead of the history list.
                        listView.setOnItemClickListener(arrayListItemClickedListener);
                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    private void showTipDialog(String tip) {
        // The dialog is built only once, so the tip text given on the first call stays for every
        // later call.
        if (customTipDialog == null) {
            customTipDialog = new CustomTipDialog(context, tip, R.drawable.progress_nav);
            customTipDialog.setTextColor(Color.parseColor("#16916a"));
        }
        if (!customTipDialog.isShowing()) {
            customTipDialog.show();
        }
    }

    private void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing()) {
            customTipDialog.dismiss();
        }
    }

    /**
     * Created when the activity is constructed; it runs the delayed dismissal posted by runDialog.
     */
    Handler mHandler = new Handler();
    public void runDialog(String data) {
        showTipDialog("正在搜索“" + data + "”");
        mHandler.postDelayed(new Runnable() {
            public void run() {
                hideTipDialog();
            }

        }, 1000);
    }
}
