/*
 * Lets the user pick a route start and end, then sends them to three route services and shows a
 * results fragment. Typing in either field runs an asynchronous AMap POI search, and its results
 * replace the list inside ll_search. Until a search returns, that list shows saved addresses from
 * NavAddressDao, and a second list shows past start–end pairs from HistoryDao. Picks from those
 * lists, from the home and company shortcuts, and from MapPoiActivity and NavPoiSearch results all
 * write myLocation, myEndLocation and the matching names, and planning runs once both ends are
 * known. Field focus, the state flag and site decide which end a pick fills and what back does,
 * and every planning call stores a history pair.
 */
package com.belroria.roadleader.nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.dao.HistoryDao;
import com.belroria.roadleader.entity.HistoryEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.NaviSearchResultFragment;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.adapter.NavHistoryAdapter;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.nav.bean.PoiDetailBean;
import com.belroria.roadleader.nav.db.NavAddressDao;
import com.belroria.roadleader.nav.utils.LocalMapUtils;
import com.belroria.roadleader.net.AmapRouteProtocol;
import com.belroria.roadleader.net.BaiduRouteProtocol;
import com.belroria.roadleader.net.TencentRouteProrocol;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.FixHeightListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索页面
 */
public class NavSearchA extends BaseActivity implements TextWatcher, View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private LinearLayout rl_company;
    private LinearLayout rl_home;
    private ImageView iv_exchange, iv_back;
    private ImageView iv_editcompany;
    private ImageView iv_edithome;
    private EditText et_start, et_end;
    private TextView tv_set_home, tv_del;
    private TextView tv_set_company;
    private LinearLayout ll_bottom, ll_my_location, ll_select;
    private FixHeightListView lv_history;
    /**
     * Route pairs shown in lv_history; item clicks index this list by row position, so it must
     * stay the list given to navHistoryAdapter.
     */
    private List<HistoryEntity> historyEntities;
    private String home;
    private String company;
    private NavHistoryAdapter navHistoryAdapter;
    private NavSearchAdapter navSearchAdapter;
    private ListView listView;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    /**
     * Raw POIs of the latest accepted search; the search adapter is built from this list while
     * clicks read searchResults.
     */
    private List<PoiItem> poiItems;
    private ArrayList<NavAddressEntity> searchResults; // 检索结果
    private List<NavAddressEntity> listHistory; // 历史记录
    private Context mContext;
    /**
     * Which field last gained focus, START or END; set by the focus listeners and read only for
     * MapPoiActivity results with request code 400.
     */
    private String site;
    public static final String SELECT = "select";
    /**
     * Names paired with myLocation and myEndLocation; picks and swaps update each name together
     * with its coordinate.
     */
    private String startAddressName, endAddressName;
    private AlertDialog dialog;
    private String uid;

    /**
     * Route start used by planning; it begins as the user's located city GPS and is replaced by
     * start picks, replayed history rows and swaps.
     */
    private LatLng myLocation;// 当前所在城市的中心点
    /**
     * Route end; null until an end is picked, which is why start picks plan only when it is set.
     */
    private LatLng myEndLocation;
    private User user;
    private View ll_search;
    private String textHome;
    private String textCompany;
    private InputMethodManager imm;
    public static final String LOC = "location";
    private int selectedPosition = 0;
    private LinearLayout ll_search_result;
    /**
     * Created once and reused; addOrShowFragment adds it on first use and only shows it
     * afterwards.
     */
    NaviSearchResultFragment resultFragment;
    private static final String TAG = NavSearchA.class.getSimpleName();


    /**
     * 智能推荐
     */
    public static final int STRATEGY_INTELLIGENT_RECOMMENDATION = 0;
    /**
     * 避免拥堵
     */
    public static final int STRATEGY_AVOID_CONGESTION = 1;
    /**
     * 避免收费
     */
    public static final int STRATEGY_AVOID_FEES = 2;
    /**
     * 不走高速
     */
    public static final int STRATEGY_NO_HIGHWAY = 3;


    public static final String HOME = "home";
    public static final String COMPANY = "company";
    public static final String START = "start";
    public static final String END = "end";
    private int state = 0; //标识当前状态 0 初始化状态  1 选择界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_search);
        // Registered here and unregistered in onStop; because the subscriber is sticky, the last
        // posted AMapLocation is delivered right at registration.
        EventBus.getDefault().register(this);
        mContext = this;
        user = RoadApplication.getInstance().mUser;
        // Without a user, uid falls back to "0" so the DAO calls and history rows still get a uid.
        if (user != null) {
            uid = user.getUid();
        } else {
            uid = "0";
        }
        //初始化位置坐标
        myLocation = user.getLocatedCityGPS();
        // The start defaults to the device's own position under this label, with myLocation above
        // as its coordinates.
        startAddressName = "我的位置";

        // home and company must be read before initView, which shows the edit icons only when
        // these hold a value.
        home = RoadApplication.getInstance().mUser.getHomeLatlng(mContext);
        company = RoadApplication.getInstance().mUser.getCompanyLatlng(mContext);
        initView();
        addListener();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Saved addresses replace the default labels only when non-empty.
        textHome = RoadApplication.getInstance().mUser.getHomeAddress(mContext);
        textCompany = RoadApplication.getInstance().mUser.getCompanyAddress(mContext);
        if (textHome != null && !textHome.equals("")) {
            tv_set_home.setText(textHome);
        }
        if (textCompany != null && !textCompany.equals("")) {
            tv_set_company.setText(textCompany);
        }
        initDialog();
    }


    /**
     * 引导页面
     */
    private void initDialog() {
        // Builds the guide dialog from dialog_nav_routeline with no padding; it cannot be
        // cancelled by back or outside taps, so the close icon, routed through onClick to
        // progressDialogHide, is the way out.
        final View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_nav_routeline, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        dialog.setView(viewDialog, 0, 0, 0, 0);
        dialog.setCancelable(false);
        viewDialog.findViewById(R.id.iv_close).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        // Reloads both lists on every return to this screen, so addresses saved by selectItem or
        // other screens show up.
        super.onResume();
        // 更新历史记录数据
        reloadHistoryData();

    }

    /***
     * 相关数据初始化
     */
    private void reloadHistoryData() {
        // A blank entry is appended as the last row whenever saved addresses exist, and the click
        // handler treats that row as clear history: with 3 saved addresses the list has 4 rows,
        // and a tap on row 3 asks to clear.
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc(uid);
        if (listHistory != null) {
            if (listHistory.size() > 0) {
                listHistory.add(new NavAddressEntity(null, "", ""));
            }
            // The click handler branches on navSearchAdapter.isHistory() to tell these rows from
            // POI results, which use the other constructor.
            navSearchAdapter = new NavSearchAdapter(this, listHistory, true);
            listView.setAdapter(navSearchAdapter);
        }

        // Route pairs drive tv_del: the clear button shows only when at least one pair exists.
        historyEntities = HistoryDao.getSearchPoiList(uid);
        // 如果没历史搜索信息时，tv_del隐藏
        if (historyEntities == null || historyEntities.size() == 0) {
            tv_del.setVisibility(View.GONE);
        } else {
            tv_del.setVisibility(View.VISIBLE);
            // The adapter is created once and later refreshed through setList, so lv_history keeps
            // the same adapter across resumes.
            if (navHistoryAdapter == null) {
                navHistoryAdapter = new NavHistoryAdapter(mContext, historyEntities);
                lv_history.setAdapter(navHistoryAdapter);
            } else {
                navHistoryAdapter.setList(historyEntities);
                navHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        ll_search = findViewById(R.id.ll_search);
        lv_history = (FixHeightListView) findViewById(R.id.lv_history);
        rl_company = (LinearLayout) findViewById(R.id.rl_company);
        rl_home = (LinearLayout) findViewById(R.id.rl_home);
        iv_exchange = (ImageView) findViewById(R.id.iv_exchange);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_editcompany = (ImageView) findViewById(R.id.iv_editcompany);
        iv_edithome = (ImageView) findViewById(R.id.iv_edithome);
        tv_set_home = (TextView) findViewById(R.id.tv_set_home);
        tv_set_company = (TextView) findViewById(R.id.tv_set_company);
        et_start = (EditText) findViewById(R.id.et_start);
        et_end = (EditText) findViewById(R.id.et_end);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_del = (TextView) findViewById(R.id.tv_del);
        // Looked up inside ll_search, so it resolves to the list in that container; it shows saved
        // addresses or POI results, while lv_history holds route pairs.
        listView = (ListView) ll_search.findViewById(R.id.lv_history);
        ll_my_location = (LinearLayout) ll_search.findViewById(R.id.ll_my_location);
        ll_select = (LinearLayout) ll_search.findViewById(R.id.ll_select);
        if (StringUtils.isValid(home)) {
            iv_edithome.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isValid(company)) {
            iv_editcompany.setVisibility(View.VISIBLE);
        }
        ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
        resultFragment = new NaviSearchResultFragment();

    }

    /***
     * 添加监听
     */
    private void addListener() {

        iv_back.setOnClickListener(this);
        rl_home.setOnClickListener(this);
        rl_company.setOnClickListener(this);
        iv_editcompany.setOnClickListener(this);
        iv_edithome.setOnClickListener(this);
        // This activity watches both fields, so any text change, including the setText calls made
        // in this class, starts a POI search.
        et_start.addTextChangedListener(this);
        et_end.addTextChangedListener(this);
        iv_exchange.setOnClickListener(this);
        ll_my_location.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        tv_del.setOnClickListener(this);
        et_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // site is updated on every focus gain; the view switch below runs only from state
                // 0, so moving focus inside the search view changes site alone.
                if (hasFocus) {
                    site = START;
                }
                if (hasFocus && state == 0) {
                    ll_bottom.setVisibility(View.GONE);
                    hideFragment();
                    ll_search.setVisibility(View.VISIBLE);
                    state = 1;
                }
            }
        });
        et_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    site = END;
                }
                if (hasFocus && state == 0) {
                    ll_bottom.setVisibility(View.GONE);
                    ll_search.setVisibility(View.VISIBLE);
                    hideFragment();
                    state = 1;
                }
            }
        });
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replays a stored route: both coordinates and both names come from the tapped
                // entry and replace the current start and end before planning.
                HistoryEntity historyEntity = historyEntities.get(position);
                myLocation = new LatLng(historyEntity.start_lat, historyEntity.start_lon);
                myEndLocation = new LatLng(historyEntity.end_lat, historyEntity.end_lon);
                intoRoutePlanning(myLocation, myEndLocation, historyEntity.start_address, historyEntity.end_address);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (navSearchAdapter.isHistory()) { // 历史记录添加数据


                    if (position == listHistory.size() - 1) { //清空历史记录
                        new AlertIOSDialog(mContext).builder().setMsg("确定清空历史记录").setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears the stored addresses and the in-memory list, then
                                // notifies the adapter built from listHistory so the rows
                                // disappear.
                                NavAddressDao.deleteAll();
                                listHistory.clear();
                                navSearchAdapter.notifyDataSetChanged();
                            }
                        }).show();
                    } else {
                        // A history row sets the start if the start field has focus, and the end
                        // otherwise. The route is planned only when the other end is already
                        // picked.
                        if (et_start.hasFocus()) {// 设置起点
                            NavAddressEntity bean = listHistory.get(position);
                            // The picked address and coordinates are also stored on the user
                            // object as the search target.
                            user.setSearchAddress(bean.address);
                            myLocation = new LatLng(bean.latitude, bean.longitude);
                            startAddressName = bean.address;
                            et_start.setText(startAddressName);
                            user.setSearchGps(myLocation);
                            // A start pick plans only when an end coordinate and end text both
                            // exist; otherwise the user goes on to pick the end.
                            if (myEndLocation != null && StringUtils.isValid(et_end.getText().toString().trim())) {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        } else { // 设置终点
                            NavAddressEntity bean = listHistory.get(position);
                            user.setSearchAddress(bean.address);
                            myEndLocation = new LatLng(bean.latitude, bean.longitude);
                            endAddressName = bean.address;
                            user.setSearchGps(myEndLocation);
                            et_end.setText(endAddressName);
                            // An end pick plans only if the start field has text, using whatever
                            // myLocation currently holds; an empty start field only shows a toast.
                            if (StringUtils.isEmpty(et_start.getText().toString().trim())) {
                                ToastUtils.showLongToast(NavSearchA.this, "请输入起点");
                            } else {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        }
                    }
                } else {
                    // In search mode the row position indexes searchResults, the list built in
                    // onPoiSearched.
                    selectItem(position);
                }
            }
        });
    }

    private void selectItem(int position) {
        // Rows map one to one to searchResults; the pick is saved to NavAddressDao under uid so it
        // appears among saved addresses on the next reload.
        NavAddressEntity bean = searchResults.get(position);
        NavAddressDao.intoDatabase(bean, uid);
        // Same start and end rules as the history rows, minus the writes to the user object; start
        // focus fills the start, anything else fills the end.
        if (et_start.hasFocus()) {
            myLocation = new LatLng(bean.latitude, bean.longitude);
            startAddressName = bean.address;
            LogUtils.d(TAG, "address: " + bean.detail_address);
            et_start.setText(startAddressName);
            if (myEndLocation != null && StringUtils.isValid(et_end.getText().toString().trim())) {
                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
            }
        } else {
            myEndLocation = new LatLng(bean.latitude, bean.longitude);
            endAddressName = bean.address;
            et_end.setText(endAddressName);
            if (StringUtils.isEmpty(et_start.getText().toString().trim())) {
                ToastUtils.showLongToast(this, "请输入起点");
            } else {
                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an empty field skips the search; text of spaces alone is searched with an empty
        // keyword after trimming.
        if (s.length() > 0) {
            String newText = s.toString().trim();
            doSearchQuery(newText);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }


    /**
     * 区域POI进行查询
     *
     * @param newText 搜索关键字
     */
    protected void doSearchQuery(String newText) {
        query = new PoiSearch.Query(newText, "", user.getSelectedCity());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查询页码
        // query and poiSearch are replaced on every call, and onPoiSearched compares each result
        // with this query field, so responses to earlier keywords are dropped.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // In the search view back returns to the start view and resets state; from the
                // start view it closes the activity.
                if (state == 1) {
                    ll_bottom.setVisibility(View.VISIBLE);
                    ll_search.setVisibility(View.GONE);
                    hideFragment();
                    state = 0;
                } else {
                    finish();
                }
                break;
            case R.id.iv_exchange:
                // A swap needs both ends filled, the end picked. Names and coordinates are swapped
                // together so the planned route matches the text shown.
                if (StringUtils.isEmpty(et_start.getText().toString().trim())) {
                    ToastUtils.showLongToast(this, "请输入起点");
                    return;
                } else if (myEndLocation == null || StringUtils.isEmpty(et_end.getText().toString().trim())) {
                    ToastUtils.showLongToast(this, "请输入终点");
                    return;
                }
                // Example: start A at p1 and end B at p2 become start B at p2 and end A at p1,
                // then the route is planned; the setText calls also fire the TextWatcher.
                String addressName = startAddressName;
                startAddressName = endAddressName;
                endAddressName = addressName;
                et_start.setText(startAddressName);
                et_end.setText(endAddressName);
                LatLng latLng = myLocation;
                myLocation = myEndLocation;
                myEndLocation = latLng;
                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                break;
            case R.id.rl_home:
                // With no saved home a tap opens NavPoiSearch under request 100 to set one; with
                // one saved it plans from the located city position to home, using the label text
                // as the end name.
                if (StringUtils.isEmpty(home)) {
                    Intent intent = new Intent(this, NavPoiSearch.class);
                    intent.putExtra("action", HOME);
                    startActivityForResult(intent, 100);
                } else {
                    // home holds the stored coordinate string, which GPSHelper parses with a comma
                    // separator.
                    myEndLocation = GPSHelper.getGPSLatLng(home, ",");
                    endAddressName = tv_set_home.getText().toString().trim();
                    myLocation = user.getLocatedCityGPS();
                    startAddressName = "我的位置";
                    et_end.setText(endAddressName);
                    // Planning from a shortcut needs a network; without one only a toast shows,
                    // and the end field and coordinates keep their new values.
                    if (CommonUtils.hasNetWork(this)) {
                        intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                    } else {
                        ToastUtils.showStringToast(this, getString(R.string.has_network));
                    }
                }
                break;
            case R.id.iv_edithome:
                // Passes the current label along; the result comes back under the same request
                // code as setting a new home.
                Intent intent = new Intent(this, NavPoiSearch.class);
                intent.putExtra("action", HOME);
                intent.putExtra("address", tv_set_home.getText().toString().trim());
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_company:
                // Same flow as home, with request code 200 and the company coordinates and label.
                if (StringUtils.isEmpty(company)) {
                    Intent intent2 = new Intent(this, NavPoiSearch.class);
                    intent2.putExtra("action", COMPANY);
                    startActivityForResult(intent2, 200);
                } else {
                    myEndLocation = GPSHelper.getGPSLatLng(company, ",");
                    endAddressName = tv_set_company.getText().toString().trim();
                    myLocation = user.getLocatedCityGPS();
                    startAddressName = "我的位置";
                    et_end.setText(endAddressName);
                    if (CommonUtils.hasNetWork(this)) {
                        intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                    } else {
                        ToastUtils.showStringToast(this, getString(R.string.has_network));
                    }
                }
                break;
            case R.id.iv_editcompany:
                Intent intent2 = new Intent(this, NavPoiSearch.class);
                intent2.putExtra("action", COMPANY);
                intent2.putExtra("address", tv_set_company.getText().toString().trim());
                startActivityForResult(intent2, 200);
                break;
            case R.id.tv_del:
                new AlertIOSDialog(mContext).builder().setMsg("确定清空历史记录").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tv_del is visible only after navHistoryAdapter exists, so it can be
                        // notified here; hiding the button afterwards matches the rule in
                        // reloadHistoryData.
                        HistoryDao.deleteAll();
                        historyEntities.clear();
                        navHistoryAdapter.notifyDataSetChanged();
                        tv_del.setVisibility(View.GONE);
                    }
                }).show();
                break;
            case R.id.iv_close:
                progressDialogHide();
                break;
            case R.id.ll_my_location: {
                // Both map pickers open MapPoiActivity; only the request code, 300 here and 400
                // for ll_select, tells onActivityResult how to place the chosen point.
                Intent intent1 = new Intent(mContext, MapPoiActivity.class);
                startActivityForResult(intent1, 300);
                break;
            }
            case R.id.ll_select: {
                Intent intent1 = new Intent(mContext, MapPoiActivity.class);
                startActivityForResult(intent1, 400);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are dispatched on the resultCode set by the launched screen; a null Intent
        // changes nothing, and a missing lat or lon reads as 0.
        if (data != null) {
            String address = data.getStringExtra("address");
            double lat = data.getDoubleExtra("lat", 0);
            double lon = data.getDoubleExtra("lon", 0);
            switch (resultCode) {
                // Home and company results show the returned address but reload the coordinate
                // string from the user object, which rl_home and rl_company later parse.
                case MapPoiActivity.RESULT_HOME:  //Home
                    if (!StringUtils.isEmpty(address)) {
                        home = RoadApplication.getInstance().mUser.getHomeLatlng(mContext);
                        tv_set_home.setText(address);
                        iv_edithome.setVisibility(View.VISIBLE);
                        state =0;
                    }
                    break;
                case MapPoiActivity.RESULT_COMPANY: //company
                    if (!StringUtils.isEmpty(address)) {
                        company = RoadApplication.getInstance().mUser.getCompanyLatlng(mContext);
                        tv_set_company.setText(address);
                        iv_editcompany.setVisibility(View.VISIBLE);
                        state =0;
                    }
                    break;
                case MapPoiActivity.RESULT_SELECT:
                    // From ll_my_location: the point fills the end only when the end field reads
                    // 我的位置, and otherwise fills the start, each with the usual planning checks.
                    if (requestCode == 300) {
                        if (et_end.getText().toString().trim().equals("我的位置")) {
                            myEndLocation = new LatLng(lat, lon);
                            endAddressName = address;
                            et_end.setText(endAddressName);
                            if (StringUtils.isEmpty(et_start.getText().toString().trim())) {
                                ToastUtils.showLongToast(this, "请输入起点");
                            } else {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        } else {
                            myLocation = new LatLng(lat, lon);
                            startAddressName = address;
                            et_start.setText(startAddressName);
                            if (myEndLocation != null && StringUtils.isValid(et_end.getText().toString().trim())) {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        }
                    } else if (requestCode == 400) {
                        // From ll_select: site, set by the last focused field, decides which end
                        // receives the point.
                        if (site.equals(START)) {
                            myLocation = new LatLng(lat, lon);
                            startAddressName = address;
                            et_start.setText(startAddressName);
                            if (myEndLocation != null && StringUtils.isValid(et_end.getText().toString().trim())) {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        } else if (site.equals(END)) {
                            myEndLocation = new LatLng(lat, lon);
                            endAddressName = address;
                            et_end.setText(endAddressName);
                            if (StringUtils.isEmpty(et_start.getText().toString().trim())) {
                                ToastUtils.showLongToast(this, "请输入起点");
                            } else {
                                intoRoutePlanning(myLocation, myEndLocation, startAddressName, endAddressName);
                            }
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Dismisses the guide dialog only if it exists and is showing, so iv_close and onDestroy may
     * both call it in any state.
     */
    public void progressDialogHide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a finishing
        // window.
        progressDialogHide();
        super.onDestroy();
    }

    /***********************************************************************
     * 开始规划
     *
     * @param strategy 0 智能推荐 1 避免拥堵 2 避免收费 3 不走高速
     */
    public void intoRoutePlanning(int strategy) {
        // Reruns the current coordinates with the names as shown in the fields, letting a caller
        // pick another of the STRATEGY_ values.
        intoRoutePlanning(myLocation, myEndLocation, et_start.getText().toString().trim(), et_end.getText().toString().trim(), strategy);
    }


    /**
     * 按智能推荐策略进行路径规划
     *
     * @param myLocation    起点坐标
     * @param myEndLocation 终点坐标
     * @param startAddress  起点地址
     * @param endAddress    终点地址
     */
    public void intoRoutePlanning(LatLng myLocation, LatLng myEndLocation, String startAddress, String endAddress) {
        intoRoutePlanning(myLocation, myEndLocation, startAddress, endAddress, STRATEGY_INTELLIGENT_RECOMMENDATION);
    }

    /**
     * 按照路线优先级进行路径规划
     *
     * @param myLocation    起点坐标
     * @param myEndLocation 终点坐标
     * @param startAddress  起点地址
     * @param endAddress    终点地址
     */
    public void intoRoutePlanning(LatLng myLocation, LatLng myEndLocation, String startAddress, String endAddress, int strategy) {
        // Switches to the results view first: both panels hidden, fragment shown, focus cleared
        // and state reset, so a later back press closes the activity instead of returning to the
        // search view.
        ll_search.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        addOrShowFragment();
        et_end.clearFocus();
        et_start.clearFocus();
        state = 0;
        //1 获取路径规划
        AmapRouteProtocol amapRouteProtocol = new AmapRouteProtocol(myLocation.longitude + "," + myLocation.latitude, myEndLocation.longitude + "," + myEndLocation.latitude, strategy);
        amapRouteProtocol.execute(true);
        new BaiduRouteProtocol(myLocation.latitude + "," + myLocation.longitude, myEndLocation.latitude + "," + myEndLocation.longitude, strategy).execute(true);
        new TencentRouteProrocol(myLocation.latitude + "," + myLocation.longitude, myEndLocation.latitude + "," + myEndLocation.longitude, strategy).execute(true);
        // Names are written back after the requests start, which also fires the TextWatcher; the
        // pair is then saved so it appears in lv_history on the next reload.
        et_end.setText(endAddress);
        et_start.setText(startAddress);
        HistoryEntity historyEntity = new HistoryEntity(startAddress, endAddress, myLocation.latitude, myLocation.longitude, myEndLocation.latitude, myEndLocation.longitude, uid);
        HistoryDao.addPoiBean(historyEntity);
    }



    /**
     * Latest device position from onLocationChanged, set only from fixes whose error code is 0.
     */
    LatLng mLatLng;

    /**
     * Runs on the main thread; a null event or a fix with a non-zero error code leaves mLatLng
     * unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLatLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {


    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 1000 results for the latest query are used; anything else leaves the list as
        // it was.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null) {
                        // Each POI becomes a PoiDetailBean, with its title as the name and city
                        // name, AdName and snippet joined as the detail text.
                        searchResults = new ArrayList<NavAddressEntity>();
                        for (int j = 0; j < poiItems.size(); j++) {
                            PoiDetailBean bean = new PoiDetailBean();
                            bean.setAddress(poiItems.get(j).getTitle());
                            bean.setCity(poiItems.get(j).getCityName());
                            bean.setCityCode(poiItems.get(j).getCityCode());
                            bean.setLongitude(poiItems.get(j).getLatLonPoint().getLongitude());
                            bean.setLatitude(poiItems.get(j).getLatLonPoint().getLatitude());
                            bean.setAddressDetail(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());
                            bean.setDetail_address(poiItems.get(j).getCityName() + poiItems.get(j).getAdName() + poiItems.get(j).getSnippet());

                            User user = RoadApplication.getInstance().mUser;
                            if (user.getLocatedCityGPS() != null) {
                                // Straight-line distance from the located city GPS in meters,
                                // divided by 1000 to kilometres: 2500 m gives 2.5; skipped when
                                // that GPS is null.
                                float distanceKm = AMapUtils.calculateLineDistance(user.getLocatedCityGPS(), new LatLng(bean.getLatitude(), bean.getLongitude())) / 1000;
                                bean.setDistance(distanceKm);
                            }
                            searchResults.add(bean);
                        }
                        // The adapter gets poiItems, but clicks read searchResults. Both are built in
                        // the same order, so a row position means the same place in either list.
                        navSearchAdapter = new NavSearchAdapter(this, poiItems);
                        listView.setAdapter(navSearchAdapter);
                    }
                }
            }
        }


    }


    /***
     * 添加或者显示fragment
     */
    private void addOrShowFragment() {
        // The container is made visible before the transaction; the fragment is added into it on
        // first use and only shown afterwards.
        ll_search_result.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (resultFragment.isAdded()) {
            fragmentTransaction.show(resultFragment);
        } else {
            fragmentTransaction.add(R.id.ll_search_result, resultFragment);
            fragmentTransaction.show(resultFragment);
        }
        fragmentTransaction.commit();
    }

    /***
     * 隐藏Fragment
     */
    private void hideFragment() {
        ll_search_result.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A hide is queued only when the fragment is not already hidden, while the container is
        // hidden in every case.
        if (!resultFragment.isHidden()) {
            fragmentTransaction.hide(resultFragment);
        }
        fragmentTransaction.commit();
    }


    /***
     * 开启地图
     *
     * @param mapType  地图软件
     * @param strategy 路线类型
     */
    public void StartApp(int mapType, int strategy) {

        // Opens an external map app through LocalMapUtils, with both ends as decimal strings and
        // the field texts as names; both coordinates must be set.
        LocalMapUtils.startMapNav(this, mapType, myLocation.latitude + "", myLocation.longitude + "", et_start.getText().toString().trim(), myEndLocation.latitude + "", myEndLocation.longitude + "", et_end.getText().toString().trim(), 1);

    }
}
