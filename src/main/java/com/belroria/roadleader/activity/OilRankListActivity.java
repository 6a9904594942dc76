/*
 * Shows a ranking list that can be switched between two ranking kinds (field type, 1 or 2) and two
 * area levels (field area, 1 or 2). Each switch sends a new GetRankListNet request built from the
 * user id, type, area and the user's located-city GPS string. The result comes back later through
 * EventBus to onDataCallBack, which dismisses the loading dialog and then either fills the
 * ListView or shows a toast. The activity stays registered on EventBus from onCreate until
 * onDestroy so it can receive those results.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OilRankAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RankEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetRankListNet;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 加油红榜页面
 */
public class OilRankListActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = OilRankListActivity.class.getSimpleName();
    private ImageView iv_back;
    private TextView tv_title,tv_country,tv_city,tv_change,tv_num;
    private RelativeLayout rl_country,rl_city,rl_top;
    private ImageView iv_country,iv_city;
    private LinearLayout li_change;
    private ListView list;
    private OilRankAdapter oilRankAdapter;
    private LoadDialog loadDialog;

    //排行类型，1加油钻(油滴)排行榜;2加油币排行榜
    private int type = 1;
    //区域级别 ，1国家排行，2市区排行榜
    private int area = 1;
    /**
     * Both are set only in onCreate and reused by every request, so a location change while the
     * page is open does not reach later requests.
     */
    private String userid,gps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);//设置沉浸式状态栏
        setContentView(R.layout.activity_rank_list);
        // Registration happens before initData sends the first request, so the result event cannot
        // be posted before this activity is listening for it.
        EventBus.getDefault().register(this);

        // Assumes the application already holds a user; its fields are read without a null check.
        User user = RoadApplication.getInstance().mUser;
        userid = user.getUid();
        gps = GPSHelper.getGPSString(user.getLocatedCityGPS());

        loadDialog = new LoadDialog(this);
        initView();
        initData();
    }

    private void initView(){
        rl_top = findViewById(R.id.rl_top);
        int statusBarHeight = DeviceUtil.getStatusBarHeight(this);
        // Pads the top bar by the status bar height so its content sits below the immersive status
        // bar set in onCreate.
        rl_top.setPadding(0, statusBarHeight, 0, 0);

        rl_country = findViewById(R.id.rl_country);
        rl_city = findViewById(R.id.rl_city);
        iv_back = findViewById(R.id.iv_back);
        iv_country = findViewById(R.id.iv_country);
        iv_city = findViewById(R.id.iv_city);
        tv_title = findViewById(R.id.tv_title);
        tv_change = findViewById(R.id.tv_change);
        tv_country = findViewById(R.id.tv_country);
        tv_city = findViewById(R.id.tv_city);
        tv_num = findViewById(R.id.tv_num);
        li_change = findViewById(R.id.li_change);
        list = findViewById(R.id.list);

        iv_back.setOnClickListener(this);
        li_change.setOnClickListener(this);
        rl_country.setOnClickListener(this);
        rl_city.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;

            // Toggles between the two ranking kinds and keeps the current area, then initData
            // relabels the header and requests the new list; for example, type 1 on the city tab
            // becomes type 2 with area still 2.
            case R.id.li_change:
                if(type == 1){
                    type = 2;
                }else{
                    type = 1;
                }
                initData();
                break;

            case R.id.rl_country:
                // Restyles the tab before changing the area and keeps the current ranking kind;
                // unlike initData, this path sends the request without showing the loading dialog.
                tabItemSelected(0);
                area = 1;
                //排行类型，1加油钻(油滴)排行榜;2加油币排行榜；区域级别 ，1国家排行，2市区排行榜
                new GetRankListNet(userid,type,area,gps,0,50).execute(true);
                break;

            case R.id.rl_city:
                tabItemSelected(1);
                area = 2;
                new GetRankListNet(userid,type,area,gps,0,50).execute(true);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Only types 1 and 2 set labels; any other value keeps the previous text but still sends
        // the request below.
        switch (type){
            case 1:
                tv_title.setText(getResources().getString(R.string.oil_drop_rank_title));
                tv_change.setText(getResources().getString(R.string.change_coin));
                tv_num.setText(getResources().getString(R.string.curr_drop));
                break;

            case 2:
                tv_title.setText(getResources().getString(R.string.oil_coin_rank_title));
                tv_change.setText(getResources().getString(R.string.change_drop));
                tv_num.setText(getResources().getString(R.string.curr_coin));
                break;
        }
        new GetRankListNet(userid,type,area,gps,0,50).execute(true);

        // The dialog is shown only if it is not already showing, so repeated toggles do not stack
        // dialogs; onDataCallBack dismisses it on either result event.
        if(loadDialog != null && !loadDialog.isShowing()){
            loadDialog.show();
        }
    }

    /**
     * 当Tab标签选择的时候
     * @param tabIndex:
     * 0：国家
     * 1：市
     */
    public void tabItemSelected(int tabIndex) {

        // Both tabs are reset to the unselected look first, so after the switch exactly one tab is
        // highlighted, or none for an unknown index.
        tv_country.setTextSize(14);
        tv_country.setTextColor(getResources().getColor(R.color.black));
        tv_city.setTextSize(14);
        tv_city.setTextColor(getResources().getColor(R.color.black));

        iv_country.setVisibility(View.GONE);
        iv_city.setVisibility(View.GONE);

        switch (tabIndex) {
            case 0:
                tv_country.setTextSize(18);
                tv_country.setTextColor(getResources().getColor(R.color.tab_select_oil));
                iv_country.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_city.setTextSize(18);
                tv_city.setTextColor(getResources().getColor(R.color.tab_select_oil));
                iv_city.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }


    /**
     * 数据结果回调处理
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {

        // Runs on the main thread because of ThreadMode.MAIN, so the dialog and ListView can be
        // changed directly; event ids other than the two handled here are ignored.
        switch (baseEvent.getEventId()) {
            case 10207://排行榜获取成功
                if(loadDialog != null && loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
                // This local shadows the field, so rows are formatted with the ranking kind
                // carried in the event's tag (parsed with 1 as the fallback argument) rather than
                // the one currently selected; a late reply for an earlier kind still renders as
                // that kind.
                int type = NumberUtil.parseInt(baseEvent.getTag(),1);
                RankEntity rankEntity = (RankEntity) baseEvent.getObject();
                List<RankEntity.Rank> rankList = rankEntity.getList();
                // A new adapter is built for every reply, replacing the whole list instead of
                // appending to it.
                oilRankAdapter = new OilRankAdapter(this,rankList,type);
                list.setAdapter(oilRankAdapter);
                break;
            case 10208://排行榜获取失败
                if(loadDialog != null && loadDialog.isShowing()){
                    loadDialog.dismiss();
                }
                ToastUtils.showStringToast(this,baseEvent.getMsg());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it EventBus would keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
