/*
 * Runs a single shared map overlay that shows nearby users on an AMap view, lists them in a
 * pull-to-refresh grid and lets the user swipe through them as cards to like, message or open
 * their photos. init wires the map, inflates the overlay into the given parent, registers for
 * location fixes and builds the grid, so it must run before most other methods, which dereference
 * the views and map it creates. Location fixes, pull-to-refresh, filter changes and paging call
 * loadFriends. Its replies return through onSuccess, which routes each reply by its protocol class
 * to showFriends, the card list or the photo screen. The list mJ_friends backs both the grid
 * adapter and the card adapter, so removals and replacements notify both.
 */
package com.sd.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.J_CustomeApplication;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_UsrPhotos;
import com.sd.bean.J_Address;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Photo;
import com.sd.bean.J_Reply;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_GetFrendsDetailListProtocol;
import com.sd.http.protocol.J_GetFrendsListProtocol;
import com.sd.http.protocol.J_GetPhotoListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_MessageOperateProtocol;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_ConnectUtil;
import com.sd.util.J_DialogUtil;
import com.sd.util.J_LocationUtil;
import com.sd.util.J_Map;
import com.sd.util.J_ToastUtil;
import com.sd.widget.adapter.J_FriendGridAdapter;
import com.sd.widget.adapter.J_InteractiveDetailRecycleAdapter;
import com.sd.widget.recycleView.J_CardScaleHelper;
import com.sd.widget.recycleView.J_SpeedRecyclerView;
import com.sd.widget.recycleView.MyItemTouchHelper;
import com.belroria.rooodad.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 互动组件
 */
