/*
 * Hosts the live traffic report screen, whose header and fragments depend on the boolean "is_host"
 * extra. Hosts see two tabs that swap between a report fragment and a waiting fragment; other
 * users see a tip text that toggles a tip panel. Fragments are tagged by their simple class name.
 * onCreate reuses a report fragment the manager already holds under that tag, and showFragment
 * adds a fragment only when its tag is missing. The public methods forward marquee, list
 * visibility and data-change calls to the report fragment.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.fragment.FmReportTrafficFragment;
import com.belroria.roadleader.fragment.FmReportTrafficWaitFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

public class LiveReportActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = LiveReportActivity.class.getSimpleName();

    /**
     * Read once from the intent in onCreate. It decides which header block is visible and which
     * click listeners are attached, and it is passed to the report fragment as its "is_host"
     * argument.
     */
    private boolean is_host;


    // 归属主播
    private LinearLayout li_anchor;
    // 归属用户
    private RelativeLayout rl_customer;

    private ImageView iv_back;

    private TextView tv_report;

    private TextView tv_wait;

    private TextView tv_tip;

    private LinearLayout ll_tip;

    private FmReportTrafficFragment fmReportTrafficFragment;

    private FmReportTrafficWaitFragment fmReportTrafficWaitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_report);
        li_anchor = (LinearLayout) findViewById(R.id.li_anchor);
        rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_wait = (TextView) findViewById(R.id.tv_wait);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        is_host = getIntent().getBooleanExtra("is_host", false);
        if (is_host) {
            li_anchor.setVisibility(View.VISIBLE);
            rl_customer.setVisibility(View.GONE);
            tv_report.setOnClickListener(this);
            tv_wait.setOnClickListener(this);
        } else {
            li_anchor.setVisibility(View.GONE);
            rl_customer.setVisibility(View.VISIBLE);
            tv_tip.setOnClickListener(this);
            ll_tip.setOnClickListener(this);
        }

        // After the activity is recreated the manager may already hold the report fragment. So it
        // is looked up by tag first, and built with its argument bundle only when absent.
        fmReportTrafficFragment = (FmReportTrafficFragment) getSupportFragmentManager().findFragmentByTag(FmReportTrafficFragment.class.getSimpleName());
        if (fmReportTrafficFragment == null) {
            fmReportTrafficFragment = new FmReportTrafficFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_host", is_host);
            fmReportTrafficFragment.setArguments(bundle);
        }
        showFragment(fmReportTrafficFragment);
    }

    /**
     * Hides every fragment the manager holds, one transaction per fragment. Each is committed with
     * state loss allowed so it also works after state is saved; showFragment then reveals the
     * chosen one.
     */
    private void hideAllFragment() {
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
     * Looks the fragment up by its class simple name; a miss adds it to the content container
     * under that tag. Any exception is logged and swallowed, and whatever the transaction holds is
     * still committed in finally.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = null;
        try {
            ft = getSupportFragmentManager().beginTransaction();
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (fragmentTemp == null) {
                ft.add(R.id.liveReoprt_fragmentContent, fragment, fragment.getClass().getSimpleName());
            } else {
                LogUtils.d(TAG, "Compare fragment pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                // Shows the instance found by tag, which is the one the manager actually holds.
                ft.show(fragmentTemp);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the tip text toggles the tip panel, and tapping the panel itself hides it.
            case R.id.tv_tip:
                if (ll_tip.getVisibility() == View.VISIBLE) {
                    ll_tip.setVisibility(View.GONE);
                } else {
                    ll_tip.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_tip:
                ll_tip.setVisibility(View.GONE);
                break;
            // Report tab: hide all fragments, then show the report fragment, rebuilt with the same
            // is_host argument if the field is null. It then highlights this tab with blue text
            // and the left rounded background and clears the other tab.
            case R.id.tv_report:
                hideAllFragment();
                if (fmReportTrafficFragment == null) {
                    fmReportTrafficFragment = new FmReportTrafficFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_host", is_host);
                    fmReportTrafficFragment.setArguments(bundle);
                }
                showFragment(fmReportTrafficFragment);
                tv_report.setTextColor(getResources().getColor(R.color.blue_10));
                tv_wait.setTextColor(getResources().getColor(R.color.white));
                tv_report.setBackgroundResource(R.drawable.round_write_left);
                tv_wait.setBackground(null);
                break;
            // The waiting tab mirrors the report tab but uses the right rounded background; the
            // waiting fragment gets no arguments.
            case R.id.tv_wait:
                hideAllFragment();
                if (fmReportTrafficWaitFragment == null) {
                    fmReportTrafficWaitFragment = new FmReportTrafficWaitFragment();
                }
                showFragment(fmReportTrafficWaitFragment);
                tv_wait.setTextColor(getResources().getColor(R.color.blue_10));
                tv_report.setTextColor(getResources().getColor(R.color.white));
                tv_wait.setBackgroundResource(R.drawable.round_write_right);
                tv_report.setBackground(null);
                break;
        }
    }

    /**
     * These three methods forward to the report fragment and do nothing while the field is null.
     */
    public void startMarqueeMessage() {
        if (fmReportTrafficFragment != null) {
            fmReportTrafficFragment.startMarqueeMessage();
        }
    }


    public void stopMarqueeMessage() {
        if (fmReportTrafficFragment != null) {
            fmReportTrafficFragment.stopMarqueeMessage();
        }
    }

    public void setReportListVisibility(int visibility) {
        if (fmReportTrafficFragment != null) {
            fmReportTrafficFragment.setReportListVisibility(visibility);
        }
    }

    /**
     * A null bean is dropped here and never reaches the fragment.
     */
    public void notifyFmBeanChange(FMBean fmBean) {
        if (fmBean == null) {
            return;
        }
        if (fmReportTrafficFragment != null) {
            fmReportTrafficFragment.notifyFmBeanChange(fmBean);
        }
    }
}
