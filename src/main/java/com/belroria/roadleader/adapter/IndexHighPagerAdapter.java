/*
 * Pages through high-event items, one IndexHighEventFragment per entry. getItem only creates an
 * empty fragment. instantiateItem then hands each fragment its entity, whether it was just created
 * or restored by the state adapter. Returning POSITION_NONE makes notifyDataSetChanged rebuild
 * every page, so a changed list is shown in full.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.fragment.IndexHighEventFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

public class IndexHighPagerAdapter extends FragmentStatePagerAdapter
{
    public static final String TAG = "IndexHighPagerAdapter";

    private List<HighEventEntity> highEventEntityList;

    public IndexHighPagerAdapter(android.support.v4.app.FragmentManager fm, List<HighEventEntity> highEventEntityList)
    {
        super(fm);
        this.highEventEntityList = highEventEntityList;
    }

    @Override
    public Fragment getItem(int position)
    {
        LogUtils.d(TAG, "getItem position:" + position);
        // Left without data here; the entity is attached in instantiateItem, which also covers
        // fragments the state adapter restores instead of calling getItem.
        IndexHighEventFragment indexHighEventFragment = new IndexHighEventFragment();
        return indexHighEventFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        IndexHighEventFragment fragment = (IndexHighEventFragment) super.instantiateItem(container, position);
        // The entity is set on every instantiation, so a restored fragment also gets the current
        // list entry at that position.
        fragment.setHighEventEntity(highEventEntityList.get(position));
        return fragment;
    }

    @Override
    public int getCount()
    {
        // A null list is treated as empty, giving a pager with no pages.
        return highEventEntityList != null ? highEventEntityList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        LogUtils.d(TAG, "destroyItem position:" + position);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Treating every page as gone forces all fragments to be recreated on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

}
