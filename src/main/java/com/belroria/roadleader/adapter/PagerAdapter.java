/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem adds the view for a
 * position to the container and returns that same view as the page's key, and destroyItem removes
 * it again. Because the key is the view, isViewFromObject is an identity check.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a ready list of views, one page per view, in list order.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private List<View> views;

    public PagerAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // addView throws if the view already has a parent, so no view in the list may sit in
        // another container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A view still in the list reports its current index, so moving it within the list moves its
     * page.
     */
    @Override
    public int getItemPosition(Object object) {
        // Views removed from the list leave the pager on notifyDataSetChanged.
        return views.contains(object) ? views.indexOf(object) : POSITION_NONE;
    }
}
