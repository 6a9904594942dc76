/*
 * Lists the user's orders as MyOrderFragment pages inside a ViewPager with a sliding tab strip. By
 * default it shows two tabs, for statuses 1 and 2, with the heading hidden. When the intent's
 * isShowFilterOrder flag is true, it instead shows one page in filter mode 5, with the heading
 * visible and the tab strip hidden.
 */
package com.belroria.roadleader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.belroria.roadleader.R;
import com.belroria.roadleader.adapter.TabViewPagerAdapter;
import com.belroria.roadleader.fragment.MyOrderFragment;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity {
    SlidingTabLayout vSlidingTabLayout;
    ViewPager vViewPager;
    /**
     * Kept parallel by index with mTabTitles; the adapter pairs fragment i with title i.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();
    ArrayList<String> mTabTitles = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_order);
        if (getIntent().getBooleanExtra("isShowFilterOrder", false)) {
            initFilterView();
            initFilterData();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        findViewById(R.id.myOrder_title).setVisibility(View.GONE);

        vSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.myOrder_tabLayout);
        vViewPager = (ViewPager) findViewById(R.id.myOrder_viewPager);

        findViewById(R.id.myOrder_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(){

        mTabTitles.add("全  部");
        mTabTitles.add("进行中");
        mFragments.add(new MyOrderFragment().setOrderStatus(1));
        mFragments.add(new MyOrderFragment().setOrderStatus(2));

        vViewPager.setAdapter(new TabViewPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles));

        vSlidingTabLayout.setViewPager(vViewPager);
    }

    private void initFilterView() {
        // Reuses the normal setup, then overrides the visibility of the heading and the tab strip.
        initView();

        findViewById(R.id.myOrder_title).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden tab strip still takes up its space in the
        // layout.
        vSlidingTabLayout.setVisibility(View.INVISIBLE);
    }

    private void initFilterData() {
        mTabTitles.add(getResources().getString(R.string.myOrder_title));
        // The filter page also asks for order status 1, in addition to filter mode 5.
        mFragments.add(new MyOrderFragment().setFilterMode(5).setOrderStatus(1));

        vViewPager.setAdapter(new TabViewPagerAdapter(getSupportFragmentManager(), mFragments, mTabTitles));

        vSlidingTabLayout.setViewPager(vViewPager);
    }

}
