/*
 * The pager requests pages by position. instantiateItem maps each position onto a list view and
 * moves that view into the container. destroyItem leaves views where they are, so the list's views
 * are reused for the pager's whole life.
 */
package com.belroria.roadleader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * Endless pager over a ready list of views: page positions run on past the list and are folded
 * back into it (position % size), so swiping right wraps from the last view to the first. A view
 * is moved to its new page when it comes round again, which is why callers give at least three
 * views (doubling a list of one or two).
 */
public class LoopPagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private List<View> views;

    public LoopPagerAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        if (views == null || views.isEmpty()) {
            return 0;
        }
        // Two or more views give Integer.MAX_VALUE pages, which puts the end beyond practical
        // reach; a single view gives one page and does not loop.
        return views.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view itself serves as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, for example, positions 0, 3 and 6 share views.get(0), and position 7
        // uses views.get(1).
        View view = views.get(position % views.size());
        ViewParent parent = view.getParent();
        // A view can have only one parent, so it is first detached from wherever it stands,
        // including another page of this pager.
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view may already stand on a newer page of the loop; it is taken off its old one
        // in instantiateItem instead.
    }
}
