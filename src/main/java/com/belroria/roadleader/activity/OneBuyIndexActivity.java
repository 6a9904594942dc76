/*
 * Hosts three tab fragments chosen through a radio group, and shows the index tab first. onCreate
 * registers with EventBus and keeps the MyOilBean from the intent so fragments can read it through
 * getMyOilBean. It also starts a tag request whose result arrives as event 10360 and relabels the
 * three tabs. Switching tabs hides every fragment the manager holds, then adds or shows the chosen
 * one. Each fragment is created lazily on first selection and reused afterwards. Registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.TagBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.fragment.OneBuyIndexCompetitionFragment;
import com.belroria.roadleader.fragment.OneBuyIndexFragment;
import com.belroria.roadleader.fragment.OneBuyTransactionFragment;
import com.belroria.roadleader.net.GetOneBuyListOfGoodsNet;
import com.belroria.roadleader.net.GetOneBuyTagNet;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneBuyIndexActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OneBuyIndexActivity.class.getSimpleName();
    private TextView iv_back;
    private RadioButton radio_pk;
    private RadioButton radio_one_buy;
    private RadioButton radio_transaction;
    private RadioGroup rock_group;
    private OneBuyIndexFragment oneBuyIndexFragment;
    private OneBuyIndexCompetitionFragment oneBuyCompetitionFragment;
    private OneBuyTransactionFragment oneBuyTransactionFragment;
    /**
     * Read once, when the activity is constructed. If the application already holds tags, initView
     * uses them for the tab labels before any network result arrives.
     */
    private TagBean tagBean = RoadApplication.getInstance().getTagBean();
    private MyOilBean mMyOilBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //StatusBar: 状态栏透明化
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_index);
        // Registration comes before the tag request below starts. EventBus delivers a normal
        // posted event only to subscribers that are registered when it is posted.
        EventBus.getDefault().register(OneBuyIndexActivity.this);
        mMyOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        initView();
        //获取标签
        new GetOneBuyTagNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
        // Index 1 selects OneBuyIndexFragment, so the middle tab is shown on entry.
        initFragments(1);
    }

    public MyOilBean getMyOilBean() {
        return mMyOilBean;
    }

    private void initData() {
        new GetOneBuyListOfGoodsNet(RoadApplication.getInstance().mUser.getJ_Usr().getId()).execute(true);
    }

    /**
     * Maps 0, 1 and 2 to the competition, index and transaction fragments. Any other value only
     * hides everything and leaves the container with nothing visible.
     */
    private void initFragments(int tabIndex) {
        hideAllFragment();
        switch (tabIndex) {
            case 0:
                if (oneBuyCompetitionFragment == null) {
                    oneBuyCompetitionFragment = new OneBuyIndexCompetitionFragment();
                }
                showFragment(oneBuyCompetitionFragment);
                break;
            case 1:
                if (oneBuyIndexFragment == null) {
                    oneBuyIndexFragment = new OneBuyIndexFragment();
                }
                showFragment(oneBuyIndexFragment);
                break;
            case 2:
                if (oneBuyTransactionFragment == null) {
                    oneBuyTransactionFragment = new OneBuyTransactionFragment();
                }
                showFragment(oneBuyTransactionFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏全部Fragment
     */
    private void hideAllFragment() {
        // Each hide is committed in its own transaction with commitAllowingStateLoss. This does
        // not throw if it runs after the state is saved, but a hide committed then can be lost
        // when the state is restored.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 显示指定Fragment
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = null;
        try {
            transaction = getSupportFragmentManager().beginTransaction();
            // Fragments are found by their class simple name, the same tag used when adding, so
            // the container holds at most one instance per class. When one is found, the manager's
            // instance is shown, and it can differ from the field; for example, after the activity
            // is recreated the fields start null while restored fragments exist. The finally block
            // commits whatever was queued even if an exception occurred.
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (fragmentTemp == null) {
                transaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            } else {
                LogUtils.d(TAG, "Compare fragment pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                transaction.show(fragmentTemp);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void initView() {
        iv_back = (TextView) findViewById(R.id.iv_back);
        radio_one_buy = (RadioButton) findViewById(R.id.radio_one_buy);
        radio_pk = (RadioButton) findViewById(R.id.radio_pk);
        radio_transaction = (RadioButton) findViewById(R.id.radio_transaction);
        rock_group = (RadioGroup) findViewById(R.id.rock_group);
        iv_back.setOnClickListener(this);
        rock_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_pk){
                    initFragments(0);
                }
                if (checkedId == R.id.radio_one_buy){
                    initFragments(1);
                }
                if (checkedId == R.id.radio_transaction){
                    initFragments(2);
                }
            }
        });

        // Reads list entries 0, 1 and 2 as the labels for PK, one-buy and transaction, so the list
        // must hold at least three entries in that order.
        if(tagBean != null){
            radio_pk.setText(tagBean.getList().get(0).getTab_name());
            radio_one_buy.setText(tagBean.getList().get(1).getTab_name());
            radio_transaction.setText(tagBean.getList().get(2).getTab_name());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it changes view text. Event 10360 carries a TagBean and
     * relabels the tabs with the same index mapping as initView; event 10361 is received but does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {

        if (baseEvent.getEventId() == 10360) {
            TagBean bean = (TagBean)baseEvent.getObject();
            radio_pk.setText(bean.getList().get(0).getTab_name());
            radio_one_buy.setText(bean.getList().get(1).getTab_name());
            radio_transaction.setText(bean.getList().get(2).getTab_name());
        }
        else if (baseEvent.getEventId() == 10361) {

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(OneBuyIndexActivity.this);
        super.onDestroy();
    }
}
