/*
 * Pages through test questions in a ViewPager, with one TestFragment per question. getItem only
 * creates an empty fragment. instantiateItem, which runs for new and restored fragments alike,
 * then gives each fragment the pager, the type, the whole question list, its own question and its
 * position. setData must be called before the pager asks for getCount, which reads the list
 * without a null check.
 */
package com.belroria.roadleader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.fragment.TestFragment;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.CustomViewPager;

import java.util.List;

public class TestViewPagerAdapter extends FragmentStatePagerAdapter {

    private CustomViewPager vp;
    public final static String TAG = "TestViewPagerAdapter";
    private List<TestDetailEntity.Question> listQuestion;
    private int type;

    public TestViewPagerAdapter(CustomViewPager vp, FragmentManager fm) {
        super(fm);
        this.vp = vp;
    }

    /**
     * Only stores the values. Pages see them once they are next instantiated, for example after
     * notifyDataSetChanged.
     */
    public void setData(List<TestDetailEntity.Question> listQuestion, int type) {
        this.listQuestion = listQuestion;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.d(TAG, "getItem position:" + position);
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position:" + position);
        TestDetailEntity.Question question = null;
        if (listQuestion != null) question = listQuestion.get(position);
        TestFragment fragment = (TestFragment) super.instantiateItem(container, position);
        fragment.setData(vp, type, listQuestion);
        fragment.setmEntityPara(question);
        fragment.setPosition(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return listQuestion.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtils.d(TAG, "destroyItem position:" + position);
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so new data from
     * setData reaches them through instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
