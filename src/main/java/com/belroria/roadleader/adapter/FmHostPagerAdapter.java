/*
 * Pages through HostPicEntity items, one FmHostPicFragment per page, using the state-saving
 * fragment pager. getItem returns a fragment with no url, and instantiateItem hands it the page's
 * url, which covers both newly created and restored fragments.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.HostPicEntity;
import com.belroria.roadleader.fragment.FmHostPicFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;

public class FmHostPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = FmHostPagerAdapter.class.getSimpleName();

    private ArrayList<HostPicEntity> hostPicEntities;

    public FmHostPagerAdapter(FragmentManager fm, ArrayList<HostPicEntity> hostPicEntities) {
        super(fm);
        this.hostPicEntities = hostPicEntities;
    }

    @Override
    public Fragment getItem(int position) {
        FmHostPicFragment fragment = new FmHostPicFragment();
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        // The url is set after super returns because super may give back a fragment restored from
        // saved state rather than a new one from getItem.
        FmHostPicFragment fragment = (FmHostPicFragment) super.instantiateItem(container, position);
        fragment.setHostPicUrl(hostPicEntities.get(position).getUrl());
        return fragment;
    }

    @Override
    public int getCount() {
        return hostPicEntities != null ? hostPicEntities.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.d(TAG, "destroyItem position:" + position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be rebuilt when notifyDataSetChanged runs, so changed
        // entities show up.
        return POSITION_NONE;
    }
}
