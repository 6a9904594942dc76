/*
 * Shows a list of traffic video records loaded from CityTrafficDao, keeping only those whose rt is
 * 2, and plays at most one of them inline inside the tapped row. Row taps arrive as AdapterEvent
 * messages on the EventBus. Each tap first tears down the current player with clearVideoView, then
 * either starts a new VideoViewWithProgress in that row or leaves the same row stopped. The player
 * and the row's overlay views live in fields shared by clearVideoView, initVideoView and the
 * player callbacks, and positionLast plus isStop decide whether a repeated tap plays or stops.
 * Vertical drags on the list hide or show the host activity's bottom bar, and starting a touch
 * scroll or pausing the fragment stops playback.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.VideoAdapter;
import com.belroria.roadleader.bean.AdapterEvent;
import com.belroria.roadleader.dao.CityTrafficDao;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.VideoViewWithProgress;

import in.srain.cube.sub.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class FragmentVideo extends Fragment implements View.OnTouchListener, AbsListView.OnScrollListener {
    private static final String TAG = FragmentVideo.class.getSimpleName();
    private PtrClassicFrameLayout mPtrFrame;
    private VideoAdapter videoAdapter;
    private User user;
    /**
     * When true, the next touch event sets lastY as the drag baseline; it is set back to true on
     * ACTION_UP.
     */
    private boolean isFirst = true;
    private float lastY;
    /**
     * Bottom bar found in the host activity's layout rather than this fragment's; onTouch toggles
     * its visibility.
     */
    public View layout_bottom;
    private List<PicVideoEntity> trafficVideoList;
    private ListView listView;
    /**
     * Starts at -1, so the first tap on any row is always treated as a new row.
     */
    private int positionLast = -1;
    /**
     * Set by onScroll to firstVisibleItem + 1, and handed to the adapter as the selected row once
     * scrolling goes idle.
     */
    private int curItem;
    private static final int INIT = 0;
    private static final int REFRESH = 1;
    private static final int LOAD = 2;
    private Context mContext;
    /**
     * Views of the row that hosts the player, looked up anew on each tap; clearVideoView nulls all
     * of them except rl_videoView.
     */
    private RelativeLayout rl_videoView;
    private VideoViewWithProgress videoView;
    private SimpleDraweeView iv_video;
    private ProgressBar pb_loading;
    private ImageView iv_play;
    private TextView tv_error;
    private ImageView iv_fullscreen;
    /**
     * Set by the error listener; while true, the next touch on the player retries the same URL.
     */
    private boolean isError;
    private LoadingDialog loadingDialog;
    private int status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Registration lasts from onCreate to onDestroy, so adapterCallBack also receives events
        // between onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_video_list, null);
        listView = (ListView) mView.findViewById(R.id.list_video);
        layout_bottom = getActivity().findViewById(R.id.rl_bottom);
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
        // Pull-to-refresh is turned off; the frame only wraps the list.
        mPtrFrame.setEnabled(false);
        user = RoadApplication.getInstance().mUser;

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        initData();
        return mView;
    }

    /**
     * A null result from the DAO leaves an empty list, so the adapter is still set and the list
     * shows no rows.
     */
    private void initData() {
        List<ItemMovie> list;
        list = CityTrafficDao.getAllList();
        trafficVideoList = new ArrayList<>();
        if (list != null) {
            for (ItemMovie itemMovie : list) {
                PicVideoEntity picVideoEntity = new PicVideoEntity(itemMovie.time, itemMovie.gps
                        .toString(), itemMovie.as, itemMovie.as, itemMovie.street, itemMovie.u, itemMovie.tu);
                picVideoEntity.setDis(itemMovie.dis);
                // Every record is converted, but only those with rt == 2 are added to the list.
                if (itemMovie.rt == 2) {
                    trafficVideoList.add(picVideoEntity);
                }
            }
        }

        videoAdapter = new VideoAdapter(trafficVideoList, mContext);
        listView.setAdapter(videoAdapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the dis of the last entry rather than scanning the list, and 0 for an empty list.
     * For dis values 1.2, 3.5 and 7.0 in that order it returns 7.0.
     */
    public float getMaxDis() {
        return trafficVideoList != null && trafficVideoList.size() > 0 ? trafficVideoList.get(trafficVideoList.size() - 1).getDis() : 0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isFirst) {
            lastY = event.getY();
            isFirst = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // Moves under 50 px are ignored. From lastY 300, a move to 280 (20 px) does
                // nothing, while a move to 240 (60 px, upward) hides the bar.
                if (Math.abs(moveY - lastY) < 50) {
                    return false;
                } else {
                    if (moveY < lastY) {
                        //向上滑动
                        if (layout_bottom.getVisibility() != View.INVISIBLE) {
                            layout_bottom.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        //向下滑动
                        if (layout_bottom.getVisibility() != View.VISIBLE) {
                            layout_bottom.setVisibility(View.VISIBLE);
                        }
                    }
                    // Resetting the baseline means the next toggle needs another 50 px of travel
                    // from here.
                    lastY = moveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                isFirst = true;
                break;

        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adapterCallBack(AdapterEvent event) {
        LogUtils.d(TAG, "adapterCallBack: ");
        if (videoAdapter != null) {
            videoAdapter.setSelectPosition(event.getPosition());
        }
        // Must run before the fields are reassigned, because clearVideoView restores the overlays
        // of the previous row through those same fields.
        clearVideoView();
        View mView = event.getView();
        rl_videoView = (RelativeLayout) mView.findViewById(R.id.rl_videoView);
        iv_video = (SimpleDraweeView) mView.findViewById(R.id.iv_video);
        pb_loading = (ProgressBar) mView.findViewById(R.id.pb_loading);
        iv_play = (ImageView) mView.findViewById(R.id.iv_play);
        tv_error = (TextView) mView.findViewById(R.id.tv_error);
        iv_fullscreen = (ImageView) mView.findViewById(R.id.iv_fullscreen);
        final String url = (String) event.getObject();
        if (positionLast != event.getPosition()) {
            //另外一个
            isStop = false;
            this.positionLast = event.getPosition();
            initVideoView(url);
        } else {
            //之前的
            if (isStop) {
                isStop = false;
                initVideoView(url);
            } else {
                isStop = true;
                iv_play.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Does nothing unless a player exists. Otherwise it stops the player, restores the thumbnail
     * and play icon, hides the loading, error and fullscreen views, and drops the references.
     */
    private void clearVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
            rl_videoView.removeView(videoView);

            if (iv_video != null) {
                iv_video.setVisibility(View.VISIBLE);
            }
            if (iv_play != null) {
                iv_play.setVisibility(View.VISIBLE);
            }
            if (pb_loading != null) {
                pb_loading.setVisibility(View.GONE);
            }
            if (tv_error != null) {
                tv_error.setVisibility(View.GONE);
            }
            if (iv_fullscreen != null) {
                iv_fullscreen.setVisibility(View.GONE);
            }
            videoView = null;
            iv_video = null;
            iv_play = null;
            pb_loading = null;
            tv_error = null;
            iv_fullscreen = null;
        }
    }

    /**
     * True once the current row's playback has ended by tap, completion, touch scroll or pause; a
     * later tap on positionLast then restarts it.
     */
    private boolean isStop;

    /**
     * Needs the row view fields set by adapterCallBack. It builds a new player on every call,
     * sized to fill rl_videoView, and starts it before adding it to the layout.
     */
    private void initVideoView(final String play_url) {
        pb_loading.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        videoView = new VideoViewWithProgress(mContext);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        rl_videoView.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The thumbnail stays visible until the stream is prepared, so the loading spinner
                // shows over it.
                iv_video.setVisibility(View.GONE);
                pb_loading.setVisibility(View.GONE);
                iv_fullscreen.setVisibility(View.VISIBLE);
                isError = false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText(mContext.getResources().getString(R.string.video_error));

                pb_loading.setVisibility(View.GONE);
                iv_fullscreen.setVisibility(View.GONE);
                isError = true;
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a touch after an error restarts the same URL on the existing player.
                // Returning false leaves the touch unconsumed.
                if (isError) {
                    tv_error.setVisibility(View.GONE);
                    videoView.setVideoPath(play_url);
                    videoView.start();
                    isError = false;
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Marking isStop makes the next tap on this row start a fresh player instead of
                // only showing the play icon.
                videoView.stopPlayback();
                isStop = true;
                iv_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                iv_fullscreen.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.d(TAG, "onScrollStateChanged");
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                if (videoAdapter != null) {
                    videoAdapter.setSelectPosition(curItem);
                }
                LogUtils.d(TAG, "SCROLL_STATE_IDLE");
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // isStop is set before clearing, so tapping the previously playing row after a
                // scroll plays it again.
                isStop = true;
                clearVideoView();
                LogUtils.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                break;
            case SCROLL_STATE_FLING:
                LogUtils.d(TAG, "SCROLL_STATE_FLING");
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        LogUtils.d(TAG, "firstVisibleItem: " + firstVisibleItem);
        // For example, firstVisibleItem 4 gives curItem 5.
        curItem = firstVisibleItem + 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        // Stops and removes the player when the fragment leaves the foreground; isStop lets a
        // later tap on the same row play again.
        clearVideoView();
        isStop = true;
    }
}
