/*
 * Shows the oil-welfare screen, with coin, card and cash totals above a two-column grid of
 * exchange items, and runs the exchange flow. onCreate registers on EventBus before initView sends
 * the list and sign-in requests, so their reply events reach onCallback on the main thread. A
 * 10201 reply fills the grid and calls initData, which writes the totals and installs the item
 * click rules. A click can start an exchange through commodityNet, open another activity whose
 * result in onActivityResult starts an exchange, show the sign-in prompt, or show a notice through
 * runDialog, which hides itself after 1.5 seconds.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.mob.MobSDK;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OilWelfareAgencyAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilCommodityExchangeEntity;
import com.belroria.roadleader.entity.OilExchangeListEntity;
import com.belroria.roadleader.entity.OilSignInAndInquiryEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.OilCommodityExchangeNet;
import com.belroria.roadleader.net.OilExchangeListNet;
import com.belroria.roadleader.net.OilSignInAndInquiryNet;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OilWelfareAgencyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_oil_coin;
    private TextView tv_oil_card;
    private TextView tv_oil_balance;
    private TextView tv_sign_in_day;
    private TextView tv_dialog;

    private RecyclerView recycler_view;

    private RelativeLayout rl_prompt;
    private RelativeLayout rl_dialog;

    private OilWelfareAgencyAdapter adapter;

    User user;

    J_Usr mJ_usr;

    /**
     * Items shown in the grid. Each 10201 reply is appended with addAll, and click positions index
     * into this list.
     */
    private List<OilExchangeListEntity.OilExchangeEntity> oilListE = new ArrayList<>();

    /**
     * Totals from the list reply. initData shows them, and the click rules compare its card total
     * with the 1000 and 2000 thresholds.
     */
    private OilExchangeListEntity oilExchangeEntity;

    /**
     * Sign-in state. Its getDays value decides whether the gid 4 item can be exchanged.
     */
    private OilSignInAndInquiryEntity oilInquiryEntity;

    /**
     * The Handler is created with the activity on the main thread, so the delayed hide in
     * runDialog runs on the UI thread.
     */
    Handler mHandler = new Handler();

    private Context context;

    public static final String TAG = "OilWelfareAgencyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses dark status bar icons over a translucent status bar, so the layout draws underneath
        // it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//实现沉浸式
        StatusBarCompat.setTranslucent(getWindow(), true);

        setContentView(R.layout.activity_oil_welfare_agency);

        context = this;

        // Registration comes before initView sends its requests, so their reply events are not
        // missed. onDestroy unregisters.
        EventBus.getDefault().register(context);

        // Both user fields are set only when the application holds a user, and initView reads both
        // to build its requests.
        if (RoadApplication.getInstance().mUser != null) {
            user = RoadApplication.getInstance().mUser;
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();

        }
        //加载UI
        initView();
    }

    public void initView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_oil_coin = (TextView) findViewById(R.id.tv_oil_coin);
        tv_oil_card = (TextView) findViewById(R.id.tv_oil_card);
        tv_oil_balance = (TextView) findViewById(R.id.tv_oil_balance);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        rl_prompt = (RelativeLayout) findViewById(R.id.rl_prompt);
        tv_sign_in_day = (TextView) findViewById(R.id.tv_sign_in_day);
        rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);

        rl_prompt.setVisibility(View.GONE);
        rl_dialog.setVisibility(View.GONE);

        findViewById(R.id.tv_btn).setOnClickListener(this);

        // Fetches the exchange list with the user id and last GPS value. The grid stays empty
        // until a 10201 event carries an OilExchangeListEntity.
        new OilExchangeListNet(mJ_usr.getId(), user.getLastGps()).execute(true);

        // Its reply (event 10205) fills oilInquiryEntity. Item gid 4 reads that field when
        // clicked, so a click before this reply arrives is ignored.
        new OilSignInAndInquiryNet(mJ_usr.getId(), 0).execute(true);

        adapter = new OilWelfareAgencyAdapter(context);
        recycler_view.setAdapter(adapter);

        // Lays the grid out in two columns. The adapter is already attached, and rows arrive later
        // through setList.
        recycler_view.setLayoutManager(new GridLayoutManager(MobSDK.getContext(), 2));
    }

    /**
     * Called only from the 10201 handler, after oilExchangeEntity and oilListE are set. The coin
     * total is shown with four decimals, so 12.5 becomes "12.5000", while card and cash are shown
     * as whole numbers through NumberUtil. Each call installs a fresh click listener.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public void initData() {
        //列表展示数据
        tv_oil_coin.setText(String.format("%1$.4f", oilExchangeEntity.getCoin_total()));
        tv_oil_card.setText(NumberUtil.convertFloatToInt(oilExchangeEntity.getCard_total()) + "");
        tv_oil_balance.setText(NumberUtil.convertFloatToInt(oilExchangeEntity.getCash_total()) + "");

        adapter.setOnItemClickLitener(new OilWelfareAgencyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatches on the item's gid, not its position. Gid 5 only shows a notice. Gid 4
                // needs five sign-in days and a card total of 2000, and gid 3 needs 1000. Gid 2
                // opens car binding as request 2, and gid 1 needs a completed profile, otherwise
                // it opens the profile screen as request 1. Example: with a card total of 1500,
                // gid 3 exchanges, but gid 4 with five days shows the low-card notice.
                if (oilListE.get(position).getGid() == 5) {
                    runDialog("路网红包正在建设中，敬请期待");
                } else if (oilListE.get(position).getGid() == 4 && oilInquiryEntity != null) {
                    if (oilInquiryEntity.getDays() >= 5) {
                        if (NumberUtil.convertFloatToInt(oilExchangeEntity.getCard_total()) >= 2000) {
                            commodityNet(position);
                        } else {
                            runDialog("剩余油卡不足");
                        }
                    } else {
                        // With 3 days, for example, the prompt names day 3 and the back controls
                        // stay disabled until tv_btn closes it.
                        rl_prompt.setVisibility(View.VISIBLE);
                        tv_sign_in_day.setText(String.format("第%d天签到，连续签到5天即可获得现金兑换资格", oilInquiryEntity.getDays()));
                        changeState(false);
                    }
                } else if (oilListE.get(position).getGid() == 3) {
                    if (NumberUtil.convertFloatToInt(oilExchangeEntity.getCard_total()) >= 1000) {
                        commodityNet(position);
                    } else {
                        runDialog("剩余油卡不足");
                    }
                } else if (oilListE.get(position).getGid() == 2) {
                    startActivityForResult(new Intent(context, OilBindCarActivity.class), 2);
                } else if (oilListE.get(position).getGid() == 1) {
                    if (Local.isComplete) {
                        commodityNet(position);
                    } else {
                        runDialog("请先完善个人资料信息，然后领取油卡");
                        // The notice and the profile screen start together. A confirmed result
                        // then exchanges through onActivityResult.
                        startActivityForResult(new Intent(context, MyInformationActivity.class), 1);
                    }
                }

            }
        });
    }

    //兑换网络
    public void commodityNet(int position) {
        // Sends the item's gid as a string and passes the list position as the third argument.
        new OilCommodityExchangeNet(mJ_usr.getId(), oilListE.get(position).getGid() + "", position).execute(true);
    }

    //设置返回按钮是否可点击
    public void changeState(boolean state) {
        // Toggles only the two on-screen back controls. It is called with false while the sign-in
        // prompt is visible.
        findViewById(R.id.ll_back).setEnabled(state);
        findViewById(R.id.iv_back).setEnabled(state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_btn:
                rl_prompt.setVisibility(View.GONE);
                changeState(true);
                break;
        }
    }

    /**
     * Each event id is tested in its own if. The ids 10202, 10204 and 10206 only show a fixed
     * notice or the event's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("DefaultLocale")
    public void onCallback(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 10201) {
            oilExchangeEntity = (OilExchangeListEntity) baseEvent.getObject();
            if (oilExchangeEntity != null) {
                oilListE.addAll(oilExchangeEntity.getList());
                adapter.setList(oilListE);
                adapter.notifyDataSetChanged();
                initData();


            }
        }
        if (baseEvent.getEventId() == 10202) {
            runDialog("未获取到数据");
        }

        if (baseEvent.getEventId() == 10203) {
            OilCommodityExchangeEntity oilCommodityEntity = (OilCommodityExchangeEntity) baseEvent.getObject();
            // A total is written only when the reply carries a non-empty string for it, so a
            // missing field keeps the value set by initData.
            if(oilCommodityEntity.getCoin_total() != null && oilCommodityEntity.getCoin_total().length() != 0){
                tv_oil_coin.setText(oilCommodityEntity.getCoin_total());
            }
            if(oilCommodityEntity.getCard_total() != null && oilCommodityEntity.getCard_total().length() != 0){
                // The card total is parsed as a double with 0.0 as the fallback argument, then
                // shown as an integer through %d.
                tv_oil_card.setText(String.format("%d", (NumberUtil.convertDoubleToInt(
                        NumberUtil.parseDouble(oilCommodityEntity.getCard_total(), 0.0)))));
            }
            if(oilCommodityEntity.getCash_total() != null && oilCommodityEntity.getCash_total().length() != 0){
                tv_oil_balance.setText(oilCommodityEntity.getCash_total());
            }

            int position = baseEvent.getPosition();
            // The adapter row at the event's position has its status reset to 0, for every
            // position except 3.
            if (position != 3) {
                adapter.setStatus(0, position);
            }
            String msg = baseEvent.getMsg();
            runDialog(msg);
            LogUtils.d(TAG, "兑换后返回数据  msg =" + msg);

        }
        if (baseEvent.getEventId() == 10204) {
            String msg = baseEvent.getMsg();
            runDialog(msg);
        }

        if (baseEvent.getEventId() == 10205) {
            oilInquiryEntity = (OilSignInAndInquiryEntity) baseEvent.getObject();
        }

        if (baseEvent.getEventId() == 10206) {
            String msg = baseEvent.getMsg();
            runDialog(msg);
        }

    }

    //请求码
    //我的信息1  绑定油卡2
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // Request 1 reads the "confirm" extra and request 2 reads "boolean"; a result
                    // without data is ignored. These exchange the fixed list positions 0 and 1, so
                    // they rely on the gid 1 and gid 2 items being first in the list.
                    if (data.getStringExtra("confirm").equals("true")) {
                        commodityNet(0);
                    }
                    break;
                case 2:
                    if (data.getStringExtra("boolean").equals("true")) {
                        runDialog("绑定成功");
                        commodityNet(1);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no further events reach the finishing activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Shows the overlay message and posts its hide 1500 ms later. Each call posts its own hide.
     */
    public void runDialog(String message) {
        rl_dialog.setVisibility(View.VISIBLE);
        tv_dialog.setText(message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_dialog.setVisibility(View.GONE);
            }
        }, 1500);
    }

}
