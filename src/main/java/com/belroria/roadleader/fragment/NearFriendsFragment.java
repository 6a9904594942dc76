package com.belroria.roadleader.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.model.LatLng;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Address;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_GetFrendsListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.util.J_ToastUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FriendsAdapter;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 附近友人
 */
public class NearFriendsFragment extends Fragment implements View.OnClickListener, J_Callback<Object>, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Requests friends near the located position in pages of 50 and shows an unread-message count
     * for the logged-in user.
     */
    private String TAG = NearFriendsFragment.class.getSimpleName();
    private User user;//RoadApplication中的
    private Context mContext;
    private XListView listFriends;
    private List<J_Friend> j_friends;
    private FriendsAdapter friendsAdapter;
    private LinearLayout li_no_data;
    //当前坐标
    private J_Condition<J_Address> mJCondition = new J_Condition<>();
    private J_Address mJ_address = new J_Address();
    private ProgressDialog mProgressDialog;

    J_Usr mJ_usr;

    /**
     * 聊天列表未读信息
     */
    TextView vUnreadMessageTips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        user = RoadApplication.getInstance().mUser;
        // Unregistered only in onDestroy, so recreating the view without destroying the fragment
        // would register twice and EventBus would throw.
        EventBus.getDefault().register(this);
        mContext = getActivity();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_near_friends, null);
        initView(view);
        return view;
    }

    /**
     * 初始化view
     */
    public void initView(View view) {
        view.findViewById(R.id.nearFriends_back).setOnClickListener(this);
        view.findViewById(R.id.nearFriends_messageList).setOnClickListener(this);
        vUnreadMessageTips = ((TextView) view.findViewById(R.id.nearFriends_unreadMessage));
        vUnreadMessageTips.setVisibility(View.INVISIBLE);
        listFriends = (XListView) view.findViewById(R.id.list_friends);
        li_no_data = (LinearLayout) view.findViewById(R.id.li_no_data);

        listFriends.setPullLoadEnable(true);
        listFriends.setPullRefreshEnable(true);
        listFriends.setXListViewListener(this);
        listFriends.setOnItemClickListener(this);
        // Without network the progress dialog is never shown and no request is made, so the list
        // stays empty until a pull-to-refresh.
        if (CommonUtils.hasNetWork(mContext)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            initData();
        } else {
            ToastUtils.showLongToast(mContext, R.string.internet_connect_failed);
        }

    }

    /**
     * 获取当前坐标
     */
    public void initData() {

        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());

        // A cached user counts as logged in only while a session string is also present.
        if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            mJ_usr = ((J_Usr) obj);
        }

        // With no located position, no request is made and the no-data view is shown instead.
        LatLng mCurrentLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (mCurrentLatLng == null) {
            ToastUtils.showLongToast(mContext, R.string.location_error);
            li_no_data.setVisibility(View.VISIBLE);
        } else {
            mJCondition.setObj(new J_Address());
            // Page size 50 must match the threshold in onSuccess that stops further loading.
            mJCondition.setSum(50);
            mJCondition.setStart_id(0);
            mJ_address.setLatitude(String.valueOf(mCurrentLatLng.latitude));
            mJ_address.setLongitude(String.valueOf(mCurrentLatLng.longitude));
            loadFriends(mJ_address);
        }
    }

    /**
     * 加载数据
     *
     * @param j_address
     */
    public void loadFriends(J_Address j_address) {
        // A null address keeps the previous condition object, so a refresh repeats the last
        // position.
        if (j_address != null) {
            mJ_address = j_address;
            mJCondition.setObj(j_address);
        }
        J_ClientApi.get().progress(false).makeRequest(new J_GetFrendsListProtocol(mJCondition).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nearFriends_back:
                getActivity().finish();
                break;
            case R.id.nearFriends_messageList:
                Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());

                if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
                    mJ_usr = ((J_Usr) obj);
                }

                if (mJ_usr == null)
                    getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 请求成功
     *
     * @param protocol
     * @param response
     * @param <T>
     */
    @Override
    public <T> void onSuccess(J_IProtocol protocol, String response) {
        if (mProgressDialog != null && mProgressDialog.isShowing())//隐藏loding框
            mProgressDialog.dismiss();
        if (protocol instanceof J_GetFrendsListProtocol) {
            J_GetFrendsListProtocol mProtocol = (J_GetFrendsListProtocol) protocol;
            // Start id 0 marks a first page or refresh: the list is replaced rather than appended,
            // and the adapter is created lazily on the first response.
            if (mJCondition.getStart_id() == 0) {
                listFriends.setPullLoadEnable(true);
                j_friends = mProtocol.getResponse();
                reorderList(j_friends);
                if (friendsAdapter == null) {
                    friendsAdapter = new FriendsAdapter(j_friends, mContext);
                    listFriends.setAdapter(friendsAdapter);
                }
                friendsAdapter.reloadData(j_friends);
                listFriends.stopRefresh();
            } else {
                j_friends = friendsAdapter.addData(mProtocol.getResponse());
                listFriends.stopLoadMore();
            }
            // A page shorter than 50 means the end was reached, so loading more is disabled until
            // the next refresh re-enables it.
            if (mProtocol.getResponse().size() < 50) {
                listFriends.setPullLoadEnable(false);
                ToastUtils.showLongToast(mContext, R.string.no_more_data);
            }

            if (j_friends.size() > 0) {
                li_no_data.setVisibility(View.GONE);
            } else {
                li_no_data.setVisibility(View.VISIBLE);
            }
            friendsAdapter.notifyDataSetChanged();
        }
    }

    private void reorderList(List<J_Friend> j_friends) {
        //TODO    重排序
    }

    /**
     * 请求失败
     *
     * @param protocol
     * @param e
     * @param <T>
     */
    @Override
    public <T> void onFailed(J_IProtocol protocol, Exception e) {
        LogUtils.e(TAG, "Request onFailed Url:" + protocol.url(), e);
        String msg = mContext.getString(R.string.connect_server_error);

        // The exception's own message is preferred when it is non-blank; otherwise the generic
        // server error text is shown.
        if (e != null && e.getMessage() != null && e.getMessage().trim().length() > 0) {
            msg = e.getMessage();
        }

        J_ToastUtil.get().showToast(mContext, msg);

        if (mProgressDialog != null && mProgressDialog.isShowing())//隐藏loding框
            mProgressDialog.dismiss();

        if (listFriends != null) {
            listFriends.stopRefresh();
            listFriends.stopLoadMore();
        }

        if (j_friends != null && j_friends.size() > 0) {
            li_no_data.setVisibility(View.GONE);
        } else {
            li_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {//加载最新
        mJCondition.setStart_id(0);
        loadFriends(mJ_address);
    }

    /**
     * 下一页从列表最后一行之后的位置开始加载
     */
    @Override
    public void onLoadMore() {
        if (j_friends == null) {
            listFriends.stopLoadMore();
            return;
        }
        // The next start id is one past the current count, e.g. 50 rows held gives start id 51.
        mJCondition.setStart_id(j_friends.size() + 1);
        loadFriends(mJ_address);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());

        if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            mJ_usr = ((J_Usr) obj);
        }

        // Item clicks only route a logged-out user to login; a logged-in user gets no action here.
        if (mJ_usr == null) {
            getContext().startActivity(new Intent(getContext(), J_LoginWithCode.class).putExtra("flag", true));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.d(TAG, "onHiddenChanged hidden:" + hidden);
    }

    /**
     * Sticky, so a message posted before registration is still delivered; each message re-runs the
     * unread-count update in onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity messageEntity) {
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The unread count is only refreshed when a user was found by a prior login check;
        // otherwise the badge keeps its last state.
        if (mJ_usr != null) {
            List<IMessageEntity> unReadMsgList = IMessageEntityDao.getUnReadList(mJ_usr.getId());
            if (unReadMsgList == null || unReadMsgList.size() <= 0)//隐藏消息条目数提示框
            {
                vUnreadMessageTips.setText("0");
                vUnreadMessageTips.setVisibility(View.INVISIBLE);
            } else//显示消息条目数提示框
            {
                vUnreadMessageTips.setVisibility(View.VISIBLE);
                vUnreadMessageTips.setText(String.valueOf(unReadMsgList.size()));
            }
        }
    }

}
