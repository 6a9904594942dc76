/*
 * Lists the best recorded results for one activity, chosen by the jid intent extra, and opens a
 * details dialog for a chosen row. onCreate registers on EventBus, shows a loading tip and
 * requests the results before initView builds the list. The reply is handled on the main thread in
 * onDateCallback, which fills the adapter and the header text. Tapping a row's tv_my_codes view
 * requests that row's details with the tag 1, and the matching reply opens
 * OneBuyAchievementsDialog.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyAchievementsAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAchievementsEntity;
import com.belroria.roadleader.entity.OneBuyResultsInquiryEntity;
import com.belroria.roadleader.net.GetOneBuyAchievementsNet;
import com.belroria.roadleader.net.GetOneBuyResultsInquiryNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.OneBuyAchievementsDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyAchievementsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = OneBuyAchievementsActivity.class.getSimpleName();

    private String userid;
    private int jid;

    private OneBuyAchievementsAdapter adapter;
    private Context context;
    private TextView tv_ach_times;
    private RecyclerView recycler_view;

    private OneBuyResultsInquiryEntity inquiryEntity;

    private OneBuyAchievementsEntity achievementsEntity;

    /**
     * Rows from the 10346 reply. An item click reads the sid from this list by its position.
     */
    private List<OneBuyResultsInquiryEntity.OneBuyResultsInquiry> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_achievements);

        context = this;

        EventBus.getDefault().register(this);

        userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
        // jid falls back to 0 when the extra is missing.
        jid = getIntent().getIntExtra("jid", 0);

        // The tip stays up until a 10346 or 10347 reply hides it.
        CustomTipDialog.showTipDialog(context, "正在获取数据");

        new GetOneBuyResultsInquiryNet(userid, jid).execute(true);

        initView();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_ach_times = (TextView) findViewById(R.id.tv_ach_times);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // Adds a divider decoration with 0 dp of spacing.
        recycler_view.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(context, 0)));

        adapter = new OneBuyAchievementsAdapter(context);
        recycler_view.setAdapter(adapter);

        adapter.setOnItemClickListener(new OneBuyAchievementsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.tv_my_codes:
                        // The third argument 1 is the tag that the 10348 and 10349 handlers check
                        // with getPosition before they act.
                        new GetOneBuyAchievementsNet(userid, list.get(position).getSid(), 1).execute(true);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 10346://成功
                CustomTipDialog.hideTipDialog();
                inquiryEntity = (OneBuyResultsInquiryEntity) baseEvent.getObject();
                list = inquiryEntity.getList();
                if (list != null && list.size() != 0) {
                    // The header shows the last participation time and the row count, so 3 rows
                    // give "TOP3". A null or empty list leaves both the header and the adapter
                    // unchanged.
                    tv_ach_times.setText("截止该活动最后参与时间 " + inquiryEntity.getLasttime() + " 闯关成功的最好成绩记录（TOP" + list.size() + "）");
                    adapter.setList(list);
                }

                break;
            case 10347://失败
                CustomTipDialog.hideTipDialog();
                break;
            case 10348://成功
                // Events carrying any other position value are ignored here.
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    achievementsEntity = (OneBuyAchievementsEntity) baseEvent.getObject();
                    if (achievementsEntity != null) {
                        OneBuyAchievementsDialog oneBuyAchievementsDialog = new OneBuyAchievementsDialog(context);
                        // The dialog is shown first and then filled by setData.
                        oneBuyAchievementsDialog.show();
                        oneBuyAchievementsDialog.setData(achievementsEntity);
                    }
                }
                break;
            case 10349://失败
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
