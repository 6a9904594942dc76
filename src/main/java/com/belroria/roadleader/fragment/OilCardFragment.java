/*
 * Lists the user's oil card records of type 2 from the last 90 days, ten per page, with the card
 * total shown above the list. initData sends the first GetOilCoinListNet request with the current
 * time as the cursor. onLoadMore sends the next request with the time of the last loaded record,
 * and the action field records which of the two is in flight. Replies arrive on the main thread
 * through EventBus in onDataCallBack, which keeps only tag "2", appends to the shared coinList and
 * shows the empty-state views. Pull-to-refresh is disabled and onRefresh does nothing.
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
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OilCardFragment extends Fragment implements XListView.IXListViewListener {
    private static final String TAG = OilCardFragment.class.getSimpleName();
    private XListView listView;
    private Context mContext;
    private OilRecordAdapter oilRecordAdapter;

    private OilCoinList oilCoinList;
    private String userid;
    private TextView tv_num;
    private LinearLayout li_no_data;
    /**
     * Taken from the first reply and handed to the adapter, and later pages are appended into this
     * same object. It can therefore be null if the first reply's list was null.
     */
    private List<OilCoinList.OilCoin> coinList;
    private TextView tv_type;
    private ImageView iv_type;
    private TextView tv_tip;
    private TextView tv_no_data;

    //0:下拉刷新  1:上拉加载
    private int action;
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscription spans the
        // fragment's whole lifetime rather than its view's.
        mContext = getActivity();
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
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        listView.setFoot("系统只保留最近90天记录");

    }

    private void initData() {
        tv_tip.setText("系统只保留最近90天记录");
        tv_no_data.setText("最近90天没有记录");
        tv_type.setText("当前油卡（毫升）:");
        iv_type.setImageResource(R.drawable.icon_card);
        userid = RoadApplication.getInstance().mUser.getUid();
        action = 0;
        // Type 2, page size 10 and the current time as the starting cursor. Setting action to 0
        // makes the reply stop the refresh indicator rather than the load-more one.
        new GetOilCoinListNet(userid, 2, 10, DateUtil.getStringByMills(System.currentTimeMillis())).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        String tag = baseEvent.getTag();
        switch (baseEvent.getEventId()) {
            case 10211:
                // Only replies tagged "2" are handled, matching the type sent in every request
                // here.
                if (tag.equals("2")) {
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                        listView.setFoot("系统只保留最近90天记录");
                    }
                    oilCoinList = (OilCoinList) baseEvent.getObject();
                    List<OilCoinList.OilCoin> list = oilCoinList.getList();
                    // The total is rewritten on every reply, not only the first.
                    tv_num.setText(NumberUtil.convertDoubleToInt(oilCoinList.getTotal()) + "");
                    // An empty or null page is taken to mean there are no further records, so
                    // pull-to-load is stopped.
                    if (list == null || list.size() == 0) {
                        listView.setPullLoadStop();
                    }
                    // The first reply creates the adapter around its list, even when that list is
                    // null, and later non-null pages are appended into it.
                    if (oilRecordAdapter == null) {
                        coinList = list;
                        oilRecordAdapter = new OilRecordAdapter(mContext, coinList, 2);
                        listView.setAdapter(oilRecordAdapter);
                    } else if (list != null) {
                        coinList.addAll(list);
                        oilRecordAdapter.notifyDataSetChanged();
                    }
                    // The empty-state views are only ever shown here and are never hidden again.
                    if (coinList == null || coinList.size() == 0) {
                        li_no_data.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tv_tip.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 10212:
                // Replies tagged with another type are skipped, while an untagged reply still goes
                // through the cleanup below.
                if (tag != null && !tag.equals("2")) {
                    break;
                }
                // If nothing has been loaded yet, the empty state is shown.
                if (coinList == null || coinList.size() == 0) {
                    li_no_data.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tv_tip.setVisibility(View.VISIBLE);
                }
                // action picks which indicator to stop, and the load-more path also restores the
                // footer text.
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    listView.setFoot("系统只保留最近90天记录");
                }
                if (tag.equals("2")) {
                    // The message carried by the event is shown as a toast.
                    ToastUtils.showStringToast(mContext, baseEvent.getMsg());
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty because pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Nothing is sent while the list is empty, since the cursor comes from the last record.
        // For example, after ten records the time of the tenth becomes the next request's cursor.
        if (coinList != null && coinList.size() > 0) {
            action = 1;
            String time = coinList.get(coinList.size() - 1).getT();
            new GetOilCoinListNet(userid, 2, 10, time).execute(true);
        }
    }
}
