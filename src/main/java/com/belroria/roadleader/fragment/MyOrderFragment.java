/*
 * Shows the signed-in user's orders in a pull-to-refresh list, ten rows per page. onRefresh and
 * onLoadMore set the start offset and then call loadNextPageData, which sends a MyOrderNet
 * request. The reply comes back later as a BaseEvent through EventBus and is handled on the main
 * thread by onLoadNextPage, which appends rows and decides whether more pages may be pulled. The
 * status set by setOrderStatus goes into each request and also filters incoming events by their
 * tag, so instances with different statuses can share the bus. setOrderStatus and setFilterMode
 * have to be called before the view is created, because onCreateView triggers the first load.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.MyOrderAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MyOrderEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.MyOrderNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrderFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * The load mode picks which MyOrderNet constructor loadNextPageData uses, and setFilterMode
     * switches it to the filter mode.
     */
    private static final int MODE_LOAD_MY_ORDER = 1;
    private static final int MODE_FILTER_MY_ORDER = 2;

    public static final int ORDER_STATUS_ALL = 1;            //状态：全部订单
    public static final int ORDER_STATUS_IN_PROGRESS = 2;    //状态：进行中订单

    /**
     * With this filter type, onItemClick opens the detail page even when the entity's operation
     * type is not "1".
     */
    public static final int SEARCH_TYPE_CHEAP_GAS = 5;

    private User mUser;
    private XListView vList;
    private LinearLayout vTips;
    private MyOrderAdapter mMyOrderAdapter;
    /**
     * Offset of the current page, moved in steps of 10 to match the page size sent to MyOrderNet.
     */
    private int mStartPosition;
    private int mOrderLoadMode = MODE_LOAD_MY_ORDER;
    private int mOrderStatus = ORDER_STATUS_ALL;
    /**
     * Stays -1 until setFilterMode is called, and is only sent in a request while in filter mode.
     */
    private int mFilterType = -1;

    public MyOrderFragment setOrderStatus(int orderStatus) {
        mOrderStatus = orderStatus;
        return this;
    }

    public MyOrderFragment setFilterMode(int filterType) {
        mOrderLoadMode = MODE_FILTER_MY_ORDER;
        mFilterType = filterType;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_order, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        vList = (XListView) rootView.findViewById(R.id.myOrder_list);
        vTips = (LinearLayout) rootView.findViewById(R.id.myOrder_tips);
        // Pull-to-load stays off until a reply shows that the total is larger than what the
        // adapter holds.
        vList.setPullLoadEnable(false);
        vList.setPullRefreshEnable(true);
        vList.setXListViewListener(this);
        vList.setOnItemClickListener(this);
        mMyOrderAdapter = new MyOrderAdapter(getContext(), new ArrayList<MyOrderEntity>());
        vList.setAdapter(mMyOrderAdapter);
    }

    private void initData() {
        // Registered before onRefresh sends the first request, and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        mUser = RoadApplication.getInstance().mUser;
        onRefresh();
    }

    /**
     * 加载数据后刷新UI
     *
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNextPage(BaseEvent baseEvent) {
        // The tag is parsed as an int and compared with mOrderStatus, so replies meant for a
        // fragment with another status are ignored.
        if (baseEvent.getEventId() == 7005 &&
                Integer.valueOf(baseEvent.getTag()) == mOrderStatus) {
            vList.stopRefresh();
            vList.stopLoadMore();
            ArrayList<MyOrderEntity> myOrderEntities = (ArrayList<MyOrderEntity>) baseEvent.getObject();
            if (myOrderEntities != null && myOrderEntities.size() > 0) {
                vTips.setVisibility(View.GONE);
                mMyOrderAdapter.addAll(myOrderEntities);
                vList.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
            } else {
                // An empty reply shows the tips view only for the first page, so an empty later
                // page leaves the rows already loaded in place.
                if (mStartPosition == 0) {
                    vTips.setVisibility(View.VISIBLE);
                }
            }
            // getMsg is read as the total count. For example, with a total of 23, twenty loaded
            // rows keep pull-to-load on, and once the third page brings the count to 23 it is
            // switched off.
            if (mMyOrderAdapter.getCount() >= Integer.valueOf(baseEvent.getMsg())) {
                vList.setPullLoadEnable(false);
            } else {
                vList.setPullLoadEnable(true);
            }
        } else if (baseEvent.getEventId() == 7006 &&
                Integer.valueOf(baseEvent.getTag()) == mOrderStatus) {
            vList.stopRefresh();
            vList.stopLoadMore();
            // The other event id undoes the step that onLoadMore added, so the next pull asks for
            // the same page again, e.g. an offset of 20 goes back to 10. An offset of 0 is left
            // alone.
            if (mStartPosition > 0) {
                mStartPosition -= 10;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the offset reset before sending, so the reply refills the list
        // from scratch instead of appending to old rows.
        mMyOrderAdapter.clear();
        mStartPosition = 0;
        loadNextPageData();
    }

    @Override
    public void onLoadMore() {
        mStartPosition += 10;
        loadNextPageData();
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPageData() {
        if (MODE_FILTER_MY_ORDER == mOrderLoadMode) {
            // Both requests ask for 10 rows starting at mStartPosition, and the filter variant
            // also sends mFilterType.
            new MyOrderNet(mUser.getJ_Usr().getId(), mFilterType, mOrderStatus, mStartPosition, 10).execute(true);
        } else if (MODE_LOAD_MY_ORDER == mOrderLoadMode) {
            new MyOrderNet(mUser.getJ_Usr().getId(), mOrderStatus, mStartPosition, 10).execute(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports positions one higher than the adapter index, so 1 is subtracted before
        // looking up the entity.
        MyOrderEntity entity = mMyOrderAdapter.getItem(position - 1);

        // Only an operation type of exactly "1" counts, and the emptiness check runs first so
        // equals is never called on a null value.
        boolean canPerformOperation = !StringUtils.isEmpty(entity.getOperation_type()) &&
                                        entity.getOperation_type().equals("1");

        if(canPerformOperation || mFilterType == SEARCH_TYPE_CHEAP_GAS) {
            Intent intent = new Intent(getContext(),BrowserActivity.class);
            // The extra parameters are joined with '&', so they are appended to whatever query
            // string the detail URL already carries.
            intent.putExtra("url",
                    entity.getDetails_page_url()+String.format("&c_s=%1$s&userid=%2$s&phoneno=%3$s&unionid=%4$s",
                    J_Config.get().getCS(),mUser.getJ_Usr().getId(),mUser.getJ_Usr().getTel(),mUser.getJ_Usr().getWx_id()));
            intent.putExtra("isHiddenTitleBar",true);
            startActivity(intent);
        } else {
            // Otherwise the entity's alert message is shown in a dialog whose only button is OK.
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage(entity.getAlert_message())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
