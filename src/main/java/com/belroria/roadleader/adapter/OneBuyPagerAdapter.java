/*
 * Feeds a list of fragments to a ViewPager. The list starts null, so the pager shows no pages
 * until setList is called.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of the one-yuan purchase tabs: one page per fragment of the list, in list order.
 */
public class OneBuyPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public OneBuyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment yet, so
     * fragments already added for a position are kept after a new list is set.
     */
    public void setList(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
