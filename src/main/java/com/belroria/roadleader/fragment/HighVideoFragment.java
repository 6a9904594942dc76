/*
 * Shows a pull-to-refresh list of highway camera entries and plays a tapped camera's pictures one
 * after another inside its list row. The list comes from the argument bundle or from a network
 * request chosen by the HighTagEvent, and results, failures and picture lists arrive as EventBus
 * events on the main thread. Those events dismiss the loading dialog and finish the refresh. A
 * tap, delivered as an AdapterEvent, either requests pictures for a new row or toggles pause on
 * the current one. Playback loops between drawableView and the Fresco listener, with each
 * picture's animation loading the next until isStop breaks the chain.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.HighVideoAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.bean.HighTagEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.CameraPicListNet;
import com.belroria.roadleader.net.HighIndexNet;
import com.belroria.roadleader.net.HighTrafficNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.LoadingDialog;

import in.srain.cube.sub.ptr.PtrClassicFrameLayout;
import in.srain.cube.sub.ptr.PtrDefaultHandler;
import in.srain.cube.sub.ptr.PtrFrameLayout;
import in.srain.cube.sub.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 高速摄像头图片列表，点击后逐张播放摄像头图片
 */
@Deprecated
public class HighVideoFragment extends Fragment implements PtrHandler, View.OnTouchListener, AbsListView.OnScrollListener {
    private static final String TAG = FragmentVideo.class.getSimpleName();
    public static final int PLAY = 100;

