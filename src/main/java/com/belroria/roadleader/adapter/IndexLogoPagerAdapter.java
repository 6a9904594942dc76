/*
 * Pages through logo news items, one IndexLogoFragment per entry, and relays each fragment's click
 * to a single outside listener. instantiateItem gives every fragment, new or restored, its MsgBean
 * and registers this adapter as its click listener. The adapter's onClick then forwards the
 * clicked bean if a listener has been set. Returning POSITION_NONE makes notifyDataSetChanged
 * rebuild every page.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.ViewpagerNewsEntity;
import com.belroria.roadleader.fragment.IndexLogoFragment;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

public class IndexLogoPagerAdapter extends FragmentStatePagerAdapter implements IndexLogoFragment.OnClickListener
{
    public static final String TAG = "IndexHighPagerAdapter";

    private List<ViewpagerNewsEntity.MsgBean> msgBeans;

    /**
     * The optional outside receiver for clicks that arrive from any page's fragment.
     */
    private OnClickListener onClickListener;

    @Override
    public void onClick(ViewpagerNewsEntity.MsgBean msgBean)
    {
        // A click from a fragment is dropped when no outside listener has been registered.
        if (onClickListener != null)
        {
            onClickListener.onClick(msgBean);
        }
    }

    public IndexLogoPagerAdapter(android.support.v4.app.FragmentManager fm, List<ViewpagerNewsEntity.MsgBean> msgBeans)
    {
        super(fm);
        this.msgBeans = msgBeans;
    }

    @Override
    public Fragment getItem(int position)
    {
        LogUtils.d(TAG, "getItem position:" + position);
        IndexLogoFragment indexLogoFragment = new IndexLogoFragment();
        return indexLogoFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        IndexLogoFragment fragment = (IndexLogoFragment) super.instantiateItem(container, position);
        fragment.setMsgBean(msgBeans.get(position));
        // Set on every instantiation so restored fragments also report clicks through this
        // adapter.
        fragment.setOnClickListener(this);
        return fragment;
    }

    @Override
    public int getCount()
    {
        // A null list is treated as empty, giving a pager with no pages.
        return msgBeans != null ? msgBeans.size() : 0;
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

    public void setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener
    {
        void onClick(ViewpagerNewsEntity.MsgBean msgBean);
    }

}
