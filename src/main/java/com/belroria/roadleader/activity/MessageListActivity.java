/*
 * Hosts a MessageListFragment in its container and offers a back button that finishes the
 * activity; the list itself is handled by the fragment.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belroria.roadleader.R;
import com.belroria.roadleader.fragment.MessageListFragment;

/**
 * 消息列表页
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        mFragmentManager = getSupportFragmentManager();
        // Added only on the first create; after a recreate the fragment manager restores it into the
        // container.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.messageList_container, new MessageListFragment()).commit();
        }
        // Runs whether the fragment was just added or restored; initView only binds the back
        // button.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.messageList_back).setOnClickListener(this);
    }

    /**
     * Empty; it is called last in onCreate.
     */
    private void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.messageList_back:
                finish();
                break;
            default:
                break;
        }
    }
}
