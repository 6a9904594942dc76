/*
 * Shows route-planning results for three map panels side by side, plus a comment thread about
 * their accuracy, inside a Fragment hosted by NavSearchA. Creating the view registers with
 * EventBus and binds the widgets. Through setTabSelected and initData it then asks the host to
 * plan routes and GetCommentsNet to fetch the first page of comments. Every result comes back as a
 * BaseEvent id handled in onCallback on the main thread. The strategy field, set by the four tabs,
 * is shared by route planning and each panel's start button, and mLoadingMore links onLoadMore to
 * the next comments event so that page is appended.
 */
package com.belroria.roadleader.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.GetCommentsResultBean;
import com.belroria.roadleader.nav.NavSearchA;
import com.belroria.roadleader.nav.adapter.NaviEvaluateInfoAdapter;
import com.belroria.roadleader.nav.utils.LocalMapUtils;
import com.belroria.roadleader.net.GetCommentsNet;
import com.belroria.roadleader.net.LeaveCommentsNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.TrafficView;
import com.belroria.roadleader.view.XScrollView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the four strategy tabs and as the XScrollView listener whose
 * onLoadMore pages in older comments.
 */
public class NaviSearchResultFragment extends Fragment implements View.OnClickListener, XScrollView.IXScrollViewListener {
    private static final String TAG = NaviSearchResultFragment.class.getSimpleName();
    private LinearLayout ll_intelligent_recommendation;  //智能推荐
    private LinearLayout ll_avoid_congestion;   //躲避拥堵
    private LinearLayout ll_avoid_fees;  //避免收费
    private LinearLayout ll_no_highway;  //不走高速
    private LinearLayout ll_set;

    private ImageView iv_amap_logo;
    private SimpleRatingBar rb_amap_accuracy_rate;
    private TextView tv_amap_accuracy;
    private TextView tv_amap_pople_number;
    private RelativeLayout map_amap_info;
    private View view_amap_line;
    private TrafficView amap_traffic_view;

    private TextView tv_amap_hour;
    private TextView tv_amap_hours;   //时
    private TextView tv_amap_minute;
    private TextView tv_amap_distance;
    private TextView tv_amap_traffic_lights;  //交通灯
    private TextView tv_amap_taxi_cost; //出租车费
    private TextView tv_amap_text_block;   //拥堵路段
    private TextView tv_amap_block;
    private TextView tv_amap_text_gridlocked; //阻塞路段
    private TextView tv_amap_gridlocked;
    private RelativeLayout rl_amap_route_info;
    private RelativeLayout rl_amap_wait;
    private TextView tips_amap_loading_msg;
    private TextView tv_amap_no_install;
    private TextView tv_amap_navi_start;
    private RelativeLayout rl_amap_start_navi;

    private ImageView iv_baidu_logo;
    private SimpleRatingBar rb_baidu_accuracy_rate;
    private TextView tv_baidu_accuracy;
    private TextView tv_baidu_pople_number;
    private RelativeLayout map_baidu_info;
    private View view_baidu_line;
    private TrafficView baidu_traffic_view;

    private TextView tv_baidu_hour;
    private TextView tv_baidu_hours;   //时
    private TextView tv_baidu_minute;
    private TextView tv_baidu_distance;
    private TextView tv_baidu_taxi_cost; //出租车费
    private TextView tv_baidu_text_block;   //拥堵路段
    private TextView tv_baidu_block;
    private TextView tv_baidu_text_gridlocked; //阻塞路段
    private TextView tv_baidu_gridlocked;
    private RelativeLayout rl_baidu_route_info;
    private RelativeLayout rl_baidu_wait;
    private TextView tips_loading_msg;
    private TextView tv_baidu_no_install;
    private TextView tv_baidu_navi_start;
    private RelativeLayout rl_baidu_start_navi;

    private ImageView iv_tencent_logo;
    private SimpleRatingBar rb_tencent_accuracy_rate;
    private TextView tv_tencent_accuracy;
    private TextView tv_tencent_pople_number;
    private RelativeLayout map_tencent_info;
    private View view_tencent_line;

