/*
 * Shows traffic items as markers on the host activity's AMap map, with a horizontal snapping card
 * list below the map for picking an item. Data comes in through getDataSuccess, which clears the
 * map, draws markers in showMapData, attaches the adapter and, on the first load only, jumps to
 * the item passed in the arguments and centres the camera. Selection is kept in step both ways:
 * tapping a marker scrolls the cards to that item's nPos, and a scroll that settles on a new card
 * highlights its marker through setItemSelect. selectedMarker, selectedMarkerIndex, lastPosition
 * and mCurrentItemOffset hold this shared selection and scroll state, and the static
 * Local.showTrafficDetail flag follows whether the card panel is shown.
 */
package com.belroria.roadleader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.sd.widget.recycleView.J_CardLinearSnapHelper;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.PMInfoActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.adapter.TrafficMainAdapter;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.MapUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TrafficModeFragment extends Fragment {
    private String TAG = TrafficModeFragment.class.getSimpleName();


    private TextureMapView mapView;
    private LinearLayout ll_btn;
    private TextView tv_city;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Horizontal inset in pixels that centres a card 80% of the screen wide; on a 1080 px screen
     * it is (1080 - 864) / 2 = 108.
     */
    private double left;
    private AMap aMap;
    private TrafficMainAdapter adapter;
    private Activity context;
    private List<ItemMovie> listTraffic = new ArrayList<>();
    /**
     * Card index last selected by a scroll or a jump; -1 before any selection, so the first
     * settled scroll always selects.
     */
    private int lastPosition = -1;
    /**
     * True until the first getDataSuccess finishes; only that call sets the city name, merges the
     * argument item and moves the camera.
     */
    private boolean isFirst = true;
    /**
     * 2 turns on card selection and marker highlighting, 3 adds camera markers and hides the
     * cards, and any other value opens PMInfoActivity on a marker tap.
     */
    private int typeFlag;
    private Marker selectedMarker;
    private Marker myLocMarker;//当前位置标记
    private ItemMovie selectTrafficItem;
    /**
     * Index in listTraffic of selectedMarker, or -1; reset together with it whenever the map is
     * cleared, because cleared markers no longer exist.
     */
    private int selectedMarkerIndex = -1;
    private ItemMovie itemMovie;
    private ArrayList<CityCamEntity> cameraList;
    private User user;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map lives in the activity's layout, not this fragment's, so the activity view must
        // exist before this runs.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        aMap = mapView.getMap();
        View view = inflater.inflate(R.layout.fragment_mode_traffic, null);
        initView(view);
        // getArguments() must be non-null; initView has already read "list" from it.
        typeFlag = getArguments().getInt("type");
        itemMovie = getArguments().getParcelable("item");
        return view;
    }

    void initView(View view) {
        context = getActivity();
        user = RoadApplication.getInstance().mUser;
        ll_btn = (LinearLayout) getActivity().findViewById(R.id.ll_btn);
        tv_city = (TextView) getActivity().findViewById(R.id.tv_city);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        if (RoadApplication.isShowMode) {
            recyclerView.getLayoutParams().height = DensityUtil.dip2px(getContext(), 300);
        }
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        listTraffic = getArguments().getParcelableArrayList("list");

        // Same centring as the field comment: 1080 px wide gives 108 px on each side, used as the
        // first and last card padding.
        left = (RoadApplication.displayMetrics.widthPixels - RoadApplication.displayMetrics.widthPixels * 0.8) / 2;
        recyclerView.addItemDecoration(new SpacesItemDecoration(20, left, left));


        J_CardLinearSnapHelper mLinearSnapHelper = new J_CardLinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
        // A view can have only one parent, so the RecyclerView is detached from the inflated
        // layout (with any siblings) before it moves into the activity's ll_btn container.
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ll_btn.addView(recyclerView);

        initListener();

    }

    /**
     * Copies listTraffic and asks MapUtil for the markers to hand on with the tapped item's
     * marker; returns null when there is no map.
     */
    private ArrayList<ItemMovie> getMapData(ItemMovie selectItem) {
        List<ItemMovie> allList = new ArrayList<>();
        if (listTraffic != null && listTraffic.size() > 0) {
            allList.addAll(listTraffic);
        }
        if (aMap == null) {
            return null;
        }
        return MapUtil.getMapMarkerList(aMap, allList, selectItem.getMarker());
    }

    //设置地图数据
    private void showMapData() {
        if (listTraffic == null || listTraffic.size() == 0) {//无数据
            return;
        }
        for (int i = 0; i < listTraffic.size(); i++) {
            ItemMovie itemMovie = listTraffic.get(i);
            // nPos ties each marker back to its card index for onMarkerClick.
            itemMovie.setDataType(typeFlag);
            itemMovie.nPos = i;
            // Anchor (0.5, 0.9) puts the point near the bottom centre of the icon, so the pin tip
            // sits on the item's gps position.
            Marker marker = aMap.addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.9f)
                            .icon(BitmapDescriptorFactory.fromView(itemMovie.getIconView(context, typeFlag, false)))
                            .position(itemMovie.gps)
            );
            // The stored ItemMovie lets onMarkerClick tell item markers from camera markers, which
            // store an Integer index.
            marker.setObject(itemMovie);
            itemMovie.addMarker(marker);
        }

        if (typeFlag == 3) {
            Local.showTrafficDetail = false;
            recyclerView.setVisibility(View.GONE);
            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
            if (user == null) {
                user = RoadApplication.getInstance().mUser;
            }
            cameraList = (ArrayList<CityCamEntity>) user.getSelectedCityCameraList(1);
            // Returning here also skips showMyPosition, so no location marker is drawn without a
            // camera list.
            if (cameraList == null) return;
            Marker marker;
            for (int i = 0; i < cameraList.size(); i++) {
                CityCamEntity camEntity = cameraList.get(i);
                View v = LayoutInflater.from(context).inflate(R.layout.view_mark_high, null);
                ((ImageView) v.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                marker = aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(v))
                        .anchor(0.5f, 0.5f)
                        .position(GPSHelper.getGPSLatLng(camEntity.getG(), ",")));
                // Z-index 5 and setToTop keep camera markers drawn over the traffic markers.
                marker.setZIndex(5);
                marker.setToTop();
                marker.setObject(i);
            }
        }
        showMyPosition();
    }


    /**
     * Acts only for type 2 with a current selection: hides the cards, shows the tab host and
     * restores the unselected icon; called on any map tap.
     */
    void cancelSelect() {
        if (typeFlag == 2) {
            if (selectedMarker != null) {
                Local.showTrafficDetail = false;
                recyclerView.setVisibility(View.GONE);
                ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
                // selectedMarkerIndex is never -1 here, because selectedMarker and selectedMarkerIndex are
                // set together in setItemSelect.
                selectedMarker.setIcon(BitmapDescriptorFactory.fromView(listTraffic.get(selectedMarkerIndex).getIconView(context, typeFlag, false)));
                selectedMarkerIndex = -1;
                selectedMarker = null;

            }
        }
    }

    /**
     * Derives the selected card from a running scroll offset instead of asking the layout manager
     * for positions.
     */
    private RecyclerView.OnScrollListener onScrollListener =  new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LogUtils.d(TAG, "onScrollStateChanged newState:" + newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                // Integer division by the card width; with a width of 864 and an offset of 1800
                // the index is 2.
                int positionTemp = mCurrentItemOffset / TrafficMainAdapter.getItemStdWidth();
                LogUtils.d(TAG, "onScrollStateChanged positionTemp:" + positionTemp + " ,lastPosition:" + lastPosition
                        +",mCurrentItemOffset:"+mCurrentItemOffset + ",getItemStdWidth:" + TrafficMainAdapter.getItemStdWidth());

                // Only a changed index selects, so settling back on the same card does nothing.
                if (positionTemp != lastPosition) {
                    lastPosition = positionTemp;
                    setItemSelect(lastPosition);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LogUtils.d(TAG, "onScrolled dx:" + dx + ",dy:" + dy);
            mCurrentItemOffset += dx;
            // Clamping keeps the derived index from going below 0 when dx sums past the start.
            if (mCurrentItemOffset < 0) mCurrentItemOffset = 0;
        }
    };

    void initListener() {
        // The setOn... calls replace earlier map listeners, and the scroll listener is removed
        // before being added, so repeated calls from onHiddenChanged never register anything
        // twice.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                cancelSelect();
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Set on every marker tap, whatever the type or the marker's object.
                Local.showTrafficDetail = true;
                Object object = marker.getObject();
                if (object != null) {
                    if (object instanceof ItemMovie) {
                        ItemMovie itemMovie = (ItemMovie) object;
                        if (typeFlag == 2) {
                            recyclerView.setVisibility(View.VISIBLE);
                            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(false, 225);
                            moveToPosition(itemMovie.nPos);
                        } else {
                            Intent intent = new Intent(context, PMInfoActivity.class);
                            intent.putExtra("list", getMapData(itemMovie));
                            startActivity(intent);
                        }
                    } else {//摄像头
                        Intent intent = new Intent(context, RoadLiveActivity.class);
                        intent.putExtra("list", cameraList);
                        // Only camera markers store a non-ItemMovie object, an Integer index into
                        // cameraList, so the cast unboxes it.
                        intent.putExtra("position", (int)object);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the map SDK's default marker-click handling in place as
                // well.
                return false;
            }
        });

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }

    }

    private int mCurrentItemOffset;

    /**
     * lastPosition is set first, so the idle scroll event that follows finds the same index and
     * does not select again.
     */
    private void moveToPosition(int position) {
        lastPosition = position;

        // Matches the running total onScrolled keeps; a width of 864, left 108 and position 2 give
        // 1836, which divides back to 2.
        mCurrentItemOffset = (int) (TrafficMainAdapter.getItemStdWidth() * position + left);
        // Places the target card at the left inset, the same spot the snap helper centres cards
        // on.
        linearLayoutManager.scrollToPositionWithOffset(position, (int) left);

        setItemSelect(position);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Local.showTrafficDetail = false;

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
                ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
            }
        } else {
            // Showing again redraws everything: the map is cleared, marker references dropped,
            // listeners set again and markers rebuilt from listTraffic.
            aMap.clear();
            myLocMarker = null;
            selectedMarker = null;
            selectedMarkerIndex = -1;

            initListener();
            showMapData();
        }
    }


    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    /**
     * A new adapter is made on each load; the list starts at its first card, so the offset starts
     * at 0.
     */
    private void initBottomData() {
        if (listTraffic != null) {
            adapter = new TrafficMainAdapter(context, listTraffic);
            recyclerView.setAdapter(adapter);
            mCurrentItemOffset = 0;//初始化滑动距离
        }
    }


    /**
     * Shows the cards, clamps the position, highlights the marker for type 2, pans the camera,
     * restores the old marker's icon, clears the adapter's video view and records the new
     * selection.
     */
    private void setItemSelect(int position) {
        Local.showTrafficDetail = true;
        if (listTraffic == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(false, 225);

        // With 5 items a position of 7 becomes 4; an empty list gives -1, which returns just
        // below, after the panel is already shown.
        if (position >= listTraffic.size()) {
            position = listTraffic.size()-1;
        }
        if (position < 0) {
            return;
        }

        ItemMovie itemMovie = listTraffic.get(position);
        Marker marker = itemMovie.getMarker();
        if (marker != null) {
            if (typeFlag == 2) {
                marker.setIcon(BitmapDescriptorFactory.fromView(itemMovie.getIconView(context, 2, true)));
                selectTrafficItem = itemMovie;
            }
            marker.setToTop();
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
            // The old icon is restored only for a different index, so selecting the same card
            // keeps its highlighted icon.
            if (selectedMarker != null && position != selectedMarkerIndex && typeFlag == 2) {
                selectedMarker.setIcon(BitmapDescriptorFactory.fromView(listTraffic.get(selectedMarkerIndex).getIconView(context, 2, false)));
            }
            if (adapter != null) {
                adapter.clearVideoView();
            }
            selectedMarkerIndex = position;
            selectedMarker = marker;
        }
    }

    /**
     * Replaces the list and type, then clears the map and every marker reference before redrawing.
     */
    public void getDataSuccess(List<ItemMovie> listTraffic, int typeFlag) {
        this.listTraffic = listTraffic;
        this.typeFlag = typeFlag;

        aMap.clear();
        myLocMarker = null;
        selectedMarker = null;
        selectedMarkerIndex = -1;

        int selectedPosition=0;

        if (isFirst) {
            tv_city.setText(user.getSelectedCity());

            if (itemMovie != null) {
                if (listTraffic != null) {
                    // Matching uses ItemMovie.equals; a match becomes the start card, otherwise
                    // the item goes in at index 0, where selectedPosition already points.
                    if (listTraffic.contains(itemMovie)) {
                        for (int i = 0; i < listTraffic.size(); i++) {
                            if (listTraffic.get(i).equals(itemMovie)) {
                                selectedPosition = i;
                                break;
                            }
                        }
                    } else {
                        listTraffic.add(0, itemMovie);
                    }
                } else {
                    listTraffic = new ArrayList<>();
                    listTraffic.add(itemMovie);
                    // The parameter was reassigned to a new list, so the field is updated by hand.
                    this.listTraffic = listTraffic;
                }
            }
        }

        showMapData();
        initBottomData();
        // The offset is reset before any jump made below, so a first-load moveToPosition keeps
        // the offset it sets.
        mCurrentItemOffset = 0;//初始化滑动距离

        if (isFirst) {
            if (itemMovie != null) {
                recyclerView.setVisibility(View.VISIBLE);
                ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(false, 225);
                moveToPosition(selectedPosition);
            }

            // Runs on the first load even without an argument item, then isFirst stays false for
            // good.
            onMapLoaded();
            isFirst = false;
        } else {
            // Later loads start with the card panel hidden and no selection.
            recyclerView.setVisibility(View.GONE);
            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
            Local.showTrafficDetail = false;
        }
    }

    /**
     * Zooms to level 14 on the argument item's position, or on the user's centre when none was
     * given.
     */
    public void onMapLoaded() {
        if (itemMovie != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(itemMovie.gps, 14));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), 14));
        }
    }

    /**
     * Adds the location marker once and moves it on later calls; after a map clear the reference
     * is null, so a fresh marker is added. Reads the application's user directly, not the cached
     * field.
     */
    void showMyPosition() {
        if (aMap == null) {
            return;
        }
        LatLng myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            if (myLocMarker == null) {
                myLocMarker = aMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
            } else {
                myLocMarker.setPosition(myLocation);
            }
        }
    }

}
