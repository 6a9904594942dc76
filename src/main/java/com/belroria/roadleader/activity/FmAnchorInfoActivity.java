/*
 * Shows one anchor of an FM station, which arrives as a serialized FMBean plus the anchor as an
 * AuthlistBean in JSON. The screen lets the user follow or unfollow the anchor and shows a paged
 * comment list that supports comments on the anchor and replies to comments. Network classes are
 * started with execute, and their results come back on the main thread as BaseEvent objects
 * through EventBus, so onEventCallback updates the list, comment count, submit button and follow
 * state. mStartIndex is the paging cursor, and mCommentType with mCommentBean decide what the next
 * submit is addressed to. Playback commands from FMPlayerService start or stop the spinning
 * station logo when this station is the one FMDataDao holds.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.FmAnchorCommentListAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.FmAnchorCommentListEntity;
import com.belroria.roadleader.entity.FmInfoEntity;
import com.belroria.roadleader.net.FmAnchorCommentListNet;
import com.belroria.roadleader.net.FmAttentionAnchorNet;
import com.belroria.roadleader.net.FmCommentNet;
import com.belroria.roadleader.service.FMPlayerService;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.GlideCircleImageBitmapTransformation;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.XListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmAnchorInfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    ImageView vAvatar;
    TextView vName;
    TextView vFansNum;
    TextView vAddFocusText;
    TextView vCommentNum;
    ImageView vAddFocusIcon;

    ImageView vFmAvatar;
    ImageView vFmPlay;
    LinearLayout vInputCommentContainer;
    EditText vCommentEdit;
    View vFmAvatarContainer;

    XListView vCommentList;
    FmAnchorCommentListAdapter mCommentListAdapter;

    /**
     * Comment picked by the last list item click; read on submit only while mCommentType is 1.
     */
    private FmAnchorCommentListEntity.ListBean mCommentBean;
    private FmInfoEntity.AuthlistBean mAuthlistBean;
    FMBean mFMBean;

    /**
     * 0 means the next submit comments on the anchor; 1 means it replies to mCommentBean.
     */
    private int mCommentType;
    /**
     * Paging cursor sent with each list request: 0 for the first page, otherwise the lyid of the
     * last loaded comment.
     */
    private int mStartIndex;
    private int mEndIndex;
    private Animation rotate;

    /**
     * Signed-in user, or null; null makes list requests send an empty uid and makes follow,
     * comment and submit open the login screen instead.
     */
    J_Usr mUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_anchor_info);
        // Registered before initData starts the first list request so its response event can reach
        // onEventCallback; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mUser = RoadApplication.getInstance().mUser.getJ_Usr();
        mFMBean = (FMBean) getIntent().getSerializableExtra("fmBean");
        // Gson builds a new object here, so follow status and fan count changed later live only in
        // this screen's copy.
        mAuthlistBean = new Gson().fromJson(getIntent().getStringExtra("anchorJson"), FmInfoEntity.AuthlistBean.class);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.fmAnchorInfo_back).setOnClickListener(this);
        vAvatar = (ImageView) findViewById(R.id.fmAnchorInfo_avatar);
        vAvatar.setOnClickListener(this);

        vName = (TextView) findViewById(R.id.fmAnchorInfo_name);
        vFansNum = (TextView) findViewById(R.id.fmAnchorInfo_fansNum);
        vCommentNum = (TextView) findViewById(R.id.fmAnchorInfo_commentNum);

        findViewById(R.id.fmAnchorInfo_addFocus).setOnClickListener(this);
        vAddFocusIcon = (ImageView) findViewById(R.id.fmAnchorInfo_addFocusIcon);
        vAddFocusText = (TextView) findViewById(R.id.fmAnchorInfo_addFocusText);

        findViewById(R.id.fmAnchorInfo_comment).setOnClickListener(this);

        // Spins the station logo while this station is playing; the linear interpolator below
        // keeps the speed even.
        rotate = AnimationUtils.loadAnimation(this, R.anim.anim_circle);