public class J_InteractiveWidget extends RecyclerView.OnScrollListener implements J_Callback<Object>, View.OnClickListener, J_CardScaleHelper.OnScorllChanged, J_LocationUtil.OnLocationListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Holds the one instance that get() creates; as a static field it keeps the Context and views
     * given to init for as long as the class stays loaded.
     */
    static J_InteractiveWidget mJInteractiveWidget;
    private final String TAG = J_InteractiveWidget.class.getSimpleName();
    /**
     * Stored until onResume, which hands it to the map only when both the map and this listener
     * are non-null.
     */
    private J_Map.OnMarkerClickListener onMarkerClickListener;
    /**
     * Private so that instances come only from get().
     */
    private J_InteractiveWidget() {

    }
    /**
     * 设置是否展示小透里
     * */
    boolean interactiveModuleHidden = false;
    /**
     * Read only by showFriends; while true, friend-list replies are dropped entirely, so neither
     * markers nor the grid change.
     */
    public  void setInteractiveModuleHidden(boolean hidden){
        this.interactiveModuleHidden = hidden;
    }
    /**
     * 设置小透里点击监听
     * */
    public void setOnMarkerClickListener(J_Map.OnMarkerClickListener onMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener;
    }

    /**
     * Lazy check-then-create with no locking; the first call allocates the instance and later
     * calls return the same object.
     */
    public static J_InteractiveWidget get() {
        if (mJInteractiveWidget == null) {
            mJInteractiveWidget = new J_InteractiveWidget();
        }
        return mJInteractiveWidget;
    }
    /**
     * 互动模块生命周期监听
     * */
    public void onPause() {
        // If init has run and the overlay is already hidden, this returns at once and skips reset,
        // the location stop and the map pause. If init never ran, reset and the location stop
        // still run, because reset null-checks each view.
        if (mViewGroup != null) {
            if (mViewGroup.getVisibility() != View.VISIBLE) {
                return;
            }
            mViewGroup.setVisibility(View.GONE);
        }
        // Collapses any open panel with its animation before location updates and the map are
        // paused.
        reset();
        J_LocationUtil.get().stop();
        if (mJmap != null) {
            mJmap.onPause();
        }
    }

    /**
     * 重置互动模块
     * */
    public void reset(){
        // The card frame is hidden instantly, while the grid scales out with the arrow image
        // scaled back in. The side menu slides out but leaves the arrow visible.
        if (mFramelayout!=null&&mFramelayout.getVisibility() == View.VISIBLE) {
            mFramelayout.setVisibility(View.GONE);
        }
        if (mRelativeLayout != null && mRelativeLayout.getVisibility() == View.VISIBLE) {
            scaleOut(true);
        }
        if (mLinearLayout != null && mLinearLayout.getVisibility() == View.VISIBLE) {
            translateOut(false);
        }
    }
    /**
     * 开始定位,刷新自身位置
     * */
    public void location() {
        // Requests a single fix; the result arrives in onLocation because init registered this
        // object as a listener.
        J_LocationUtil.get().startOnce();
    }

    /**
     * Queries users around the point the map currently centres on; needs init to have created
     * mJmap.
     */
    public void refresh(){
        if(mJmap.getNowSeePosition()!=null){
            searchCarByScreen(mJmap.getNowSeePosition());
        }
    }
    /**
     * 取消marker绘制
     * */
    public void clearMarker() {
        // Clears everything drawn on the AMap object, including the markers that showFriends adds
        // for marker queries.
        mJmap.getAmap().clear();
    }

    public void onResume(LatLng latLng, LatLng myLocation) {
        onResume(latLng,myLocation,null);
    }

    /**
     * Does nothing until init has set mViewGroup. The overlay is shown first and the map work is
     * deferred, so the map is focused only after the view is visible again.
     */
    public void onResume(final LatLng latLng, final LatLng myLocation, final CameraPosition position) {
        /**
         * 加载浮动窗口
         * */
        if (mViewGroup != null) {
            if(mJmap!=null&&onMarkerClickListener!=null){
                mJmap.setOnMarkerClickListener(onMarkerClickListener);
            }
            mViewGroup.setVisibility(View.VISIBLE);
            /**
             * 延迟后再进行地图操作
             * */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 地图聚焦
                     * */
                    if(position==null) {
                        mJmap.onResume(latLng, false, myLocation);
                    }else{
                        mJmap.onResume(latLng, false, myLocation,position);
                    }
                    // Redraws from the last friend-list reply still held; resp is cleared after an
                    // appended page, so a page is not appended twice.
                    if (resp!=null) {
                        showFriends();
                    }
                }
            }, 200);
        }
    }

    public void animaCamera(LatLng latLng){
        // The camera moves only while the overlay is visible; mViewGroup is read only when mJmap
        // is non-null, which init sets first.
        if(mJmap!=null&&mViewGroup.getVisibility()==View.VISIBLE){
            mJmap.animaCamera(latLng,false);
        }
    }

    /**
     * Builds a query for the given map point with the marker flag set, so showFriends sends the
     * reply to map markers instead of the grid. The radius comes from computeDistance.
     */
    public void searchCarByScreen(LatLng latLng){
        J_Address address=new J_Address();
        address.setIsMarker(true);
        address.setLongitude(String.valueOf(latLng.longitude));
        address.setLatitude(String.valueOf(latLng.latitude));
        address.setDistance(String.valueOf(computeDistance()));
        loadFriendsByLocation(address);
    }

    /**
     * 销毁定位监听,地图数据
     * */
    public void onDestroy() {
        // Unregisters from the shared location helper so it stops calling this object, then
        // destroys the map; init is needed again before reuse.
        J_LocationUtil.get().remove(this);
        mJmap.onDestroy();
    }

    //data-----------------------------------------------------------

    public interface J_OnListOpenOrCloseCallback {
        int OPEN = 1;
        int CLOSE = 2;

        void onStatusChange(int status);
    }

    /**
     * Values of Message.what posted to mHandler by the card adapter; the handler acts only on
     * LIKE, MESSAGE and ALBUM.
     */
    public static final int LIKE = 1;
    public static final int HINT = 2;
    public static final int MESSAGE = 3;
    public static final int CANCLE_LIKE = 4;
    public static final int ALBUM = 5;

    /**
     * Hosts the card list at child index 0, under whatever other children the layout gives it.
     */
    FrameLayout mFramelayout;
    //在滚轮中央展示的recycleview
    J_SpeedRecyclerView mJ_speedRecyclerView;
    //互动模块2级列表容器adapter
    J_InteractiveDetailRecycleAdapter mJInteractiveDetailRecycleAdapter;
    //互动模块容器recyclerview
    CustomUltimateRecyclerview mCustomUltimateRecyclerview;

    LinearLayoutManager mLinearLayoutManager1;
    LinearLayoutManager mLinearLayoutManager2;
    LinearLayoutManager mLinearLayoutManager3;

    Context mContext;
    //互动模块父容器
    ViewGroup mViewGroup;
    //左边缩放按钮
    ImageButton mImageButton1;
    //右边缩放按钮
    ImageButton mImageButton2;

    LinearLayout mLinearLayout;
    RelativeLayout mRelativeLayout;
    ImageView mImageView;
    MyItemTouchHelper mItemTouchHelper;
    //上次定位到的位置
    LatLng mLatLngLast;
    RadioGroup mRadioGroup;
    J_Usr mJ_usr;

    J_OnListOpenOrCloseCallback mJ_onListOpenOrCloseCallback;
    /**
     * Last friend-list reply; onResume uses it to redraw, and showFriends sets it to null after
     * appending a page.
     */
    J_GetFrendsListProtocol resp;
    /**
     * Shared list of users shown in the grid and the cards; a first-page reply replaces the
     * reference, and later pages are appended to it.
     */
    List<J_Friend> mJ_friends = new ArrayList<>();
    /**
     * 筛选条件
     * */
    J_Condition<J_Address> mJCondition = new J_Condition<>();
    /**
     * Address used for list queries and for the coordinates and speed in sent messages; onLocation
     * updates this same object in place.
     */
    J_Address mJ_address = new J_Address();

    /**
     * Dispatches actions that the card adapter posts with a J_Friend in msg.obj. Returning false
     * lets Handler.handleMessage run as well, which is a no-op for a plain Handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LIKE:
                    //赞
                    like((J_Friend) msg.obj);
                    break;
                case MESSAGE:
                    //留言
                    leaveMessage((J_Friend) msg.obj);
                    break;
                case ALBUM:
                    //相册
                    getPhotos((J_Friend) msg.obj);
                    break;
            }
            return false;
        }
    });
    /**
     * 地图模块
     * */
    J_Map mJmap;

    public J_Map getJmap() {
        return mJmap;
    }

    J_CardScaleHelper mJ_cardScaleHelper;

    /**
     * The order matters: inflateWidget must run before initGrid and showDefaultView, which look up
     * and wire its views. The detail adapter needs mHandler, and the location listener is added
     * only after the views exist because onLocation uses them.
     */
    public void init(Context context, TextureMapView mapView, ViewGroup parentView, J_OnListOpenOrCloseCallback onListOpenOrCloseCallback) {
        mContext = context;
        mJCondition.setObj(new J_Address());
        mJCondition.setSum(55);
        mJ_onListOpenOrCloseCallback = onListOpenOrCloseCallback;

        //1.加载地图数据
        mJmap = new J_Map();
        mJmap.init(mapView, this);
        //2.加载互动模块布局
        inflateWidget(parentView);
        //3.定位模块
        J_LocationUtil.get().init(mContext);
        //拖动方向:左右(12),滑动方向:上下(3)
        mItemTouchHelper = new MyItemTouchHelper(new ViewTouchHelperCallback(12, 3));
        //4.水平布局管理器
        mLinearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        //5.垂直布局管理器
        mLinearLayoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        //6.水平布局管理器
        mLinearLayoutManager3 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        initGrid();
        mJInteractiveDetailRecycleAdapter = new J_InteractiveDetailRecycleAdapter(mContext, mHandler);
        showDefaultView();
        J_LocationUtil.get().addListener(this, this);
        // Starts with the side menu slid out and the arrow hidden; before layout the menu width
        // may still be 0, so the slide distance is then 0.
        translateOut(false);
        mImageView.setVisibility(View.GONE);
    }

    void inflateWidget(ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a non-null root, inflate attaches the layout to parentView and returns parentView
        // itself. mViewGroup is therefore the caller's container, and visibility changes in
        // onResume and onPause apply to all of it.
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.j_widget_interactivew, parentView);

        mCustomUltimateRecyclerview = ((CustomUltimateRecyclerview) mViewGroup.findViewById(R.id.scroll));

        mImageButton1 = (ImageButton) mViewGroup.findViewById(R.id.imageButton1);
        mImageButton2 = (ImageButton) mViewGroup.findViewById(R.id.imageButton2);
        mLinearLayout = (LinearLayout) mViewGroup.findViewById(R.id.layout1);
        mRelativeLayout = (RelativeLayout) mViewGroup.findViewById(R.id.grid);

        mFramelayout = (FrameLayout) mViewGroup.findViewById(R.id.center_View);

        mRadioGroup = (RadioGroup) mViewGroup.findViewById(R.id.layout_select);

        mImageView = (ImageView) mViewGroup.findViewById(R.id.imageView0_0_0);
    }

    /**
     * 好友列表
     */

    J_FriendGridAdapter mJ_friendGridAdapter;

    /**
     * Builds the grid adapter with a custom load-more footer, a smooth-scrolling vertical layout
     * manager and the pull-to-refresh header.
     */
    void initGrid() {

        mJ_friendGridAdapter = new J_FriendGridAdapter(mContext);

        RecyclerView.LayoutManager linearLayoutManager = new ScrollSmoothLineaerLayoutManager(mContext, LinearLayoutManager.VERTICAL, false, 300);

//        添加自定义的loadmore view
        mJ_friendGridAdapter.setCustomLoadMoreView(LayoutInflater.from(mContext)
                .inflate(R.layout.j_view_load_more, null));
        mCustomUltimateRecyclerview.setAdapter(mJ_friendGridAdapter);
        mCustomUltimateRecyclerview.setLayoutManager(linearLayoutManager);

        mCustomUltimateRecyclerview.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Paging continues from one past the current count: with 50 users loaded, the next
                // request uses start_id 51 together with the last list address.
                mJCondition.setStart_id(mJ_friends.size() + 1);
                loadFriends(mJ_address);
            }
        });

        mJ_friendGridAdapter.setOnItemClickListener(new J_FriendGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Collapses the grid without restoring the arrow, then opens the card list at the
                // tapped position.
                scaleOut(false);
                showDefaultInfoList(position);
            }
        });

        mCustomUltimateRecyclerview.setCustomSwipeToRefresh();
        refreshingMaterial();
    }

    /**
     * Called from showDefaultView once during init; this object handles clicks, radio changes and
     * grid scroll state.
     */
    void defaultClick() {
        mImageButton1.setOnClickListener(this);
        mImageButton2.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mCustomUltimateRecyclerview.addOnScrollListener(this);
        mViewGroup.findViewById(R.id.button1).setOnClickListener(this);
        mViewGroup.findViewById(R.id.button2).setOnClickListener(this);
        mImageView.setOnClickListener(this);
    }

    void showDefaultView() {
        defaultClick();
    }

    /**
     * =============================滚轮效果============================================
     */
    void showDefaultInfoList(int position) {
        showFirst();
        mFramelayout.setVisibility(View.VISIBLE);
        attachRecyclerView(position);
    }

    /**
     * 在中心绘制recyclerview
     *
     * @param position
     */
    void attachRecyclerView(int position) {
        /**
         * 在滚轮中间设置recyclerview
         */
        mJ_speedRecyclerView = (J_SpeedRecyclerView) LayoutInflater.from(mContext).inflate(R.layout.j_view_recycleview, null);
        mJ_speedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mJ_speedRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mJ_speedRecyclerView.setAdapter(mJInteractiveDetailRecycleAdapter);

        mItemTouchHelper.attachToRecyclerView(mJ_speedRecyclerView);

        mJInteractiveDetailRecycleAdapter.setJ_friends(mJ_friends);
        mJ_speedRecyclerView.setAdapter(mJInteractiveDetailRecycleAdapter);
        mJInteractiveDetailRecycleAdapter.setItemTouchHelper(mItemTouchHelper);
        // When the frame holds more than one child, index 0 is taken to be the previous card list
        // and removed, so repeated opens do not stack lists. The new list goes back at index 0.
        if (mFramelayout.getChildCount() > 1) {
            mFramelayout.removeViewAt(0);
        }
        mFramelayout.addView(mJ_speedRecyclerView, 0);
        ViewGroup.LayoutParams layoutParams = mJ_speedRecyclerView.getLayoutParams();

        /**
         * 高度与父容器保持一致
         */
        if (layoutParams.height != mViewGroup.getHeight()) {
            layoutParams.height = mViewGroup.getHeight();
            mJ_speedRecyclerView.setLayoutParams(layoutParams);
        }

        // The scale helper starts at the tapped position and reports scrolls to onScroll, which is
        // empty.
        mJ_cardScaleHelper = new J_CardScaleHelper();
        mJ_cardScaleHelper.setCurrentItemPos(position);
        mJ_cardScaleHelper.attachToRecyclerView(mJ_speedRecyclerView, this);
    }

    void showFirst() {
        // Defaults to true, so the guide shows on the first call; setting the flag to false stops
        // it from showing again through the application object.
        Boolean showFirst = (Boolean) J_CustomeApplication.get().get("first_show", true);
        if (showFirst) {
            J_DialogUtil.get().showGuideTip(mContext);
            J_CustomeApplication.get().set("first_show", false);
        }
    }

    //网络请求成功后的处理
    @Override
    public <T> void onSuccess(J_IProtocol callback, String response) {
        // Each protocol class is checked with its own if, so one reply can match only the branches
        // for its class.
        if (callback instanceof J_FriendOperate) {
            J_Friend friend = ((J_FriendOperate) callback).getJ_friend();
            switch (((J_FriendOperate) callback).getType()) {
                // Type 1 comes from like(): the user is marked with "1" and removed from both
                // lists. If the swipe already removed them, indexOf returns -1 and nothing
                // changes.
                case 1:
                    friend.setIs_gz("1");
                    updateFriends(friend);
                    break;
                case 2:
                    // Relies on getTag() holding the user's current index in mJ_friends; the entry
                    // at that index is replaced and its card is redrawn.
                    friend.setIs_gz("2");
                    mJ_friends.set(friend.getTag(), friend);
                    mJInteractiveDetailRecycleAdapter.notifyItemChanged(friend.getTag());
                    break;
                case 3:
                    J_ToastUtil.get().showToast(mContext, R.string.j_add_hmd);
                    break;
            }
        }
        //获取初始数据
        if (callback instanceof J_GetFrendsListProtocol) {
            this.resp = (J_GetFrendsListProtocol) callback;
            if (resp != null) {
                showFriends();
            }
        }

        //刷新数据
        if (callback instanceof J_GetFrendsDetailListProtocol) {
            // Details are paired with positions by order, so with positions {4, 7}, reply item 0
            // replaces index 4 and item 1 replaces index 7. Nothing is changed if either list is
            // empty.
            List<J_Friend> friends = ((J_GetFrendsDetailListProtocol) callback).getResponse();
            int[] positions = ((J_GetFrendsDetailListProtocol) callback).getPosition();
            if (mJ_friends.size() == 0 || friends.size() == 0) {
                return;
            }
            int n = 0;
            for (int position : positions) {
                mJ_friends.set(position, friends.get(n));
                n++;
                mJInteractiveDetailRecycleAdapter.notifyItemChanged(position);
            }
        }

        //获取相册
        if (callback instanceof J_GetPhotoListProtocol) {
            // With no photos a dialog is shown. Otherwise the image URLs are collected in order
            // and passed, with the user, to J_UsrPhotos under extras keyed by class names.
            List<J_Photo> j_photos = ((J_GetPhotoListProtocol) callback).getResponse();
            if (j_photos.size() == 0) {
                showNoPhotoTip();
            } else {
                ArrayList<String> urls = new ArrayList<>();
                for (J_Photo photo : j_photos) {
                    urls.add(photo.getImg_x_b());
                }
                mContext.startActivity(new Intent(mContext, J_UsrPhotos.class).putExtra(J_Friend.class.getName(), ((J_GetPhotoListProtocol) callback).getJ_friend()).putExtra(J_UsrPhotos.class.getName(), urls));
            }
        }
    }

    /**
     * Requires resp to be non-null. A reply whose condition has no address object stops after the
     * cast, and a reply with a null condition changes nothing.
     */
    public void showFriends() {
        if(!interactiveModuleHidden) {
            J_Condition j_condition = resp.getJCondition();
            if (j_condition != null) {
                J_Address address = (J_Address) j_condition.getObj();
                // Marker queries only draw markers; the grid and mJ_friends stay unchanged.
                if (address.isMarker()) {
                    mJmap.addMarker(resp.getResponse());
                } else {
                    // start_id 0 means a first page: the list is replaced and load-more is enabled
                    // only when at least 50 users came back. The pull-to-refresh spinner is then
                    // stopped and the grid scrolled to the top.
                    if (mJCondition.getStart_id() == 0) {
                        mJ_friends = resp.getResponse();
                        if (mJ_friends.size() >= 50) {
                            mCustomUltimateRecyclerview.reenableLoadmore();
                        } else {
                            mCustomUltimateRecyclerview.disableLoadmore();
                        }
                        mCustomUltimateRecyclerview.mPtrFrameLayout.refreshComplete();
                        mCustomUltimateRecyclerview.getLayoutManager().scrollToPosition(0);
                    } else {
                        // Any later page is appended and load-more is turned off, so paging stops
                        // after one extra page until a first-page load turns it back on.
                        mJ_friends.addAll((Collection<J_Friend>) resp.getResponse());
                        mCustomUltimateRecyclerview.disableLoadmore();
                        resp = null;
                    }
                    if (mJ_friendGridAdapter != null) {
                        mJ_friendGridAdapter.setJ_friends(mJ_friends);
                    }
                }
            }
        }
    }

    @Override
    public <T> void onFailed(J_IProtocol callback, Exception e) {
        // Uses the exception's message when it has any non-blank text and the generic connection
        // error otherwise; a null exception also gets the generic text.
        String msg = mContext.getString(R.string.connect_server_error);
        if (null != e && e.getMessage() != null
                && e.getMessage().trim().length() > 0) {
            msg = e.getMessage();
        }
        J_ToastUtil.get().showToast(mContext, msg);
    }

    @Override
    public void onClick(View v) {
        //关闭中心列表按钮
        if (v.getId() == R.id.imageButton1) {
            // Closes the card list and grows the arrow back; menuScaleIn also reports CLOSE.
            menuScaleIn();
            mFramelayout.setVisibility(View.GONE);
        }
        //收起列表按钮
        if (v.getId() == R.id.imageButton2) {
            scaleOut(true);
        }

        //箭头按钮
        if (v.getId() == R.id.imageView0_0_0) {
            // The arrow toggles the side menu according to its current visibility.
            if (mLinearLayout.getVisibility() == View.VISIBLE) {
                translateOut(false);
            } else {
                translateIn();
            }
        }
        if (v.getId() == R.id.button1) {
            // Opens the grid, then selects a filter. Checking a radio button that is not already
            // checked fires onCheckedChanged, which sets the type and starts a refresh. The menu
            // then slides out and the arrow is hidden.
            scaleIn();
            ((RadioButton) mRadioGroup.findViewById(R.id.radioButton2)).setChecked(true);
            translateOut(true);
        }
        if (v.getId() == R.id.button2) {
            scaleIn();
            ((RadioButton) mRadioGroup.findViewById(R.id.radioButton1)).setChecked(true);
            translateOut(true);
        }
    }

    /**
     * Does the same as tapping button2: opens the grid on the first filter and hides the menu and
     * arrow.
     */
    public void goFriend() {
        scaleIn();
        ((RadioButton) mRadioGroup.findViewById(R.id.radioButton1)).setChecked(true);
        translateOut(true);
    }

    /**
     * 动画
     */
    void menuScaleIn() {
        // Only grows the arrow image back over 400 ms and reports CLOSE; the card frame is hidden
        // by the caller.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleIn(mImageView));
        animatorSet.setDuration(400);
        animatorSet.start();
        if (mJ_onListOpenOrCloseCallback != null) {
            mJ_onListOpenOrCloseCallback.onStatusChange(J_OnListOpenOrCloseCallback.CLOSE);
        }
    }

    void scaleIn() {
        // Runs only when the grid is hidden, so repeated calls do not restart the animation. The
        // collapse button turns from 0 to 180 degrees while the grid grows.
        if (mRelativeLayout.getVisibility() != View.VISIBLE) {
            mRelativeLayout.setVisibility(View.VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator imgButtonAnimator = ObjectAnimator.ofFloat(mViewGroup.findViewById(R.id.imageButton2), "rotation", new float[]{0, 180});
            animatorSet.playTogether(scaleIn(mRelativeLayout), imgButtonAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (mJ_onListOpenOrCloseCallback != null) {
                        mJ_onListOpenOrCloseCallback.onStatusChange(J_OnListOpenOrCloseCallback.OPEN);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mImageView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.setDuration(400);
            animatorSet.start();
            // Gives the grid adapter the current list, which the reply handlers may have replaced
            // or appended to while the grid was hidden.
            mJ_friendGridAdapter.setJ_friends(mJ_friends);
        }
    }

    /**
     * Runs even when the grid is already hidden, and sets it GONE only after the 400 ms shrink.
     * With image true, the arrow grows back in parallel and CLOSE is reported at the start.
     */
    void scaleOut(final boolean image) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator imgButtonAnimator = ObjectAnimator.ofFloat(mViewGroup.findViewById(R.id.imageButton2), "rotation", new float[]{180, 0});
        if (image) {
            animatorSet.playTogether(scaleOut(mRelativeLayout), imgButtonAnimator, scaleIn(mImageView));
        } else {
            animatorSet.playTogether(scaleOut(mRelativeLayout), imgButtonAnimator);
        }
        animatorSet.setDuration(400);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (image && mJ_onListOpenOrCloseCallback != null) {
                    mJ_onListOpenOrCloseCallback.onStatusChange(J_OnListOpenOrCloseCallback.CLOSE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mRelativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    void translateIn() {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        // Slides in from twice the menu width to 0 while fading in; for a 300 px wide menu the
        // slide starts at 600 px.
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationX", mLinearLayout.getWidth() * 2, 0f);
        ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(mLinearLayout, p1, p2);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mImageView, "rotation", new float[]{0, 180});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translate, rotateAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The menu is made visible when the animation starts, so the slide itself can be
                // seen.
                mLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mImageView.setImageResource(R.mipmap.j_show);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(400);

        set.start();
    }

    void translateOut(final boolean hide) {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mImageView, "rotation", new float[]{180, 0});
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        // The reverse of translateIn: a fade and a slide to twice the width while the arrow turns
        // back from 180 to 0 degrees.
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("translationX", 0f, mLinearLayout.getWidth() * 2);
        ObjectAnimator translate = ObjectAnimator.ofPropertyValuesHolder(mLinearLayout, p1, p2);
        ObjectAnimator inAnimator = scaleOut(mImageView);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translate, rotateAnimator);
        // With hide, the arrow shrinks only after the slide finishes, and it is set GONE in
        // onAnimationEnd.
        if (hide) {
            set.play(inAnimator).after(translate);
        }
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mImageView.setImageResource(R.mipmap.j_hide);
                mLinearLayout.setVisibility(View.GONE);
                if (hide) {
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(400);
        set.start();
    }

    /**
     * 网络数据获取
     */
    void like(J_Friend j_friend) {
        // Sends a type 1 operation without a progress dialog; success comes back to onSuccess's
        // type 1 case.
        J_ClientApi.get().progress(false).makeRequest(new J_FriendOperate(1, j_friend).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
    }


    /**
     * 根据地点,时间,类别加载人员信息
     *
     * @param j_address
     */
    public void loadFriends(J_Address j_address) {
        // A null address keeps the previous one. The shared condition carries the current start_id
        // and type, so callers set start_id before calling.
        if (j_address != null) {
            this.mJ_address = j_address;
            mJCondition.setObj(j_address);
        }
        J_ClientApi.get().progress(false).makeRequest(new J_GetFrendsListProtocol(mJCondition).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
    }

    /**
     * 根据地点获取范围类所有的人员信息
     *
     * @param j_address
     */
    public void loadFriendsByLocation(J_Address j_address) {
        // Uses a new condition with type 1 and no paging, so marker searches leave the list's
        // paging and filter untouched.
        J_Condition<J_Address> condition = new J_Condition<>();
        condition.setType(1);
        condition.setObj(j_address);
        J_ClientApi.get().progress(false).makeRequest(new J_GetFrendsListProtocol(condition).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
    }

    /**
     * 按列表位置加载人员详细信息
     *
     * @param position
     */
    void loadFriendInfo(int[] position) {
        // Builds a comma-separated id list with a trailing comma, e.g. "12,15,". Each position
        // must be a valid index in mJ_friends, and the positions travel with the request so the
        // reply can be matched back.
        String ids = "";
        for (int n : position) {
            ids += mJ_friends.get(n).getId() + ",";
        }
        J_ClientApi.get().progress(false).makeRequest(new J_GetFrendsDetailListProtocol(ids, position).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
    }

    void leaveMessage(final J_Friend j_friend) {
        // The signed-in user is read when the dialog opens and used later in the OK handler.
        mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final EditText edit = new EditText(mContext);
        builder.setTitle(R.string.j_input_leave_message);

        edit.setSingleLine(false);
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Adds 20 dp of padding left and right and 10 dp top and bottom around the input box.
        builder.setView(edit, J_CommonUtil.dip2px(mContext, 20), J_CommonUtil.dip2px(mContext, 10), J_CommonUtil.dip2px(mContext, 20), J_CommonUtil.dip2px(mContext, 10));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // AlertDialog buttons dismiss the dialog after their handler runs, so with empty
                // text the toast is shown and the dialog still closes.
                if (TextUtils.isEmpty(edit.getText().toString())) {
                    J_ToastUtil.get().showToast(mContext, mContext.getString(R.string.j_message_not_null));
                } else {
                    J_Reply j_reply = new J_Reply();
                    // The message goes to the friend (user_id); the rest is filled from the
                    // signed-in user, read when the dialog opened.
                    j_reply.setUser_id(j_friend.getId());
                    j_reply.setUser_name(mJ_usr.getName());
                    j_reply.setContent(edit.getText().toString());
                    j_reply.setHead_img(mJ_usr.getHead_img());
                    j_reply.setCar_img(mJ_usr.getCar_img());
                    // Location and speed come from the shared address last set by onLocation or
                    // loadFriends, not from a new fix.
                    j_reply.setLatitude(mJ_address.getLatitude());
                    j_reply.setLongitude(mJ_address.getLongitude());
                    j_reply.setSpeed(mJ_address.getSpeed());
                    // No branch in onSuccess matches this protocol, so success shows nothing; a
                    // failure shows a toast through onFailed.
                    J_ClientApi.get().makeRequest(new J_MessageOperateProtocol(j_reply).tag(mContext), J_InteractiveWidget.this, J_ClientApi.ProtocolType.TEXT);
                    dialog.cancel();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns false when it closed the card list or the grid, and true when neither was open so
     * the caller can handle back itself.
     */
    public boolean onBackPress() {
        if (mFramelayout.getVisibility() == View.VISIBLE) {
            mFramelayout.setVisibility(View.GONE);
            scaleIn(mImageView);
        } else if (mRelativeLayout.getVisibility() == View.VISIBLE) {
            scaleOut(true);
        } else {
            return true;
        }
        return false;
    }

    void getPhotos(J_Friend friend) {
        // Sends the request with the default progress setting; the reply goes to the album branch
        // of onSuccess.
        J_ClientApi.get().makeRequest(new J_GetPhotoListProtocol(friend).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }


    /**
     * Gives the radius for map searches in kilometres: screen height in pixels times metres per
     * pixel is the visible height in metres, and dividing by 2000 gives half of it in km. For
     * example, 1920 px × 5 m/px / 2000 = 4.8 km.
     */
    float computeDistance(){
        //地图级别
        float zoom=  mJmap.getAmap().getCameraPosition().zoom;
        //像素精度
        float scaleOfPixel=mJmap.getAmap().getScalePerPixel();
        //半径(千米)=屏幕高度对应实际尺寸的一半/1000
        float distance=J_Config.get().getScreenHight()*scaleOfPixel/2000;
        return distance;
    }

    @Override
    public void onScroll(int position) {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Attached to the grid in defaultClick. Fresco image loading pauses while the grid moves
        // and resumes when it stops, so loads do not compete with scrolling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().resume();
        } else {
            Fresco.getImagePipeline().pause();
        }
    }

    @Override
    public void onLocation(LatLng location) {
        // A new fix restarts paging. The shared address is updated in place and the camera moves,
        // then the first page is requested and the address is passed to J_ConnectUtil.
        mJCondition.setStart_id(0);
        mJ_address.setLatitude(String.valueOf(location.latitude));
        mJ_address.setLongitude(String.valueOf(location.longitude));
        mJmap.animaCamera(location, true);
        mLatLngLast = location;
        loadFriends(mJ_address);
        J_ConnectUtil.get().setJAddress(mJ_address);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Buttons 1 to 5 map to types 0 to 4; for example, picking radioButton3 sends type 2.
        if (checkedId == R.id.radioButton1) {
            mJCondition.setType(0);
        }
        if (checkedId == R.id.radioButton2) {
            mJCondition.setType(1);
        }
        if (checkedId == R.id.radioButton3) {
            mJCondition.setType(2);
        }
        if (checkedId == R.id.radioButton4) {
            mJCondition.setType(3);
        }
        if (checkedId == R.id.radioButton5) {
            mJCondition.setType(4);
        }
        // autoRefresh runs onRefreshBegin, which resets start_id to 0 and reloads with the new
        // type.
        mCustomUltimateRecyclerview.mPtrFrameLayout.autoRefresh();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returning false from onMove turns off reordering, so only swipes take effect.
     */
    class ViewTouchHelperCallback extends MyItemTouchHelper.SimpleCallback {

        BlockingQueue queue = new ArrayBlockingQueue(3);

        public ViewTouchHelperCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int dir) {

            // The adapter position can be negative when the holder is no longer bound; the
            // down-swipe case returns early in that case.
            int n = viewHolder.getAdapterPosition();

            switch (dir) {
                //向下滑动:点赞
                case MyItemTouchHelper.DOWN:
                    // Without a session the login screen opens and the card is still removed
                    // below.
                    if (TextUtils.isEmpty(J_Config.get().getSession())) {
                        mContext.startActivity(new Intent(mContext, J_LoginWithCode.class));
                        break;
                    }
                    // A down swipe with a session sends a like and then removes the card at once;
                    // the later success reply finds nothing left to remove. Swipes in other
                    // directions only remove the card.
                    if (n >= 0) {
                        like(mJ_friends.get(n));
                        break;
                    } else {
                        return;
                    }
            }
            updateFriends(mJ_friends.get(n));
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            //滑动状态
            if (actionState == MyItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fades the card as it moves: dX 150 on a 300 px card gives alpha 0.5, and a
                // full-width swipe gives 0.
                final float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

    }

    /**
     * Shown by the album branch when a user has no photos; OK only closes it.
     */
    void showNoPhotoTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.j_friend_no_photos);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //从列表中移除该人员并刷新列表
    void updateFriends(J_Friend j_friend) {
        // indexOf finds the user with equals, and a user not in the list changes nothing.
        int n = mJ_friends.indexOf(j_friend);
        if (n != -1) {
            mJ_friends.remove(n);
            // Removing the first item resets the adapter's data. Otherwise the removal is
            // animated, and the range after it is rebound so positions stay right: with 5 users,
            // removing index 2 leaves 4 and rebinds 2 items from index 2.
            if (n == 0) {
                mJInteractiveDetailRecycleAdapter.setJ_friends(mJ_friends);
            } else {
                mJInteractiveDetailRecycleAdapter.notifyItemRemoved(n);
                mJInteractiveDetailRecycleAdapter.notifyItemRangeChanged(n, mJ_friends.size() - n);
            }
            // The grid is then given the list too, so both views drop the user.
            mJ_friendGridAdapter.setJ_friends(mJ_friends);
        }
    }

    /**
     * Sets up the Material pull-to-refresh header; the padding values are raw pixels.
     */
    void refreshingMaterial() {
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        int[] colors = mContext.getResources().getIntArray(R.array.google_colors);
        materialHeader.setColorSchemeColors(colors);
        materialHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        materialHeader.setPadding(0, 15, 0, 10);

        materialHeader.setPtrFrameLayout(mCustomUltimateRecyclerview.mPtrFrameLayout);

        mCustomUltimateRecyclerview.mPtrFrameLayout.setBackgroundColor(Color.TRANSPARENT);

        mCustomUltimateRecyclerview.mPtrFrameLayout.setHeaderView(materialHeader);
        mCustomUltimateRecyclerview.mPtrFrameLayout.addPtrUIHandler(materialHeader);
        mCustomUltimateRecyclerview.mRecyclerView.setBackgroundColor(Color.TRANSPARENT);


        mCustomUltimateRecyclerview.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the grid content is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads the first page for the current address and filter, which
                // replaces the list in showFriends.
                mJCondition.setStart_id(0);
                loadFriends(mJ_address);
            }
        });
    }

    //支持动画
    ObjectAnimator scaleIn(View view) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, p1, p2);
        return animator;
    }

    //支持动画
    ObjectAnimator scaleOut(View view) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, p1, p2);
        return animator;
    }

    //支持动画
    ObjectAnimator alphaOut(View view) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, p1);
        return animator;
    }

    //支持动画
    ObjectAnimator alphaIn(View view) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, p1);
        return animator;
    }

}
