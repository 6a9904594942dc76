/*
 * Full-screen pager over image URLs passed as a string-list extra keyed by the class name, with a
 * "position/total" counter and an optional name taken from a J_Friend extra. onCreate reads the
 * extras, attaches PhotoAdapter and a page listener that keeps the counter in step, and then
 * clamps the start "index" into range before jumping to it. PhotoAdapter builds one image view per
 * page, each of which closes the screen when tapped, and removes that view when the pager drops
 * the page.
 */
package com.sd.activity.me;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Friend;
import com.belroria.rooodad.R;

import java.util.ArrayList;

/**
 * 查看相册：左右滑动浏览传入的图片地址，从 "index" 张开始；传入 J_Friend 时标题显示其名字。点图片关闭。
 */
public class J_UsrPhotos extends J_BaseAppCompatFragmentActivity {

    ArrayList<String> mUrls;
    TextView vIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_usr_photos);
        mUrls = getIntent().getStringArrayListExtra(J_UsrPhotos.class.getName());
        // A missing extra becomes an empty list, so getCount and showIndex still work: the pager
        // has no pages and the counter reads "0/0".
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        J_Friend j_friend = (J_Friend) getIntent().getSerializableExtra(J_Friend.class.getName());
        if (j_friend != null) {
            ((TextView) findViewById(R.id.photos_name)).setText(j_friend.getName());
        }
        vIndex = (TextView) findViewById(R.id.photos_index);
        ViewPager vPager = (ViewPager) findViewById(R.id.photos_pager);
        vPager.setAdapter(new PhotoAdapter());
        vPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // An out-of-range start falls back to the first photo; for example, index 5 with three
        // URLs starts at 0.
        if (index < 0 || index >= mUrls.size()) {
            index = 0;
        }
        vPager.setCurrentItem(index);
        // The counter is set directly, so it is correct even when no page change is reported, as
        // for the first photo.
        showIndex(index);
    }

    void showIndex(int position) {
        // The position is shown counting from one: position 0 of three URLs reads "1/3".
        vIndex.setText(mUrls.isEmpty() ? "0/0" : (position + 1) + "/" + mUrls.size());
    }

    class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView view = new SimpleDraweeView(container.getContext());
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // FIT_CENTER, set just above, scales the whole image to fit inside the page without
            // cropping.
            view.setImageURI(mUrls.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishSelf();
                }
            });
            // The view is added at full size, and destroyItem later removes this same view from
            // the container.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
