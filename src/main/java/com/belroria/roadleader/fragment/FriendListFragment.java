/*
 * Shows one contact list loaded over the network, with a no-data view. onCreateView registers with
 * EventBus, builds the adapter over mContacts and sends the request. The reply arrives as a
 * BaseEvent on the main thread, and only events tagged with this fragment's mode refill the list,
 * so instances in different modes can share one bus. onDestroyView unregisters, pairing with that
 * registration.
 */
package com.belroria.roadleader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.ContactsListAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ContactEntity;
import com.belroria.roadleader.net.FriendListNet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注 / 好友列表：mode 1 是关注，2 是好友；请求带上 mode（type）并以它作 tag，只收自己的结果
 */
public class FriendListFragment extends Fragment {
    /**
     * Defaults to 2, and setMode takes effect only if called before onCreateView, because the
     * request is sent there with the current mode.
     */
    private int mode = 2;
    private ListView vListView;
    private LinearLayout vNoData;
    /**
     * Created once with the fragment and refilled in place, so the field always refers to the same
     * list that was passed to the adapter.
     */
    private List<ContactEntity.ContactItemBean> mContacts = new ArrayList<>();
    private ContactsListAdapter mAdapter;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, because EventBus throws if the same
        // object registers twice; moving one call without the other breaks a recreated view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        vListView = (ListView) view.findViewById(R.id.friendList_listView);
        vNoData = (LinearLayout) view.findViewById(R.id.li_no_data);
        mAdapter = new ContactsListAdapter(getActivity(), mContacts);
        vListView.setAdapter(mAdapter);
        // Sent after the adapter and views are set up, so a reply handled on the main thread finds
        // mAdapter and vNoData ready.
        new FriendListNet(RoadApplication.getInstance().mUser.getUid(), String.valueOf(mode)).execute(true);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 8167:
                // A string comparison of mode against the tag; a fragment in mode 1 ignores a
                // reply tagged "2", so it never shows the other list.
                if (!String.valueOf(mode).equals(baseEvent.getTag())) {
                    break;
                }
                ContactEntity entity = (ContactEntity) baseEvent.getObject();
                // Clearing before adding replaces the contents instead of appending to them. A
                // null entity or null list leaves the list empty, which shows the no-data view.
                mContacts.clear();
                if (entity != null && entity.getList() != null) {
                    mContacts.addAll(entity.getList());
                }
                mAdapter.notifyDataSetChanged();
                vNoData.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case 8168:
                // Leaves the list untouched and only re-checks the no-data view from the current
                // contents; this case runs without the tag check.
                vNoData.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering once the view is gone stops later events from touching views that no
        // longer exist.
        EventBus.getDefault().unregister(this);
    }
}
