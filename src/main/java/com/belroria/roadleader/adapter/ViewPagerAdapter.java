/*
 * Supplies gallery pages to a ViewPager from either a camera list or a friend list, and the camera
 * list wins whenever both are set. getItem only creates an empty IndexGalleryFragment.
 * instantiateItem then hands it the item at its position, the whole camera list with its type, and
 * the position. Since getItemPosition always reports POSITION_NONE, calling notifyDataSetChanged
 * after new data makes the pager rebuild every page.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.sd.bean.J_Friend;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.fragment.IndexGalleryFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "SquareHeaderAdapter";
    private List<CityCamEntity> cityCamEntities;
    private List<J_Friend> friendList;
    private int type;

    public ViewPagerAdapter(FragmentManager mFragmentManager) {
        super(mFragmentManager);
    }

    /**
     * Set before the pager asks for pages; the type travels with the list to each fragment.
     */
    public void setCamData(List<CityCamEntity> cityCamEntities, int type) {
        this.cityCamEntities = cityCamEntities;
        this.type = type;
    }

    public void setFriendData(List<J_Friend> friendList) {
        this.friendList = friendList;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.d(TAG, "getItem position:" + position);

        IndexGalleryFragment fragment = new IndexGalleryFragment();
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        Object item = null;
        // Camera data takes priority; with neither list set, the fragment receives a null item.
        if (cityCamEntities != null) {
            item = cityCamEntities.get(position);
        } else if (friendList != null) {
            item = friendList.get(position);
        }
        // The superclass returns an existing fragment for this position or creates one through
        // getItem; either way it is refreshed with the current data below.
        IndexGalleryFragment fragment = (IndexGalleryFragment) super.instantiateItem(container, position);
        fragment.setmEntityPara(item);
        // The cast requires the camera list to be an ArrayList or null.
        fragment.setCamEntityArrayList((ArrayList<CityCamEntity>) cityCamEntities, type);
        fragment.setPosition(position);

        return fragment;
    }

    @Override
    public int getCount() {
        return cityCamEntities != null ? cityCamEntities.size() : (friendList != null ? friendList.size() : 0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.d(TAG, "destroyItem position:" + position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
