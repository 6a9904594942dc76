/*
 * Screen for issuing red packets; it shows the user's level, the locally stored red packet
 * balance, and the name and avatar passed in the "data" extra. Opening the screen fetches level
 * data with GetIssueRedEnvelopesNet. Tapping the issue area shows an overlay of choices and
 * fetches the user's real-name authentication state. A choice then opens
 * PopularizeRedEnvelopesActivity or RealNameAuthenticationActivity depending on that state,
 * passing a type of "0", "1" or "2". All network results arrive as BaseEvents in onCallback, which
 * first hides the loading dialog.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.IssueRedEnvelopesEntity;
import com.belroria.roadleader.entity.RealNameAuthenticationEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.GetIssueRedEnvelopesNet;
import com.belroria.roadleader.net.RealNameAuthenticationProvingNet;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述：发放红包主页
 */
public class IssueRedEnvelopesActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = IssueRedEnvelopesActivity.class.getSimpleName();
    private TextView tv_issue_level,
            tv_issue_nickName,/*昵称*/
            tv_issue_balance;/*红包余额*/
    private ImageView iv_back;
    private SimpleDraweeView simple_drawee_view;
    private Context mContext;
    /**
     * mJ_usr and user are copied from RoadApplication's logged-in user in onCreate, before
     * initView uses them.
     */
    J_Usr mJ_usr;
    User user;
    private LinearLayout ll_blank;
    private RedPacketBean redPacketBean;
    private MyOilBean myOilBean;
    private CustomTipDialog customTipDialog;
    private IssueRedEnvelopesEntity issueRedEnvelopesEntity;
    /**
     * Created with the activity on the main thread, so the delayed overlay reset in setJump runs
     * on the UI thread.
     */
    Handler mHandler = new Handler();

    private RelativeLayout rl_issue;
    private RealNameAuthenticationEntity realNameAuthenticationEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_issue_red_envelopes);
        // Registration comes before the logged-in check, so onDestroy still unregisters even on
        // the early finish path.
        EventBus.getDefault().register(this);
        mContext = this;
        // Without a logged-in user the screen closes, since initView calls user.getUid() straight away.
        if (RoadApplication.getInstance().mUser!=null) {
            user = RoadApplication.getInstance().mUser;
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        } else {
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.rl_issue_red).setOnClickListener(this);
        findViewById(R.id.ll_issue_coupon).setOnClickListener(this);
        findViewById(R.id.ll_issue_ordinary).setOnClickListener(this);
        findViewById(R.id.ll_issue_sports).setOnClickListener(this);
        findViewById(R.id.ll_issue_coupon).setEnabled(true);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_issue = (RelativeLayout) findViewById(R.id.rl_issue);
        // The screen starts with the choice overlay hidden and the back arrow enabled.
        isBack(true);
        simple_drawee_view = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        tv_issue_nickName = (TextView) findViewById(R.id.tv_issue_nickName);
        tv_issue_level = (TextView) findViewById(R.id.tv_issue_level);
        tv_issue_balance = (TextView) findViewById(R.id.tv_issue_balance);
        ll_blank = (LinearLayout) findViewById(R.id.ll_blank);
        ll_blank.setOnClickListener(this);

        // The loading dialog stays up until onCallback receives the next event, whatever its id.
        showTipDialog("数据加载中...");
        new GetIssueRedEnvelopesNet(user.getUid()).execute(true);

    }

    public void initData() {
        redPacketBean = FMDataDao.getRedPacketBean();
        if (redPacketBean != null) {
            tv_issue_balance.setText(StringUtils.getMoneyFormat(redPacketBean.getTotal()));
        }
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        if (myOilBean != null) {
            simple_drawee_view.setImageURI(myOilBean.getHead());
            tv_issue_nickName.setText(myOilBean.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:/*返回*/
               finish();
                break;
            case R.id.rl_issue_red:/*发放红包*/
                isBack(false);
                showTipDialog("正在获取认证信息...");
                // Showing the overlay also disables the back arrow. It is enabled again by a tap
                // on the blank area or by the delayed reset after a choice.
                new RealNameAuthenticationProvingNet(mJ_usr.getId()).execute(true);
                break;
            case R.id.ll_issue_coupon:/*优惠券*/
                setJump("0");
                break;
            case R.id.ll_issue_ordinary:/*红包*/
                setJump("1");
                break;
            case R.id.ll_issue_sports:
                setJump("2");
                break;
            case R.id.ll_blank:/*空白*/
                isBack(true);
                break;
        }
    }
    /**
     * true hides the overlay and enables the back arrow; false shows the overlay and disables the
     * back arrow.
     */
    public void isBack(boolean is) {
        if (is) {
            rl_issue.setVisibility(View.GONE);
        } else {
            rl_issue.setVisibility(View.VISIBLE);
        }
        iv_back.setEnabled(is);
    }

    /**
     * Does nothing until event 10195 has stored an authentication entity, so taps before that
     * result arrives are ignored. A celebrity flag of 1 leads to PopularizeRedEnvelopesActivity
     * with the profile bean; any other value leads to RealNameAuthenticationActivity with state
     * "1".
     */
    public void setJump(String type){
        if (realNameAuthenticationEntity!=null){
            Intent intent;
            if (realNameAuthenticationEntity.getCelebrity()==1) {/*名人名社通道*/
                intent = new Intent(mContext, PopularizeRedEnvelopesActivity.class);
                intent.putExtra("data", myOilBean);
            } else {  /*认证通道*/
                intent = new Intent(mContext, RealNameAuthenticationActivity.class);
                intent.putExtra("state", "1");
            }
            intent.putExtra("type", type);
            startActivity(intent);
            // The overlay is closed one second after the next screen starts, so it is hidden when
            // the user comes back.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBack(true);
                }
            }, 1000);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Every event hides the dialog, including ids that this method otherwise ignores.
        hideTipDialog();
        if (baseEvent.getEventId() == 10229) {
            issueRedEnvelopesEntity = (IssueRedEnvelopesEntity) baseEvent.getObject();
            if (issueRedEnvelopesEntity != null) {
                tv_issue_level.setText("等级LV" + issueRedEnvelopesEntity.getLevel() + ":" + issueRedEnvelopesEntity.getHonour());
                // nr_use 0 enables the coupon option with the normal background, and 1 disables it
                // with the gray one; any other value leaves its current state.
                if (issueRedEnvelopesEntity.getNr_use() == 0) {
                    findViewById(R.id.ll_issue_coupon).setEnabled(true);
                    findViewById(R.id.ll_issue_coupon).setBackground(mContext.getResources().getDrawable(R.drawable.icon_issue_btn));
                } else if (issueRedEnvelopesEntity.getNr_use() == 1) {
                    findViewById(R.id.ll_issue_coupon).setEnabled(false);
                    findViewById(R.id.ll_issue_coupon).setBackground(mContext.getResources().getDrawable(R.drawable.icon_issue_btn_gray));
                }
            }
        } else if (baseEvent.getEventId() == 10230) {
            ToastUtils.showStringToast(this, "数据加载失败");
        }

        // This is a separate if chain, so level events and authentication events are each handled
        // only by their own branch.
        if (baseEvent.getEventId() == 10195) {
            realNameAuthenticationEntity = (RealNameAuthenticationEntity) baseEvent.getObject();

        } else if (baseEvent.getEventId() == 10196) {
            ToastUtils.showStringToast(this, "获取认证信息失败");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each call builds a new dialog and stores it in customTipDialog, which is the only dialog
     * hideTipDialog dismisses.
     */
    public void showTipDialog(String msg) {
        customTipDialog = new CustomTipDialog(this, msg, R.drawable.progress);
        customTipDialog.setTextColor(Color.parseColor("#16916a"));
        customTipDialog.setMessage(msg);
        if (!customTipDialog.isShowing())
            customTipDialog.show();
    }

    public void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing())
            customTipDialog.dismiss();
    }
}
