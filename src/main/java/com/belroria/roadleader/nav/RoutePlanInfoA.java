/*
 * Shows the details of one planned route: time, distance, roads passed and congestion from a
 * serialized bean, a strategy label, and a turn list read from the guides stored in
 * RoutePlanningDao. The strategy and coordinates from the intent are kept so the start button can
 * pass them on to NavigationA. Before that launch, the button stops and destroys this screen's
 * navigation object, then closes this screen and RoutePlanMapA.
 */
package com.belroria.roadleader.nav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.nav.adapter.RoutePlanInfoAdapter;
import com.belroria.roadleader.nav.bean.RouteLinePlanBean;
import com.belroria.roadleader.nav.db.RoutePlanningDao;

import java.util.List;

public class RoutePlanInfoA extends NavBaseActivity implements View.OnClickListener {

    private String TAG = RoutePlanInfoA.class.getSimpleName();
    private Context mContext;
    /**
     * Taken from the bean extra; when null, the text fields keep their layout values.
     */
    private RouteLinePlanBean mRouteLinePlanBean;
    private ImageView iv_back;
    private TextView tv_tujing;//途径路线
    private TextView tv_iscongestion;//是否拥堵
    private TextView tv_driver_mode;//路线策略
    private TextView tv_numkm;//公里数
    private TextView tv_time;//所需时间
    private RelativeLayout rl_startnav;//开始导航图标
    private ListView listview;//路径列表
    private RoutePlanInfoAdapter mAdapterDetail;
    /**
     * Compared with AMapNavi strategy constants to pick the label and guide list, and forwarded to
     * NavigationA.
     */
    private int type;//导航策略
    private String start_address;//出发点
    private String end_address;//目的地
    private double start_latitude;//开始纬度
    private double start_longitude;//开始经度
    private double end_latitude;//目的地纬度
    private double end_longitude;//目的地经度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_details);
        mContext = this;
        // Cast of the serializable extra; null if the extra is absent.
        mRouteLinePlanBean = (RouteLinePlanBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("driver_type", 0);
        start_address = getIntent().getStringExtra("start_address");
        end_address = getIntent().getStringExtra("end_address");
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0);
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);
        initMapNav();//初始化导航
        initView();
        if (mRouteLinePlanBean != null) {
            tv_time.setText(mRouteLinePlanBean.getTime());
            tv_numkm.setText(mRouteLinePlanBean.getKm());
            tv_tujing.setText(mRouteLinePlanBean.getByWay());
            String result = mRouteLinePlanBean.getCongestion();
            tv_iscongestion.setText(result);
            // Exact text match picks the colour: 畅通 green, 轻度拥堵 yellow, and any other text red.
            if (result.equals("畅通")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_green));
            } else if (result.equals("轻度拥堵")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_yellow));
            } else {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_red));
            }

        }
        // current is the index into the stored guide lists; it stays 0 unless type matches one of
        // the two constants.
        int current = 0;//默认最快时间
        tv_driver_mode.setText(getResources().getString(R.string.nav_plan_fast));
        // Any other type keeps index 0 and the fast label set above.
        if (type == AMapNavi.DrivingShortDistance) {
            //最短距离
            current = 1;
            tv_driver_mode.setText(getResources().getString(R.string.nav_plan_dis));
        } else if (type == AMapNavi.DrivingDefault) {
            //最快时间
            current = 2;
            tv_driver_mode.setText(getResources().getString(R.string.nav_plan_fast));
        }

        // Skips the list when no guides are stored or there are too few: with two stored lists and
        // current 2, size 2 is not greater than 2, so no adapter is set.
        if (RoutePlanningDao.getGuides() != null && RoutePlanningDao.getGuides().size() > current) {
            List<AMapNaviGuide> currentNavigationList = RoutePlanningDao.getGuides().get(current);
            mAdapterDetail = new RoutePlanInfoAdapter(this, currentNavigationList, start_address, end_address);
            listview.setAdapter(mAdapterDetail);

        }


    }

    private void initView() {
        tv_tujing = (TextView) findViewById(R.id.tv_tujing);
        tv_iscongestion = (TextView) findViewById(R.id.tv_iscongestion);
        tv_driver_mode = (TextView) findViewById(R.id.tv_driver_mode);
        tv_numkm = (TextView) findViewById(R.id.tv_numkm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_startnav = (RelativeLayout) findViewById(R.id.rl_startnav);
        listview = (ListView) findViewById(R.id.listview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // Both clickable views share this activity as listener and are told apart by id in
        // onClick.
        iv_back.setOnClickListener(this);
        rl_startnav.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_startnav:
                // This screen's navigation session is stopped and released before NavigationA
                // starts its own through initMapNav.
                if (aMapNavi != null) {
                    aMapNavi.stopNavi();
                    aMapNavi.stopGPS();
                    aMapNavi.destroy();
                }
                // Extra keys match those NavigationA reads in onCreate.
                Intent intent = new Intent(mContext, NavigationA.class);
                intent.putExtra("driver_type", type);
                intent.putExtra("start_latitude", start_latitude);
                intent.putExtra("start_longitude", start_longitude);
                intent.putExtra("end_latitude", end_latitude);
                intent.putExtra("end_longitude", end_longitude);
                startActivity(intent);
                finish();
                // The route map screen is closed as well, so it does not remain under the
                // navigation screen.
                AppManager.getAppManager().finishActivity(RoutePlanMapA.class);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