    private TextView tv_tencent_hour;
    private TextView tv_tencent_hours;   //时
    private TextView tv_tencent_minute;
    private TextView tv_tencent_distance;
    private TextView tv_tencent_taxi_cost; //出租车费
    private RelativeLayout rl_tencent_route_info;
    private RelativeLayout rl_tencent_wait;
    private TextView tips_tencent_loading_msg;
    private TextView tv_tencent_no_install;
    private TextView tv_tencent_navi_start;
    private RelativeLayout rl_tencent_start_navi;

    private RecyclerView recycler_view;
    private XScrollView mScrollView;

    private RelativeLayout rl_bottom;
    private EditText et_topic;
    private TextView tv_select_map;
    private ImageView iv_cai;
    private ImageView iv_zan;
    TextView tv_bottom_line;

    /**
     * Route strategy from 0 to 3: 0 for ll_intelligent_recommendation, 1 for avoid congestion, 2
     * for avoid fees and 3 for no highway. It is sent to intoRoutePlanning and read by each start
     * button at the moment it is tapped.
     */
    private int strategy = 0;
    /**
     * Holds the comment list. Its data may be null until the first comments event, which is why
     * every use checks getData() for null.
     */
    private NaviEvaluateInfoAdapter adapter;
    /**
     * Popup for choosing which map a comment is about. It is rebuilt by initPopup, including on
     * each hidden change.
     */
    private PopupMenuView menuView;

