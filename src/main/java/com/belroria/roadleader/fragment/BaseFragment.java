/*
 * Base for the map screen's fragments: it looks up views in the host activity's layout, not in a
 * layout of its own, and wires them to shared behaviour. initView must run once the activity's
 * views exist and before the camera or marker helpers, because it is the only place that sets
 * aMap. In the horizontal resource list, each time scrolling settles on a new middle item, that
 * item is highlighted and the onScrollChanged hook runs. Helpers pan or zoom the map and mark the
 * user's located city, read from the application-wide user. The click, tag-click and scroll hooks
 * are empty here and are meant to be overridden.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.ResRecyclerAdapter;
import com.belroria.roadleader.entity.TagEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.SpacesItemDecoration;
import com.belroria.roadleader.view.SpanMenu;
import com.belroria.roadleader.view.TagGroup;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment implements View.OnClickListener, TagGroup.OnTagClickListener {
    private String TAG = BaseFragment.class.getSimpleName();
    Context context;
    protected AMap aMap;
    protected TextureMapView mapView;
    LatLng myLocation;
    Marker myLocMarker;
    protected LoadingDialog loadingDialog;
    protected TagGroup tagGroup;
    //搜索
    protected TextView tv_search;
    RelativeLayout rl_search;
    //分类
    protected TextView tv_title_tag;
    //头部右进一次按钮：切换抓拍照片和视频
    protected SpanMenu spanMenu;
    //底部菜单，图标成组标志
    protected ImageView iv_group;
    protected ImageView iv_refresh;
    protected ImageView iv_loc;
    //resource
    protected RecyclerView recyclerView;
    ResRecyclerAdapter adapter;
    RelativeLayout rl_hot;

    /**
     * Holds the last middle index that was reported, so a settle on the same item is not reported
     * again; -1 makes the first idle state after a scroll always count.
     */
    private int lastPosition = -1;

    User user;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The user and the context are captured here, so they are null until the framework has
        // called onCreateView.
        user = RoadApplication.getInstance().mUser;
        context = getActivity();
        // No view is inflated here; whatever the base Fragment returns is passed on.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void initView() {
        // These lookups go through getActivity(), so the ids must belong to the activity's content
        // view; a missing id gives null and fails at the first use below.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        aMap = mapView.getMap();

        loadingDialog = new LoadingDialog(getActivity());

        tagGroup = (TagGroup) getActivity().findViewById(R.id.tagGroup);
        tv_search = (TextView) getActivity().findViewById(R.id.tv_search);
        // tv_selectCity, tv_video and tv_image are declared further down the class; only the video
        // and image labels get this fragment as their click listener.
        tv_selectCity = (TextView) getActivity().findViewById(R.id.tv_selectCity);
        tv_title_tag = (TextView) getActivity().findViewById(R.id.tv_title_tag);
        spanMenu = (SpanMenu) getActivity().findViewById(R.id.spanMenu);

        iv_group = (ImageView) getActivity().findViewById(R.id.iv_group);
        iv_refresh = (ImageView) getActivity().findViewById(R.id.iv_refresh);
        iv_loc = (ImageView) getActivity().findViewById(R.id.iv_loc);

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
        rl_hot = (RelativeLayout) getActivity().findViewById(R.id.rl_hot);
        rl_search = (RelativeLayout) getActivity().findViewById(R.id.rl_search);

        tv_video = (TextView) getActivity().findViewById(R.id.tv_video);
        tv_image = (TextView) getActivity().findViewById(R.id.tv_image);
        tv_video.setOnClickListener(this);
        tv_image.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The decoration adds a spacing of 5 between the horizontally laid-out items.
        recyclerView.addItemDecoration(new SpacesItemDecoration(5));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // adapter is not assigned in this class, so until other code sets it the listener
                // ignores scrolling.
                if (adapter != null) {
                    // Acts only once the list has come to rest, not on every scrolled pixel. For
                    // example, if lastPosition is 2 and the list settles with the middle at 3,
                    // item 3 is highlighted and the hook runs; settling at 3 again does nothing.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition != getMiddlePosition()) {
                        lastPosition = getMiddlePosition();
                        adapter.highlightItem(getMiddlePosition());
                        onScrollChanged(recyclerView, getMiddlePosition());
                    }
                }
            }
        });
    }

    /**
     * Empty hook that receives the newly highlighted middle index after the list settles.
     */
    public void onScrollChanged(RecyclerView recyclerView, int position) {
    }

    private TextView tv_video;
    private TextView tv_image;

    protected TextView tv_selectCity;

    /**
     * Adds 1 to the index of the first item scrolled past. For example, an offset of 450 with a
     * standard width of 200 gives 450 / 200 = 2 by integer division, so the middle is 3.
     */
    public int getMiddlePosition() {
        int middlePosition = getScrollPosition() + 1;
        return middlePosition;
    }

    private int getScrollPosition() {
        // This assumes every item has the adapter's standard width; items of any other width would
        // skew the computed index.
        int position = ((recyclerView.computeHorizontalScrollOffset()) / ResRecyclerAdapter.getItemStdWidth());
        return position;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 更改地图中心点
     *
     * @param gpsLatLng 要跳转的地图中心点GPS值
     */
    void aMapChangeLatLng(LatLng gpsLatLng) {
        // Pans the map and keeps the current zoom; the maximum zoom is capped at 15 only after the
        // animation has started.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(gpsLatLng));
        aMap.setMaxZoomLevel(15);
    }

    /**
     * 移动地图，并缩放至zoom
     *
     * @param gpsLatLng 移动至地图Loc
     * @param zoom      缩放zoom
     */
    void aMapNewLatLngZoom(LatLng gpsLatLng, float zoom) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gpsLatLng, zoom));
        aMap.setMaxZoomLevel(15);
    }

    /**
     * 显示我的位置图标
     */
    void showMyPosition() {
        // The location is read again on every call, so the marker reflects the user's current
        // located-city GPS; when it is null, nothing is drawn.
        myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            // Each call adds another marker, and myLocMarker keeps only the latest one.
            myLocMarker = aMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
        }
    }

    /**
     * 移动地图到我的位置，zoom为true时同时缩放至15
     *
     * @param zoom 是否缩放
     */
    void moveMyPosition(boolean zoom) {
        myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            // With zoom set, the map animates to level 15; without it, the map only pans. A null
            // location leaves the camera where it is.
            if (zoom)
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
            else {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLocation));
            }
        }
    }


    /**
     * 解注册
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this instance from the default EventBus after the base teardown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * tag点击去页面监听
     */
    @Override
    public void onTagClick(String tag) {

    }

    /**
     * tag点击去页面监听
     */
    @Override
    public void onTagClick(TagEntity entity) {

    }
}
