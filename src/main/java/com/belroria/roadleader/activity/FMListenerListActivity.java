/*
 * Displays a list of FriendEntity items that the starting Intent passes under "list", with an
 * optional title passed under "title". Tapping an item checks whether a J_Usr object is stored in
 * J_CustomeApplication under J_Usr's class name and whether J_Config holds a non-empty session. If
 * either check fails, the tap opens J_LoginWithCode with the extra flag set to true.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.FMListenerAdapter;
import com.belroria.roadleader.entity.FriendEntity;

import java.util.ArrayList;

public class FMListenerListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private ListView vList;

    private TextView vTitle;

    private ArrayList<FriendEntity> mFriendEntities;

    private FMListenerAdapter mFMListenerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_listener_list);
        initView();
        initData();
    }

    private void initView(){
        findViewById(R.id.FMListenerList_back).setOnClickListener(this);
        vTitle= (TextView) findViewById(R.id.tv_title);
        vList= (ListView) findViewById(R.id.FMListenerList_list);
        vList.setOnItemClickListener(this);
    }

    private void initData(){
        // Both extras come from the caller; an empty or absent title keeps the layout's title
        // text.
        mFriendEntities=getIntent().getParcelableArrayListExtra("list");
        String title=getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            vTitle.setText(title);
        }
        mFMListenerAdapter=new FMListenerAdapter(FMListenerListActivity.this,mFriendEntities);
        vList.setAdapter(mFMListenerAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FMListenerList_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendEntity item=mFMListenerAdapter.getItem(position);
        // mJ_usr stays null unless a J_Usr is stored under J_Usr's class name and the session
        // string is non-empty.
        J_Usr mJ_usr = null;
        Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
        if (obj instanceof J_Usr) {
            if (!TextUtils.isEmpty(J_Config.get().getSession())) {
                mJ_usr = (J_Usr) obj;
            }
        }
        // The tap leads somewhere only when that check fails: it opens the login screen with flag
        // true.
        if (mJ_usr == null) {
            startActivity(new Intent(FMListenerListActivity.this, J_LoginWithCode.class).putExtra("flag",true));
        }
    }
}
