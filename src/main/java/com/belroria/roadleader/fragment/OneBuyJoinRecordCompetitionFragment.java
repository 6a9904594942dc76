/*
 * Shows the current user's competition join records in a RecyclerView and lets a row open an
 * achievements screen or a dialog of the user's codes. onCreateView starts
 * GetOneBuyJoinRecordCompetitionNet, and so does each later time the page becomes visible.
 * EventBus then delivers BaseEvent results to onDataBack on the main thread, keyed by event id.
 * Row clicks read the list field filled by event 10344. The code requests pass position 0, the
 * value onDataBack's 10348 and 10349 branches accept.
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
import com.belroria.roadleader.activity.OneBuyAchievementsActivity;
import com.belroria.roadleader.adapter.OneBuyRecordCompetitionAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAchievementsEntity;
import com.belroria.roadleader.entity.OneBuyJoinRecordCompetitionEntity;
import com.belroria.roadleader.net.GetOneBuyAchievementsNet;
import com.belroria.roadleader.net.GetOneBuyJoinRecordCompetitionNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.OneBuyAchievementsDialog;
import com.belroria.roadleader.view.SpacesItemDecorationVer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的夺宝记录-参与竞宝
 */
public class OneBuyJoinRecordCompetitionFragment extends Fragment {
    private RecyclerView recycler_view;
    private OneBuyRecordCompetitionAdapter adapter;

    private OneBuyJoinRecordCompetitionEntity entity;
    private OneBuyAchievementsEntity achievementsEntity;

    /**
     * The last non-empty record list; a null or empty response leaves it and the adapter
     * unchanged.
     */
    private List<OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition> list;
    private String userid;
    /**
     * Set to true after initView, so setUserVisibleHint refreshes only once the adapter exists; it
     * is never reset to false.
     */
    private boolean isCreateView = false;

    /**
     * Replaced on each visible refresh, but the 10348 branch shows its own local dialog instead of
     * this one.
     */
    private OneBuyAchievementsDialog oneBuyAchievementsDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_buy_join_record, null);
        EventBus.getDefault().register(this);
        // The logged-in user's id, also used by the row-click code requests.
        userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
        GetOneBuyJoinRecordCompetitionNet net = new GetOneBuyJoinRecordCompetitionNet(userid, 0);
        net.execute(true);
        initView(view);
        // Set only after initView so the adapter exists before any refresh driven by visibility.
        isCreateView = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

       // setUserVisibleHint can be called before onCreateView, so isCreateView keeps an early call
       // from starting a request.
       if (isVisibleToUser && isCreateView){
           // Re-read on each refresh, so a change of logged-in user is picked up.
           userid = RoadApplication.getInstance().mUser.getJ_Usr().getId();
           oneBuyAchievementsDialog = new OneBuyAchievementsDialog(getActivity());
           GetOneBuyJoinRecordCompetitionNet net = new GetOneBuyJoinRecordCompetitionNet(userid, 0);
           net.execute(true);
       }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(View view){
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 10 dp of vertical spacing, converted to pixels.
        recycler_view.addItemDecoration(new SpacesItemDecorationVer(DensityUtil.dip2px(getActivity(), 10)));
        adapter = new OneBuyRecordCompetitionAdapter(getActivity());
        recycler_view.setAdapter(adapter);
        // Clicks index into list, which stays null until the first non-empty 10344 event arrives.
        adapter.setOnItemClickListener(new OneBuyRecordCompetitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                GetOneBuyAchievementsNet net;
                switch (v.getId()) {
                    case R.id.tv_examine://查看
                        Intent intent = new Intent(getActivity(), OneBuyAchievementsActivity.class);
                        // The extra named "jid" carries the row's getAid value, not getJid.
                        intent.putExtra("jid", list.get(position).getAid());
                        startActivity(intent);
                        break;
                    case R.id.tv_my_code://我的竞宝号
                        // Requests the codes for this row's jid; the third argument, 0, is the
                        // position the 10348 and 10349 branches accept.
                        net = new GetOneBuyAchievementsNet(userid, list.get(position).getJid(), 0);
                        net.execute(true);
                        break;
                    case R.id.tv_my_codes://我的竞宝号(拍)
                        // getW_jid is a String parsed to int; a non-numeric value throws
                        // NumberFormatException on this click.
                        net = new GetOneBuyAchievementsNet(userid, Integer.parseInt(list.get(position).getW_jid()), 0);
                        net.execute(true);
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBack(BaseEvent baseEvent){
        switch (baseEvent.getEventId()) {
            case 10344:
                // Both 10344 and 10345 close the loading dialog; 10345 does nothing else.
                CustomTipDialog.hideTipDialog();
                entity = (OneBuyJoinRecordCompetitionEntity) baseEvent.getObject();
                List<OneBuyJoinRecordCompetitionEntity.OneBuyJoinRecordCompetition> newList = entity.getList();
                // For example, a refresh that returns 0 rows keeps the earlier rows on screen.
                if (newList != null && newList.size() !=0) {
                    list = newList;
                    adapter.setList(list);
                }
                break;
            case 10345:
                CustomTipDialog.hideTipDialog();
                break;
            case 10348:
                // Position 0 matches the value passed by this fragment's GetOneBuyAchievementsNet
                // calls.
                if (baseEvent.getPosition() == 0) {
                    CustomTipDialog.hideTipDialog();
                    achievementsEntity = (OneBuyAchievementsEntity) baseEvent.getObject();
                    if (achievementsEntity != null) {
                        // A new dialog is built for each accepted event and shown before setData
                        // fills it.
                        OneBuyAchievementsDialog oneBuyAchievementsDialog = new OneBuyAchievementsDialog(getActivity());
                        oneBuyAchievementsDialog.show();
                        oneBuyAchievementsDialog.setData(achievementsEntity);
                    }
                }
                break;
            case 10349:
                // Closes the dialog only for position 0.
                if (baseEvent.getPosition() == 0)
                    CustomTipDialog.hideTipDialog();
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
