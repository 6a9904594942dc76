/*
 * Pages through quiz questions with one OneBuyTestFragment per page. setData must run before the
 * pager asks for the count, because getCount calls size on the list. instantiateItem gives each
 * fragment the pager, the whole question list, its own title and its position. It does this both
 * when the fragment is new and when it is restored.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;
import com.belroria.roadleader.fragment.OneBuyTestFragment;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.CustomViewPager;

import java.util.List;

public class OneBuyTestViewPagerAdapter extends FragmentStatePagerAdapter {
    public final static String TAG = "OneBuyTestViewPagerAdapter";
    private CustomViewPager vp;
    private List<OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions> list;

    public OneBuyTestViewPagerAdapter(CustomViewPager vp, FragmentManager fm) {
        super(fm);
        this.vp = vp;
    }

    public void setData(List<OneBuyAnswerQuestionsEntity.OneBuyAnswerQuestions> data) {
        this.list = data;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.d(TAG, "getItem position:" + position);
        // Returns a fragment with no data; instantiateItem supplies the data afterwards.
        return new OneBuyTestFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        String entityPara = null;
        if (list != null) {
            // With no list set, the fragment receives a null title.
            entityPara = list.get(position).getTitle();
        }
        // The base class returns a fragment it already holds for this position or builds one
        // through getItem. Either way, the setters below run on it.
        OneBuyTestFragment f = (OneBuyTestFragment) super.instantiateItem(container, position);
        f.setData(vp, list);
        f.setmEntityPara(entityPara);
        f.setPosition(position);
        return f;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.d(TAG, "destroyItem position:" + position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // new data reaches all fragments.
        return POSITION_NONE;
    }
}
