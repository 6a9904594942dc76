/*
 * Shows a list of road-condition items, passed in the launching intent as "list", as a detail
 * screen with a photo or video on top, an AMap map of markers, and a paged grid of thumbnails with
 * six per page. onCreate sets up the map, looks up the views, splits the list into pages and then
 * draws the markers and shows the first item. Page swipes and grid taps both end in
 * gridItemClickSetData, which swaps the blue "selected" marker, refreshes the speed, direction and
 * description texts, and loads either an image or a video. The map only shows the markers of the
 * current page, and changeMarker rebuilds the bounds and refits the camera on each page change.
 * Orientation buttons switch between a portrait layout and a full-screen landscape image or video,
 * and the share screen's result can trigger a combined screenshot of the view and the map.
 */
package com.belroria.roadleader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.PicViewPagerFragment;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DialogUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.ScreenShotUtil;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CustomVideoView;
import com.belroria.roadleader.view.TextViewDesc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PMInfoActivity extends BaseActivity implements View.OnClickListener, PicViewPagerFragment.GridViewClickListener {

    private String TAG = "PMInfoActivity";
    private LinearLayout layout_body;
    private SimpleDraweeView iv_img_top;
    private ImageView iv_change, iv_oldImg;
    private Activity context;
    private MapView mapView;
    private LatLngBounds.Builder builder;
    private RelativeLayout rl_center, rl_bg, rl_title, rl_img_top, rl_top;
    private ImageView iv_back, iv_share;
    private ImageView iv_img_back;
    private CustomVideoView customVideoView;
    private TextView tv_speed, tv_direction;
    private TextViewDesc tv_desc;

    private String img_url;
    private String video_url;
    private ItemMovie selectItem;

    /**
     * Number of items per ViewPager page and per map marker group; the paging math in onCreate,
     * onPageSelected, changeMarker and the adapter all rely on it.
     */
    private int page_num_set = 6;
    /**
     * Number of items on the last page, from 1 to page_num_set. It is set to page_num_set when the
     * list divides evenly.
     */
    private int pageNum;
    private int viewPagerCountNum;
    /**
     * last_viewPagerPosition stores the first item index of the last selected page, such as 6 for
     * page 1, not the page index.
     */
    private int viewPagerPosition, last_viewPagerPosition;


    private ArrayList<ItemMovie> itemMovies;
    private ViewPager viewPager;
    private PicFragmentPagerAdapter picFragmentPagerAdapter;

    /**
     * Whether rl_img_top is shown in landscape; landscapeView sets it true, portraitView false,
     * and tapping the image flips it.
     */
    private boolean isShowTop = true;
    private boolean isPortrait = true;
    User user = RoadApplication.getInstance().mUser;
    private AMap aMap;
    /**
     * Becomes true once the map reports it has loaded, so moveMap can move the camera at once
     * instead of waiting for the callback.
     */
    boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wall);

        context = this;
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
        initLayout();



        // The list may be missing or empty. In that case no adapter, markers or item data are set
        // up, and the screen keeps its blank layout.
        itemMovies = getIntent().getParcelableArrayListExtra("list");

        if(itemMovies != null &&itemMovies.size() > 0){
            // 设置viwPager每页显示六个视频
            int picPageNum = itemMovies.size() / page_num_set;

            // Worked example: 14 items give picPageNum 2 and remainder 2, so there are 3 pages and
            // the last holds 2. With 12 items the remainder is 0, so there are 2 pages and pageNum
            // becomes 6.
            pageNum = itemMovies.size() % page_num_set;
            viewPagerCountNum = picPageNum;
            if (pageNum != 0) {
                viewPagerCountNum = picPageNum + 1;
            } else {
                pageNum = page_num_set;
            }
            picFragmentPagerAdapter = new PicFragmentPagerAdapter(this, pageNum, itemMovies);
            viewPager.setAdapter(picFragmentPagerAdapter);
            // 设置适配器的代码，适配器中处理具体每个单元格的加载
            initMapView();
            initData();
        }


    }

    /**
     * Turns off all map gestures and the zoom buttons, so the camera only moves by code: fitting
     * bounds in moveMap or zooming on a single item.
     */
    private void initMap() {
        if (mapView != null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
        }

    }

    public void initLayout() {
        customVideoView = (CustomVideoView) findViewById(R.id.video);
        layout_body = (LinearLayout) findViewById(R.id.layout_body);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // In show mode the top media area is fixed at 300dp instead of its layout height.
        if(RoadApplication.isShowMode){
            rl_top.getLayoutParams().height = DensityUtil.dip2px(this,300);
        }

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        rl_center = (RelativeLayout) findViewById(R.id.rl_center);
        iv_img_top = (SimpleDraweeView) findViewById(R.id.iv_img_top);
        viewPager = (ViewPager) findViewById(R.id.pagerFooter);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_change = (ImageView) findViewById(R.id.iv_change);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_desc = (TextViewDesc) findViewById(R.id.tv_desc);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        rl_img_top = (RelativeLayout) findViewById(R.id.rl_img_top);
        iv_img_back = (ImageView) findViewById(R.id.iv_img_back);

        // Measuring layout_body with UNSPECIFIED specs gives it and its children measured sizes
        // before the first layout pass; onActivityResult later reads measured heights.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout_body.measure(w, h);

        iv_change.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_img_top.setOnClickListener(this);
        iv_img_back.setOnClickListener(this);
        customVideoView.setBackListener(this);
        // The video view starts muted.
        customVideoView.setVolume(0.0f);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page selects its first item. num is that item's index, e.g. page 2
                // gives 12.
                viewPagerPosition = position;
                int num = viewPagerPosition * page_num_set + 0;
                // Going back (last first-index larger than num) hides the markers of the page just
                // left, which starts at num + 6. Going forward hides the page starting at num - 6.
                // Example: page 1 to page 0 hides items 6..11 and shows 0..5.
                if(last_viewPagerPosition > num) {
                    changeMarker(num + page_num_set, num);
                }
                else {
                    changeMarker(num - page_num_set, num);
                }
                last_viewPagerPosition = num;
                gridItemClickSetData(num);
                // For a page that already exists, instantiateItem on a FragmentStatePagerAdapter
                // returns the fragment already there. Its first grid cell gets the selection
                // overlay, and the overlay on the previous cell is hidden.
                PicViewPagerFragment pageFragment = (PicViewPagerFragment) picFragmentPagerAdapter.instantiateItem(viewPager, viewPagerPosition);
                GridView gridView = pageFragment.getGridView();
                // The grid may not have laid out its cells yet, so the highlight is skipped when
                // there is no first child.
                if (null != gridView && null != gridView.getChildAt(0)) {
                    View fView = gridView.getChildAt(0);
                    ImageView iv_selectBg = (ImageView) fView.findViewById(R.id.iv_selectBg);
                    iv_selectBg.setVisibility(View.VISIBLE);
                    if (iv_oldImg != null) {
                        iv_oldImg.setVisibility(View.GONE);
                    }
                    iv_oldImg = iv_selectBg;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    /**
     * Shows the first item at startup. The steps match gridItemClickSetData, but no earlier marker
     * is reset. Speeds below 10 are shown as "<10" and others as the as value itself.
     */
    private void initData(){
        selectItem =itemMovies.get(0);
        String speed = ""+selectItem.as;
        if( selectItem.as <10){
            speed = "<10";
        }
        tv_speed.setText(""+speed);
        // The int from getDirectionByBearing goes to the TextView.setText(int) overload, which
        // treats it as a string resource id.
        tv_direction.setText(GPSHelper.getDirectionByBearing(selectItem.fBearing).intValue());
        tv_desc.setTextEx(GPSHelper.getDesc(selectItem.time, user.getLocatedCityGPS(), selectItem.gps));
        if(selectItem.getMarker() != null) {
            selectItem.getMarker().setToTop();
        }
        // When rt is 1 the item is shown as an image in layout_img and loaded from u by Fresco,
        // with a loading animation and a fallback logo. Otherwise the video view gets tu as its
        // preview image and u as its video path.
        if(selectItem.rt ==1){
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            if(customVideoView.isPlaying())customVideoView.stop();
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(this)).setFailureImage(R.drawable.load_logo).build();
            iv_img_top.setHierarchy(hierarchy);
            iv_img_top.setImageURI(Uri.parse(selectItem.u));
        }
        else{
            findViewById(R.id.layout_img).setVisibility(View.GONE);

            img_url = selectItem.tu;
            video_url = selectItem.u;
            customVideoView.setVideoImage(img_url);
            customVideoView.setVideoPath(video_url);
        }



    }
    /**
     * Draws one marker for every item that has a GPS position. The first item gets the blue layout
     * and the others red. Only the first six markers are numbered 1 to 6, visible and included in
     * the camera bounds, so page 0 is what the map shows. Items after the sixth keep nPos equal to
     * their list index until changeMarker renumbers them.
     */
    private void initMapView()
    {
        // Clearing the map first removes any markers left from an earlier call.
        aMap.clear();
        builder = new LatLngBounds.Builder();
        for (int i = 0; i < itemMovies.size();i++)
        {
            ItemMovie item =  itemMovies.get(i);
            item.nPos = i;
            View mk_view = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
            if(i==0)
                mk_view = LayoutInflater.from(context).inflate(R.layout.view_mk_blue, null);
            if(i<6){
                item.nPos= i+1;
                ((TextView)mk_view.findViewById(R.id.tv_num)).setText(""+(i+1));
                if(item.gps != null) builder.include(item.gps);
            }

            // Items without a position get no marker, so getMarker stays unset for them.
            if(mk_view==null || item.gps == null)
                continue;
            MarkerOptions opt = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(mk_view))
                    .anchor(0.5f, 1.0f)
                    .position(item.gps)
                    .draggable(false);
            final Marker marker = aMap.addMarker(opt);
            marker.setClickable(false);
            // The item is stored on its marker, and the marker is stored on the item through
            // addMarker. The later code changes icons through getMarker.
            marker.setObject(item);
            if(i ==0 )marker.setToTop();
            if(i > 5) marker.setVisible(false);
            item.addMarker(marker);

        }

        // Any tap on the map closes the screen.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                PMInfoActivity.this.finish();
            }
        });
        // One item cannot form a useful bounds box, so the camera centers on it with a fixed zoom
        // value.
        if (itemMovies.size() ==1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(itemMovies.get(0).gps, 200));
        } else {
            moveMap();
        }
    }

    /**
     * Fits the camera to the bounds in builder with padding scaled to screen width: 180px on a
     * 1080px-wide screen, so 120px on a 720px screen. Until the map has loaded, the move waits for
     * the map-loaded callback. After that it happens at once.
     */
    private void moveMap(){
        final float padding = ((float) RoadApplication.displayMetrics.widthPixels / 1080f) * 180;
        if(!isLoad) {
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    isLoad = true;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) padding)); // 瓦片加载完全回来，移动中心和缩放比例
                }

            });
        }
        else{
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int)padding));
        }
    }

    /**
     * Hides the six markers starting at beginNum, then shows the six starting at num, gives each a
     * red icon numbered 1 to 6 on the page, and fits the map to them. Indexes past the end of the
     * list are skipped, so a short last page shows fewer markers.
     */
    private void changeMarker(int beginNum,int num) {
        int j = beginNum;
        for (;j< beginNum+6;j++) {
            if(j>=itemMovies.size())continue;
            ItemMovie itemMovie = itemMovies.get(j);
            itemMovie.getMarker().setVisible(false);
        }
        builder = new LatLngBounds.Builder();
        j = num;
        int i = 0;
        for(;j<num+6;j++){
            if(j>=itemMovies.size())continue;
            ItemMovie itemMovie = itemMovies.get(j);
            // nPos is reset to the 1-based slot on the page so gridItemClickSetData can redraw the
            // same number later. Example: item 13 on page 2 gets nPos 2.
            itemMovie.nPos= ++i;
            View mk_view = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
            ((TextView)mk_view.findViewById(R.id.tv_num)).setText(""+(j-viewPagerPosition * page_num_set+1));
            itemMovie.getMarker().setIcon(BitmapDescriptorFactory.fromView(mk_view));
            itemMovie.getMarker().setVisible(true);
            builder.include(itemMovie.gps);
        }

        moveMap();
    }


    @Override
    public void onItemClick(View view, int position) {
        int num = viewPagerPosition * page_num_set + position;
        if(num<itemMovies.size())
        {
            ImageView iv_selectBg = (ImageView) view.findViewById(R.id.iv_selectBg);
            // Tapping the cell that is already highlighted does nothing. Any other cell moves the
            // overlay and selects its item.
            if(iv_oldImg == null || iv_oldImg != iv_selectBg)
            {
                iv_selectBg.setVisibility(View.VISIBLE);
                if(iv_oldImg != null) {
                    iv_oldImg.setVisibility(View.GONE);
                }
                iv_oldImg = iv_selectBg;
                gridItemClickSetData(num);
            }

        }
    }
    private void gridItemClickSetData(int pos)
    {
        if(selectItem != null) {
            View red_view = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
            ((TextView)red_view.findViewById(R.id.tv_num)).setText(""+selectItem.nPos);
            selectItem.getMarker().setIcon(BitmapDescriptorFactory.fromView(red_view));
        }

        selectItem =itemMovies.get(pos);

        View blueView = LayoutInflater.from(context).inflate(R.layout.view_mk_blue, null);
        ((TextView)blueView.findViewById(R.id.tv_num)).setText(""+selectItem.nPos);;
        selectItem.getMarker().setIcon(BitmapDescriptorFactory.fromView(blueView));
        selectItem.getMarker().setToTop();


        String speed = ""+selectItem.as;
        if( selectItem.as <10){
            speed = "<10";
        }
        tv_speed.setText(""+speed);
        tv_direction.setText(GPSHelper.getDirectionByBearing(selectItem.fBearing).intValue());
        tv_desc.setTextEx(GPSHelper.getDesc(selectItem.time, user.getLocatedCityGPS(), selectItem.gps));

        // Any video still playing is stopped before the view switches to the new item, whether the
        // new one is an image or a video.
        if(customVideoView.isPlaying()){
            customVideoView.stop();
        }

        if(selectItem.rt ==1){
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(this)).setFailureImage(R.drawable.load_logo).build();
            iv_img_top.setHierarchy(hierarchy);
            iv_img_top.setImageURI(Uri.parse(selectItem.u));
        }
        else{
            findViewById(R.id.layout_img).setVisibility(View.GONE);

            img_url = selectItem.tu;
            video_url = selectItem.u;
            customVideoView.setVideoImage(img_url);
            customVideoView.setVideoPath(video_url);
        }
    }

    @TargetApi(11)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
              finish();
                break;
            // Sends the current item's dateID, u and tu to the share screen. The title is the
            // street with a label for a picture (rt 1) or a video. The reply is handled in
            // onActivityResult.
            case R.id.iv_share:
                Intent intent = new Intent(context, TrafficShareActivity.class);
                intent.putExtra("id", selectItem.dateID);
                intent.putExtra("u", selectItem.u);
                intent.putExtra("imageUrl", selectItem.tu);
                String title =  selectItem.street;
                if (selectItem.rt == 1) {
                    title += "(路况图片)";
                } else {
                    title += "(路况视频)";
                }
                intent.putExtra("title", title);
                intent.putExtra("content", getResources().getString(R.string.share_content));
                startActivityForResult(intent, 1000);
                break;
            case R.id.iv_img_top:
                // Tapping the top image only has an effect in landscape, where it slides
                // rl_img_top out or in. The view is set to GONE when the slide-out animation ends,
                // not when it starts.
                if (!isPortrait) {
                    if (isShowTop) {
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
                        rl_img_top.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rl_img_top.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        rl_img_top.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
                        rl_img_top.startAnimation(anim);
                    }
                    isShowTop = isShowTop ? false : true;
                }
                break;
            // The orientation buttons only request an orientation. The layout itself changes in
            // onConfigurationChanged.
            case R.id.iv_img_back:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_change:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.tv_video_back:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the global Local.showTrafficDetail flag and releases the map and video view.
        super.onDestroy();
        Local.showTrafficDetail = false;
        mapView.onDestroy();
        customVideoView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches the layout to match the new orientation. Only a video item (rt 2) passes the
        // change on to the video view so it can resize itself.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitView();

        }
        if(selectItem.rt == 2){
            customVideoView.onConfigurationChangedVideo(newConfig);
        }

    }

    /**
     * Landscape hides the map, grid, middle bar and title, and makes the top area and image fill
     * the screen. isShowTop becomes true because rl_img_top is now visible.
     */
    private void landscapeView() {
        isPortrait = false;
        rl_center.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        rl_title.setVisibility(View.GONE);
        rl_img_top.setVisibility(View.VISIBLE);
        android.widget.LinearLayout.LayoutParams tParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_top.setLayoutParams(tParams);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iv_img_top.setLayoutParams(lp);

        isShowTop = true;
    }

    /**
     * Portrait restores the hidden views and gives both the top container and the image a fixed
     * height of 200dp.
     */
    private void portraitView() {
        isPortrait = true;
        rl_center.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);
        rl_img_top.setVisibility(View.GONE);

        android.widget.LinearLayout.LayoutParams tParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tParams.height = DensityUtil.dip2px(context, 200);
        rl_top.setLayoutParams(tParams);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.height = DensityUtil.dip2px(context, 200);
        iv_img_top.setLayoutParams(lp);
        isShowTop = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screenshot is chosen by the "action" extra being "screenshot", not by the request
        // code.
        if (data != null) {
            String action = data.getStringExtra("action");
            if (action != null && action.equals("screenshot")) {
                // Height of the content above the map, from the heights measured earlier;
                // combineBitmap uses it to place the map image.
                final int height  = rl_top.getMeasuredHeight() + rl_center.getMeasuredHeight() + viewPager.getMeasuredHeight();
                // The view screenshot is taken right away. The map can only be captured through
                // the asynchronous callback, so the two are combined inside it.
                final Bitmap rootView_bitmap = ScreenShotUtil.takeScreenShot(this);
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        Bitmap bmp = ScreenShotUtil.combineBitmap(rootView_bitmap, bitmap, height);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bao);
                        // The combined bitmap is saved into the app's external cache dir under a
                        // name from string resources, and a dialog is shown afterwards.
                        ScreenShotUtil.saveBitmap(bmp, new File(getExternalCacheDir() + "/" + getString(R.string.screenshot_pic_name)));
                        Dialog dialog = DialogUtil.screenShotDialog(context);
                        dialog.show();
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }

                });

            }
        }
    }


    /**
     * Builds one PicViewPagerFragment per page, each holding a slice of up to six items. The page
     * count comes from the activity's viewPagerCountNum.
     */
    public class PicFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private int pageNum;
        private List<ItemMovie> itemMovieList;
        FragmentManager mFragmentManager;



        public PicFragmentPagerAdapter(FragmentActivity activity, int pageNum, List<ItemMovie> itemMovieList) {
            super(activity.getSupportFragmentManager());
            mFragmentManager = activity.getSupportFragmentManager();
            this.pageNum = pageNum;
            this.itemMovieList = itemMovieList;
        }

        @Override
        public int getCount() {
            return viewPagerCountNum;
        }

        /**
         * The click listener is set again each time a fragment is instantiated. A fragment
         * restored from saved state would otherwise not report taps to the activity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PicViewPagerFragment fragment = (PicViewPagerFragment) super.instantiateItem(container, position);
            fragment.setGridViewClickListener(PMInfoActivity.this);
            return fragment;
        }
        /**
         * Page position covers items position*6 up to the next page. The last page stops after
         * pageNum items. Example with 14 items: page 2 takes items 12 and 13.
         */
        @Override
        public Fragment getItem(int position) {

            List<ItemMovie> itemDetailPics = new ArrayList<>();
            int end = page_num_set * position + page_num_set;
            if (position == viewPagerCountNum - 1) {
                end = page_num_set * position + pageNum;
            }
            for (int j = position * page_num_set; j < end; j++) {
                itemDetailPics.add(itemMovieList.get(j));
            }

            return new PicViewPagerFragment(itemDetailPics);
        }

        /**
         * After the standard removal, all cell views are removed from the page's grid.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            PicViewPagerFragment fragment = (PicViewPagerFragment) object;
            GridView gridView = fragment.getGridView();
            if (gridView != null) {
                int count = gridView.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView bgView = (ImageView) gridView.getChildAt(i).findViewById(R.id.iv_bg);
                }
                gridView.removeViews(0, count);
            }
        }
        /**
         * Until some cell is highlighted, each adapter update tries to highlight the first cell of
         * page 0. It keeps trying on later updates if the grid has no cells yet.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (iv_oldImg == null) {
                PicViewPagerFragment pageFragment = (PicViewPagerFragment) picFragmentPagerAdapter.instantiateItem(viewPager, 0);
                GridView gridView = pageFragment.getGridView();
                if (null != gridView) {
                    View fView = gridView.getChildAt(0);
                    if (null != fView) {
                        ImageView iv_selectBg = (ImageView) fView.findViewById(R.id.iv_selectBg);
                        iv_selectBg.setVisibility(View.VISIBLE);
                        if (iv_oldImg != null) {
                            iv_oldImg.setVisibility(View.GONE);
                        }
                        iv_oldImg = iv_selectBg;
                    }

                }
            }
        }
    }


}
