/*
 * Shows a two-tab screen where a RadioGroup switches one container between a stone fragment and a
 * coins fragment. Each switch first hides every fragment the manager holds and then shows the
 * chosen one. The chosen fragment is created lazily and added under its class simple name the
 * first time. Later switches find it by that tag and only show it. The stone tab is shown on
 * creation.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.githang.statusbar.StatusBarCompat;
import com.belroria.roadleader.R;
import com.belroria.roadleader.fragment.OneBuyDetailsCoinsFragment;
import com.belroria.roadleader.fragment.OneBuyDetailsStoneFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

public class OneBuyDetailsActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = OneBuyDetailsActivity.class.getSimpleName();
    private RadioGroup rock_group;
    private RadioButton radio_stone;
    private RadioButton radio_coins;
    private Context context;
    private OneBuyDetailsCoinsFragment coinsFragment;
    private OneBuyDetailsStoneFragment stoneFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        setContentView(R.layout.activity_one_buy_details);
        context = this;
        initView();

        initFragments(0);
    }

    /**
     * Type 0 picks stone and 1 picks coins; any other value hides everything and shows nothing.
     */
    private void initFragments(int type) {
        hideAllFragment();
        switch (type) {
            case 0:
                if (stoneFragment == null) {
                    stoneFragment = new OneBuyDetailsStoneFragment();
                }
                showFragment(stoneFragment);
                break;
            case 1:
                if (coinsFragment == null) {
                    coinsFragment = new OneBuyDetailsCoinsFragment();
                }
                showFragment(coinsFragment);
                break;

        }
    }

    private void hideAllFragment() {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null) {
                    // Each hide is committed in its own transaction with state loss allowed, so it
                    // does not throw after state has been saved.
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }

        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = null;
        try {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Tag lookup lets a fragment the manager already holds be shown instead of adding a
            // second copy, e.g. a restored one while the field is still null.
            Fragment temp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (temp == null) {
                fragmentTransaction.add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            } else {// 已存在则直接显示
                LogUtils.d(TAG, "Compare fragment pre:" + temp.toString() + ",curr:" + fragment.toString());
                fragmentTransaction.show(temp);
            }
        } catch (Exception e) {
            // On failure the exception is only logged, and finally still commits whatever was
            // queued.
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (fragmentTransaction != null) {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        radio_stone = ((RadioButton) findViewById(R.id.radio_stone));
        radio_coins = ((RadioButton) findViewById(R.id.radio_coins));
        rock_group = (RadioGroup) findViewById(R.id.rock_group);
        // Only the checked id decides the tab; radio_stone and radio_coins are just looked up.
        rock_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_stone) {
                    initFragments(0);
                }

                if (checkedId == R.id.radio_coins) {
                    initFragments(1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Both back views close the screen.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                finish();
                break;
        }

    }
}
