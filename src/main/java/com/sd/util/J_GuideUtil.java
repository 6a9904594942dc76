/*
 * Builds a full-size ViewPager whose pages are ImageViews made from the given drawables, and adds
 * it on top of the parent. The last page's click removes the pager and then calls the callback, so
 * the callback runs after the guide is gone.
 */
package com.sd.util;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The first-run guide: the given pictures as pages over the parent; a tap on the last page takes
 * the guide away and calls go.
 */
public class J_GuideUtil {

    public interface OnCallback {
        void go();
    }

    public void init(Activity activity, final ViewGroup parent, final int[] drawables, final OnCallback callback) {
        final ViewPager pager = new ViewPager(activity);
        // Every page is made up front and kept for the pager's whole life; the adapter only adds
        // and removes these same views.
        final ImageView[] pages = new ImageView[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            pages[i] = new ImageView(activity);
            pages[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            pages[i].setImageResource(drawables[i]);
        }
        // drawables must hold at least one entry, because an empty array fails here.
        pages[pages.length - 1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(pager);
                if (callback != null) {
                    callback.go();
                }
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity is enough because instantiateItem returns the page view itself as its
                // key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page is added when the pager needs it and removed again in destroyItem, so it
                // is never attached twice.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Added as the parent's last child and filling it, so it draws over the existing content.
        parent.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
