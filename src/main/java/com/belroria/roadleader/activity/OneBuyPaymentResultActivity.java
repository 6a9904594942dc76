/*
 * Shows the outcome of a level-purchase payment. onCreate reads the order number, level, name and
 * reward counts from the launching intent, subscribes to EventBus, and then initData shows the
 * name and avatar and, when there is an order number, starts a GetOneBuyPaymentResultNet request.
 * The reply arrives in onDateCallback. With stat 1 it marks the payment as successful, fills in
 * progress and rewards, and saves grade and name in OneBuyStoneAndLvDao for
 * OneBuyReikiStoneActivity to read. The subscription is dropped in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.entity.OneBuyPaymentResultEntity;
import com.belroria.roadleader.net.GetOneBuyPaymentResultNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.LoadDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyPaymentResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OneBuyPaymentResultActivity.class.getSimpleName();

    private Context context;
    private J_Usr user;

    private MyOilBean mMyOilBean;
    private OneBuyPaymentResultEntity resultEntity;
    private LoadDialog loadingDialog;

    private String orderno;     //订单编号
    private int grade;         //等级
    private String name;        //名字
    private int nums;             //灵石
    private int numc;             //油滴
    /**
     * Percentage of the level bar, set only by setData.
     */
    private int bfb;               //百分比

    private SimpleDraweeView simple_drawee_view;
    private TextView tv_name, tv_grade, tv_sf, tv_bfb, tv_num_drop, tv_num_stone;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_payment_result);

        context = this;

        loadingDialog = new LoadDialog(this);

        // Registration comes before initData starts the request, so the reply event already has a
        // subscriber.
        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser.getJ_Usr();

        // Missing extras fall back to grade 2, 4 stones and 100 oil drops. Missing string extras
        // stay null.
        mMyOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        orderno = getIntent().getStringExtra("orderno");
        grade = getIntent().getIntExtra("grade", 2);
        name = getIntent().getStringExtra("name");
        nums = getIntent().getIntExtra("nums", 4);
        numc = getIntent().getIntExtra("numc", 100);

        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.tv_return).setOnClickListener(this);

        tv_sf = (TextView) findViewById(R.id.tv_sf);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_bfb = (TextView) findViewById(R.id.tv_bfb);

        simple_drawee_view = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_num_drop = (TextView) findViewById(R.id.tv_num_drop);
        tv_num_stone = (TextView) findViewById(R.id.tv_num_stone);
    }

    public void initData() {
        // With an empty or missing order number nothing is requested, so no result event arrives,
        // tv_sf keeps its layout text and setData never runs.
        if (!StringUtils.isEmpty(orderno)) {
            new GetOneBuyPaymentResultNet(RoadApplication.getInstance().mUser.getUid(), orderno).execute(true);
        }

        String url = "";
        // The passed MyOilBean takes priority. The logged-in user's name and head image are used
        // only when no bean was sent.
        if (mMyOilBean != null) {
            tv_name.setText(mMyOilBean.getName());
            url = mMyOilBean.getHead();
        } else {
            tv_name.setText(user.getName());
            url = user.getHead_img();
        }

        simple_drawee_view.setImageURI(url);
    }

    @SuppressLint("DefaultLocale")
    public void setData() {
        // Level as a share of 40, scaled to percent and truncated by the int cast. For example,
        // grade 2 gives 2/40*100 = 5, and grade 3 gives 7.5, shown as 7.
        bfb = (int) ((grade / 40F) * 100);
        progressBar.setSecondaryProgress(bfb);
        tv_bfb.setText(String.format("%d%%", bfb));

        tv_grade.setText(String.format("等级LV%d：%s", grade, name));
        tv_num_drop.setText(String.format("+%d", numc));
        tv_num_stone.setText(String.format("+%d", nums));

        // These saved values replace the bean's level and honour in
        // OneBuyReikiStoneActivity.initData, which falls back to the bean only while grade is 0
        // and name is null.
        OneBuyStoneAndLvDao.setGradeLv(grade);
        OneBuyStoneAndLvDao.setNameLv(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_return:
                // The stone exchange screen's class is passed to AppManager.findFinishActivity
                // before this screen finishes itself.
                AppManager.getAppManager().findFinishActivity(OneBuyReikiStoneActivity.class);
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {

            // Event 10295 carries an OneBuyPaymentResultEntity.
            case 10295:
                resultEntity = (OneBuyPaymentResultEntity) baseEvent.getObject();
                // Stat 0 only dismisses the loading dialog if it is showing and leaves the status
                // text unchanged. Stat 1 is success, and any other stat is shown as failure.
                if (resultEntity.getStat() == 0) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else if (resultEntity.getStat() == 1) {
                    tv_sf.setText("支付成功");
                    setData();
                } else {
                    tv_sf.setText("支付失败");
                }
                break;

            // Event 10296 is treated as a failed payment without reading any payload.
            case 10296:
                tv_sf.setText("支付失败");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
