/*
 * Lists a user's detail rows in a paged XListView under a stone balance, using the same
 * request-and-event cycle as the coins details page. initView shows a progress dialog and requests
 * the first page with cursor 0 and type argument 1. onDateCallback stays registered with EventBus
 * until onDestroy; it stops the loading indicator, sets tv_stone_num from getStonecoin, and
 * creates or extends the adapter's rows. onLoadMore pages on from the last row's gid and sets
 * action to 1, so the footer is stopped when the reply arrives.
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
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyDetailsStoneFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    public static final String TAG = OneBuyDetailsStoneFragment.class.getSimpleName();
    private String userid;
    private XListView  listView;
    private TextView tv_stone_num;
    private OneBuyDetailsEntity entity;
    private OneBuyDetailsAdapter adapter;
    private List<OneBuyDetailsEntity.OneBuyDetails> list;
    /**
     * 0 for the first load and 1 after a footer pull; it chooses between stopRefresh and
     * stopLoadMore when a 10297 or 10298 event comes back.
     */
    private int action;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_details_stone, null);
        userid = RoadApplication.getInstance().mUser.getUid();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_stone_num = (TextView) view.findViewById(R.id.tv_stone_num);
        listView = (XListView) view.findViewById(R.id.listViewS);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Refresh pulls are disabled, which leaves onRefresh with nothing to do.
        listView.setPullRefreshEnable(false);
        action = 0;// 头加载
        CustomTipDialog.showTipDialog(getActivity(), "正在获取收支明细......");
        new GetOneBuyDetailsNet(userid, 0, 1).execute(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent event) {
        switch (event.getEventId()) {
            case 10297: // 收支明细
                // The dialog is hidden before the tag check, so it closes even for events tagged
                // "2" that are otherwise skipped.
                CustomTipDialog.hideTipDialog();
                if (!"2".equals(event.getTag())) { // 标签为 "2" 的回调不属于本页
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    entity = (OneBuyDetailsEntity) event.getObject();
                    tv_stone_num.setText(entity.getStonecoin() + "");
                    // The first reply supplies the list object itself; later pages are added to
                    // that field and the adapter is told to redraw.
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
                if (!"2".equals(event.getTag())) { // 标签为 "2" 的回调不属于本页
                    if (action == 0) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                    CustomTipDialog.hideTipDialog();
                    ToastUtils.showStringToast(getActivity(), "暂无更多数据");
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the guarded register in onCreateView, so the subscription lasts through
        // view recreation until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With no rows there is no gid to page from, so nothing is requested.
        if (list != null && list.size() > 0) {
            action = 1;// 尾部加载
            // The last row's gid acts as the cursor; rows ending at gid 87, for example, lead to a
            // request (userid, 87, 1).
            int lastid = list.get(list.size() - 1).getGid();
            new GetOneBuyDetailsNet(userid, lastid, 1).execute(true);
        }
    }
}