    /**
     * Host activity, cast in onCreateView, so this fragment only works inside a NavSearchA.
     */
    private NavSearchA mContext;
    /**
     * Set by onLoadMore and cleared by the next 10185 or 10186 event, so only the result of a
     * load-more is appended instead of replacing the list.
     */
    private boolean mLoadingMore = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering comes before initView because initView starts route planning and the first
        // comment request, and their results arrive only as bus events.
        EventBus.getDefault().register(this);
        mContext = (NavSearchA) getActivity();
        // Inflated without a parent; the returned view becomes the fragment's root.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_result, null);
        mScrollView = (XScrollView) view.findViewById(R.id.scroll_view);
        // Only pull-up loading is on, and it is not automatic, so onLoadMore fires only when the
        // user pulls at the bottom; onRefresh stays empty.
        mScrollView.setPullRefreshEnable(false);
        mScrollView.setPullLoadEnable(true);
        mScrollView.setAutoLoadEnable(false);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.navi_result, null);
        // The result layout is handed to the scroll view before initView looks its widgets up
        // through view.
        mScrollView.setView(content);
        initView(view);
        return view;
    }


    /**
     * Binds all widgets, then wires the rating buttons, comment list, tabs and map popup, and ends
     * with initData. The tab selection near the end also starts the first route planning.
     */
    private void initView(View view) {

        ll_intelligent_recommendation = (LinearLayout) view.findViewById(R.id.ll_intelligent_recommendation);
        ll_intelligent_recommendation.setOnClickListener(this);
        ll_avoid_congestion = (LinearLayout) view.findViewById(R.id.ll_avoid_congestion);
        ll_avoid_fees = (LinearLayout) view.findViewById(R.id.ll_avoid_fees);
        ll_no_highway = (LinearLayout) view.findViewById(R.id.ll_no_highway);
        ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
        iv_amap_logo = (ImageView) view.findViewById(R.id.iv_amap_logo);
        rb_amap_accuracy_rate = (SimpleRatingBar) view.findViewById(R.id.rb_amap_accuracy_rate);
        tv_amap_accuracy = (TextView) view.findViewById(R.id.tv_amap_accuracy);
        tv_amap_pople_number = (TextView) view.findViewById(R.id.tv_amap_pople_number);
        map_amap_info = (RelativeLayout) view.findViewById(R.id.map_amap_info);
        view_amap_line = view.findViewById(R.id.view_amap_line);
        amap_traffic_view = (TrafficView) view.findViewById(R.id.amap_traffic_view);
        tv_amap_hour = (TextView) view.findViewById(R.id.tv_amap_hour);
        tv_amap_hours = (TextView) view.findViewById(R.id.tv_amap_hours);
        tv_amap_minute = (TextView) view.findViewById(R.id.tv_amap_minute);
        tv_amap_distance = (TextView) view.findViewById(R.id.tv_amap_distance);
        tv_amap_traffic_lights = (TextView) view.findViewById(R.id.tv_amap_traffic_lights);
        tv_amap_taxi_cost = (TextView) view.findViewById(R.id.tv_amap_taxi_cost);
        tv_amap_text_block = (TextView) view.findViewById(R.id.tv_amap_text_block);
        tv_amap_block = (TextView) view.findViewById(R.id.tv_amap_block);
        tv_amap_text_gridlocked = (TextView) view.findViewById(R.id.tv_amap_text_gridlocked);
        tv_amap_gridlocked = (TextView) view.findViewById(R.id.tv_amap_gridlocked);
        rl_amap_route_info = (RelativeLayout) view.findViewById(R.id.rl_amap_route_info);
        rl_amap_wait = (RelativeLayout) view.findViewById(R.id.rl_amap_wait);
        tips_amap_loading_msg = (TextView) view.findViewById(R.id.tips_amap_loading_msg);
        tv_amap_no_install = (TextView) view.findViewById(R.id.tv_amap_no_install);
        tv_amap_navi_start = (TextView) view.findViewById(R.id.tv_amap_navi_start);
        rl_amap_start_navi = (RelativeLayout) view.findViewById(R.id.rl_amap_start_navi);

        //百度地图
        iv_baidu_logo = (ImageView) view.findViewById(R.id.iv_baidu_logo);
        rb_baidu_accuracy_rate = (SimpleRatingBar) view.findViewById(R.id.rb_baidu_accuracy_rate);
        tv_baidu_accuracy = (TextView) view.findViewById(R.id.tv_baidu_accuracy);
        tv_baidu_pople_number = (TextView) view.findViewById(R.id.tv_baidu_pople_number);
        map_baidu_info = (RelativeLayout) view.findViewById(R.id.map_baidu_info);
        view_baidu_line = view.findViewById(R.id.view_baidu_line);
        baidu_traffic_view = (TrafficView) view.findViewById(R.id.baidu_traffic_view);
        tv_baidu_hour = (TextView) view.findViewById(R.id.tv_baidu_hour);
        tv_baidu_hours = (TextView) view.findViewById(R.id.tv_baidu_hours);
        tv_baidu_minute = (TextView) view.findViewById(R.id.tv_baidu_minute);
        tv_baidu_distance = (TextView) view.findViewById(R.id.tv_baidu_distance);
        tv_baidu_taxi_cost = (TextView) view.findViewById(R.id.tv_baidu_taxi_cost);
        tv_baidu_text_block = (TextView) view.findViewById(R.id.tv_baidu_text_block);
        tv_baidu_block = (TextView) view.findViewById(R.id.tv_baidu_block);
        tv_baidu_text_gridlocked = (TextView) view.findViewById(R.id.tv_baidu_text_gridlocked);
        tv_baidu_gridlocked = (TextView) view.findViewById(R.id.tv_baidu_gridlocked);
        rl_baidu_route_info = (RelativeLayout) view.findViewById(R.id.rl_baidu_route_info);
        rl_baidu_wait = (RelativeLayout) view.findViewById(R.id.rl_baidu_wait);
        tips_loading_msg = (TextView) view.findViewById(R.id.tips_loading_msg);
        tv_baidu_no_install = (TextView) view.findViewById(R.id.tv_baidu_no_install);
        tv_baidu_navi_start = (TextView) view.findViewById(R.id.tv_baidu_navi_start);
        rl_baidu_start_navi = (RelativeLayout) view.findViewById(R.id.rl_baidu_start_navi);

        //腾讯地图
        iv_tencent_logo = (ImageView) view.findViewById(R.id.iv_tencent_logo);
        rb_tencent_accuracy_rate = (SimpleRatingBar) view.findViewById(R.id.rb_tencent_accuracy_rate);
        tv_tencent_accuracy = (TextView) view.findViewById(R.id.tv_tencent_accuracy);
        tv_tencent_pople_number = (TextView) view.findViewById(R.id.tv_tencent_pople_number);
        map_tencent_info = (RelativeLayout) view.findViewById(R.id.map_tencent_info);
        view_tencent_line = view.findViewById(R.id.view_tencent_line);
        tv_tencent_hour = (TextView) view.findViewById(R.id.tv_tencent_hour);
        tv_tencent_hours = (TextView) view.findViewById(R.id.tv_tencent_hours);
        tv_tencent_minute = (TextView) view.findViewById(R.id.tv_tencent_minute);
        tv_tencent_distance = (TextView) view.findViewById(R.id.tv_tencent_distance);
        tv_tencent_taxi_cost = (TextView) view.findViewById(R.id.tv_tencent_taxi_cost);
        rl_tencent_route_info = (RelativeLayout) view.findViewById(R.id.rl_tencent_route_info);
        rl_tencent_wait = (RelativeLayout) view.findViewById(R.id.rl_tencent_wait);
        tips_tencent_loading_msg = (TextView) view.findViewById(R.id.tips_tencent_loading_msg);
        tv_tencent_no_install = (TextView) view.findViewById(R.id.tv_tencent_no_install);
        tv_tencent_navi_start = (TextView) view.findViewById(R.id.tv_tencent_navi_start);
        rl_tencent_start_navi = (RelativeLayout) view.findViewById(R.id.rl_tencent_start_navi);


        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);

        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        et_topic = (EditText) view.findViewById(R.id.et_topic);
        tv_select_map = (TextView) view.findViewById(R.id.tv_select_map);
        tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);

        iv_cai = (ImageView) view.findViewById(R.id.iv_cai);
        // Marks the answer as inaccurate. It fills in a default text only when the user typed
        // nothing, sends the comment with dislike 1, then asks for the single newest comment from
        // offset 0 so onCallback can put it at the top.
        iv_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                if (StringUtils.isEmpty(et_topic.getText())) {
                    et_topic.setText("不准确");
                }
                commitComment(1);
                new GetCommentsNet(
                        RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                        "yipencuilv",
                        55, 1, 0).execute(true);

            }
        });
        iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        // Same flow as the dislike button, with the default text 准确 and dislike 0.
        iv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                if (StringUtils.isEmpty(et_topic.getText())) {
                    et_topic.setText("准确");
                }
                commitComment(0);
                new GetCommentsNet(
                        RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                        "yipencuilv",
                        55, 1, 0).execute(true);
            }
        });

        adapter = new NaviEvaluateInfoAdapter();
        // Nested scrolling is off so the list moves with the surrounding XScrollView, which is
        // what drives loading more.
        recycler_view.setNestedScrollingEnabled(false);
        recycler_view.setAdapter(adapter);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));

        ll_intelligent_recommendation.setOnClickListener(this);
        ll_avoid_congestion.setOnClickListener(this);
        ll_avoid_fees.setOnClickListener(this);
        ll_no_highway.setOnClickListener(this);
        // No tab is selected yet, so this passes the isSelected check, sets strategy 0 and calls
        // intoRoutePlanning on the host.
        setTabSelected(ll_intelligent_recommendation);

        initPopup();
        tv_select_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.show(tv_select_map);
            }
        });
        // the tag holds the 1-based id of the selected map, sent with a comment
        tv_select_map.setTag(1);
        // Dividers are 1dp high in #f2f2f2, inset 16dp on the left, and drawn after the last item
        // too.
        HorizontalDividerItemDecoration.Builder builder =
                new HorizontalDividerItemDecoration.Builder(mContext).margin(DensityUtil.dip2px(mContext, 16), 0)
                        .showLastDivider().color(Color.parseColor("#f2f2f2"))
                        .size(DensityUtil.dip2px(mContext, 1));
        HorizontalDividerItemDecoration itemDecoration = builder.build();
        recycler_view.addItemDecoration(itemDecoration);
        initData();
    }

    /**
     * Builds the map picker. Item positions 0, 1 and 2 become tag values 1, 2 and 3, which match
     * the app ids the start buttons pass to StartApp in onCallback.
     */
    private void initPopup() {
        menuView = new PopupMenuView(mContext);
        menuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {

                // Every item is first reset to white so that only the tapped one keeps the
                // highlight color.
                for (int i = 0; i < menuView.getMenuView().getChildCount(); i++) {
                    CheckedTextView mTextView = (CheckedTextView) menuView.getMenuView().getChildAt(i);
                    mTextView.setTextColor(getResources().getColor(R.color.white));
                }
                CheckedTextView mTextView = (CheckedTextView) menuView.getMenuView().getChildAt(position);
                mTextView.setTextColor(getResources().getColor(R.color.nav_text_color_selected));
                tv_select_map.setText(String.format("@%s", menu.getTitle()));
                // Tapping the second item, for example, gives tag 2, which commitComment sends as
                // mid.
                tv_select_map.setTag(position + 1);
                menuView.dismiss();
                return false;
            }
        });
        menuView.setMenuItems(Arrays.asList(
                new OptionMenu("高德地图"),
                new OptionMenu("百度地图"),
                new OptionMenu("腾讯地图")
        ));
        // The menu view, the pop layout and the popup window are all transparent, so only the
        // #99000000 backgrounds set on each item below show.
        menuView.getMenuView().setBackgroundColor(Color.parseColor("#00000000"));
        menuView.getPopLayout().setBackgroundColor(Color.parseColor("#00000000"));
        menuView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // The first item starts checked and highlighted, matching the tag 1 set in initView and
        // onHiddenChanged.
        menuView.getMenuItems().get(0).setChecked(true);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // This styling must run after setMenuItems, since the item views it walks are the children
        // that call creates.
        for (int i = 0; i < menuView.getMenuView().getChildCount(); i++) {
            CheckedTextView mTextView = (CheckedTextView) menuView.getMenuView().getChildAt(i);
            mTextView.setTextColor(getResources().getColor(R.color.white));
            mTextView.setBackgroundColor(Color.parseColor("#99000000"));
        }
        CheckedTextView mTextView = (CheckedTextView) menuView.getMenuView().getChildAt(0);
        mTextView.setTextColor(getResources().getColor(R.color.nav_text_color_selected));
    }

    /**
     * Shows each panel's start label or its not-installed label according to LocalMapUtils, then
     * requests the first ten comments from cursor 0.
     */
    private void initData() {
        if (!LocalMapUtils.isBaiduMapInstalled()) {
            tv_baidu_navi_start.setVisibility(View.GONE);
            tv_baidu_no_install.setVisibility(View.VISIBLE);
        } else {
            tv_baidu_navi_start.setVisibility(View.VISIBLE);
            tv_baidu_no_install.setVisibility(View.GONE);
        }

        if (!LocalMapUtils.isGdMapInstalled()) {
            tv_amap_navi_start.setVisibility(View.GONE);
            tv_amap_no_install.setVisibility(View.VISIBLE);
        } else {
            tv_amap_navi_start.setVisibility(View.VISIBLE);
            tv_amap_no_install.setVisibility(View.GONE);
        }
        if (!LocalMapUtils.isTencentInstalled()) {
            tv_tencent_navi_start.setVisibility(View.GONE);
            tv_tencent_no_install.setVisibility(View.VISIBLE);
        } else {
            tv_tencent_navi_start.setVisibility(View.VISIBLE);
            tv_tencent_no_install.setVisibility(View.GONE);
        }
        rb_amap_accuracy_rate.setIndicator(true);
        rb_baidu_accuracy_rate.setIndicator(true);
        rb_tencent_accuracy_rate.setIndicator(true);

        // mLoadingMore is still false here, so the resulting 10185 event replaces the adapter
        // data.
        new GetCommentsNet(
                RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                "yipencuilv",
                55, 10, 0).execute(true);
    }

    /**
     * Single entry for all bus results, and ThreadMode.MAIN lets it touch views directly. Ids
     * 10177 to 10182 are success and failure pairs for the amap_, baidu_ and tencent_ panels,
     * 10183 hides the comment bar, 10185 carries comments and 10186 only ends a pending load-more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 10177) {
            NaviRouteBean mNaviRouteBean = (NaviRouteBean) baseEvent.getObject();
            rl_amap_route_info.setVisibility(View.VISIBLE);
            amap_traffic_view.setNaviRouteBean(mNaviRouteBean);
            rl_amap_wait.setVisibility(View.INVISIBLE);
            // The cast applies to getTime() before dividing, so this is integer division. 5400
            // gives 5400/60/60 = 1 hour and (5400/60)%60 = 30 minutes; 3000 gives 0 hours, which
            // hides both hour views, and 50 minutes.
            if ((int) mNaviRouteBean.getTime() / 60 / 60 < 1) {
                tv_amap_hour.setVisibility(View.GONE);
                tv_amap_hours.setVisibility(View.GONE);
            } else {
                tv_amap_hour.setVisibility(View.VISIBLE);
                tv_amap_hours.setVisibility(View.VISIBLE);
                tv_amap_hour.setText((int) mNaviRouteBean.getTime() / 60 / 60 + "");
            }
            tv_amap_minute.setText(((int) mNaviRouteBean.getTime() / 60) % 60 + "");
            // Distance is divided by 1000 before formatting, so 12345 becomes 12.345, which goes
            // to NumberUtil.floatOne and is shown with 公里.
            tv_amap_distance.setText(String.format("%s公里", NumberUtil.floatOne(mNaviRouteBean.getDistance() / 1000.0F)));
            tv_amap_traffic_lights.setText(String.format("%d个", mNaviRouteBean.getTraffic_lights()));
            // The int cast truncates the cost, so 23.8 shows as 23元.
            tv_amap_taxi_cost.setText(String.format("%d元", (int) mNaviRouteBean.getTaxiCost()));
            // block and grid_block go through the same metre-to-kilometre step for the congested
            // and gridlocked lengths.
            tv_amap_block.setText(String.format("%s公里", NumberUtil.floatOne(mNaviRouteBean.block / 1000.0F)));
            tv_amap_gridlocked.setText(String.format("%s公里", NumberUtil.floatOne(mNaviRouteBean.grid_block / 1000.0F)));
            // The start button becomes clickable only on success. The listener is replaced on each
            // success and reads strategy when tapped, so it launches app 1 with whichever tab is
            // chosen at that moment.
            tv_amap_navi_start.setClickable(true);
            tv_amap_navi_start.setTextColor(Color.parseColor("#16a196"));
            tv_amap_navi_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.StartApp(1, strategy);
                }
            });
        } else if (baseEvent.getEventId() == 10178) {
            // On failure only the loading message changes and the start button is made
            // unclickable; the wait panel stays visible.
            tips_amap_loading_msg.setText("路线规划失败");
            tv_amap_navi_start.setClickable(false);
        } else if (baseEvent.getEventId() == 10179) {
            // Same handling as 10177 for the baidu_ panel, without a traffic-lights line, and its
            // start button launches app 2.
            NaviRouteBean mRouteBean = (NaviRouteBean) baseEvent.getObject();
            rl_baidu_wait.setVisibility(View.INVISIBLE);
            rl_baidu_route_info.setVisibility(View.VISIBLE);
            baidu_traffic_view.setNaviRouteBean(mRouteBean);
            if ((int) mRouteBean.getTime() / 60 / 60 < 1) {
                tv_baidu_hour.setVisibility(View.GONE);
                tv_baidu_hours.setVisibility(View.GONE);
            } else {
                tv_baidu_hour.setVisibility(View.VISIBLE);
                tv_baidu_hours.setVisibility(View.VISIBLE);
                tv_baidu_hour.setText((int) mRouteBean.getTime() / 60 / 60 + "");
            }
            tv_baidu_minute.setText(((int) mRouteBean.getTime() / 60) % 60 + "");
            tv_baidu_distance.setText(String.format("%s公里", NumberUtil.floatOne(mRouteBean.getDistance() / 1000.0F)));
            tv_baidu_taxi_cost.setText(String.format("%d元", (int) mRouteBean.getTaxiCost()));
            tv_baidu_block.setText(String.format("%s公里", NumberUtil.floatOne(mRouteBean.block / 1000.0F)));
            tv_baidu_gridlocked.setText(String.format("%s公里", NumberUtil.floatOne(mRouteBean.grid_block / 1000.0F)));
            tv_baidu_navi_start.setClickable(true);
            tv_baidu_navi_start.setTextColor(Color.parseColor("#16a196"));
            tv_baidu_navi_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.StartApp(2, strategy);
                }
            });
        } else if (baseEvent.getEventId() == 10180) {
            tips_loading_msg.setText("路线规划失败");
            tv_baidu_navi_start.setClickable(false);
        }

        // This is a separate if chain, for the third map's events.
        if (baseEvent.getEventId() == 10181) {
            // Success for the third panel. It has no traffic view and no congestion lines, and its
            // start button launches app 3.
            NaviRouteBean mRouteBean = (NaviRouteBean) baseEvent.getObject();
            rl_tencent_wait.setVisibility(View.INVISIBLE);
            rl_tencent_route_info.setVisibility(View.VISIBLE);
            // Here getTime() is divided by 60 once for the hour view and taken modulo 60 for the
            // minute view. 135 shows 2 and 15, and anything under 60 hides the hour views.
            if ((int) mRouteBean.getTime() / 60 < 1) {
                tv_tencent_hour.setVisibility(View.GONE);
                tv_tencent_hours.setVisibility(View.GONE);
            } else {
                tv_tencent_hour.setVisibility(View.VISIBLE);
                tv_tencent_hours.setVisibility(View.VISIBLE);
                tv_tencent_hour.setText((int) mRouteBean.getTime() / 60 + "");
            }
            tv_tencent_minute.setText(((int) mRouteBean.getTime()) % 60 + "");
            tv_tencent_distance.setText(String.format("%s公里", NumberUtil.floatOne(mRouteBean.getDistance() / 1000.0F)));
            tv_tencent_taxi_cost.setText(String.format("%d元", (int) mRouteBean.getTaxiCost()));
            tv_tencent_navi_start.setClickable(true);
            tv_tencent_navi_start.setTextColor(Color.parseColor("#16a196"));
            tv_tencent_navi_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.StartApp(3, strategy);
                }
            });
        } else if (baseEvent.getEventId() == 10182) {
            // Same failure handling as the other two panels: only the message changes and the
            // start button is made unclickable.
            tips_tencent_loading_msg.setText("路线规划失败");
            tv_tencent_navi_start.setClickable(false);
        }


        // Hides and disables the comment bar; onHiddenChanged shows it again.
        if (baseEvent.getEventId() == 10183) {
            rl_bottom.setEnabled(false);
            rl_bottom.setVisibility(View.GONE);
        }

        if (baseEvent.getEventId() == 10185) {
            GetCommentsResultBean mResultBean = (GetCommentsResultBean) baseEvent.getObject();
            mScrollView.stopLoadMore();
            // The flag is read once and cleared at once, so only the first comments event after
            // onLoadMore is treated as a page.
            boolean loadingMore = mLoadingMore;
            mLoadingMore = false;
            // a next page is appended, a single new comment is put on top, anything else replaces the list
            if (loadingMore && adapter.getData() != null) {
                adapter.getData().addAll(mResultBean.getList());
            } else if (adapter.getData() != null && mResultBean.getList().size() == 1) {
                adapter.getData().add(0, mResultBean.getList().get(0));
            } else {
                adapter.setData(mResultBean.getList());
            }
            // getNumber() is the total, parsed with -1 as fallback, so an unparsable total never
            // matches. With total 12, pages of 10 and 2 give size 12, which hides the bottom line
            // and turns off pull loading; nothing in this class turns it back on.
            if (adapter.getData() != null && adapter.getData().size() == NumberUtil.parseInt(mResultBean.getNumber(), -1)) {
                tv_bottom_line.setVisibility(View.GONE);
                mScrollView.setPullLoadEnable(false);
            }
            // One full refresh covers all three branches, since the list was either changed in
            // place or replaced.
            adapter.notifyDataSetChanged();

        }
        // Ends a pending load-more without touching the list, so the next comments result is not
        // appended.
        if (baseEvent.getEventId() == 10186) {
            mLoadingMore = false;
            mScrollView.stopLoadMore();
        }

    }

    /**
     * Runs on every hide and every show, resetting the panels, tabs, strategy and comment bar to
     * their first state. The null check skips all of this before onCreateView has bound the views.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (rl_amap_wait == null || rl_tencent_wait == null || rl_baidu_wait == null
                || rl_amap_route_info == null || rl_baidu_route_info == null || rl_tencent_route_info == null) {
            return;
        }
        rl_amap_wait.setVisibility(View.VISIBLE);
        tips_amap_loading_msg.setText("路线规划中...");
        rl_baidu_wait.setVisibility(View.VISIBLE);
        tips_loading_msg.setText("路线规划中...");
        rl_tencent_wait.setVisibility(View.VISIBLE);
        tips_tencent_loading_msg.setText("路线规划中...");

        rl_amap_route_info.setVisibility(View.GONE);
        rl_baidu_route_info.setVisibility(View.GONE);
        rl_tencent_route_info.setVisibility(View.GONE);
        // Tabs and strategy go back to 0 here without calling intoRoutePlanning, unlike in
        // setTabSelected.
        ll_intelligent_recommendation.setSelected(true);
        ll_avoid_congestion.setSelected(false);
        ll_avoid_fees.setSelected(false);
        ll_no_highway.setSelected(false);
        strategy = 0;
        rl_bottom.setVisibility(View.VISIBLE);
        et_topic.setText("");
        tv_select_map.setText(String.format("@%s", "高德地图"));
        tv_select_map.setTag(1);
        // A new popup replaces the old one so its first item is highlighted again, matching tag 1.
        initPopup();
        iv_zan.setSelected(false);
        iv_cai.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // The first case has no break and falls into the shared branch, so all four tabs go
        // through setTabSelected.
        switch (v.getId()) {
            case R.id.ll_intelligent_recommendation:

            case R.id.ll_avoid_congestion:
            case R.id.ll_avoid_fees:
            case R.id.ll_no_highway:
                setTabSelected(v);
                break;

            default:
                break;
        }
    }

    /**
     * Acts only when the tapped tab is not already selected, so a repeat tap plans nothing. It
     * shows all three loading panels, selects just the tapped tab, maps it to strategy 0 to 3 and
     * asks the host to plan again; the results return as events 10177 to 10182.
     */
    private void setTabSelected(View v) {
        if (!v.isSelected()) {
            // The panels are reset only when bound; the tab selection and strategy are updated
            // either way.
            if (rl_amap_wait != null && rl_tencent_wait != null && rl_baidu_wait != null) {
                rl_amap_wait.setVisibility(View.VISIBLE);
                tips_amap_loading_msg.setText("路线规划中...");
                rl_baidu_wait.setVisibility(View.VISIBLE);
                tips_loading_msg.setText("路线规划中...");
                rl_tencent_wait.setVisibility(View.VISIBLE);
                tips_tencent_loading_msg.setText("路线规划中...");

                rl_amap_route_info.setVisibility(View.GONE);
                rl_baidu_route_info.setVisibility(View.GONE);
                rl_tencent_route_info.setVisibility(View.GONE);
            }
            ll_intelligent_recommendation.setSelected(false);
            ll_avoid_congestion.setSelected(false);
            ll_avoid_fees.setSelected(false);
            ll_no_highway.setSelected(false);
            v.setSelected(true);

            switch (v.getId()) {
                case R.id.ll_intelligent_recommendation:
                    strategy = 0;
                    break;
                case R.id.ll_avoid_congestion:
                    strategy = 1;
                    break;
                case R.id.ll_avoid_fees:
                    strategy = 2;
                    break;
                case R.id.ll_no_highway:
                    strategy = 3;
                    break;
                default:

            }
            mContext.intoRoutePlanning(strategy);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onCreateView, so each view creation registers once and events
        // stop arriving once the view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * dislike is 1 from the dislike button and 0 from the like button.
     */
    private void commitComment(int dislike) {
        // Builds the comment request from the logged-in user held by RoadApplication. ctype 55
        // matches the value in every GetCommentsNet call here, and parentid is always 1.
        String userid = RoadApplication.getInstance().mUser.getUid();
        String token = "leima:yes";
        int ctype = 55;
        // The tag is always set as an int from 1 to 3, so the cast unboxes it; a tag of another
        // type would throw ClassCastException.
        int mid = (int) tv_select_map.getTag();
        // Trimmed, so text made only of spaces is sent as empty.
        String content = et_topic.getText().toString().trim();
        String nick = RoadApplication.getInstance().mUser.getJ_Usr().getName();
        int parentid = 1;
        String head = RoadApplication.getInstance().mUser.getJ_Usr().getHead_img();

        new LeaveCommentsNet(userid, token, ctype, mid, content, nick, parentid, dislike, head).execute(true);
    }

    /**
     * Left empty because pull refresh is turned off in onCreateView.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Pages older comments by cursor: mid is the id of the last shown comment, or 0 when the list
     * is null or empty, and ten more are requested. Setting mLoadingMore before the request makes
     * the coming 10185 event append to the list.
     */
    @Override
    public void onLoadMore() {
        int mid = 0;
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            mid = adapter.getData().get(adapter.getData().size() - 1).getId();
        }
        mLoadingMore = true;
        new GetCommentsNet(

                RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                "yipencuilv",
                55, 10, mid).execute(true);
    }
}
