/*
 * Shows an FM station that arrives as an FMBean. The logo, name and fan count are shown at once,
 * and an FmInfoNet request later fills in details, an anchor list and a program list, with the
 * result arriving as a BaseEvent through EventBus. The two lists are plain ListViews built in code
 * and placed in a ViewPager with two tabs. Tapping an anchor opens FmAnchorInfoActivity with the
 * FMBean and the anchor as JSON. Follow-result events with id 8119 are handled here as well,
 * updating the anchor adapter by the event's tag.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FmInfoAnchorListAdapter;
import com.belroria.roadleader.adapter.FmInfoProgramListAdapter;
import com.belroria.roadleader.adapter.PagerAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.net.FmInfoNet;
import com.belroria.roadleader.utils.GlideCircleImageBitmapTransformation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Extra key for the FMBean; FmAnchorInfoActivity reads the same key written as a literal.
     */
    public static final String INTENT_FM_BEAN = "fmBean";
    ImageView vAvatar;
    TextView vFmName;
    TextView vFansNum;
    TextView vFavorNum;

    SlidingTabLayout vSlidingTabLayout;
    ViewPager vViewPager;

    ListView vAnchorListView;
    FmInfoAnchorListAdapter mFmInfoAnchorListAdapter;

    ListView vProgramListView;

    FMBean mFMBean;
    /**
     * Last station response, kept after the 8117 event.
     */
    FmInfoEntity mFmInfoEntity;
    private J_Usr mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_info);
        EventBus.getDefault().register(this);
        mFMBean = (FMBean) getIntent().getSerializableExtra(INTENT_FM_BEAN);
        mUser = RoadApplication.getInstance().mUser.getJ_Usr();
        initView();
        initData();

    }

    private void initView() {
        findViewById(R.id.fmInfo_back).setOnClickListener(this);

        vFmName = (TextView) findViewById(R.id.fmInfo_fmName);
        vAvatar = (ImageView) findViewById(R.id.fmInfo_avatar);
        vFansNum = (TextView) findViewById(R.id.fmInfo_fansNum);
        vFavorNum = (TextView) findViewById(R.id.fmInfo_favor);

        vSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.fmInfo_tabLayout);
        vViewPager = (ViewPager) findViewById(R.id.fmInfo_viewpager);

        // Both pages are built in code so initData can hand them to the PagerAdapter in tab order.
        vAnchorListView = new ListView(this);
        vAnchorListView.setOnItemClickListener(this);

        vProgramListView = new ListView(this);
        vProgramListView.setDivider(new ColorDrawable(0xffffffff));


    }

    private void initData() {

        Glide.with(this)
                .load(mFMBean.getLogo())
                .transform(new GlideCircleImageBitmapTransformation(this))
                .into(vAvatar);

        vFmName.setText(mFMBean.getName());
        // Shows the fan count from the intent until the response replaces it.
        vFansNum.setText(getFansNumString(mFMBean.getFans()));

        // An empty id is sent when no one is signed in; onResume repeats the request once a user
        // appears.
        String userId = mUser != null ? mUser.getId() : "";
        new FmInfoNet(String.valueOf(mFMBean.getRid()), userId).execute(true);

        List<View> content = new ArrayList<>();
        content.add(vAnchorListView);
        content.add(vProgramListView);
        vViewPager.setAdapter(new PagerAdapter(this, content));
        // Tab titles must follow the order of content: anchors first, then programs.
        vSlidingTabLayout.setViewPager(vViewPager, new String[]{"主播", "节目单"});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmInfo_back:
                finish();
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallback(BaseEvent event) {

        switch (event.getEventId()) {
            case 8117:
                mFmInfoEntity = (FmInfoEntity) event.getObject();
                // Each part of the response is applied only when present.
                if (mFmInfoEntity != null) {
                    if (mFmInfoEntity.getFmInfo() != null) {
                        FmInfoEntity.FmInfoBean fmInfoBean = mFmInfoEntity.getFmInfo();
                        Glide.with(this)
                                .load(fmInfoBean.getLogo())
                                .transform(new GlideCircleImageBitmapTransformation(this))
                                .into(vAvatar);

                        vFansNum.setText(getFansNumString(fmInfoBean.getFmAtten()));
                        vFavorNum.setText(String.format("点赞%1$d", fmInfoBean.getFmLike()));

                        // Copies the fresh fan count and logo into mFMBean, so the FMBean later
                        // passed to FmAnchorInfoActivity carries them.
                        mFMBean.setFans(fmInfoBean.getFmAtten());
                        mFMBean.setLogo(fmInfoBean.getLogo());

                    }
                    if (mFmInfoEntity.getAuthlist() != null) {
                        mFmInfoAnchorListAdapter = new FmInfoAnchorListAdapter(this, mFmInfoEntity.getAuthlist());
                        vAnchorListView.setAdapter(mFmInfoAnchorListAdapter);
                    }
                    if (mFmInfoEntity.getProlist() != null) {
                        vProgramListView.setAdapter(new FmInfoProgramListAdapter(this, mFmInfoEntity.getProlist()));
                    }
                }
                break;
            case 8119:
                FmInfoEntity fmInfoEntity = (FmInfoEntity) event.getObject();
                if (fmInfoEntity != null && fmInfoEntity.getResult() == 0) {
                    mFmInfoAnchorListAdapter.setAnchorAttention(event.getTag());
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the tapped anchor by position and passes it on as JSON, which
        // FmAnchorInfoActivity parses back into an AuthlistBean.
        FmInfoEntity.AuthlistBean authlistBean = mFmInfoAnchorListAdapter.getItem(position);
        Intent intent = new Intent(this, FmAnchorInfoActivity.class);
        intent.putExtra("fmBean", mFMBean);
        intent.putExtra("anchorJson", new Gson().toJson(authlistBean));
        startActivity(intent);
    }

    /**
     * Counts above 999 are shown in units of ten thousand with one decimal, so 25000 gives 关注2.5万;
     * 999 and below print as whole numbers, so 800 gives 关注800.
     */
    public String getFansNumString(int fansNum) {
        return fansNum > 999 ? String.format("关注%1$.1f万", fansNum / 10000f) : String.format("关注%1$d", fansNum);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Once a user has signed in, the station is requested again with that user's id.
        if (mUser == null) {
            mUser = RoadApplication.getInstance().mUser.getJ_Usr();
            if (mUser != null) {
                new FmInfoNet(String.valueOf(mFMBean.getRid()), mUser.getId()).execute(true);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters so this finished screen no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
