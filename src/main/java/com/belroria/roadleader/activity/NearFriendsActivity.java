package com.belroria.roadleader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * Lists nearby friends in pages of 50, with pull to refresh and pull to load more, and shows an
 * unread message count for the logged-in user.
 */
public class NearFriendsActivity extends BaseActivity implements View.OnClickListener, J_Callback<Object>,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private String               TAG         = NearFriendsActivity.class.getSimpleName();
    private FriendsAdapter       friendsAdapter;
    private LinearLayout         li_no_data;
    private XListView            listFriends;
    private List<J_Friend>       j_friends;
    /**
     * Paging request: obj carries the coordinates, sum is the page size and start_id is the
     * offset. A start_id of 0 means the first page.
     */
    private J_Condition<J_Address> mJCondition = new J_Condition<>();
    private J_Address            mJ_address  = new J_Address();
    /**
     * Stays null until a J_Usr is found in the application store while a non-empty session exists.
     * Login-gated actions check it.
     */
    J_Usr                        mJ_usr;

    private User                 user;
    private Context              mContext;
    private ProgressDialog       mProgressDialog;
    TextView                     vUnreadMessageTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_near_friends);
        user = RoadApplication.getInstance().mUser;

        // Registered here and unregistered in onDestroy, so sticky message events reach this
        // activity only while it exists.
        EventBus.getDefault().register(this);

        mContext = this;
        initView();
    }

    public void initView() {
        findViewById(R.id.nearFriends_back).setOnClickListener(this);
        findViewById(R.id.nearFriends_messageList).setOnClickListener(this);
        vUnreadMessageTips = (TextView) findViewById(R.id.nearFriends_unreadMessage);
        vUnreadMessageTips.setVisibility(View.INVISIBLE);
        listFriends = (XListView) findViewById(R.id.list_friends);
        li_no_data = (LinearLayout) findViewById(R.id.li_no_data);
        listFriends.setPullLoadEnable(true);
        listFriends.setPullRefreshEnable(true);
        listFriends.setXListViewListener(this);
        listFriends.setOnItemClickListener(this);
        // The progress dialog is created only when a request is made. Every later dismiss checks
        // for null.
        if (CommonUtils.hasNetWork(mContext)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            initData();
        } else {
            ToastUtils.showLongToast(mContext, R.string.internet_connect_failed);
        }
    }

    /**
     * Refreshes mJ_usr, then requests the first page around the located city GPS point. With no
     * location, no request is sent and the empty view is shown.
     */
    public void initData() {
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr) {
            // A cached user counts only while a session string is present. Without one, mJ_usr
            // keeps its previous value.
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                mJ_usr = (J_Usr) obj;
            }
        }

        LatLng myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation == null) {
            ToastUtils.showLongToast(mContext, R.string.location_error);
            li_no_data.setVisibility(View.VISIBLE);
        } else {
            // The placeholder address is replaced by mJ_address inside loadFriends, which also
            // stores the latitude and longitude as strings.
            mJCondition.setObj(new J_Address());
            // The page size 50 must match the size check in onSuccess that turns off load more.
            mJCondition.setSum(50);
            mJCondition.setStart_id(0);
            mJ_address.setLatitude(String.valueOf(myLocation.latitude));
            mJ_address.setLongitude(String.valueOf(myLocation.longitude));
            loadFriends(mJ_address);
        }
    }

    /**
     * A null address keeps the previous coordinates and condition. The request reads mJCondition
     * as it is at call time, so the caller must set start_id first.
     */
    public void loadFriends(J_Address j_address) {
        if (j_address != null) {
            mJ_address = j_address;
            mJCondition.setObj(j_address);
        }

        // The request is tagged with this activity. Results come back through onSuccess or
        // onFailed of this class.
        J_ClientApi.get().progress(false)
                .makeRequest(new J_GetFrendsListProtocol(mJCondition).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nearFriends_messageList:
                Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
                if (obj instanceof J_Usr) {
                    if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                        mJ_usr = (J_Usr) obj;
                    }
                }
                // A login screen opens only when no logged-in user could be resolved. For a
                // logged-in user this click does nothing else.
                if (mJ_usr == null) {
                    startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
                }
                break;
            case R.id.nearFriends_back:
                finish();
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
     * start_id 0 replaces the whole list. Any other value appends the page through the adapter.
     * The adapter is created lazily on the first page, so a later page assumes it already exists.
     */
    @Override
    public <T> void onSuccess(J_IProtocol protocol, String response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (protocol instanceof J_GetFrendsListProtocol) {
            J_GetFrendsListProtocol resp = (J_GetFrendsListProtocol) protocol;
            // A refresh turns load more back on, because an earlier short page may have turned it
            // off.
            if (mJCondition.getStart_id() == 0) {
                listFriends.setPullLoadEnable(true);

                j_friends = resp.getResponse();
                reorderList(j_friends);

                if (friendsAdapter == null) {
                    friendsAdapter = new FriendsAdapter(j_friends, mContext);
                    listFriends.setAdapter(friendsAdapter);
                }
                friendsAdapter.reloadData(j_friends);
                listFriends.stopRefresh();
            } else {
                j_friends = friendsAdapter.addData(resp.getResponse());
                listFriends.stopLoadMore();
            }
            // A page shorter than 50 means the server has no more items. Load more is disabled
            // until the next refresh.
            if (resp.getResponse().size() < 50) {
                listFriends.setPullLoadEnable(false);
                ToastUtils.showLongToast(mContext, R.string.no_more_data);
            }
            // The empty view follows the merged list, not just the last page.
            if (j_friends.size() > 0) {
                li_no_data.setVisibility(View.GONE);
            } else {
                li_no_data.setVisibility(View.VISIBLE);
            }
            friendsAdapter.notifyDataSetChanged();
        }
    }
    
    private void reorderList(List<J_Friend> friends) {
    }

    @Override
    public <T> void onFailed(J_IProtocol protocol, Exception e) {
        LogUtils.e(TAG, "Request onFailed Url:" + protocol.url(), e);
        String message = mContext.getString(R.string.connect_server_error);
        if (e != null && e.getMessage() != null && e.getMessage().trim().length() > 0) {
            message = e.getMessage();
        }
        J_ToastUtil.get().showToast(mContext, message);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (null != listFriends) {
            listFriends.stopRefresh();
            listFriends.stopLoadMore();
        }
        // Previously loaded items stay visible after a failure. The empty view appears only if
        // nothing has ever loaded.
        if (j_friends != null && j_friends.size() > 0) {
            li_no_data.setVisibility(View.GONE);
        } else {
            li_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        mJCondition.setStart_id(0);
        loadFriends(mJ_address);
    }

    @Override
    public void onLoadMore() {
        // The offset is the loaded count plus one. For example, after 50 items the next request
        // sends start_id 51.
        mJCondition.setStart_id(j_friends.size() + 1);
        loadFriends(mJ_address);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                mJ_usr = (J_Usr) obj;
            }
        }
        if (mJ_usr == null) {
            startActivity(new Intent(mContext, J_LoginWithCode.class).putExtra("flag", true));
        }
    }
    /**
     * The event is sticky, so a message posted before registration is still delivered once. Any
     * message event only re-runs the unread badge update.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity){
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge updates only for a resolved user. It is hidden when the unread list is null or
        // empty.
        if (mJ_usr!=null){
            List<IMessageEntity> iMessageEntities = IMessageEntityDao.getUnReadList(mJ_usr.getId());
            if (iMessageEntities!=null&&iMessageEntities.size()>0){
                vUnreadMessageTips.setVisibility(View.VISIBLE);
                vUnreadMessageTips.setText(String.valueOf(iMessageEntities.size()));
            }else{
                vUnreadMessageTips.setText("0");
                vUnreadMessageTips.setVisibility(View.INVISIBLE);
            }
        }
    }
}
