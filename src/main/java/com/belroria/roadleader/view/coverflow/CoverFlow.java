/*
 * Installs a page transformer on a ViewPager. The centred page keeps full size, and its neighbours
 * shrink and slide toward the centre in proportion to their distance, capped at one page.
 * Everything is set through Builder, and with() must have been given a pager before build(),
 * because the constructor uses it at once.
 */
package com.belroria.roadleader.view.coverflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 封面流效果：当前页正常大小，两侧的页按离中心的距离缩小，并靠近中间。
 */
public class CoverFlow {

    private CoverFlow(final Builder builder) {
        builder.viewPager.setPageMargin((int) builder.pagerMargin);
        builder.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Distance from the centre, capped at 1 so pages further out look like the nearest
                // neighbour.
                float offset = Math.min(Math.abs(position), 1f);
                // With scaleValue 0.2 a page at position 0.5 gets scale 0.9, and every page at
                // distance 1 or more gets 0.8.
                float scale = 1f - builder.scaleValue * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
                // 两侧的页往中间靠 spaceSize
                page.setTranslationX(-Math.signum(position) * builder.spaceSize * offset);
            }
        });
    }

    public static class Builder {
        private ViewPager viewPager;
        private float scaleValue;
        private float pagerMargin;
        private float spaceSize;
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /**
         * 两侧页面缩小的比例
         */
        public Builder scale(float scaleValue) {
            this.scaleValue = scaleValue;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
