/*
 * Shows one user's detail ledger in a paged XListView, with a coin balance above it and a hidden
 * exchange action. initView shows a progress dialog and starts the first GetOneBuyDetailsNet
 * request. The reply comes back through EventBus as a BaseEvent to onDateCallback, which stops the
 * list's loading indicator, updates both balances and then either creates the adapter or appends
 * rows. onLoadMore asks for the next page using the last row's gid as the cursor, and the action
 * field tells the callback which indicator to stop. The registration made in onCreateView must
 * stay in place until onDestroy for these replies to arrive.
 */
package com.belroria.roadleader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OneBuyDetailsAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyDetailsEntity;
import com.belroria.roadleader.net.GetOneBuyDetailsNet;
import com.belroria.roadleader.net.GetOneBuyReikiStoneFifthNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.OneBuyDetailsCoinsDialog;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyDetailsCoinsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    public static final String TAG = OneBuyDetailsCoinsFragment.class.getSimpleName();
    private String userid;
    private XListView listView;
    private TextView tv_exchange;
    private TextView tv_coins_num;
    private OneBuyDetailsEntity entity;
    /**
     * Balance read from getAccoin in the details reply; it is the only figure written to
     * tv_coins_num.
     */
    private int coinsNum;
    /**
     * Balance read from getOilcoin and never displayed. It is only handed to the exchange dialog
     * and checked against 100 before an exchange request is sent.
     */
    private int stoneNum;
    private OneBuyDetailsCoinsDialog oneBuyDetailsCoinsDialog;
    private OneBuyDetailsAdapter adapter;
    /**
     * Rows shown by the adapter; null until the first successful reply, and each later page is
     * appended to it.
     */
    private List<OneBuyDetailsEntity.OneBuyDetails> list;
    private String msg;
    /**
     * 0 while the first page loads and 1 once onLoadMore has asked for more, so the callback stops
     * either the header refresh or the footer load.
     */
    private int action;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is matched by unregister in onDestroy, so a view recreated without
        // destroying the fragment keeps the existing registration.
        View view = inflater.inflate(R.layout.fragment_one_buy_details_coins, null);
        userid = RoadApplication.getInstance().mUser.getUid();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        oneBuyDetailsCoinsDialog = new OneBuyDetailsCoinsDialog(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_exchange = (TextView) view.findViewById(R.id.tv_exchange);
        tv_exchange.setVisibility(View.GONE); // 这里 这个需求目前去掉
        tv_exchange.setOnClickListener(this);
        tv_coins_num = (TextView) view.findViewById(R.id.tv_coins_num);
        listView = (XListView) view.findViewById(R.id.listViewC);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is off, so onRefresh is never triggered from the list and only footer
        // paging fetches more rows.
        listView.setPullRefreshEnable(false);
        action = 0;
        CustomTipDialog.showTipDialog(getActivity(), "正在获取收支明细......");
        // Cursor 0 requests the first page; the third argument is 2 here and 1 in the stone
        // details fragment.
        new GetOneBuyDetailsNet(userid, 0, 2).execute(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange: // 这里 这个需求目前去掉
                oneBuyDetailsCoinsDialog.show();
                // The balance is passed each time the dialog opens, so it reflects the most recent
                // details reply.
                oneBuyDetailsCoinsDialog.setData(stoneNum);
                oneBuyDetailsCoinsDialog.setOnDialogClickListener(new OneBuyDetailsCoinsDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_dialog_dismiss:
                                oneBuyDetailsCoinsDialog.dismiss();
                                break;
                            case R.id.tv_dialog_confirm:
                                // Returning without dismissing keeps the dialog open; with
                                // stoneNum 60, for example, only the toast appears and no request
                                // is sent.
                                if (stoneNum < 100) {
                                    ToastUtils.showStringToast(getActivity(), "油币余额不足");
                                    return;
                                }
                                CustomTipDialog.showTipDialog(getActivity(), "正在获取灵石，请稍后......");
                                new GetOneBuyReikiStoneFifthNet(RoadApplication.getInstance().mUser.getUid(), 2).execute(true);
                                oneBuyDetailsCoinsDialog.dismiss();
                                break;
                        }
                    }
                });
                break;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent event) {
        switch (event.getEventId()) {
            // Events 10293 and 10294 only clear the progress dialog, and 10294 also shows a
            // failure toast.
            case 10293:
                CustomTipDialog.hideTipDialog();
                break;
            case 10294:
                CustomTipDialog.hideTipDialog();
                ToastUtils.showStringToast(getActivity(), "获取灵石失败");
                break;
            case 10297: // 收支明细
                CustomTipDialog.hideTipDialog();
                if (!"1".equals(event.getTag())) { // 标签为 "1" 的回调不属于本页
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    entity = (OneBuyDetailsEntity) event.getObject();
                    stoneNum = entity.getOilcoin().intValue();
                    coinsNum = entity.getAccoin().intValue();
                    tv_coins_num.setText("" + coinsNum);
                    // The first reply creates the adapter from its own list. Later pages are added
                    // to that field, so after 20 rows a page of 10 leaves 30 rows once
                    // notifyDataSetChanged runs.
                    if (adapter == null) {
                        list = entity.getList();
                        adapter = new OneBuyDetailsAdapter(getActivity(), list);
                        listView.setAdapter(adapter);
                    } else {
                        list.addAll(entity.getList());
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 10298: // 收支明细
                if (!"1".equals(event.getTag())) { // 标签为 "1" 的回调不属于本页
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    CustomTipDialog.hideTipDialog();
                    // Both load paths reach this toast, so it follows an empty first load as well
                    // as an exhausted later page.
                    ToastUtils.showStringToast(getActivity(), "暂无更多数据");
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only here pairs with the isRegistered guard in onCreateView, so recreating
        // the view keeps exactly one registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With no rows loaded there is no last id to page from, so the pull is ignored and the
        // footer is stopped.
        if (list != null && list.size() > 0) {
            action = 1;
            // If the last loaded row has gid 451, the next request is (userid, 451, 2), and its
            // rows are appended when 10297 arrives.
            int lastid = list.get(list.size() - 1).getGid();
            new GetOneBuyDetailsNet(userid, lastid, 2).execute(true);
        } else {
            listView.stopLoadMore();
        }
    }
}
