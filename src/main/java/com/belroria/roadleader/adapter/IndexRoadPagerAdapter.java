/*
 * Pages through ItemMovie entries, one IndexRoadFragment per entry. getItem creates an empty
 * fragment, and instantiateItem gives each fragment, new or restored, the entry at its position.
 * Returning POSITION_NONE makes notifyDataSetChanged recreate every page. A null list counts as
 * empty.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.fragment.IndexRoadFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

public class IndexRoadPagerAdapter extends FragmentStatePagerAdapter
{
    public static final String TAG = "IndexHighPagerAdapter";

    private List<ItemMovie> itemMovieList;

    public IndexRoadPagerAdapter(android.support.v4.app.FragmentManager fm, List<ItemMovie> itemMovieList)
    {
        super(fm);
        this.itemMovieList = itemMovieList;
    }

    @Override
    public Fragment getItem(int position)
    {
        LogUtils.d(TAG, "getItem position:" + position);
        IndexRoadFragment indexRoadFragment = new IndexRoadFragment();
        // Left without data here; instantiateItem attaches the entry, which also covers fragments
        // the state adapter restores instead of calling getItem.
        return indexRoadFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        IndexRoadFragment fragment = (IndexRoadFragment) super.instantiateItem(container, position);
        // The entry is set on every instantiation, so a restored fragment also shows the current
        // list entry.
        fragment.setHighEventEntity(itemMovieList.get(position));
        return fragment;
    }

    @Override
    public int getCount()
    {
        return itemMovieList != null ? itemMovieList.size() : 0;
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
