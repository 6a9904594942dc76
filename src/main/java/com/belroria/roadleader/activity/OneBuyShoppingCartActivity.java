/*
 * Shopping-cart screen backed by the class-level OneBuyGoodsDao. onCreate clears every selection,
 * takes the DAO's list and wraps it in the adapter. An AdapterDataObserver recomputes the totals
 * each time the adapter reports a change; it splits the cost into coins the user holds (getAc) and
 * a shortfall shown in ll_rmb. A long press asks whether to delete an item through
 * GetOneBuyShoppingCartNet, and onResume requests the live coin balance through
 * GetOneBuyRealTimeQueryNet. Both replies come back as BaseEvents handled in onDataBack.
 * Settlement passes the coin and cash amounts plus a bundle of selected id-to-quantity pairs to
 * OneBuyFillInAnOrderActivity.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyShoppingCartAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyGoodsDao;
import com.belroria.roadleader.entity.OneBuyRealTimeQueryEntity;
import com.belroria.roadleader.net.GetOneBuyRealTimeQueryNet;
import com.belroria.roadleader.net.GetOneBuyShoppingCartNet;
import com.belroria.roadleader.net.OneBuyGoods;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车
 */

public class OneBuyShoppingCartActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OneBuyShoppingCartActivity.class.getSimpleName();

    private Context context;
    private ImageView iv_back;
    private ImageView iv_not_select_all;
    private ImageView iv_select_all;
    private TextView tv_number;
    private TextView tv_num;
    private RelativeLayout rl_selected;
    private LinearLayout ll_rmb;
    private TextView tv_coins_number;
    private TextView tv_coins_num;
    private TextView tv_back;
    private TextView tv_settlement;
    private RecyclerView recyclerView;
    private OneBuyShoppingCartAdapter adapter;

    /**
     * Evaluated at field initialisation, then assigned again in onCreate after the selection is
     * cleared. This local flag decides which way the select-all toggle goes.
     */
    private boolean isSelected = OneBuyGoodsDao.isAllSelect();
    private AlertDialog delDialog;
    /**
     * The same list instance handed to the adapter. The long-press handler indexes it by adapter
     * position.
     */
    List<OneBuyGoods> list;
    private OneBuyRealTimeQueryEntity queryEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_shopping_cart);
        EventBus.getDefault().register(this);
        context = this;
        // 初始化购物车选中状态
        OneBuyGoodsDao.clearSelect();
        // Read after clearSelect, so the list and isAllSelect reflect the cleared state.
        list = OneBuyGoodsDao.getList();
        isSelected = OneBuyGoodsDao.isAllSelect();
        // Created before initView because initView registers the observer and listeners on it.
        adapter = new OneBuyShoppingCartAdapter(list);
        initView();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_number.setText("我的蚂蚁币：" + OneBuyGoodsDao.getAc());

        rl_selected = (RelativeLayout) findViewById(R.id.rl_selected);
        iv_not_select_all = (ImageView) findViewById(R.id.iv_not_select_all);
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
        tv_coins_num = (TextView) findViewById(R.id.tv_coins_num);
        tv_coins_number = (TextView) findViewById(R.id.tv_coins_number);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(context, 0)));
        // The observer is registered before setAdapter. Its three callbacks repeat the same
        // refresh. It uses ll_rmb and tv_settlement, which are only assigned at the end of
        // initView, so no notification may arrive before then.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                tv_num.setText(adapter.getCount() + "蚂蚁币");
                // Splits the total against the coin balance. With a total of 120 and a balance of
                // 100, ll_rmb shows with 20 in tv_coins_number and 100 in tv_coins_num. With a
                // total of 80, ll_rmb is hidden and tv_coins_num shows 80.
                if (adapter.getCount() > OneBuyGoodsDao.getAc()) {
                    ll_rmb.setVisibility(View.VISIBLE);
                    tv_coins_number.setText(String.valueOf(adapter.getCount() - OneBuyGoodsDao.getAc()));
                    tv_coins_num.setText(String.valueOf(OneBuyGoodsDao.getAc()));
                } else {
                    ll_rmb.setVisibility(View.GONE);
                    tv_coins_num.setText(String.valueOf(adapter.getCount()));
                }
                // Shows how many items are selected, then syncs the select-all icons with the
                // DAO's state rather than with isSelected.
                tv_settlement.setText(String.format("去结算(%d)", adapter.getSelectNum()));
                if (OneBuyGoodsDao.isAllSelect()) {
                    iv_not_select_all.setVisibility(View.GONE);
                    iv_select_all.setVisibility(View.VISIBLE);
                } else {
                    iv_not_select_all.setVisibility(View.VISIBLE);
                    iv_select_all.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                tv_num.setText(adapter.getCount() + "蚂蚁币");
                if (adapter.getCount() > OneBuyGoodsDao.getAc()) {
                    ll_rmb.setVisibility(View.VISIBLE);
                    tv_coins_number.setText(String.valueOf(adapter.getCount() - OneBuyGoodsDao.getAc()));
                    tv_coins_num.setText(String.valueOf(OneBuyGoodsDao.getAc()));
                } else {
                    ll_rmb.setVisibility(View.GONE);
                    tv_coins_num.setText(String.valueOf(adapter.getCount()));
                }
                tv_settlement.setText(String.format("去结算(%d)", adapter.getSelectNum()));
                if (OneBuyGoodsDao.isAllSelect()) {
                    iv_not_select_all.setVisibility(View.GONE);
                    iv_select_all.setVisibility(View.VISIBLE);
                } else {
                    iv_not_select_all.setVisibility(View.VISIBLE);
                    iv_select_all.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                tv_num.setText(adapter.getCount() + "蚂蚁币");
                if (adapter.getCount() > OneBuyGoodsDao.getAc()) {
                    ll_rmb.setVisibility(View.VISIBLE);
                    tv_coins_number.setText(String.valueOf(adapter.getCount() - OneBuyGoodsDao.getAc()));
                    tv_coins_num.setText(String.valueOf(OneBuyGoodsDao.getAc()));
                } else {
                    ll_rmb.setVisibility(View.GONE);
                    tv_coins_num.setText(String.valueOf(adapter.getCount()));
                }
                tv_settlement.setText(String.format("去结算(%d)", adapter.getSelectNum()));
                if (OneBuyGoodsDao.isAllSelect()) {
                    iv_not_select_all.setVisibility(View.GONE);
                    iv_select_all.setVisibility(View.VISIBLE);
                } else {
                    iv_not_select_all.setVisibility(View.VISIBLE);
                    iv_select_all.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Despite the method name, this is the long-press handler; it confirms before deleting.
        adapter.setOnItemLongClickListener(new OneBuyShoppingCartAdapter.OnItemLongClickListener() {
            @Override
            public void onItemClick(final int position) {
                // 确认是否移除商品
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                delDialog = builder.setTitle("你确定要将该商品从购物车中移除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delDialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends a "del" request with the item's id as a string and passes
                                // the item object along. On event 10335, onDataBack removes the
                                // event's object from the DAO.
                                new GetOneBuyShoppingCartNet(RoadApplication.getInstance().mUser.getUid(), list.get(position).getId() + "", "del", 1, list.get(position)).execute(true);
                                // The tip is hidden by event 10335 or 10336 in onDataBack.
                                CustomTipDialog.showTipDialog(context, "正在删除商品");
                            }
                        }).create();
                delDialog.show();
            }
        });
        rl_selected.setOnClickListener(this);

        ll_rmb = (LinearLayout) findViewById(R.id.ll_rmb);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        tv_settlement = (TextView) findViewById(R.id.tv_settlement);
        tv_settlement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_selected:
                // Sets every item in the DAO list to the new state. notifyDataSetChanged then
                // fires the observer, which recomputes the totals and re-syncs the icons from the
                // DAO.
                if (!isSelected) {
                    iv_not_select_all.setVisibility(View.GONE);
                    iv_select_all.setVisibility(View.VISIBLE);
                    isSelected = true;
                    List<OneBuyGoods> oneBuyGoodsList = OneBuyGoodsDao.getList();
                    for (OneBuyGoods o : oneBuyGoodsList) {
                        o.setSelect(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    iv_not_select_all.setVisibility(View.VISIBLE);
                    iv_select_all.setVisibility(View.GONE);
                    isSelected = false;
                    List<OneBuyGoods> oneBuyGoodsList = OneBuyGoodsDao.getList();
                    for (OneBuyGoods o : oneBuyGoodsList) {
                        o.setSelect(false);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_settlement:
                // Settlement needs at least one selected item; otherwise it shows a toast and
                // stays on this screen.
                if (adapter.getSelectNum() == 0) {
                    ToastUtils.showStringToast(this, "请选择想要购买的商品");
                    return;
                }
                Intent intent = new Intent(context, OneBuyFillInAnOrderActivity.class);
                // Uses the same split as the observer. A total of 120 with a balance of 100 sends
                // coin 100.0 and cash 20.0; when the balance covers the total, only coin is sent
                // and no cash extra is added.
                if (adapter.getCount() > OneBuyGoodsDao.getAc()) {
                    intent.putExtra("coin", (float) OneBuyGoodsDao.getAc());
                    intent.putExtra("cash", (float) (adapter.getCount() - OneBuyGoodsDao.getAc()));
                } else
                    intent.putExtra("coin", (float) adapter.getCount());
                Bundle bundle = new Bundle();
                // Only selected items go into the bundle, keyed by item id and mapped to quantity.
                // A repeated id would overwrite the earlier entry.
                for (OneBuyGoods good : list) {
                    if (good.isSelect())
                        bundle.putInt(good.getId(), good.getNum());
                }
                intent.putExtra("goods", bundle);
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent) {
        // Event ids: 10335 and 10336 are delete success and failure, 10342 refreshes the list and
        // icons, and 10354 and 10355 are the balance query's success and failure.
        if (baseEvent.getEventId() == 10335) {
            CustomTipDialog.hideTipDialog();
            ToastUtils.showStringToast(this, "已删除该商品");
            OneBuyGoodsDao.removeGood((OneBuyGoods) baseEvent.getObject());
            adapter.notifyDataSetChanged();
        } else if (baseEvent.getEventId() == 10336) {
            CustomTipDialog.hideTipDialog();
            ToastUtils.showStringToast(this, "删除商品失败");
        } else if (baseEvent.getEventId() == 10342)
        {
            adapter.notifyDataSetChanged();
            if (OneBuyGoodsDao.isAllSelect()) {
                iv_not_select_all.setVisibility(View.GONE);
                iv_select_all.setVisibility(View.VISIBLE);
            } else {
                iv_not_select_all.setVisibility(View.VISIBLE);
                iv_select_all.setVisibility(View.GONE);
            }
        } else if (baseEvent.getEventId() == 10354) {
            // Only events with position 3 are handled, the same value onResume passes as the last
            // request argument.
            if (baseEvent.getPosition() == 3) {
                CustomTipDialog.hideTipDialog();
                queryEntity = (OneBuyRealTimeQueryEntity) baseEvent.getObject();
                // The balance stored in the DAO drops any fractional part through intValue, while
                // the label shows the unconverted value. The notify makes the observer redo the
                // coin/cash split against the new balance.
                OneBuyGoodsDao.setAc(queryEntity.getCoin_total().intValue());
                tv_number.setText("我的蚂蚁币：" + queryEntity.getCoin_total());
                adapter.notifyDataSetChanged();
            }
        } else if (baseEvent.getEventId() == 10355) {
            if (baseEvent.getPosition() == 3)
                CustomTipDialog.hideTipDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the activity while it is being
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the coin balance and the split
        // are refreshed, for example after coming back from the order screen.
        new GetOneBuyRealTimeQueryNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), 2, 3).execute(true);
    }
}
