/*
 * Shows the user's red-packet grade and the cost of upgrading, using a fixed table of 15 grades
 * that is built in memory rather than loaded. The current level comes from the MyOilBean passed as
 * the "data" extra. onCreate must call initView before initData, because initData writes straight
 * into the views that initView looks up. initData picks the grade that matches the level and fills
 * in the current grade, the next two grades, the privilege counts and the three payment amounts.
 * After that, clicks only change which of the three payment rows is selected and which one shows
 * its check mark.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.RedPacketGradeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包升级
 */
public class RedPacketUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private TextView iv_back;
    private TextView tv_upgrade_lv;
    private RelativeLayout rl_upgrade_lv;
    private TextView tv_name;
    private TextView tv_lv_now;
    private TextView tv_lv_now_name;
    private TextView tv_lv_next;
    private TextView tv_lv_next_name;
    private TextView tv_lv_next_tow;
    private TextView tv_lv_next_tow_name;
    private TextView tv_next_grade;
    private ImageView iv_steal;
    private TextView tv_steal_times;
    private ImageView iv_recive;
    private TextView tv_recive_times;
    private TextView tv_oil_number;
    private RelativeLayout rl_oil_card;
    private TextView tv_balance_number;
    private RelativeLayout rl_balance;
    private TextView tv_wechat_number;
    private RelativeLayout rl_wechat;
    private TextView tv_privilege;
    private TextView tv_current_steal_times;
    private TextView tv_current_recive_times;
    private ImageView iv_check_oil_card;
    private ImageView iv_check_balance;
    private ImageView iv_check_wechat;
    private J_Usr user;
    private int currentLeave;
    private MyOilBean myOilBean;
    /**
     * Grade names in level order, one per grade: the loop in initData reads lv_name[i] for i =
     * 0..14, so this array needs at least 15 entries.
     */
    private String lv_name[] = {"凡人","练气一级","练气二级","练气三级","练气四级","练气五级","练气六级","练气七级","练气八级","练气九级","筑基初期","筑基中期","筑基后期","筑基大圆满","结丹初期"};
    /**
     * Holds the 15 generated grades. Index i is level i+1, so the level-to-index mapping used
     * throughout initData is level minus one.
     */
    private List<RedPacketGradeBean> list = new ArrayList<>();
    /**
     * The grade for the user's current level. It is the only grade whose upgrade costs and
     * privilege counts are shown.
     */
    private RedPacketGradeBean currentLeaveBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_upgrade);
        initView();
        initData();
    }

    private void initData() {
        // Assumes the application already holds a logged-in user; user.getName() fills tv_name
        // further down.
        user = RoadApplication.getInstance().mUser.getJ_Usr();
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        // Must be between 1 and 15. The lookup below uses index currentLeave-1, so 0 or anything
        // above 15 throws IndexOutOfBoundsException.
        currentLeave=myOilBean.getLevel();

        // Every value is derived from i. For i = 2 the grade is "LV3", named lv_name[2], with an
        // oil-card cost of 300, a money cost of 3, 12 steal times and 7 receive times.
        for (int i = 0; i<15;i++){
            RedPacketGradeBean redPacketGradeBean = new RedPacketGradeBean();
            redPacketGradeBean.leaveNo="LV"+(i+1);
            redPacketGradeBean.leaveName=lv_name[i];
            redPacketGradeBean.oilCardUpgrade=100*(i+1);
            redPacketGradeBean.moneyUpgrade=1*(i+1);
            redPacketGradeBean.stealTimes=10+i;
            redPacketGradeBean.receiveRedPacketTimes=5+i;

            list.add(redPacketGradeBean);
        }

        // For level 3 this is list.get(2), the "LV3" grade in the example above.
        currentLeaveBean = list.get(currentLeave-1);
        tv_upgrade_lv.setText(String.format("%s:%s",currentLeaveBean.leaveNo,currentLeaveBean.leaveName));
        tv_name.setText(user.getName());
        tv_lv_now.setText(currentLeaveBean.leaveNo);
        tv_lv_now_name.setText(currentLeaveBean.leaveName);
        tv_privilege.setText(currentLeaveBean.leaveNo);
        tv_steal_times.setText(""+currentLeaveBean.stealTimes);
        tv_recive_times.setText(""+currentLeaveBean.receiveRedPacketTimes);
        tv_current_steal_times.setText(""+currentLeaveBean.stealTimes);
        tv_current_recive_times.setText(""+currentLeaveBean.receiveRedPacketTimes);

        // Next grade: for level 3, list.get(3) is LV4. At level 15 there is no next grade, so the
        // "..." placeholder is shown instead.
        if (currentLeave<15){
            tv_lv_next.setText(list.get(currentLeave).leaveNo);
            tv_lv_next_name.setText(list.get(currentLeave).leaveName);
        }else {
            tv_lv_next.setText("...");
            tv_lv_next_name.setText("暂未开放");
        }
        // Grade after next is list.get(currentLeave+1), LV5 for level 3. It needs currentLeave <
        // 14, so level 14 already shows the placeholder here while still showing LV15 as the next
        // grade.
        if (currentLeave<14){
            tv_lv_next_tow.setText(list.get(currentLeave+1).leaveNo);
            tv_lv_next_tow_name.setText(list.get(currentLeave+1).leaveName);
        }else {
            tv_lv_next_tow.setText("...");
            tv_lv_next_tow_name.setText("暂未开放");
        }

        // The WeChat and balance rows show the same money cost; only the oil-card row uses the
        // separate oilCardUpgrade amount.
        tv_wechat_number.setText(""+currentLeaveBean.moneyUpgrade);
        tv_balance_number.setText(""+currentLeaveBean.moneyUpgrade);
        tv_oil_number.setText(""+currentLeaveBean.oilCardUpgrade);

        // Starts with the oil-card row selected and checked. This matches the state onClick
        // produces for that row, so one option is always marked before any click.
        rl_oil_card.setSelected(true);
        iv_check_oil_card.setVisibility(View.VISIBLE);
        rl_oil_card.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
    }

    private void initView() {
        iv_back = (TextView) findViewById(R.id.iv_back);
        tv_upgrade_lv = (TextView) findViewById(R.id.tv_upgrade_lv);
        rl_upgrade_lv = (RelativeLayout) findViewById(R.id.rl_upgrade_lv);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_lv_now = (TextView) findViewById(R.id.tv_lv_now);
        tv_lv_now_name = (TextView) findViewById(R.id.tv_lv_now_name);
        tv_lv_next = (TextView) findViewById(R.id.tv_lv_next);
        tv_lv_next_name = (TextView) findViewById(R.id.tv_lv_next_name);
        tv_lv_next_tow = (TextView) findViewById(R.id.tv_lv_next_tow);
        tv_lv_next_tow_name = (TextView) findViewById(R.id.tv_lv_next_tow_name);
        tv_next_grade = (TextView) findViewById(R.id.tv_next_grade);
        iv_steal = (ImageView) findViewById(R.id.iv_steal);
        tv_steal_times = (TextView) findViewById(R.id.tv_steal_times);
        iv_recive = (ImageView) findViewById(R.id.iv_recive);
        tv_recive_times = (TextView) findViewById(R.id.tv_recive_times);
        tv_oil_number = (TextView) findViewById(R.id.tv_oil_number);
        rl_oil_card = (RelativeLayout) findViewById(R.id.rl_oil_card);
        tv_balance_number = (TextView) findViewById(R.id.tv_balance_number);
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        tv_wechat_number = (TextView) findViewById(R.id.tv_wechat_number);
        rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        tv_current_steal_times = (TextView) findViewById(R.id.tv_current_steal_times);
        tv_current_recive_times = (TextView) findViewById(R.id.tv_current_recive_times);
        iv_check_oil_card = (ImageView) findViewById(R.id.iv_check_oil_card);
        iv_check_balance = (ImageView) findViewById(R.id.iv_check_balance);
        iv_check_wechat = (ImageView) findViewById(R.id.iv_check_wechat);
    }

    @Override
    public void onClick(View v) {
        // onPayTypeCheck hides every check mark first, so the clicked row's mark must be made
        // visible after that call, not before it.
        switch (v.getId()) {
            case R.id.rl_oil_card:
                onPayTypeCheck(v);
                iv_check_oil_card.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_balance:
                onPayTypeCheck(v);
                iv_check_balance.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_wechat:
                onPayTypeCheck(v);
                iv_check_wechat.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selected state and check marks on all three payment rows, then selects only v.
     * The result is a single selection; the caller shows the matching check mark afterwards.
     */
    private void onPayTypeCheck(View v) {
        rl_wechat.setSelected(false);
        rl_oil_card.setSelected(false);
        rl_balance.setSelected(false);
        iv_check_oil_card.setVisibility(View.GONE);
        iv_check_balance.setVisibility(View.GONE);
        iv_check_wechat.setVisibility(View.GONE);
        v.setSelected(true);
    }
}
