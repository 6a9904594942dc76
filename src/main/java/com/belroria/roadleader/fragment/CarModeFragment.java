/*
 * Shows a list of cars as markers on an AMap map and lets the user pick one, either by tapping its
 * marker or by swiping a cover flow that is moved into the host activity's button bar. Picking a
 * car draws its path, places a trip bubble, looks up street names for the start and end points,
 * and runs a slideshow of the car's pictures. The slideshow is a loop on the main-thread handler:
 * a PLAY message fetches a bitmap through Fresco, the fetch posts message 200, and the end of the
 * image animation posts PLAY again until the stop flag is set. The flags isShowInfo and isPlayBack
 * record which child fragment covers the map. cancelSelect, PlayBackFinish and outFragment use
 * those flags to restore the UI, and EventBus events from child fragments and camera moves feed
 * back in.
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.WebActivity;
import com.belroria.roadleader.adapter.CarModeAdapter;
import com.belroria.roadleader.bean.CameraChange;
import com.belroria.roadleader.bean.eventbus.OutBackEvent;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.map.CarLineMap;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.nav.view.FancyCoverFlow;
import com.belroria.roadleader.nav.view.FancyCoverFlowItemChange;
import com.belroria.roadleader.utils.FragmentManagerUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.TextViewDesc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarModeFragment extends Fragment implements FancyCoverFlowItemChange, GeocodeUtil.OnGeocodeSearchListenerResult {

    /**
     * Host activity, set in initView; used as the Context for inflating marker views and for
     * geocoding.
     */
    private Activity context;
    private String TAG = CarModeFragment.class.getSimpleName();
    private AMap aMap;
    private FragmentManager fgManager;
    private TextureMapView mapView;
    /**
     * Inflated from this fragment's layout, but reparented into the activity's ll_btn, so its
     * visibility also changes what the activity shows.
     */
    FancyCoverFlow fancyCoverFlow;
    /**
     * Replaced by the "list" argument in initView and again on every initData call; each car's
     * nPos is its index in this list.
     */
    private List<ItemSmallCM> listCar = new ArrayList<>();
    /**
     * Detail fragment added by setOnItemClick; set back to null whenever cancelSelect or
     * PlayBackFinish removes it.
     */
    FragmentItemCar fragmentItemCar;
    private GeocodeUtil geocodeUtil;
    private CarLineMap carLineMap;
    /**
     * Trip bubble attached to the activity's rl_trip container; isShowTrip says whether it is
     * currently attached.
     */
    View tripView;
    /**
     * Most recent picture marker added by the PLAY handler; it is the same object as lastMarker
     * once the handler finishes a step.
     */
    private Marker marker;

    /**
     * Points waiting for a reverse-geocode result; null means that address is already cached on
     * the selected car, so getRegeocodeAddress ignores it.
     */
    private LatLonPoint startLatlon;
    private LatLonPoint endLatlon;

    private boolean isShowTrip = false;
    /**
     * Set to null after every aMap.clear(), because clear removes this marker too and
     * showMyPosition must add a new one instead of moving a removed one.
     */
    private Marker myLocMarker;
    /**
     * True while the playback fragment covers the map; cancelSelect and PlayBackFinish read it to
     * know what to tear down.
     */
    private boolean isPlayBack = false;
    /**
     * True while the detail fragment is shown; it also blocks trip bubble repositioning in
     * CameraChangeListener.
     */
    private boolean isShowInfo = false;
    private RelativeLayout rl_top;
    /**
     * Picture marker from the previous slideshow step, removed when the next one is placed, so at
     * most one picture marker stays on the map.
     */
    private Marker lastMarker;
    ImageView iv_center;
    private LinearLayout ll_btn;
    ImageView iv_marker;

    /**
     * The car currently highlighted; its isSelect is true and every other car's is false.
     */
    ItemSmallCM selectCarItem;

    /************************轨迹回放界面控件*********************/

    //**********************pic start****//自动播放的各参数
    private TextView tv_speed_item;
    private TextView direction;
    private TextViewDesc tv_time_item;
    private TextView tv_num;
    private View selectView;
    private SimpleDraweeView draweeView;
    private TextView tv_start;
    private TextView tv_stop;
    /**
     * Index of the next picture in the slideshow; reset to 0 on each cover flow change and wrapped
     * to 0 when it reaches the list size.
     */
    private int i;
    //pic end
    private boolean stop = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subscriber is registered here and unregistered in onDestroy. When the view is
        // recreated without a new fragment, the existing registration is kept.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The map lives in the activity's layout, not in this fragment's view, so the host
        // activity must contain R.id.map.
        mapView = (TextureMapView) getActivity().findViewById(R.id.map);
        aMap = mapView.getMap();
        View view = inflater.inflate(R.layout.fragment_mode_car, container, false);
        initView(view);
        return view;
    }


    void initView(View view) {
        fgManager = getFragmentManager();
        context = getActivity();
        rl_top = (RelativeLayout) getActivity().findViewById(R.id.rl_top);
        iv_center = (ImageView) getActivity().findViewById(R.id.iv_center);
        geocodeUtil = GeocodeUtil.getInstance(context);
        // The fragment must be created with a "list" parcelable ArrayList argument; the cars are
        // read from there.
        listCar = getArguments().getParcelableArrayList("list");
        ll_btn = (LinearLayout) getActivity().findViewById(R.id.ll_btn);
        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.gallery_flow);
        fancyCoverFlow.setVisibility(View.GONE);
        // A view can have only one parent, so addView would throw if the cover flow were still
        // attached. removeAllViews also drops its siblings from the inflated layout.
        ViewGroup parent = (ViewGroup) fancyCoverFlow.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ll_btn.addView(fancyCoverFlow);
        initData(listCar);
        initListener();
    }

    /**
     * Rebuilds all map markers from the given list. If aMap is null, only the list is replaced.
     */
    public void initData(List<ItemSmallCM> listCar) {
        this.listCar = listCar;
        if (aMap != null) {
            // clear removes every overlay, including the path, picture markers and the location
            // marker, which is re-added by showMyPosition at the end.
            aMap.clear();
            myLocMarker = null;
            for (int i = 0; i < listCar.size(); i++) {
                ItemMovie mm = listCar.get(i);
                // nPos lets the marker click listener scroll the cover flow to the car's slot, for
                // example the third car gets nPos 2.
                mm.nPos = i;
                // The anchor places the icon so that its horizontal centre and a point 90% down
                // its height sit on the car's position.
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.9f)
                        .icon(BitmapDescriptorFactory.fromView(mm.getIconView(context, 1, false)))
                        .position(mm.gps));
                // The car is stored on its marker so onMarkerClick can get it back.
                marker.setObject(mm);
                marker.setRotateAngle(mm.fBearing);
                mm.addMarker(marker);
            }
            clearTripView();
            fancyCoverFlow.setVisibility(View.GONE);
            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
            CarModeAdapter adapter = new CarModeAdapter(context, listCar);
            fancyCoverFlow.setAdapter(adapter);
            showMyPosition();
        }
    }

    /**
     * 取消选中车辆
     */
    void cancelSelect() {
        // Backs out one level per call. If a child fragment covers the map, only that fragment is
        // removed and the UI restored. Otherwise the selected car is deselected.
        if (isPlayBack || isShowInfo) {
            outFragment(false);
            FragmentTransaction transaction = fgManager.beginTransaction();
            // When the detail fragment is not present or hidden, the playback fragment is assumed
            // to be the one shown, looked up by its class's simple name used as tag.
            if (fragmentItemCar != null && !fragmentItemCar.isHidden()) {
                transaction.remove(fragmentItemCar);
                fragmentItemCar = null;
                isShowInfo = false;
            } else {
                isPlayBack = false;
                transaction.remove(fgManager.findFragmentByTag(FragmentPlayBack.class.getSimpleName()));
            }
            // commitAllowingStateLoss commits even after the activity state has been saved, at the
            // cost of the change being lost if that state is restored.
            transaction.commitAllowingStateLoss();
        } else if (selectCarItem != null) {
            Local.showTrafficDetail = false;
            // Restores all car icons, removes the trip bubble and picture markers, stops the
            // slideshow and clears the path before the selection is dropped.
            clearCarLine();
            selectCarItem.isSelect = false;
            fancyCoverFlow.setVisibility(View.GONE);
            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
            selectCarItem = null;
        }
    }


    void initListener() {
        fancyCoverFlow.setonFlowItemChange(this);
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers carry either null (the location marker), a car, or the string set by the
                // slideshow. Returning false for null leaves the click to the map's default
                // handling, and returning true consumes it.
                Object object = marker.getObject();
                if (object == null) {//我的位置
                    return false;
                }
                if (!(object instanceof ItemSmallCM)) {
                    return true;
                }
                ItemSmallCM car = (ItemSmallCM) object;
                // Highlights the car and draws its path, then showCarData switches every other car
                // to the selection-mode icon with rotation 0.
                selectCarItem(car);
                showCarData(true);
                fancyCoverFlow.setVisibility(View.VISIBLE);
                ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(false, 125);
                fancyCoverFlow.setSelection(car.nPos);
                return true;
            }
        });
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (position <= listCar.size()) {
                    // itemDetailPics belongs to the car last shown by onFlowItemChange. With
                    // pictures, the map UI is hidden and the detail fragment opened; without, a
                    // web page is opened instead.
                    if (itemDetailPics != null && itemDetailPics.size() > 0) {
                        isShowInfo = true;
                        outFragment(true);
                        setOnItemClick(listCar.get(position));
                    } else {
                        startActivity(new Intent(context, WebActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Centres the map at zoom level 14 on the given point; a null point or missing map leaves the
     * camera as it is.
     */
    public void onMapLoaded(LatLng latLng) {
        if (latLng != null && aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }


    /**
     * Packs the car's fields into the argument bundle of the detail fragment and adds it over
     * R.id.fragment_traffic. A null car is ignored; any other object that is not an ItemSmallCM
     * fails the cast.
     */
    public void setOnItemClick(Object object) {
        ItemSmallCM itemSmallCM = (ItemSmallCM) object;
        if (itemSmallCM != null) {
            Bundle bundle = new Bundle();
            bundle.putString("api", "cmcar");
            bundle.putString("param", itemSmallCM.oid);
            bundle.putString("start", itemSmallCM.startAddress);
            bundle.putString("end", itemSmallCM.endAddress);
            bundle.putInt("as", itemSmallCM.avs);
            bundle.putLong("st", itemSmallCM.stime);
            bundle.putLong("et", itemSmallCM.etime);
            bundle.putString("gps", itemSmallCM.getGPSString());
            bundle.putInt("rt", FragmentItemBasic.mRt_IMAGE);

            FragmentTransaction transaction = fgManager.beginTransaction();
            // The fragment instance is reused while it has not been removed; cancelSelect and
            // PlayBackFinish null it after removing it, so the next click builds a fresh one.
            if (fragmentItemCar == null)
                fragmentItemCar = new FragmentItemCar();
            fragmentItemCar.setArguments(bundle);
            // add, not replace, so the map and cover flow stay underneath; outFragment(true) is
            // what hides them.
            transaction.add(R.id.fragment_traffic, fragmentItemCar);
            transaction.commitAllowingStateLoss();

        }
    }

    /**
     * 清除车辆轨迹数据
     */
    void clearCarLine() {
        // Order matters: icons and bubble are restored first, then switchStop removes the picture
        // markers, and the path goes last.
        showCarData(false);
        clearTripView();

        switchStop();
        if (carLineMap != null)
            carLineMap.clearLineData();
    }

    /**
     * 当flag=true,突出显示选中车辆,其他车辆改用选中模式图标;否则恢复普通图标和方向
     *
     * @param flag
     */
    void showCarData(boolean flag) {
        // Cars without a marker are skipped. With flag true, each marker loses its bearing
        // rotation (angle 0); with false, it gets its normal icon and bearing back.
        for (int i = 0; i < listCar.size(); i++) {
            ItemSmallCM car = listCar.get(i);
            if (car.getMarker() != null) {
                if (flag) {
                    if (car.isSelect) {
                        View v = LayoutInflater.from(context).inflate(R.layout.view_mark_car, null);
                        ImageView iv_car = (ImageView) v.findViewById(R.id.iv_car);
                        iv_car.setImageResource(R.drawable.ic_mark_car_sel);
                        car.getMarker().setIcon(BitmapDescriptorFactory.fromView(v));
                    } else
                        car.getMarker().setIcon(BitmapDescriptorFactory.fromView(car.getIconView(context, 1, true)));
                    car.getMarker().setRotateAngle(0);
                } else {
                    car.getMarker().setIcon(BitmapDescriptorFactory.fromView(car.getIconView(context, 1, false)));
                    car.getMarker().setRotateAngle(car.fBearing);
                }
            }
        }

    }

    //*** start**Gallery flow*****/
    @Override
    public void onFlowItemChange(View view, int position) {
        // Called with the cover flow child now at position. Its sub-views are cached in fields
        // because the PLAY handler writes the slideshow data into them.
        selectCarItem(listCar.get(position));
        //init
        selectView = view;
        draweeView = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_time_item = (TextViewDesc) view.findViewById(R.id.textViewTM);
        tv_speed_item = (TextView) view.findViewById(R.id.textViewASpeed);
        direction = (TextView) view.findViewById(R.id.textViewDirection);
        tv_start = (TextView) view.findViewById(R.id.textViewAddrStart);
        tv_stop = (TextView) view.findViewById(R.id.textViewAddrStop);

        // A street lookup is only requested where the address is not cached yet; results arrive in
        // getRegeocodeAddress, which stores them on the car so later swipes skip the request.
        if (listCar.get(position).lstGPS.size() > 0) {
           if(selectCarItem.startAddress==null) {
                GPSSpeed gpsSpeedStart = listCar.get(position).lstGPS.getFirst();
                startLatlon = new LatLonPoint(gpsSpeedStart.GPS.latitude, gpsSpeedStart.GPS.longitude);
                geocodeUtil.getAddressListener(startLatlon);
                geocodeUtil.setOnGeocodeSearchListenerResult(this);
            } else {
                startLatlon = null;
            }
            if(selectCarItem.endAddress==null) {
                GPSSpeed gpsSpeedEnd = listCar.get(position).lstGPS.getLast();
                endLatlon = new LatLonPoint(gpsSpeedEnd.GPS.latitude, gpsSpeedEnd.GPS.longitude);
                geocodeUtil.getAddressListener(endLatlon);
                geocodeUtil.setOnGeocodeSearchListenerResult(this);
            } else {
                endLatlon = null;
            }
        } else {
            // With no GPS track, start and end are the same point. A single request is made, and
            // getRegeocodeAddress then matches both fields and fills both labels with the same
            // street.
            startLatlon = new LatLonPoint(selectCarItem.gps.latitude, selectCarItem.gps.longitude);
            endLatlon = startLatlon;
            geocodeUtil.getAddressListener(startLatlon);
            geocodeUtil.setOnGeocodeSearchListenerResult(this);
        }
        itemDetailPics = listCar.get(position).itemDetailPics;
        // The previous car's loop is stopped and the index reset before the new list is used. A
        // car with one picture or none gets no slideshow here.
        switchStop();
        i = 0;
        if (itemDetailPics != null && itemDetailPics.size() > 1) {
            switchPlay();
        }

    }

    //************flow Item play start ********/
    public static final int PLAY = 100;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // PLAY shows picture i and advances i but does not post the next PLAY itself. Message
            // 200, sent when the bitmap arrives, animates it and posts PLAY when the animation
            // ends. If the fetch fails, only a log line is written and the loop stops there.
            switch (msg.what) {
                case PLAY: {
                    if (draweeView != null) {
                        // Wraps before indexing. With 3 pictures, i runs 0, 1, 2; at i = 3 it goes
                        // back to 0, and the label shows 1, 2, 3, 1.
                        if (itemDetailPics != null && i >= itemDetailPics.size())
                            i = 0;
                        if (!stop) {
                            ItemDetailPic pic = itemDetailPics.get(i);
                            String url = pic.img_url;
                            LatLng latLng = pic.gps;
                            getFrescoCacheBitmap(Uri.parse(url), context);
                            if (tv_num != null)
                                tv_num.setText((i + 1) + "");
                            tv_speed_item.setText(GPSHelper.getSpeed(pic.is));
                            direction.setText(GPSHelper.getDirectionByBearing(pic.fBearing));

                            // The description is built from the picture's time and position and
                            // from the user's located city position.
                            String s = GPSHelper.getDesc(pic.t,latLng,RoadApplication.getInstance().mUser.getLocatedCityGPS());
                            tv_time_item.setTextEx(s);

                            int resId = 0;
                            // rt 1 marks a picture, any other value a video, and the marker icon
                            // is chosen accordingly.
                            if (itemDetailPics.get(i).rt == 1) {
                                //图片
                                resId = R.drawable.map_pic_anno_selected;
                            } else {
                                //视频
                                resId = R.drawable.map_video_anno_selected;
                            }
                            marker = aMap.addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory
                                            .fromBitmap(BitmapFactory.decodeResource(getResources(), resId)))
                                    .draggable(true));
                            // A non-null object keeps the marker click listener from returning
                            // false for this marker, as it does for the location marker. The
                            // listener then consumes the click without treating it as a car.
                            marker.setObject("flag");
                            if (lastMarker != null) {
                                lastMarker.remove();
                            }
                            lastMarker = marker;
                            i++;
                        }
                    }
                }
                break;
                case 200:
                    // msg.obj is the copied bitmap from getFrescoCacheBitmap, or null when the
                    // pipeline gave none.
                    draweeView.setImageBitmap((Bitmap) msg.obj);
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.wave_scale);
                    draweeView.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Keeps the loop going. If switchStop ran while the fetch was in
                            // flight, this PLAY still arrives, but the stop flag makes it do
                            // nothing.
                            handler.sendEmptyMessage(PLAY);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Needs onFlowItemChange to have run (selectView set). Unlike onFlowItemChange, it starts the
     * loop with a single picture, which then repeats that picture after each animation.
     */
    public void switchPlay() {
        if (selectView != null&& itemDetailPics != null && itemDetailPics.size() > 0) {
            stop = false;
            handler.sendEmptyMessage(PLAY);
        }
    }

    /**
     * Pending PLAY messages are dropped, but a fetch already running still posts message 200. i is
     * kept, so a later switchPlay resumes from the next picture.
     */
    public void switchStop() {
        stop = true;
        handler.removeMessages(PLAY);
        if (marker != null)
            marker.remove();
        if (lastMarker != null)
            lastMarker.remove();
    }


    /**
     * Pictures of the car last shown in the cover flow; shared by the PLAY handler and the cover
     * flow item click.
     */
    private LinkedList<ItemDetailPic> itemDetailPics;

    //***********flow end *****/
    private void getFrescoCacheBitmap(Uri uri, Context context) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The pipeline checks its caches before loading from the network; the subscriber runs on
        // whatever thread delivers the result, because of CallerThreadExecutor.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                Message message = new Message();
                message.what = 200;
                // The delivered bitmap is only valid during this callback, since the pipeline
                // releases its reference afterwards. It is copied before being handed to the
                // handler, which uses it later on its own thread.
                message.obj = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
                handler.sendMessage(message);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                LogUtils.e(TAG, " onFailureImp");
            }
        }, CallerThreadExecutor.getInstance());
    }

    private void selectCarItem(ItemSmallCM car) {
        // The first selection creates the path drawer; later selections ask the same instance to
        // draw the new car's path.
        if (carLineMap != null)
            carLineMap.drawCarPath(car);
        else
            carLineMap = new CarLineMap(aMap, context, car);

        // The previously selected car falls back to the selection-mode icon used for non-selected
        // cars, not to its plain icon.
        if (selectCarItem != null) {
            selectCarItem.getMarker().setIcon(BitmapDescriptorFactory.fromView(selectCarItem.getIconView(context, 1, true)));
            selectCarItem.isSelect = false;
        }
        selectCarItem = car;
        View v = LayoutInflater.from(context).inflate(R.layout.view_mark_car, null);
        ImageView iv_car = (ImageView) v.findViewById(R.id.iv_car);
        iv_car.setImageResource(R.drawable.ic_mark_car_sel);
        selectCarItem.getMarker().setIcon(BitmapDescriptorFactory.fromView(v));
        selectCarItem.isSelect = true;
        showTripView();
    }

    // 显示出行信息
    private void showTripView() {
        clearTripView();
        // A bubble is shown only for tracks of at least 4 points; shorter tracks leave isShowTrip
        // false, so camera moves won't redraw it.
        if (selectCarItem.lstGPS.size() >= 4) {
            LatLng latLng = selectCarItem.lstGPS.getFirst().GPS;
            int xy[] = GPSHelper.latlng2xy(aMap, latLng);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int w = RoadApplication.displayMetrics.widthPixels;
            // The bubble goes to whichever side has more room. For example, with w = 1080, a start
            // point at x = 800 and a 40 px marker, the left layout is used and rightMargin = 1080
            // - 800 - 20 - 10 = 250.
            if (xy[0] > w / 2) {
                tripView = LayoutInflater.from(context).inflate(R.layout.view_trip_left, null);
                iv_marker = (ImageView) tripView.findViewById(R.id.iv_marker);
                // Must run before the margins are computed, because it measures iv_marker; without
                // that, getMeasuredWidth and getMeasuredHeight would be 0 before layout.
                initPlayBackView();
                params.rightMargin = w - xy[0] - iv_marker.getMeasuredWidth() / 2 - 10;
            } else {
                tripView = LayoutInflater.from(context).inflate(R.layout.view_trip_right, null);
                iv_marker = (ImageView) tripView.findViewById(R.id.iv_marker);
                initPlayBackView();
                params.leftMargin = xy[0] - iv_marker.getMeasuredWidth() / 2 + 10;
            }
            // Lifts the bubble by the marker's measured height, offset by 20 px, so the marker
            // image points at the start position.
            params.topMargin = xy[1] - iv_marker.getMeasuredHeight() + 20;
            tripView.setLayoutParams(params);
            RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.rl_trip);
            rl.addView(tripView);

            isShowTrip = true;
        }
    }

    private void initPlayBackView() {
        LinearLayout layout = (LinearLayout) tripView.findViewById(R.id.layout);
        TextView tv_distance = (TextView) tripView.findViewById(R.id.tv_distance);
        TextView tv_time = (TextView) tripView.findViewById(R.id.tv_time);
        TextView tv_speed = (TextView) tripView.findViewById(R.id.tv_speed);
        iv_marker = (ImageView) tripView.findViewById(R.id.iv_marker);

        LinearLayout layout_back = (LinearLayout) tripView.findViewById(R.id.layout_back);
        // Opens playback for the selected car: the flag is set first so that cancelSelect and
        // PlayBackFinish know to undo it. outFragment(true) hides the map UI and stops the
        // slideshow.
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayBack = true;
                outFragment(true);

                Bundle bundle = new Bundle();
                bundle.putParcelable("item", selectCarItem);
                FragmentManagerUtils.turnToFragment(fgManager, FragmentPlayBack.class, bundle);
            }
        });
        // UNSPECIFIED lets each view measure to its natural size with no parent limit, which is
        // what showTripView reads.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        iv_marker.measure(w, h);
        layout.measure(w, h);
        tv_time.setText("" + selectCarItem.jt);
        tv_distance.setText("" + selectCarItem.tl);
        tv_speed.setText("" + selectCarItem.avs);

    }

    public void clearTripView() {
        // The flag prevents removing a bubble that showTripView never attached.
        if (isShowTrip && tripView != null) {
            RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.rl_trip);
            rl.removeView(tripView);
            isShowTrip = false;
        }
    }

    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
    }

    private void outFragment(boolean flag) {
        // flag true hides the map UI for a child fragment, stops the slideshow and drops the
        // bubble. false restores them and restarts both. The tab host call is the same in both
        // cases.
        int visibility = View.VISIBLE;
        if (flag) {
            visibility = View.GONE;
        }
        if (flag) {//消失
            switchStop();
            clearTripView();
        } else {//出现
            switchPlay();
            showTripView();
        }
        iv_center.setVisibility(visibility);
        fancyCoverFlow.setVisibility(visibility);
        rl_top.setVisibility(visibility);
        ll_btn.setVisibility(visibility);
        ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(false, 125);
    }

    /**
     * Posted when a child fragment closes. A sender named FragmentItemCar means the detail
     * fragment is removed here; any other sender only clears isPlayBack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PlayBackFinish(OutBackEvent baseEvent) {
        outFragment(false);
        if (baseEvent.getFrom() != null && baseEvent.getFrom().equals(FragmentItemCar.class.getSimpleName())) {
            FragmentTransaction transaction = fgManager.beginTransaction();
            transaction.remove(fragmentItemCar);
            transaction.commitAllowingStateLoss();
            fragmentItemCar = null;
            isShowInfo = false;
        } else {
            isPlayBack = false;
        }
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {
        // Each result is matched to the pending start or end point by value, so out-of-order
        // results still land in the right label. A result without street data writes an empty
        // label and caches nothing.
        if (startLatlon != null && startLatlon.equals(latLonPoint)) {
            String s = "";
            if (regeocodeAddress.getStreetNumber() != null) {
                s = regeocodeAddress.getStreetNumber().getStreet();
                selectCarItem.startAddress = s;
            }
            tv_start.setText(s);
        }
        if (endLatlon != null && endLatlon.equals(latLonPoint)) {
            {
                String s = "";
                if (regeocodeAddress.getStreetNumber() != null) {
                    s = regeocodeAddress.getStreetNumber().getStreet();
                    selectCarItem.endAddress = s;
                }
                tv_stop.setText(s);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting stop first and then dropping every pending handler message, including bitmap
        // messages, keeps the loop from touching views after the fragment is gone.
        stop = true;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * On each camera change, the bubble is rebuilt at the start point's new screen position, but
     * only while it is shown and no detail fragment covers the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void CameraChangeListener(CameraChange cameraChange) {
        if (!isShowInfo && isShowTrip) {
            showTripView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the selection visuals. Showing again rebuilds every marker from the current
        // list and re-attaches the map listeners.
        if (hidden) {
            clearCarLine();
            fancyCoverFlow.setVisibility(View.GONE);
            ((CityTrafficMainActivity) getActivity()).setTabHostVisibility(true, 15);
        } else {
            aMap.clear();
            myLocMarker = null;
            initData(listCar);
            initListener();
        }
    }

    /**
     * Adds the location marker once, then only moves it on later calls. It carries no object, so
     * the marker click listener returns false for it.
     */
    void showMyPosition() {
        if (aMap != null) {
            LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (latLng != null) {
                if (myLocMarker == null) {
                    myLocMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
                } else {
                    myLocMarker.setPosition(latLng);
                }
            }
        }
    }
}
