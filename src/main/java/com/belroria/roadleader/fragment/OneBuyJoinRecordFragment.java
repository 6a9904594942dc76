/*
 * Lists the current user's join records and routes row actions: claiming a reward, filling in a
 * shipping address, or viewing the user's numbers in a dialog. onCreateView and later visibility
 * changes start GetOneBuyJoinRecordNet. EventBus delivers the results to onDataBack on the main
 * thread, by event id. A number request remembers the tapped row in posi, and the 10303 handler
 * reads that row's name and np. So list and posi must still describe the same row when the reply
 * arrives.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.OneBuyEditAddressActivity;
import com.belroria.roadleader.activity.OneBuyRewardCodeValueActivity;
import com.belroria.roadleader.adapter.OneBuyRecordAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyJoinRecordEntity;
import com.belroria.roadleader.entity.OneBuyMyNumberEntity;
import com.belroria.roadleader.net.GetOneBuyJoinRecordNet;
import com.belroria.roadleader.net.GetOneBuyMyNumberNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.OneBuyRecordDialog;
import com.belroria.roadleader.view.OneBuyViewNumberDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的夺宝记录-参与记录
 */
public class OneBuyJoinRecordFragment extends Fragment {
    private RecyclerView recycler_view;
    private OneBuyRecordAdapter adapter;
    private OneBuyJoinRecordEntity entity;
    /**
     * The last non-empty record list; row clicks and the 10303 handler both index into it.
     */
    private List<OneBuyJoinRecordEntity.OneBuyJoinRecord> list;

    private OneBuyMyNumberEntity myNumberEntity;

    private String userid;
    private OneBuyRecordDialog oneBuyRecordDialog;//领奖dialog
    private OneBuyViewNumberDialog oneBuyViewNumberDialog;//查看号码dialog
    /**
     * Gates refreshes from setUserVisibleHint until onCreateView has run; it is never reset.
     */
    boolean isCreateView = false;
    /**
     * Index of the last tapped row, for any action.
     */
    private int posi;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_join_record, null);
        EventBus.getDefault().register(this);
        userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
        // Both dialogs are built before any row can be tapped, because the 10303 branch calls show
        // on oneBuyViewNumberDialog directly.
        oneBuyRecordDialog = new OneBuyRecordDialog(getActivity());
        oneBuyViewNumberDialog = new OneBuyViewNumberDialog(getActivity());
        // The second argument is 0, while the number requests below use 1.
        GetOneBuyJoinRecordNet net = new GetOneBuyJoinRecordNet(userid, 0);
        net.execute(true);
        isCreateView = true;
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // setUserVisibleHint can arrive before onCreateView, so isCreateView keeps an early call
        // from starting a request or building dialogs without a view.
        if (isVisibleToUser && isCreateView) {
            // Re-reads the user id and rebuilds both dialogs on each visible refresh.
            userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
            oneBuyRecordDialog = new OneBuyRecordDialog(getActivity());
            oneBuyViewNumberDialog = new OneBuyViewNumberDialog(getActivity());
            GetOneBuyJoinRecordNet net = new GetOneBuyJoinRecordNet(userid, 0);
            net.execute(true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(getActivity(), 10)));
        adapter = new OneBuyRecordAdapter(getActivity());
        recycler_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new OneBuyRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Stored for every click type. The last tap before a 10303 reply decides which
                // row's name and np fill the dialog.
                posi = position;
                Intent intent;
                switch (v.getId()) {
                    case R.id.tv_reward_code:         //领奖
                    case R.id.tv_reward_code_value:   //领奖
                        intent = new Intent(getActivity(), OneBuyRewardCodeValueActivity.class);
                        // The reward screen gets the row's oid, wc as "code", np and name.
                        intent.putExtra("oid", list.get(position).getOid());
                        intent.putExtra("code", list.get(position).getWc());
                        intent.putExtra("np", list.get(position).getNp());
                        intent.putExtra("name", list.get(position).getName());
                        startActivity(intent);
                        break;
                    case R.id.tv_confirm://填写收货地址
                        intent = new Intent(getActivity(), OneBuyEditAddressActivity.class);
                        // Passes the whole row object under "data".
                        intent.putExtra("data", (Serializable) list.get(position));
                        startActivity(intent);
                        break;
                    case R.id.tv_my_codes://查看抢宝号
                        // The row's oid is converted to a String; the third argument, 1, is the
                        // position the 10303 and 10304 branches accept.
                        GetOneBuyMyNumberNet netA = new GetOneBuyMyNumberNet(userid, String.valueOf(list.get(position).getOid()), 1);
                        netA.execute(true);
                        break;
                    case R.id.tv_my_code: //查看抢宝号(单拍)
                        // The single-item variant sends the row's jid instead of its oid.
                        GetOneBuyMyNumberNet net = new GetOneBuyMyNumberNet(userid, list.get(position).getJid(), 1);
                        net.execute(true);
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // Both 10301 and 10302 close the loading dialog; 10302 does nothing else.
            case 10301:
                CustomTipDialog.hideTipDialog();
                entity = (OneBuyJoinRecordEntity) baseEvent.getObject();
                List<OneBuyJoinRecordEntity.OneBuyJoinRecord> newList = entity.getList();
                // For example, a refresh that returns 0 rows keeps the earlier rows on screen.
                if (newList != null && newList.size() != 0) {
                    list = newList;
                    adapter.setList(list);
                }
                break;
            case 10302:
                CustomTipDialog.hideTipDialog();
                break;
            case 10303:
                // Only position 1, matching the number requests, is handled; other positions are
                // ignored.
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                    myNumberEntity = (OneBuyMyNumberEntity) baseEvent.getObject();
                    oneBuyViewNumberDialog.show();
                    // np is parsed to int, so a non-numeric np throws NumberFormatException here;
                    // for example, "5" gives 5.
                    oneBuyViewNumberDialog.setData(myNumberEntity, list.get(posi).getName(), Integer.parseInt(list.get(posi).getNp()));
                }
                break;
            case 10304:
                if (baseEvent.getPosition() == 1) {
                    CustomTipDialog.hideTipDialog();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView; EventBus rejects registering the same
        // subscriber twice, and the view can be rebuilt.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
