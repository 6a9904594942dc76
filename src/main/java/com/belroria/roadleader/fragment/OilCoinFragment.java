/*
 * Shows the current user's oil coin records as a paged list, with the coin total above it.
 * Building the view resets the paging state and sends the first page request. Replies come back as
 * EventBus events, which onDataCallBack handles on the main thread: the first page creates the
 * adapter, and later pages are appended to the same list. Pulling up calls onLoadMore, which asks
 * for the next page using the time of the last loaded record. The action field tells the callback
 * which XListView indicator to stop.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.OilRecordAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilCoinList;
import com.belroria.roadleader.net.GetOilCoinListNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OilCoinFragment extends Fragment implements XListView.IXListViewListener {
    private static final String TAG = OilCoinFragment.class.getSimpleName();
    private XListView listView;
    private Context mContext;
    private OilRecordAdapter oilRecordAdapter;
    private int type;
    /**
     * Only initData sets this to 0 and only onLoadMore sets it to 1, so once a load-more has run
     * it stays 1 for every later reply.
     */
    private int action;//0:刷新操作 1：加载更多
    /**
     * This is the same list object the adapter was built with, so appending to it and calling
     * notifyDataSetChanged updates the display.
     */
    private List<OilCoinList.OilCoin> coinList;
    private String userid;
    private LinearLayout li_no_data;
    private TextView tv_no_data;
    private TextView tv_tip;
    private TextView tv_type;
    private ImageView iv_type;
    private TextView tv_num;
    private OilCoinList oilCoinList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registering here, before onCreateView sends the first request, lets the first reply be
        // received; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drop, null);
        LogUtils.d(TAG, "onCreateView");
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        iv_type = (ImageView) view.findViewById(R.id.iv_type);
        li_no_data = (LinearLayout) view.findViewById(R.id.li_no_data);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // With pull-to-refresh off, onRefresh stays empty and only pull-up loading can start a new
        // request.
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        listView.setFoot("系统只保留最近45天记录");
    }

    private void initData() {
        tv_type.setText("当前油币（个）:");
        iv_type.setImageResource(R.drawable.icon_coin_big);
        userid = RoadApplication.getInstance().mUser.getUid();
        action = 0;
        // Clearing the adapter and the list makes the next reply count as a first page, so a
        // recreated view rebuilds the list instead of appending to it.
        oilRecordAdapter = null;
        coinList = null;
        // Sends the first page request with arguments 1 and 10 and the current time as the
        // starting point; the result arrives later through onDataCallBack.
        new GetOilCoinListNet(userid, 1, 10, DateUtil.getStringByMills(System.currentTimeMillis())).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        String tag = baseEvent.getTag();
        switch (baseEvent.getEventId()) {
            case 10211:
                // A success reply with any other tag is ignored entirely, including its
                // indicators.
                if (tag.equals("1")) {
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                        listView.setFoot("系统只保留最近45天记录");
                    }
                    oilCoinList = (OilCoinList) baseEvent.getObject();
                    List<OilCoinList.OilCoin> list = ((OilCoinList) baseEvent.getObject()).getList();
                    tv_num.setText(oilCoinList.getTotal() + "");
                    // A null or empty page turns off further pull-up loading.
                    if (list == null || list.size() == 0) {
                        listView.setPullLoadStop();
                    }
                    // A null adapter marks the first page, and the page list itself becomes
                    // coinList; later pages append, so two pages of 10 leave 20 records.
                    if (oilRecordAdapter == null) {
                        coinList = list;
                        oilRecordAdapter = new OilRecordAdapter(mContext, coinList, 1);
                        listView.setAdapter(oilRecordAdapter);
                    } else {
                        if (list != null) {
                            coinList.addAll(list);
                        }
                        oilRecordAdapter.notifyDataSetChanged();
                    }
                    // The empty state replaces the list only when no record is loaded at all;
                    // nothing here switches the list back on.
                    if (coinList == null || coinList.size() == 0) {
                        li_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tv_tip.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 10212:
                // Failures with a non-null tag other than "1" are skipped.
                if (tag != null && !tag.equals("1")) {
                    break;
                }
                // A failed first load shows the empty state, while records that are already loaded
                // stay visible.
                if (coinList == null || coinList.size() == 0) {
                    li_no_data.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tv_tip.setVisibility(View.VISIBLE);
                }
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    listView.setFoot("系统只保留最近45天记录");
                }
                // Only a failure tagged "1" is shown as a toast.
                if (tag.equals("1")) {
                    ToastUtils.showStringToast(mContext, baseEvent.getMsg()
                    );
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The last record supplies the paging cursor, so nothing is requested while the list is
        // empty.
        if (coinList!=null && coinList.size()>0){
            action = 1;
            // The last loaded record's time string becomes the starting point of the next request,
            // so paging continues after that entry.
            String time = coinList.get(coinList.size()-1).getT();
            new GetOilCoinListNet(userid, 1, 10, time).execute(true);
        }
    }
}
