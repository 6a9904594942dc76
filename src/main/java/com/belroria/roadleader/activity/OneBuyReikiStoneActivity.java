/*
 * Shows the stone exchange screen: the user's level, stone balance, the coin rate, the next level
 * to buy and the partner rules. onCreate shows a tip dialog and requests the data with
 * GetOneBuyReikiStoneNet. Event 10291 stores the returned entity, and setData fills the views from
 * it. The buttons claim coins (type 1), exchange stones (type 3), open OneBuyPaymentOrderActivity
 * with the next level's details, or open PullNewActivity. Each request reports back through events
 * 10293 or 10294. OneBuyStoneAndLvDao holds state shared with other screens: the saved grade and
 * name, the daily stone-exchange flag and the coin total.
 */
package com.belroria.roadleader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.OneBuyStoneAndLvDao;
import com.belroria.roadleader.entity.OneBuyReikiStoneEntity;
import com.belroria.roadleader.net.GetOneBuyReikiStoneFifthNet;
import com.belroria.roadleader.net.GetOneBuyReikiStoneNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("DefaultLocale")
public class OneBuyReikiStoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OneBuyReikiStoneActivity.class.getSimpleName();

    private Context context;
    private J_Usr user;
    private String userid;

    private MyOilBean mMyOilBean;
    private OneBuyReikiStoneEntity entity;

    /**
     * 40 level titles, indexed from 0. setData shows level lv with lvList[lv - 1], so level 1 maps
     * to lvList[0].
     */
    private String[] lvList = new String[]{"凡人", "练气一层", "练气二层", "练气三层", "练气四层", "练气五层", "练气六层", "练气七层", "练气八层",
            "练气九层", "筑基初级", "筑基中级", "筑基高级", "筑基圆满", "结丹初级", "结丹中级", "结丹高级", "结丹圆满", "元婴初级", "元婴中级",
            "元婴高级", "元婴圆满", "化神初级", "化神中级", "化神高级", "化神圆满", "炼虚初级", "炼虚中级", "炼虚高级", "炼虚圆满", "合体初级",
            "合体中级", "合体高级", "合体圆满", "大乘初级", "大乘中级", "大乘高级", "大乘圆满", "大乘渡劫", "仙人"};

    /**
     * Read by position: 0 is the level number, 1 the level name, 2 the stone reward, 3 the oil
     * drop reward and 4 the value forwarded as the "num" extra.
     */
    private List<String> nextLevel;     //即将到达的等级信息
    /**
     * Read by position: 0 is the stone reward, 1 the oil drop reward and 2 the minimum level text.
     */
    private List<String> apprInfo;      //申请合伙人规则

    private int grade;         //等级
    private String name;        //名字
    private int nums;             //灵石
    private int numc;             //油滴
    /**
     * Filled from nextLevel.get(4) only when the third button is pressed, then forwarded unchanged
     * to the order screen.
     */
    private int num;

    private SimpleDraweeView simple_drawee_view;
    private TextView tv_name, tv_lv, tv_number, tv_coin_per, tv_next_level, tv_shoutu_first, tv_shoutu_second,
            tv_confirm_first, tv_confirm_second, tv_confirm_third, tv_confirm_fourth, tv_confirm_fifth, tv_confirm_sixth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_reiki_stone);
        context = this;

        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser.getJ_Usr();
        userid = RoadApplication.getInstance().mUser.getUid();
        mMyOilBean = (MyOilBean) getIntent().getSerializableExtra("data");

        // The tip dialog stays up until event 10291 or 10292 hides it.
        CustomTipDialog.showTipDialog(context, "兑换信息获取中......");
        // The request is started before initView runs. Views are touched only when the reply event
        // is handled, and that happens on the main thread.
        new GetOneBuyReikiStoneNet(userid).execute(true);

        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_details).setOnClickListener(this);

        simple_drawee_view = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_lv = (TextView) findViewById(R.id.tv_lv);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_coin_per = (TextView) findViewById(R.id.tv_coin_per);
        tv_next_level = (TextView) findViewById(R.id.tv_next_level);
        tv_shoutu_first = (TextView) findViewById(R.id.tv_shoutu_first);
        tv_shoutu_second = (TextView) findViewById(R.id.tv_shoutu_second);
        tv_confirm_first = (TextView) findViewById(R.id.tv_confirm_first);
        tv_confirm_second = (TextView) findViewById(R.id.tv_confirm_second);
        tv_confirm_third = (TextView) findViewById(R.id.tv_confirm_third);
        tv_confirm_fourth = (TextView) findViewById(R.id.tv_confirm_fourth);
        tv_confirm_fifth = (TextView) findViewById(R.id.tv_confirm_fifth);
        tv_confirm_sixth = (TextView) findViewById(R.id.tv_confirm_sixth);

        tv_confirm_first.setOnClickListener(this);
        tv_confirm_second.setOnClickListener(this);
        tv_confirm_third.setOnClickListener(this);
        tv_confirm_fourth.setOnClickListener(this);
        tv_confirm_fifth.setOnClickListener(this);
        tv_confirm_sixth.setOnClickListener(this);
    }


    public void initData() {
        String url = "";
        if (mMyOilBean != null) {
            tv_name.setText(mMyOilBean.getName());
            url = mMyOilBean.getHead();

            // Grade 0 with a null name means OneBuyPaymentResultActivity has not saved a level
            // yet, so the bean's level and honour are shown. Without a bean the level text is left
            // untouched until setData.
            if (OneBuyStoneAndLvDao.getGradeLv() == 0 && OneBuyStoneAndLvDao.getNameLv() == null) {
                tv_lv.setText(String.format("等级LV%1$d:%2$s", mMyOilBean.getLevel(), mMyOilBean.getHonour()));
            } else {
                tv_lv.setText(String.format("等级LV%1$d:%2$s", OneBuyStoneAndLvDao.getGradeLv(), OneBuyStoneAndLvDao.getNameLv()));
            }
        } else {
            tv_name.setText(user.getName());
            url = user.getHead_img();
        }

        simple_drawee_view.setImageURI(url);
    }

    public void setData() {
        tv_number.setText(String.format("灵石：%d", entity.getStone()));     //灵石

        // The first button is greyed out once claimed. Otherwise it takes the tab_select_oil
        // colour.
        if (entity.getNew_flag() == 1) {        //0.可用 1.已领取
            tv_confirm_first.setBackgroundColor(Color.parseColor("#c3c3c3"));
        } else {
            tv_confirm_first.setBackgroundColor(context.getResources().getColor(R.color.tab_select_oil));
        }
        // The coin flag is cached in the DAO because tv_confirm_second checks the DAO, not the
        // entity.
        OneBuyStoneAndLvDao.setCoinStoneFlag(entity.getCoin_flag());

        tv_coin_per.setText(String.format("1灵石=%d油币", entity.getCoin_per()));

        nextLevel = entity.getNext_level();
        // Reaching this line needs at least four entries, because indices 0 to 3 are read.
        if (nextLevel != null && nextLevel.size() != 0) {
            tv_next_level.setText(String.format("等级LV%s:%s\n获得%s块灵石\n赠送%s个油滴", nextLevel.get(0), nextLevel.get(1), nextLevel.get(2), nextLevel.get(3)));

            // The current level is shown as one below the upcoming level, which replaces the text
            // from initData. For example, a next level of "5" gives lv 4 and the title lvList[3].
            int lv = Integer.valueOf(nextLevel.get(0)) - 1;
            tv_lv.setText(String.format("等级LV%1$d:%2$s", lv, lvList[lv - 1]));
        }

        apprInfo = entity.getAppr_info();
        // The partner texts use indices 0 to 2, so the list needs three entries.
        if(apprInfo != null && apprInfo.size() != 0){
            tv_shoutu_first.setText(String.format("申请合伙人，获得收徒奖励佣金\n限%s以上", apprInfo.get(2)));
            tv_shoutu_second.setText(String.format("成功招收1个徒弟（非凡人）\n获得%s块灵石\n奖励%s个油滴", apprInfo.get(0), apprInfo.get(1)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_details:
                startActivity(new Intent(context, OneBuyDetailsActivity.class));
                break;

            case R.id.tv_confirm_first:
                // Nothing happens before the entity arrives or after the reward is claimed. The
                // second argument, 1, is the same value the 10293 handler checks through
                // getPosition.
                if (entity != null && entity.getNew_flag() != 1) {
                    CustomTipDialog.showTipDialog(context, "正在获取油币，请稍后......");
                    new GetOneBuyReikiStoneFifthNet(userid, 1).execute(true);
                }
                break;

            case R.id.tv_confirm_second:
                // A flag of 1 means the exchange is already done, so only a toast appears.
                // Otherwise a type-3 request is sent, and its success sets the flag to 1 in the
                // 10293 handler.
                if (OneBuyStoneAndLvDao.getCoinStoneFlag() == 1) {
                    ToastUtils.showStringToast(context, "今日已兑换");
                } else {
                    CustomTipDialog.showTipDialog(context, "正在获取灵石，请稍后......");
                    new GetOneBuyReikiStoneFifthNet(userid, 3).execute(true);
                }
                break;

            case R.id.tv_confirm_third:
                // Five entries are needed because index 4 is read. parseInt throws
                // NumberFormatException if entries 0, 2, 3 or 4 are not integers.
                if (nextLevel == null || nextLevel.size() < 5) {
                    break;
                }
                grade = Integer.parseInt(nextLevel.get(0));
                name = nextLevel.get(1);
                nums = Integer.parseInt(nextLevel.get(2));
                numc = Integer.parseInt(nextLevel.get(3));
                num = Integer.parseInt(nextLevel.get(4));
                Intent intent = new Intent(context, OneBuyPaymentOrderActivity.class);
                // mMyOilBean may be null here. It is forwarded as it is under "data".
                intent.putExtra("data", mMyOilBean);
                intent.putExtra("grade", grade);
                intent.putExtra("name", name);
                intent.putExtra("nums", nums);
                intent.putExtra("numc", numc);
                intent.putExtra("num", num);
                startActivity(intent);
                break;

            case R.id.tv_confirm_fourth:
                ToastUtils.showStringToast(context, "功能暂未开放，敬请期待！");
                break;

            case R.id.tv_confirm_fifth:
                Intent i = new Intent(context, PullNewActivity.class);
                i.putExtra("data", mMyOilBean);
                startActivity(i);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateCallback(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {

            // Event 10291 carries the exchange data. A null entity hides the dialog and leaves the
            // views as they were.
            case 10291:
                CustomTipDialog.hideTipDialog();
                entity = (OneBuyReikiStoneEntity) baseEvent.getObject();
                if (entity != null) {
                    setData();
                }
                break;

            // Event 10292 only hides the dialog and shows nothing else.
            case 10292:
                CustomTipDialog.hideTipDialog();
                break;

            // Event 10293 is a successful claim or exchange. The position tells which request
            // succeeded.
            case 10293:
                CustomTipDialog.hideTipDialog();
                if (baseEvent.getPosition() == 1) {
                    tv_confirm_first.setBackgroundColor(Color.parseColor("#c3c3c3"));
                    OneBuyStoneAndLvDao.setCoinTotalFlag(0);
                    // The coin total is raised by 200 locally rather than refetched. This uses the
                    // bean and is skipped when no bean was passed.
                    if (mMyOilBean != null) {
                        OneBuyStoneAndLvDao.setCoinTotal(mMyOilBean.getCoin_total() + 200.0);
                    }
                    ToastUtils.showStringToast(context, "200个油币领取成功");
                } else if (baseEvent.getPosition() == 3) {
                    OneBuyStoneAndLvDao.setCoinStoneFlag(1);
                    ToastUtils.showStringToast(context, "灵石兑换成功");
                }
                break;

            // Event 10294 is a failed request. The message carried in the event is shown as a
            // toast.
            case 10294:
                CustomTipDialog.hideTipDialog();
                String msg = baseEvent.getMsg();
                ToastUtils.showStringToast(context, msg);
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy pairs with the registration in onCreate, so no events reach a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
