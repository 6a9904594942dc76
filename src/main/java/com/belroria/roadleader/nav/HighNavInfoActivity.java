/*
 * Shows one planned driving route: a summary of time, distance, via roads, congestion and
 * strategy, plus two tabs that share one ListView, one for route guide steps and one for
 * HighEventEntity entries. onCreate reads the route bean, the event list and the coordinates from
 * the Intent, sorts the events by distance, fills the summary and opens on the guide tab through
 * initInfo. initEvent and initInfo swap the adapter and the isHighEventListShowing flag, which
 * controls whether a row click opens EventDetailsActivity. The start button releases the inherited
 * navigator and hands the strategy and endpoints to NavigationA.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.EventDetailsActivity;
import com.belroria.roadleader.adapter.HighListAdapter;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.nav.adapter.RoutePlanInfoAdapter;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.db.RoutePlanningDao;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HighNavInfoActivity extends NavBaseActivity implements OnClickListener {
    private String TAG = HighNavInfoActivity.class.getSimpleName();
    private ListView listView;
    private List<HighEventEntity> highEventEntityList;
    private Context mContext;
    /**
     * True only while the event tab is shown; rows on the guide tab ignore clicks.
     */
    private boolean isHighEventListShowing = false;
    private TextView tv_tujing, tv_numkm, tv_iscongestion, tv_driver_mode, tv_time;
    private ImageView iv_info, iv_event, iv_back;
    private TextView tv_left, tv_right;
    private LinearLayout ll_left, ll_right;
    private RelativeLayout rl_startnav;
    /**
     * Index of the chosen route within RoutePlanningDao.getGuides(); it is 0 when the extra is
     * absent.
     */
    private int position;
    /**
     * Driving strategy, compared with the AMapNavi Driving constants and forwarded to NavigationA
     * under the key driver_type.
     */
    private int type;
    private RouteLinePlanBean mRouteLinePlanBean;
    private String end_address;
    private double start_latitude, start_longitude, end_latitude, end_longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_nav_info);
        mContext = this;
        listView = (ListView) findViewById(R.id.listview);
        highEventEntityList = getIntent().getParcelableArrayListExtra("data");
        position = getIntent().getIntExtra("position", 0);
        // The list is sorted before any adapter is built, so a clicked row index matches the same
        // element of highEventEntityList in the click handler.
        if (highEventEntityList != null && highEventEntityList.size() > 0) {
            Comparator comp = new SortComparator();
            Collections.sort(highEventEntityList, comp);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter position hides the route-index field here and holds the clicked
                // row.
                if (isHighEventListShowing) {
                    //跳转到详情页面
                    HighEventEntity.setCurHighEventEntity(highEventEntityList.get(position));
                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });
        mRouteLinePlanBean = (RouteLinePlanBean) getIntent().getSerializableExtra("bean");
        end_address = getIntent().getStringExtra("end_address");
        // Missing coordinates default to 0 and are passed on unchanged when navigation starts.
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0);
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);
        type = getIntent().getIntExtra("type", 0);
        initMapNav();
        // Views are looked up here, so every summary update below must come after this call.
        initView();
        if (mRouteLinePlanBean != null) {
            // The route time is parsed with a fallback of 0 and multiplied by 60 before
            // formatting, so 25 becomes 1500.
            String time = DateUtil.formatDownLoadVideoTime(NumberUtil.parseInt(mRouteLinePlanBean.getTime(), 0) * 60);
            SpannableString builder = new SpannableString(time);
            // The last character of the formatted time is drawn at 10dp converted to pixels. When
            // the text contains 小时, the span from 小 through 时 is shrunk as well.
            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,10f)), time.length() - 1, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (time.contains("小时")) {
                builder.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext,10f)), time.indexOf("小"), time.indexOf("时") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tv_time.setText(builder);
            tv_numkm.setText(mRouteLinePlanBean.getKm());
            tv_tujing.setText(mRouteLinePlanBean.getByWay());

            String result = mRouteLinePlanBean.getCongestion();
            tv_iscongestion.setText(result);
            // 畅通 gives green, 轻度拥堵 gives yellow, and any other text gives red. The result must be
            // non-null because equals is called on it.
            if (result.equals("畅通")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_green));
            } else if (result.equals("轻度拥堵")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_yellow));
            } else {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_red));
            }
        }

        // A type that matches none of the three strategies leaves the mode text as the layout
        // defines it.
        if (type == AMapNavi.DrivingSaveMoney) {
            tv_driver_mode.setText(getResources().getString(R.string.nav_plan_free));
        } else if (type == AMapNavi.DrivingShortDistance) {
            tv_driver_mode.setText(getResources().getString(R.string.nav_plan_dis));
        } else if (type == AMapNavi.DrivingFastestTime) {
            tv_driver_mode.setText(getResources().getString(R.string.nav_plan_fast));
        }
        // Called last, so the screen opens on the guide tab.
        initInfo();
    }

    /**
     * Selects the event tab: sets the flag that enables row clicks and binds the sorted events. An
     * empty list is substituted when none was passed, which lets the adapter and the click handler
     * share one non-null list.
     */
    void initEvent() {
        isHighEventListShowing = true;
        ll_left.setBackgroundResource(R.drawable.top_bg_left_nor);
        ll_right.setBackgroundResource(R.drawable.top_bg_right_select);
        iv_info.setImageResource(R.drawable.nav_nav_nor);
        iv_event.setImageResource(R.drawable.nav_high_select);
        tv_left.setTextColor(getResources().getColor(R.color.cp_gray));
        tv_right.setTextColor(getResources().getColor(R.color.white));
        if (highEventEntityList == null)
            highEventEntityList = new ArrayList<>();
        listView.setAdapter(new HighListAdapter(this, highEventEntityList));
    }

    /**
     * Selects the guide tab and binds the guide steps for the route at position. If the guides are
     * null or have no entry at that index, the ListView keeps its previous adapter, or none on the
     * first call.
     */
    void initInfo() {
        isHighEventListShowing = false;
        ll_left.setBackgroundResource(R.drawable.top_bg_left_select);
        ll_right.setBackgroundResource(R.drawable.top_bg_right_nor);
        iv_info.setImageResource(R.drawable.nav_nav_select);
        iv_event.setImageResource(R.drawable.nav_high_nor);
        tv_left.setTextColor(getResources().getColor(R.color.white));
        tv_right.setTextColor(getResources().getColor(R.color.cp_gray));
        if (RoutePlanningDao.getGuides() != null && RoutePlanningDao.getGuides().size() > position) {
            List<AMapNaviGuide> list = RoutePlanningDao.getGuides().get(position);// 获得当前路线的具体导航信息
            RoutePlanInfoAdapter mAdapterDetail = new RoutePlanInfoAdapter(this, list, end_address);
            listView.setAdapter(mAdapterDetail);
        }
    }

    private void initView() {
        tv_tujing = (TextView) findViewById(R.id.tv_tujing);
        tv_iscongestion = (TextView) findViewById(R.id.tv_iscongestion);
        tv_driver_mode = (TextView) findViewById(R.id.tv_driver_mode);
        tv_numkm = (TextView) findViewById(R.id.tv_numkm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_event = (ImageView) findViewById(R.id.iv_event);
        rl_startnav = (RelativeLayout) findViewById(R.id.rl_startnav);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_startnav.setOnClickListener(this);
        ll_left.setOnClickListener(this);
        ll_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_startnav:
                // aMapNavi is inherited. It is stopped, its GPS is stopped and it is destroyed
                // before NavigationA is started.
                if (aMapNavi != null) {
                    aMapNavi.stopNavi();
                    aMapNavi.stopGPS();
                    aMapNavi.destroy();
                }
                Intent intent = new Intent(mContext, NavigationA.class);
                intent.putExtra("driver_type", type);
                intent.putExtra("start_latitude", start_latitude);
                intent.putExtra("start_longitude", start_longitude);
                intent.putExtra("end_latitude", end_latitude);
                intent.putExtra("end_longitude", end_longitude);
                startActivity(intent);
                // Finishing this screen and RoutePlanMapA removes both from the back stack, so
                // going back from navigation does not return to route planning.
                finish();
                AppManager.getAppManager().finishActivity(RoutePlanMapA.class);
                break;
            case R.id.ll_left:
                initInfo();
                break;
            case R.id.ll_right:
                initEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Raw comparator: both arguments are cast to HighEventEntity, so the sorted list may hold only
     * that type.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            HighEventEntity a = (HighEventEntity) lhs;
            HighEventEntity b = (HighEventEntity) rhs;
            // Distances are compared directly, nearest first.
            return Double.compare(a.getDis(), b.getDis());
        }
    }

}