    private static final int INIT = 0;
    private static final int REFRESH = 1;
    /**
     * Pictures of the currently selected camera, set by event 1040; playback indexes into it with
     * playPosition.
     */
    private List<ResEntity> resEntityList;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    private Context mContext;
    private HighVideoAdapter adapter;
    private List<HighResEntity> indexEntityList;
    HighTagEvent highTagEvent;
    private User user;
    public View rl_bottom;
    /**
     * Y coordinate of the last touch point that counted as a drag; each move is compared with it
     * to decide direction.
     */
    private float lastY;
    /**
     * True until the first touch event after a lift, so the first event of each gesture seeds
     * lastY.
     */
    private boolean isFirst = true;
    //播放的图片控件对象
    private SimpleDraweeView simpleDraweeView;
    /**
     * Index into resEntityList of the picture being shown; every tap resets it to 0 and each
     * finished animation advances it by one.
     */
    private int playPosition = 0;
    /**
     * List position whose pictures are loaded, or -1 when none; a tap on a different position
     * fetches a new picture list, a tap on the same one toggles pause.
     */
    private int positionLast = -1;
    /**
     * Set when playback is paused, has finished or a finger scroll starts; the Fresco listener and
     * the animation end check it to break the picture loop.
     */
    private boolean isStop = false;
    private ProgressBar pb_loading;
    private LoadingDialog loadingDialog;
    private HighResEntity highResEntity;
    private ImageView iv_play;
    /**
     * Row to highlight when scrolling stops, kept up to date by onScroll.
     */
    private int curItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Paired with unregister in onDestroy; between the two calls, network results reach the
        // @Subscribe methods.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_video_list, null);
        listView = (ListView) view.findViewById(R.id.list_video);
        // Looked up in the host activity rather than in this layout; onTouch and onRefreshBegin
        // toggle its visibility.
        rl_bottom = getActivity().findViewById(R.id.rl_bottom);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(this);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        // Both values come from the argument bundle, so the fragment must be created with
        // arguments; initData needs highTagEvent to choose its request.
        highTagEvent = (HighTagEvent) getArguments().getSerializable("event");
        user = RoadApplication.getInstance().mUser;
        indexEntityList = (List<HighResEntity>) getArguments().getSerializable("entity");
        // A list passed in is shown at once; only a missing or empty list triggers a request.
        if (indexEntityList == null || indexEntityList.size() == 0) {
            initData();
        } else {
            adapter = new HighVideoAdapter(mContext, indexEntityList);
            listView.setAdapter(adapter);
        }
        return view;
    }


    private void initData() {
        if (CommonUtils.hasNetWork(mContext)) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            // Tag mode asks HighIndexNet for cameras around the event's GPS point, parsed with a
            // comma separator and passed with 5f. Otherwise HighTrafficNet is asked for the single
            // road code between the start and end GPS points.
            if (highTagEvent.isTag()) {
                new HighIndexNet(GPSHelper.getGPSLatLng(highTagEvent.getGps(), ","), 5f, user.getUid()).execute(true);
            } else {
                ArrayList<String> codeList = new ArrayList<String>();
                codeList.add(highTagEvent.getCode());
                new HighTrafficNet(user.getUid(), codeList, highTagEvent.getStartGps(), highTagEvent.getEndGps(), 1).execute(true);
            }
        } else {
            // Without a network no request is sent, so no event will call refreshComplete. A
            // pull-to-refresh started here is finished directly by this path.
            ToastUtils.showStringToast(mContext, getString(R.string.toast_no_network));
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            mPtrFrame.refreshComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexCallBack(BaseEvent event) {
        // Ids 1030 and 1051 deliver a new list, and 1031 and 1052 report failure; both pairs
        // dismiss the dialog and end the refresh. Ids 1040 and 1041 carry the tapped camera's
        // pictures.
        switch (event.getEventId()) {
            case 1030:
                // Playback state is reset when a new list replaces the adapter. Case 1030 resets
                // playPosition and positionLast while 1051 resets positionLast. Only positionLast
                // affects whether the next tap refetches pictures.
                playPosition = -1;
                positionLast = -1;
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                indexEntityList = (List<HighResEntity>) event.getObject();
                // An empty result still replaces the adapter, so the old rows are cleared and a
                // toast reports no data.
                if (indexEntityList.size() == 0) {
                    ToastUtils.showStringToast(mContext, "暂无相关数据");
                }
                adapter = new HighVideoAdapter(mContext, indexEntityList);
                listView.setAdapter(adapter);

                mPtrFrame.refreshComplete();
                break;
            case 1031:
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                ToastUtils.showStringToast(getActivity(), "数据请求失败");
                mPtrFrame.refreshComplete();
                break;
            case 1033:
            case 1050:
                // Shows the dialog again only if initData already created one and it is hidden;
                // with no dialog yet, these events do nothing.
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
                break;

            case 1051:
                positionLast = -1;
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                indexEntityList = (ArrayList<HighResEntity>) event.getObject();
                if (indexEntityList.size() == 0) {
                    ToastUtils.showStringToast(mContext, "暂无相关数据");
                }
                adapter = new HighVideoAdapter(mContext, indexEntityList);
                listView.setAdapter(adapter);
                mPtrFrame.refreshComplete();
                break;
            case 1052:
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                ToastUtils.showStringToast(mContext, "数据请求失败");
                mPtrFrame.refreshComplete();
                break;
            case 1040://该摄像头有图片返回
                resEntityList = (List<ResEntity>) event.getObject();
                // Playback starts with the first picture. The tap that requested this list already
                // pointed pb_loading, iv_play and simpleDraweeView at the tapped row and set
                // playPosition to 0.
                if (resEntityList != null && resEntityList.size() > 0) {
                    pb_loading.setVisibility(View.GONE);
                    String url = resEntityList.get(0).getU();
                    drawableView(url);
                } else {
                    iv_play.setVisibility(View.VISIBLE);
                    ToastUtils.showStringToast(mContext, "当前摄像头没有更多图片");
                }
                break;
            case 1041://该摄像头没有图片返回
                pb_loading.setVisibility(View.GONE);
                iv_play.setVisibility(View.VISIBLE);
                ToastUtils.showStringToast(mContext, "当前摄像头没有更多图片");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent event) {

        // Before the new tap is handled, any playback in the previously tapped row is halted and
        // that row's play icon is restored.
        if (simpleDraweeView != null) {
            iv_play.setVisibility(View.VISIBLE);
            simpleDraweeView.clearAnimation();
        }
        // Every tap restarts from the first picture, including a resume on the same row.
        playPosition = 0;
        if (adapter != null)
            adapter.setSelectPosition(event.getPosition());
        if (positionLast != event.getPosition()) {//不是同一个view
            // For a new row, its views are kept in fields so that events 1040 and 1041 and the
            // playback loop update that row, and then its picture list is requested.
            isStop = false;
            positionLast = event.getPosition();
            View video = event.getView();
            simpleDraweeView = (SimpleDraweeView) video.findViewById(R.id.iv_video);
            pb_loading = (ProgressBar) video.findViewById(R.id.pb_loading);
            iv_play = (ImageView) video.findViewById(R.id.iv_play);

            highResEntity = (HighResEntity) event.getObject();
            pb_loading.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.GONE);
            new CameraPicListNet(user.getUid(), highResEntity.getCid()).execute(true);
        } else {
            // On the same row, a paused row replays the cached pictures from the first without a
            // new request, and a playing row is paused. Example: the first tap on row 2 sends a
            // request, the second pauses, and the third replays from resEntityList index 0.
            if (isStop) {
                isStop = false;
                iv_play.setVisibility(View.GONE);
                if (resEntityList != null && resEntityList.size() > 0)
                    drawableView(resEntityList.get(0).getU());
            } else {
                isStop = true;
                iv_play.setVisibility(View.VISIBLE);
                simpleDraweeView.clearAnimation();
            }
        }
    }

    //播放渲染图片
    private void drawableView(String url) {
        // A new hierarchy and controller are built for every picture. The placeholder and failure
        // images share the default video drawable, and the listener attached here drives the next
        // playback step.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setControllerListener(controllerListener)
                .setTapToRetryEnabled(true).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Returns the distance value of the last entry, or 0 when the list is null or empty.
     */
    public float getMaxDis() {
        if (indexEntityList != null && indexEntityList.size() > 0)
            return indexEntityList.get(indexEntityList.size() - 1).getDis();
        return 0;
    }

    /**
     * fresco图片加载监听
     */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable final ImageInfo imageInfo,
                @Nullable Animatable anim) {
            // Returning while paused ends the loop. This also covers the entry's own image loaded
            // after the last picture, because isStop is set before that load.
            if (imageInfo == null || isStop)
                return;
            final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
            simpleDraweeView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A pause during the animation stops the chain here, before the next picture
                    // is requested.
                    if (isStop)
                        return;
                    playPosition++;
                    // Example with 3 pictures: playPosition goes 0, 1, 2. After the third
                    // animation it becomes 3, past index 2, so playback stops and the row shows
                    // highResEntity's own image again.
                    if (playPosition > resEntityList.size() - 1) {
                        simpleDraweeView.clearAnimation();
                        iv_play.setVisibility(View.VISIBLE);
                        isStop = true;
                        drawableView(highResEntity.getU());
                    } else
                        drawableView(resEntityList.get(playPosition).getU());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }
    };

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // An upward drag may have hidden the bottom bar, so a refresh shows it again before
        // reloading through initData.
        if (rl_bottom.getVisibility() != View.VISIBLE) {
            rl_bottom.setVisibility(View.VISIBLE);
        }
        initData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is allowed only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //滑动监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isFirst) {
            lastY = event.getY();//获取到手按下时的坐标
            isFirst = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE://移动
                float moveY = event.getY();//获取滑动时的坐标
                // Moves under 50 pixels leave lastY unchanged, so slow drags add up until they
                // pass the threshold. For example, with lastY 200, moveY 170 is ignored and moveY
                // 140 hides the bar.
                if (Math.abs(moveY - lastY) < 50) {//防止误差
                    return false;
                }
                if (moveY < lastY) {//向上
                    if (rl_bottom.getVisibility() != View.INVISIBLE)
                        rl_bottom.setVisibility(View.INVISIBLE);
                } else {
                    if (rl_bottom.getVisibility() != View.VISIBLE)
                        rl_bottom.setVisibility(View.VISIBLE);
                }
                lastY = moveY;
                break;

            case MotionEvent.ACTION_UP://抬起
                lastY = event.getY();
                isFirst = true;
                break;
        }
        // Returning false leaves every event to the ListView, so scrolling and item taps still
        // work.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG, "onScrollStateChanged");
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (adapter != null) {
                    // When scrolling stops, the highlighted row follows curItem.
                    adapter.setSelectPosition(curItem);
                }
                LogUtils.d(TAG, "SCROLL_STATE_IDLE");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // A finger scroll pauses playback; the next tap on the same row resumes it from
                // the first picture.
                isStop = true;
                if (simpleDraweeView != null) {
                    iv_play.setVisibility(View.VISIBLE);
                    simpleDraweeView.clearAnimation();
                }
                LogUtils.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                LogUtils.d(TAG, "SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtils.d(TAG, "firstVisibleItem: " + firstVisibleItem);
        // One past the first visible row: with row 4 first visible, curItem is 5.
        curItem = firstVisibleItem+1;
    }

    /**
     * Replaces the event that initData reads, so the next refresh sends its request with the new
     * tag, GPS or code values.
     */
    public void setHighTagEvent(HighTagEvent highTagEvent) {
        this.highTagEvent = highTagEvent;
    }
}
