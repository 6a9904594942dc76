/*
 * Full-screen pager over a list of traffic pictures passed in the Intent, opening at the
 * "position" extra. Each page is a zoomable PhotoDraweeView that loads its picture's URL with a
 * placeholder and failure image, and a tap on the photo closes the screen. On every page selection
 * initData refills the info panel from the current item: index and total, distance text,
 * direction, time, speed and street. The pager, the adapter and initData all read the same
 * trafficPics list.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.PhotoViewPager;
import com.belroria.roadleader.view.TextViewDesc;

import java.util.ArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class ShowLargePicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = ShowLargePicActivity.class.getSimpleName();
    private PhotoViewPager photoViewPager;
    private PhotoViewAdapter mAdapter;
    private Context mContext;

    ArrayList<PicVideoEntity> trafficPics;
    private int pos;
    private ImageView iv_back;

    private TextView tv_time, tv_direction;
    private TextView textView_pic, textView_pic_sum, textView_speed, textView_address;
    private TextViewDesc textView_distance;
    private LinearLayout ll_num;
    private String myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_large_bitmap_activity);
        // Views are found before the Intent is read because initData writes to them at the end of
        // onCreate.
        initView();
        // Must be set before the adapter creates pages, since instantiateItem builds views with
        // mContext.
        mContext = this;
        Intent intent = getIntent();
        pos = intent.getIntExtra("position", 0);
        // The list is required: getCount and initData read it without a null check.
        trafficPics = intent.getParcelableArrayListExtra("trafficPicList");
        myLocation = intent.getStringExtra("location");
        // Without a location extra, falls back to the user's located GPS point turned into a
        // string.
        if(myLocation ==null){
            myLocation = GPSHelper.getGPSString(RoadApplication.getInstance().mUser.getLocatedCityGPS());
        }
        mAdapter = new PhotoViewAdapter();
        photoViewPager.setAdapter(mAdapter);
        // The listener is added after the initial page is set, so the first page's panel is filled
        // by the direct initData call below.
        photoViewPager.setCurrentItem(pos);
        photoViewPager.addOnPageChangeListener(this);

        initData(pos);
    }

    private void initView() {
        photoViewPager = (PhotoViewPager) findViewById(R.id.photoViewPager);
        textView_pic = (TextView) findViewById(R.id.textView_pic);
        textView_pic_sum = (TextView) findViewById(R.id.textView_pic_sum);
        textView_speed = (TextView) findViewById(R.id.tv_speed);
        textView_address = (TextView) findViewById(R.id.textView_address);
        textView_distance = (TextViewDesc) findViewById(R.id.textView_distance);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pos = position;
        initData(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void initData(int position) {
        PicVideoEntity item = trafficPics.get(position);
        // The counter shows only for more than one picture; e.g. position 0 of 3 shows "1" and
        // "3", and a single picture hides the counter row.
        if (trafficPics.size() > 1) {
            textView_pic.setText(position + 1 + "");
            textView_pic_sum.setText(trafficPics.size() + "");
            textView_distance.setText(item.getDis() + "");

        } else {
            ll_num.setVisibility(View.GONE);
        }
        // The distance text comes from the item's time, the user's located point and the item's
        // GPS string split on ",".
        String distance = GPSHelper.getDesc(item.getTime(), RoadApplication.getInstance().mUser.getLocatedCityGPS(), GPSHelper.getGPSLatLng(item.getGps(), ","));
        textView_distance.setTextEx(distance);

        tv_direction.setText(GPSHelper.getDirectionByBearing(item.getfBearing()));


        // When the time contains a space, only the second space-separated token is shown, e.g. "A
        // B" shows "B".
        if (item.getTime().contains(" ")) {
            tv_time.setText(item.getTime().split(" ")[1]);
        }else{
            tv_time.setText(item.getTime());
        }
        textView_speed.setText(item.getIspeed() + "");
        textView_address.setText(item.getResstreet());
    }


    class PhotoViewAdapter extends PagerAdapter implements OnPhotoTapListener {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, which destroyItem later removes from the container.
            PhotoDraweeView photoDraweeView = new PhotoDraweeView(mContext);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(mContext.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(R.drawable.ic_img_detail)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                    .setFailureImage(R.drawable.ic_img_detail)
                    .setFailureImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            photoDraweeView.setHierarchy(hierarchy);
            photoDraweeView.setHierarchy(hierarchy);
            photoDraweeView.setImageURI(Uri.parse(trafficPics.get(position).getUrl()));
            // A failed addView is only logged; the view is still returned as the page object.
            try {
                container.addView(photoDraweeView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            photoDraweeView.setOnPhotoTapListener(this);
            return photoDraweeView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return trafficPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
