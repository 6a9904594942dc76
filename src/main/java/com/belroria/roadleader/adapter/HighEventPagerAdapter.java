/*
 * Supplies one IndexHighEventFragment page per HighEventEntity in the list it is given to a
 * FragmentStatePagerAdapter-based pager. Every page is built empty and receives its entity in
 * instantiateItem, and returning POSITION_NONE makes the pager rebuild all pages whenever the data
 * set changes.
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

public class HighEventPagerAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = "HighEventPagerAdapter";
	private List<HighEventEntity> highEventEntityList;

	public HighEventPagerAdapter(FragmentManager fm,List<HighEventEntity> highEventEntityList) {
		super(fm);
		this.highEventEntityList=highEventEntityList;
	}

	@Override
	public Fragment getItem(int position) {
		LogUtils.d(TAG, "getItem position:"+position);
		// The fragment is created without data; instantiateItem binds its entity, so both new and
		// restored fragments get one.
		return new IndexHighEventFragment();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.d(TAG, "instantiateItem position:"+position);
		IndexHighEventFragment fragment=(IndexHighEventFragment) super.instantiateItem(container, position);
		// The entity is bound on every call, including when the base class reuses a fragment it
		// already holds, so a page always shows the entity now at its position.
		fragment.setHighEventEntity(highEventEntityList.get(position));
		return fragment;
	}
	@Override
	public int getCount() {
		// A null list yields zero pages.
		return highEventEntityList!=null?highEventEntityList.size():0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		LogUtils.d(TAG, "destroyItem position:"+position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marking every page as gone makes notifyDataSetChanged rebuild all pages, so each is
		// bound again to the current list.
		return POSITION_NONE;
	}
}
