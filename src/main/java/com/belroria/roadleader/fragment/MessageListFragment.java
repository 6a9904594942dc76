/*
 * Lists the current user's chat conversations from local storage and adds each sender's relation
 * fetched from the network. initData is the single reload path, triggered by onResume,
 * pull-to-refresh and every incoming IMessageEntity event. When a logged-in session exists and
 * there are chats, it starts MessageListRelationNet. The reply arrives as an EventBus BaseEvent,
 * 8171 or 8172, on the main thread and is merged into allEntities before binding. Otherwise it
 * binds the list straight away. Tapping a row opens FriendChatActivity for that sender, but only
 * when logged in.
 */
package com.belroria.roadleader.fragment;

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

import com.J_CustomeApplication;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.FriendChatActivity;
import com.belroria.roadleader.adapter.MessageAdapter;
import com.belroria.roadleader.bean.MessageListRelationBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.MessageListRelationNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private String TAG = MessageListFragment.class.getSimpleName();
    private Context mContext;
    private XListView listFriends;//对话列表
    private LinearLayout li_no_data;//无数据页面
    private MessageAdapter messageAdapter;
    private User user;
    /**
     * Set only when the app-level store holds a J_Usr and the session is non-empty. Nothing in
     * this class sets it back to null.
     */
    J_Usr mJ_usr;
    /**
     * Replaced by each initData. Relation results are written into these same objects.
     */
    private List<IMessageEntity> allEntities = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered once in onCreateView, after the views exist, and unregistered in onDestroy.
        user = RoadApplication.getInstance().mUser;
        mContext = getActivity();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_message_list, null);
        initView(view);
        // EventBus throws if an already-registered subscriber registers again, so this guard makes
        // it safe to recreate the view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    public void initView(View view) {
        listFriends = (XListView) view.findViewById(R.id.list_friends);
        li_no_data = (LinearLayout) view.findViewById(R.id.li_no_data);
        // Pull-down refresh calls onRefresh, which reloads; pull-up loading is off.
        listFriends.setPullLoadEnable(false);
        listFriends.setPullRefreshEnable(true);
        listFriends.setXListViewListener(this);
        listFriends.setOnItemClickListener(this);
    }

    public void initData() {
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            mJ_usr = (J_Usr) obj;
        }

        // Reloads the chat list for the current user id from the local DAO.
        allEntities = IMessageEntityDao.getChatList(user.getUid());
        if(allEntities.size()>0){
            li_no_data.setVisibility(View.GONE);
        }else{
            li_no_data.setVisibility(View.VISIBLE);
        }
        // The relation request needs at least one chat and a login. Otherwise the list is bound
        // without relations.
        if (allEntities != null && allEntities.size() > 0 && mJ_usr != null) {
            String[] uids = new String[allEntities.size()];
            for (int i = 0; i < allEntities.size(); i++) {
                IMessageEntity entity = allEntities.get(i);
                // uids follows the order of allEntities, one sender id per chat.
                uids[i] = entity.fromId;
            }
            // The reply comes back as event 8171 or 8172 in onBusEvent.
            new MessageListRelationNet(mJ_usr.getId(), uids).execute(true);
        } else {
            // No request will end the refresh here, so it is stopped directly.
            listFriends.stopRefresh();
            bindChatList();
        }

    }

    /**
     * Shows allEntities: the adapter is made on first use and reloaded after that.
     */
    private void bindChatList() {
        // The adapter is created and set only once. Later binds reload its data and notify it.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(allEntities, mContext);
            listFriends.setAdapter(messageAdapter);
        } else {
            messageAdapter.reloadData(allEntities);
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    /**
     * Runs on the main thread, so the handler can update the list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8171: {// relation list loaded

                listFriends.stopRefresh();
                listFriends.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
                MessageListRelationBean bean = (MessageListRelationBean) baseEvent.getObject();
                if (bean.getList() != null) {
                    // Each returned uid is matched to the first chat whose fromId equals it. For
                    // example, with chats from [a, b] and a reply for uid b, only chat b gets the
                    // relation.
                    for (MessageListRelationBean.ListBean i : bean.getList()) {
                        for (IMessageEntity em : allEntities) {
                            if (em.fromId != null && em.fromId.equals(i.getUid())) {
                                em.setRelation(i.getRelation());
                                // The break stops at the first match, so any later chat with the
                                // same fromId keeps its old relation.
                                break;
                            }
                        }
                    }
                }
                bindChatList();
                if (allEntities.size() > 0) {
                    li_no_data.setVisibility(View.GONE);
                } else {
                    li_no_data.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 8172: {//无关注信息

                // With no relation data, the chats are shown unchanged.
                listFriends.stopRefresh();

                bindChatList();
                if (allEntities.size() > 0) {
                    li_no_data.setVisibility(View.GONE);
                } else {
                    li_no_data.setVisibility(View.VISIBLE);
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Sticky, so the last posted message is also delivered at registration, which triggers a
     * reload right away. The message's contents are ignored here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity message) {
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from local storage, so chats saved while away are shown.
        initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The login check is repeated at click time, because a session may have been opened since
        // the last load.
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
            mJ_usr = (J_Usr) obj;
        }
        if(mJ_usr!=null){
            Intent intent = new Intent(mContext, FriendChatActivity.class);
            // The clicked position is one above the allEntities index; position 1 opens the first
            // chat.
            intent.putExtra("to_user_id", allEntities.get(position - 1).fromId);
            intent.putExtra("to_user_name", allEntities.get(position - 1).fromName);
            intent.putExtra("to_user_head_img", allEntities.get(position - 1).fromHeadImg);
            mContext.startActivity(intent);
        }else{
            ToastUtils.showStringToast(mContext, mContext.getString(R.string.j_login_first));
        }



    }
}
