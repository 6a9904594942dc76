/*
 * Shows a list of FM stations split into two lists: stations with hdState 1 go into a separate
 * live list (list_traffic), and the rest go into listView. Each resume, and each time the fragment
 * is shown again after being hidden, it shows a loading dialog and starts GetFmListNet. The result
 * comes back as a BaseEvent on the EventBus main thread: 8082 carries the station list, 8083 an
 * error message, and 8088 closes the host activity. Tapping a station either posts that FMBean on
 * the EventBus or, when the current station is being hosted, first asks whether to leave the
 * interaction.
 */
package com.belroria.roadleader.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.FragmentV4ContainerActivity;
import com.belroria.roadleader.adapter.FmListAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.ChangeFmStateNet;
import com.belroria.roadleader.net.GetFmListNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FM主播列表
 *
 */
public class FmListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = FmListFragment.class.getSimpleName();

    private Context mContext;
    /**
     * Re-read from FMDataDao on every click, so the dialog's confirm handler uses the topic of the
     * station that was current when the item was tapped.
     */
    private FMBean lastFmBean;
    private FixHeightListView listView, list_traffic;
    private LinearLayout ll_live;
    private View line;
    /**
     * After getLiveList runs, this holds only stations whose hdState is not 1; click positions
     * index into it, matching the adapter built from the same list.
     */
    private ArrayList<FMBean> fmList;
    private ArrayList<FMBean> liveList;
    private LoadingDialog loadingDialog;
    private FmListAdapter fmListAdapter, liveAdapter;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events are received from creation until the
        // fragment is destroyed.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        user = RoadApplication.getInstance().mUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time the fragment resumes, so returning to it refreshes the data.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fm_list, null);
        initView(view);
        return view;
    }


    private void initView(View view) {

        // The back button is only enabled when the host is FragmentV4ContainerActivity; clicking
        // it finishes that activity.
        if (getActivity() instanceof FragmentV4ContainerActivity) {
            View backBtn = view.findViewById(R.id.fmList_back);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(this);
        }

        listView = (FixHeightListView) view.findViewById(R.id.list);
        ll_live = (LinearLayout) view.findViewById(R.id.ll_live);
        line = view.findViewById(R.id.line);
        list_traffic = (FixHeightListView) view.findViewById(R.id.list_traffic);

        listView.setFocusable(false);
        list_traffic.setFocusable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In anchor mode on a different station (rid differs), confirmation is asked
                // first; on the same station the activity just closes; outside anchor mode the
                // tapped station is posted for playback.
                lastFmBean = FMDataDao.getFmBean();
                FMBean fmBean = fmList.get(position);
                if (lastFmBean.isAnchorMode()) {
                    if (lastFmBean.getRid() != fmBean.getRid()) {
                        showCloseLiveDialog(fmBean);
                    } else {
                        goToFinish();
                    }
                } else {
                    goToPlayNewFm(fmBean);
                }
            }
        });
        list_traffic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lastFmBean = FMDataDao.getFmBean();
                FMBean fmBean = liveList.get(position);
                // The confirmation is only needed when the current station is live (state 1) and
                // the logged-in user is its kbUser. Example: current rid 5, liveState 1, kbUser
                // "u1", user uid "u1"; tapping rid 7 opens the dialog, while tapping rid 5 plays
                // it again.
                if (lastFmBean.getLiveState() == 1 && lastFmBean.getKbUser() != null && user != null && user.getUid().equals(lastFmBean.getKbUser())) {
                    if (lastFmBean.getRid() != fmBean.getRid()) {
                        showCloseLiveDialog(fmBean);
                    } else {
                        goToPlayNewFm(fmBean);
                    }
                } else {
                    goToPlayNewFm(fmBean);
                }
            }
        });
    }

    public void showCloseLiveDialog(final FMBean fmBean) {
        new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("是否退出互动")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the state change with value 0 is sent here; no FMBean is posted for
                        // playback from this handler.
                        new ChangeFmStateNet(user.getUid(), 0, lastFmBean.getTopic(), fmBean).execute(true);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }


    public void goToPlayNewFm(FMBean fmBean) {
        // Posts the bean itself as the event; playback is left to whichever subscriber takes
        // FMBean events.
        EventBus.getDefault().post(fmBean);
    }

    private void initData() {
        // Without a network, a toast is shown and any dialog still open from an earlier load is
        // closed.
        if (CommonUtils.hasNetWork(mContext)) {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.show();
            // The result arrives asynchronously through onDataCallBack as event 8082 or 8083.
            new GetFmListNet().execute(true);
        } else {
            ToastUtils.showStringToast(mContext, getString(R.string.toast_no_network));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fmList_back:
                goToFinish();
                break;
        }
    }


    /**
     * Runs on the main thread so the handler can update views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8082:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Copied into a new list because getLiveList removes items from its argument; this
                // leaves the list carried by the event unchanged.
                List<FMBean> fmBeans = (ArrayList<FMBean>) baseEvent.getObject();
                fmList = new ArrayList<>();
                for (FMBean bean : fmBeans) {
                    fmList.add(bean);
                }
                if (fmList != null) {
                    liveList = getLiveList(fmList);
                    fmListAdapter = new FmListAdapter(mContext, fmList);
                    listView.setAdapter(fmListAdapter);
                    // The live section and its divider line are only shown when at least one
                    // station has hdState 1.
                    if (liveList != null && liveList.size() != 0) {
                        ll_live.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        liveAdapter = new FmListAdapter(mContext, liveList);
                        list_traffic.setAdapter(liveAdapter);
                    } else {
                        ll_live.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }

                }
                break;
            case 8083:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(mContext, baseEvent.getMsg());
                break;

            case 8088:
                // 8088 closes the host activity, the same action as the back button.
                goToFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取直播列表
     *
     * @param fmList
     */
    private ArrayList<FMBean> getLiveList(ArrayList<FMBean> fmList) {
        // Moves every station with hdState 1 out of the given list into a new one, so the argument
        // is changed in place.
        ArrayList<FMBean> liveList = new ArrayList<>();
        for (int i = 0; i < fmList.size(); i++) {
            FMBean fmBean = fmList.get(i);
            if (fmBean.getHdState() == 1) {
                liveList.add(fmBean);
                fmList.remove(fmBean);
                // remove shifts later items left, so the index steps back to avoid skipping one.
                // Example: [A(1), B(1), C(0)]: at i=0 A is removed, then B moves to index 0 and is
                // checked again and removed, leaving only C.
                i--;
            }
        }
        return liveList;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hide and show do not trigger onResume, so the list is fetched again here when the
        // fragment becomes visible.
        if (!hidden) {
            initData();
        }
    }

    public void goToFinish(){
        //返回电台页
        if (getActivity() != null) {
            // Finishes the host activity rather than removing the fragment; getActivity is null
            // once the fragment is detached, so nothing happens then.
            getActivity().finish();
        }
    }
}
