/*
 * Shows how a reward code was calculated for one order. onCreate registers with EventBus, reads
 * the intent extras, shows a loading tip and starts GetOneBuyCalculationResultNet for the current
 * user and oid. The reply comes back as a BaseEvent handled on the main thread by onDateCallback,
 * which fills the list adapter and the three calculation lines. Tapping a row's codes view opens a
 * dialog for that row using the list stored by the callback. Registration in onCreate is paired
 * with unregistering in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyRewardCodeValueAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyCalculationResultEntity;
import com.belroria.roadleader.net.GetOneBuyCalculationResultNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.OneBuyViewNumberDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 奖励码产生
 */
@SuppressLint("DefaultLocale")
public class OneBuyRewardCodeValueActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OneBuyRewardCodeValueActivity.class.getSimpleName();

    private Context context;
    private TextView tv_back;
    private RecyclerView recycler_view;
    private OneBuyRewardCodeValueAdapter adapter;
    private List<OneBuyCalculationResultEntity.OneBuySlist> slists;

    private TextView tv_ach_times;
    private TextView tv_first;
    private TextView tv_second;
    private TextView tv_third;

    private OneBuyCalculationResultEntity resultEntity;
    private OneBuyViewNumberDialog oneBuyViewNumberDialog;
    private String np;
    private String code;
    private int oid;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_reward_code_value);
        // Registering before the request starts lets the reply event reach this activity.
        EventBus.getDefault().register(this);
        context = this;
        oneBuyViewNumberDialog = new OneBuyViewNumberDialog(context);
        // Falls back to 0 when the intent carries no oid.
        oid = this.getIntent().getIntExtra("oid", 0);
        code = this.getIntent().getStringExtra("code");
        np = this.getIntent().getStringExtra("np");
        name = this.getIntent().getStringExtra("name");
        CustomTipDialog.showTipDialog(context, "正在获取数据");
        // Event 10311 delivers the result and event 10312 reports failure; both are handled in
        // onDateCallback.
        new GetOneBuyCalculationResultNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), oid).execute(true);
        initView();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        // The title text shows the code passed in the intent, not anything from the network
        // result.
        tv_back.setText(String.format("幸运号：%s", code));

        tv_ach_times = (TextView) findViewById(R.id.tv_ach_times);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_third = (TextView) findViewById(R.id.tv_third);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(context, 0)));
        adapter = new OneBuyRewardCodeValueAdapter(context);
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new OneBuyRewardCodeValueAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.tv_my_codes:
                        oneBuyViewNumberDialog.show();
                        // Uses the row from slists, which only exists after event 10311 has
                        // arrived. np is parsed as an int on every tap.
                        oneBuyViewNumberDialog.setData(slists.get(position), name, Integer.parseInt(np));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10311:
                CustomTipDialog.hideTipDialog();
                resultEntity = (OneBuyCalculationResultEntity) baseEvent.getObject();
                slists = resultEntity.getSlist();
                // On an empty or null list the entity and list are still stored, but the adapter
                // and text views stay unchanged.
                if (slists == null || slists.size() == 0) break;
                adapter.setSlists(slists);
                // The first row's time is shown as the last participation time, and the row count
                // is shown as the number of records.
                tv_ach_times.setText(String.format("截止该活动最后参与时间 %s \n最后%d条全站参与时间记录", slists.get(0).getTime(), slists.size()));
                tv_first.setText(String.format("1、求和：%d（上面%d条记录电子凭证转换数据之和）", resultEntity.getSumdata(), slists.size()));
                // The remainder is the server's value and is not computed here; "%%" prints a
                // literal percent sign. For example, sum 1000, total 7 and remainder 6 print "1000
                // … %7 = 6".
                tv_second.setText(String.format("2、求余：%d（步骤1获得的数值）\n             %%%d（总参与人次）= %d（余数）", resultEntity.getSumdata(), resultEntity.getAllcount(), resultEntity.getRemainder()));
                // The final number is the remainder plus one, so a remainder of 6 shows 7.
                tv_third.setText(String.format("3、计算结果：%d（余数）+1 = %d", resultEntity.getRemainder(), resultEntity.getRemainder() + 1));
                break;
            case 10312:
                CustomTipDialog.hideTipDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