//        创建一个线性插值器
        LinearInterpolator lir = new LinearInterpolator();
//        让旋转动画匀速进行
        rotate.setInterpolator(lir);

        vFmAvatar = (ImageView) findViewById(R.id.fmAnchorInfo_fmAvatar);

        vFmPlay = (ImageView) findViewById(R.id.fmAnchorInfo_play);

        vInputCommentContainer = (LinearLayout) findViewById(R.id.fmAnchorInfo_inputCommentContainer);
        vCommentEdit = (EditText) findViewById(R.id.fmAnchorInfo_commentEdit);
        findViewById(R.id.fmAnchorInfo_hideKeyBoardArea).setOnClickListener(this);

        vFmAvatarContainer = findViewById(R.id.fmAnchorInfo_fmAvatarContainer);
        vFmAvatarContainer.setOnClickListener(this);

        findViewById(R.id.fmAnchorInfo_submit).setOnClickListener(this);

        vCommentList = (XListView) findViewById(R.id.fmAnchorInfo_commentList);

        vCommentList.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        vCommentList.setPullRefreshEnable(true);
        vCommentList.setPullLoadEnable(true);
        vCommentList.setXListViewListener(this);
        vCommentList.setFooterDividersEnabled(false);
        vCommentList.setOnItemClickListener(this);

        mCommentListAdapter = new FmAnchorCommentListAdapter(this, new ArrayList<>());
        vCommentList.setAdapter(mCommentListAdapter);

    }

    private void initData() {
        // Compares this station's rid with the station FMDataDao currently holds; on a match it
        // hides the play icon and spins the logo, the same as playback command 1.
        if (mFMBean.getRid() == FMDataDao.getFmBean().getRid()) {
            vFmPlay.setVisibility(View.INVISIBLE);
            vFmAvatar.startAnimation(rotate);
        }
        Glide.with(this)
                .load(mAuthlistBean.getAHeadImg())
                .transform(new GlideCircleImageBitmapTransformation(this))
                .into(vAvatar);
        vFansNum.setText(String.format("粉丝 %1$d", mAuthlistBean.getFansNum()));
        vName.setText(mAuthlistBean.getAName());

        Glide.with(this)
                .load(mFMBean.getLogo())
                .transform(new GlideCircleImageBitmapTransformation(this))
                .into(vFmAvatar);

        // An AttenStatus of "1" means already followed; any other value, including null, shows the
        // follow button state.
        if ("1".equals(mAuthlistBean.getAttenStatus())) {
            vAddFocusIcon.setImageResource(R.drawable.ic_already_focus);
            vAddFocusText.setText("已关注");
        } else {
            vAddFocusIcon.setImageResource(R.drawable.ic_add_focus);
            vAddFocusText.setText("加关注");
        }

        String uid = mUser == null ? "" : mUser.getId();
        // Loads the first page of 15 comments with mStartIndex still 0.
        new FmAnchorCommentListNet(uid, String.valueOf(mAuthlistBean.getAid()), 15, mStartIndex, mEndIndex).execute(true);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmAnchorInfo_back:
                finish();
                break;
            case R.id.fmAnchorInfo_avatar:
                startActivity(new Intent(this, LargerImgVideoActivity.class).putExtra("url", mAuthlistBean.getAHeadImg()));
                break;
            case R.id.fmAnchorInfo_addFocus:
                if (mUser == null) {
                    startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
                    return;
                }
                // Requests the opposite of the current state: not followed gives type 1, followed
                // gives type 0; the local status flips only when a successful result event
                // arrives.
                int type = !"1".equals(mAuthlistBean.getAttenStatus()) ? 1 : 0;
                new FmAttentionAnchorNet(String.valueOf(mAuthlistBean.getAid()), mUser.getId(), type).execute(true);
                break;
            case R.id.fmAnchorInfo_comment:
                if (mUser == null) {
                    startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
                    return;
                }
                // Type 0 addresses the anchor, so submit will send the anchor's aid.
                mCommentType = 0;
                vCommentEdit.setHint(String.format("回复 %1$s：", mAuthlistBean.getAName()));
                showCommentInput(true);
                break;
            case R.id.fmAnchorInfo_fmAvatarContainer:
                // Hands the FMBean to EventBus subscribers of that type before closing this
                // screen.
                EventBus.getDefault().post(mFMBean);
                finish();
                break;
            case R.id.fmAnchorInfo_hideKeyBoardArea:
                showCommentInput(false);
                break;
            case R.id.fmAnchorInfo_submit:
                if (mUser == null) {
                    startActivity(new Intent(this, J_LoginWithCode.class).putExtra("flag", true));
                    return;
                }
                // Input that is empty after trimming is rejected with a toast and nothing is sent.
                if (StringUtils.isEmpty(vCommentEdit.getText().toString().trim())) {
                    ToastUtils.showStringToast(this, "请输入评论内容");
                    return;
                }

                if (mCommentType == 0) {
                    // Removing the submit listener blocks a second send while the request runs;
                    // the 8123 and 8124 handlers attach it again.
                    findViewById(R.id.fmAnchorInfo_submit).setOnClickListener(null);
                    new FmCommentNet(mUser.getId(), mCommentType, String.valueOf(mAuthlistBean.getAid()), mUser.getName(), mUser.getHead_img(), vCommentEdit.getText().toString()).execute(true);
                } else {
                    findViewById(R.id.fmAnchorInfo_submit).setOnClickListener(null);
                    // A reply is addressed by the chosen comment's lyid instead of the anchor's
                    // aid.
                    new FmCommentNet(mUser.getId(), mCommentType, String.valueOf(mCommentBean.getLyid()), mUser.getName(), mUser.getHead_img(), vCommentEdit.getText().toString()).execute(true);
                }
                break;

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallback(BaseEvent event) {
        switch (event.getEventId()) {
            // The spinners for refresh and load-more stop before the body is checked, so a null
            // body still stops them.
            case 8121:
                vCommentList.stopLoadMore();
                vCommentList.stopRefresh();

                vCommentList.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
                FmAnchorCommentListEntity mFmAnchorCommentListEntity = (FmAnchorCommentListEntity) event.getObject();
                if (mFmAnchorCommentListEntity == null) {
                    return;
                }

                if (mFmAnchorCommentListEntity.getResult() == 0) {
                    // An empty or missing page turns load-more off so the list stops asking;
                    // onRefresh turns it back on.
                    if (mFmAnchorCommentListEntity.getList() == null || mFmAnchorCommentListEntity.getList().size() <= 0) {
                        vCommentList.setPullLoadEnable(false);
                    } else {
                        mCommentListAdapter.addAll(mFmAnchorCommentListEntity.getList());
                    }
                    // Shows the count from the response rather than the number of loaded items.
                    vCommentNum.setText(String.format("互动（%1$d）", mFmAnchorCommentListEntity.getCount()));
                }
                break;
            case 8122:
                vCommentList.stopLoadMore();
                vCommentList.stopRefresh();
                break;
            case 8123:
                // After a send, the listener is attached again, the input is cleared and hidden,
                // and the list reloads from the top so the new comment shows.
                findViewById(R.id.fmAnchorInfo_submit).setOnClickListener(this);
                vCommentEdit.setText("");
                showCommentInput(false);
                onRefresh();
                ToastUtils.showStringToast(this, "留言成功");
                break;
            case 8124:
                findViewById(R.id.fmAnchorInfo_submit).setOnClickListener(this);
                ToastUtils.showStringToast(this, "发送失败");
                break;
            case 8125:
                // Like updates are passed to the adapter by the event's tag.
                mCommentListAdapter.setCommentZan(event.getTag());
                break;

            case 8135:
                mCommentListAdapter.setInnerCommentZan(event.getTag());
                break;
            case 8119:
                FmInfoEntity fmInfoEntity = (FmInfoEntity) event.getObject();
                if (fmInfoEntity != null && fmInfoEntity.getResult() == 0) {
                    // Flips the local status only after a successful result, then moves the shown
                    // fan count by one: 10 fans becomes 11 on follow and 10 again on unfollow.
                    mAuthlistBean.setAttenStatus("1".equals(mAuthlistBean.getAttenStatus()) ? "0" : "1");
                    if ("1".equals(mAuthlistBean.getAttenStatus())) {
                        vAddFocusIcon.setImageResource(R.drawable.ic_already_focus);
                        vAddFocusText.setText("已关注");
                        mAuthlistBean.setFansNum(mAuthlistBean.getFansNum() + 1);
                    } else {
                        vAddFocusIcon.setImageResource(R.drawable.ic_add_focus);
                        vAddFocusText.setText("加关注");
                        mAuthlistBean.setFansNum(mAuthlistBean.getFansNum() - 1);
                    }
                    vFansNum.setText(String.format("粉丝 %1$d", mAuthlistBean.getFansNum()));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears loaded items and re-enables load-more before restarting at cursor 0; the 8123
        // handler and onResume rely on this to reload from the top.
        mCommentListAdapter.clear();
        vCommentList.setPullLoadEnable(true);
        mStartIndex = 0;
        String uid = mUser == null ? "" : mUser.getId();
        new FmAnchorCommentListNet(uid, String.valueOf(mAuthlistBean.getAid()), 15, mStartIndex, mEndIndex).execute(true);
    }

    @Override
    public void onLoadMore() {
        // With no loaded items there is no last lyid to use as a cursor, so only the spinner is
        // stopped.
        if (mCommentListAdapter.getCount() == 0) {
            vCommentList.stopLoadMore();
            return;
        }
        // If the last loaded comment has lyid 532, the next request starts from 532.
        mStartIndex = mCommentListAdapter.getItem(mCommentListAdapter.getCount() - 1).getLyid();
        String uid = mUser == null ? "" : mUser.getId();
        new FmAnchorCommentListNet(uid, String.valueOf(mAuthlistBean.getAid()), 15, mStartIndex, mEndIndex).execute(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 makes the next submit a reply to the tapped comment.
        mCommentType = 1;
        // 列表带有下拉刷新头部，位置需减一
        mCommentBean = mCommentListAdapter.getItem(position - 1);
        showCommentInput(true);
        vCommentEdit.setHint(String.format("回复 %1$s：", mCommentBean.getSName()));
    }

    /**
     * Swaps the station logo bar and the comment input: showing hides the logo and opens the
     * keyboard; hiding closes the keyboard first and then shows the logo again.
     */
    private void showCommentInput(boolean isShow) {
        if (isShow) {
            vFmAvatarContainer.setVisibility(View.INVISIBLE);
            vInputCommentContainer.setVisibility(View.VISIBLE);
            KeyBoardUtils.openKeybord(this, vCommentEdit);
        } else {
            KeyBoardUtils.closeKeybord(this, vCommentEdit);
            vInputCommentContainer.setVisibility(View.GONE);
            vFmAvatarContainer.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayCommandEventBus(FMPlayerService.FMPlayCommand fmPlayCommand) {

        // Command 1 hides the play icon and spins the logo, and command 2 stops the spin and shows
        // the icon; both act only when this station matches FMDataDao's current one, and other
        // commands are ignored.
        switch (fmPlayCommand.command) {
            case 1:
                if (mFMBean.getRid() == FMDataDao.getFmBean().getRid()) {
                    vFmPlay.setVisibility(View.INVISIBLE);
                    vFmAvatar.startAnimation(rotate);
                }
                break;
            case 2:
                if (mFMBean.getRid() == FMDataDao.getFmBean().getRid()) {
                    vFmAvatar.clearAnimation();
                    vFmPlay.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while no user was known, such as after returning from the login screen; the
        // adapter gets the new user and the list reloads with its uid.
        if (mUser == null) {
            mUser = RoadApplication.getInstance().mUser.getJ_Usr();
            if (mUser != null) {
                mCommentListAdapter.setUser(mUser);
                onRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
