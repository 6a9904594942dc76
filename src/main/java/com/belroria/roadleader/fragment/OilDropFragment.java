/*
 * Shows the current user's oil drop records as a paged list, with the drop total above it.
 * Building the view sends the first page request. Replies arrive as EventBus events that
 * onDataCallBack handles on the main thread: the first reply creates the adapter, and later
 * replies append to the same list. Pulling up calls onLoadMore, which pages by the id of the last
 * loaded record. The action field decides which XListView indicator a reply stops.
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
import com.belroria.roadleader.entity.OilDropEntity;
import com.belroria.roadleader.net.GetOilDropListNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OilDropFragment extends Fragment implements XListView.IXListViewListener {
    private static final String TAG = OilDropFragment.class.getSimpleName();
    private XListView listView;
    private Context mContext;
    private OilRecordAdapter oilRecordAdapter;
    private int type;
    /**
     * Only initData sets this to 0 and only onLoadMore sets it to 1, and onDataCallBack reads it
     * to choose between stopRefresh and stopLoadMore.
     */
    private int action;//0:刷新操作 1：加载更多
    /**
     * This is the list the adapter was built with; later pages are added to it in place.
     */
    private List<OilDropEntity.OilDrop> dropList;
    private String userid;
    private LinearLayout li_no_data;
    private TextView tv_no_data;
    private TextView tv_tip;
    private TextView tv_type;
    private ImageView iv_type;
    private TextView tv_num;
    private OilDropEntity oilDropEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registering before onCreateView sends the first request lets that reply be received;
        // onDestroy unregisters.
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
        // Refresh is disabled, so onRefresh does nothing and new requests come only from pull-up
        // loading.
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime(DateUtil.getStringByMills(System.currentTimeMillis()));
        listView.setFoot("系统只保留最近45天记录");
    }

    private void initData() {
        userid = RoadApplication.getInstance().mUser.getUid();
        action = 0;
        // Only the adapter is cleared, not dropList, so the next success reply replaces dropList
        // with its own page.
        oilRecordAdapter = null;
        // The first request passes 0 as the id, while onLoadMore passes the god id of the last
        // loaded record.
        new GetOilDropListNet(userid, 0).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // No tag is checked, so every event with this id is handled here.
            case 10209:
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    listView.setFoot("系统只保留最近45天记录");
                }
                oilDropEntity = (OilDropEntity) baseEvent.getObject();
                List<OilDropEntity.OilDrop> list = ((OilDropEntity) baseEvent.getObject()).getList();
                tv_num.setText(oilDropEntity.getTotal() + "");
                // A null or empty page stops further pull-up loading.
                if (list == null || list.size() == 0) {
                    listView.setPullLoadStop();
                }
                // The first reply takes its page list as dropList; for example, after pages of 10
                // and 7 records the list holds 17.
                if (oilRecordAdapter == null) {
                    dropList = list;
                    oilRecordAdapter = new OilRecordAdapter(mContext, dropList);
                    listView.setAdapter(oilRecordAdapter);
                } else {
                    if (list != null) {
                        dropList.addAll(list);
                    }
                    oilRecordAdapter.notifyDataSetChanged();
                }
                // The empty state appears only when nothing at all has been loaded.
                if (dropList == null || dropList.size() == 0) {
                    li_no_data.setVisibility(View.VISIBLE);
                    tv_tip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
            case 10210:
                // On failure, records already loaded stay visible; only an empty list switches to
                // the empty state.
                if (dropList == null || dropList.size() == 0) {
                    li_no_data.setVisibility(View.VISIBLE);
                    tv_tip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                if (action == 0) {
                    listView.stopRefresh();
                } else {
                    listView.stopLoadMore();
                    listView.setFoot("系统只保留最近45天记录");
                }
                // Each failure event shows its message as a toast.
                ToastUtils.showStringToast(mContext, baseEvent.getMsg());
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
        // A load-more with an empty list sends nothing, because the last record's id is needed as
        // the cursor.
        if (dropList!=null && dropList.size()>0){
            action = 1;
            // The last record's god id is the cursor for the next page request.
            int lastid = dropList.get(dropList.size()-1).getGod_id();
            new GetOilDropListNet(userid, lastid).execute(true);
        }
    }
}
