/*
 * Shows messages, followed users and friends as three tabs in a segmented bar under a coloured
 * status bar, with a back button that closes the screen. The two friend tabs are the same fragment
 * class, set to mode 1 and mode 2.
 */
package com.belroria.roadleader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.SegmentTabLayout;
import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.fragment.FriendListFragment;
import com.belroria.roadleader.fragment.MessageListFragment;

import java.util.ArrayList;

/**
 * 联系人和消息页
 */

public class ContactsAndMessageActivity extends BaseActivity implements  View.OnClickListener{

    SegmentTabLayout vTabBar;
    ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_and_message);
        StatusBarCompat.setStatusBarColor(getWindow(), Color.parseColor("#16A196"),true);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.contactsAndMessage_back).setOnClickListener(this);
        vTabBar = (SegmentTabLayout)findViewById(R.id.contactsAndMessage_tabBar);
        mFragments = new ArrayList<>();
        MessageListFragment messageListFragment = new MessageListFragment();
        mFragments.add(messageListFragment);
        FriendListFragment followListFragment = new FriendListFragment();
        followListFragment.setMode(1);
        mFragments.add(followListFragment);
        FriendListFragment friendListFragment = new FriendListFragment();
        friendListFragment.setMode(2);
        mFragments.add(friendListFragment);
        // Titles pair with mFragments by index, so the fragment order (messages, mode 1, mode 2)
        // must match the title order; the bar swaps the chosen fragment into the container view.
        vTabBar.setTabData(new String[]{"消息", "关注", "好友"},this,R.id.contactsAndMessage_container,mFragments);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contactsAndMessage_back:
                finish();
                break;
        }
    }
}
