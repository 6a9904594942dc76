/*
 * Binds CarResEntity records to car info cards showing a rounded picture, speed, address and
 * distance, with a play button on entries whose type is not 1. Tapping play makes initVideoView
 * build a VideoViewWithProgress inside that card's video container. The adapter keeps that player
 * and the card's picture, play button and loading bar in fields, so clearVideoView can stop it and
 * restore the card before another card binds or plays. At most one player exists at a time. The
 * player's listeners switch the loading bar, error panel and picture as it prepares, buffers,
 * fails or completes, and the shared isError flag lets a touch after a failure replay the same
 * URL.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.CarResEntity;
import com.belroria.roadleader.nav.adapter.NavSearchAdapter;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.VideoViewWithProgress;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CarInfoAdapter extends RecyclerView.Adapter<CarInfoViewHolder> {

    private static final String TAG = NavSearchAdapter.class.getSimpleName();

    public static final int ITEM_NUM = 3;
    /**
     * mFrom and mTo bound the shown range, so the count is mTo - mFrom + 1. mTo is set only in the
     * constructor, so later changes to the list's size are not reflected in the count.
     */
    private int mFrom = 0;
    private int mTo;
    private Activity mContext;
    private List<CarResEntity> resEntities;
    private RelativeLayout rl_video;
    /**
     * These fields point at views of the card whose video is currently playing. initVideoView sets
     * them, the player's listeners use them, and clearVideoView restores and releases them.
     */
    private RelativeLayout rl_error;
    private ImageView selectImgVideo;
    private ProgressBar selectPb_loading;
    private VideoViewWithProgress videoView;
    private ImageView selectImgPlay;
    /**
     * Shared by the player's listeners. The error listener sets it to true, and preparation or a
     * replay triggered by touch sets it back to false.
     */
    private boolean isError;

    public CarInfoAdapter(Activity context, List<CarResEntity> list) {
        // The size is captured here, so a null list throws at this point.
        mTo = list.size() - 1;
        mContext = context;
        resEntities = list;
    }

    @Override
    public CarInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent leaves the root without layout params. CarInfoViewHolder
        // supplies its own width and height instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_car_info, null);
        CarInfoViewHolder viewHolder = new CarInfoViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CarInfoViewHolder holder, int position) {
        // A recycled holder may still contain the running player. Clearing it first stops playback
        // and removes the player before the card shows a different entity.
        clearVideoView();
        final CarResEntity carResEntity = resEntities.get(position);
        // A new hierarchy is built on every bind, with corners of radius 20 and the same drawable
        // used as placeholder and failure image.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setRoundingParams(RoundingParams.fromCornersRadius(20))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();
        holder.drawer_layout.setHierarchy(hierarchy);
        // Resets an error panel that a previous failed playback may have left visible on this
        // recycled holder.
        holder.rl_error.setVisibility(View.GONE);
        holder.tv_as.setText(carResEntity.getAs() + "km/h");
        holder.tv_address.setText(carResEntity.getRs());
        holder.tv_distance.setText(carResEntity.getDis());
        // Type 1 entries get no play button. Every other type can be played from the card.
        if(carResEntity.getType() == 1) {
            holder.iv_play.setVisibility(View.GONE);
        } else {
            holder.iv_play.setVisibility(View.VISIBLE);
        }

        holder.drawer_layout.setImageURI(Uri.parse(carResEntity.getSourcePic()));
        // The listener captures this holder and entity, and the next bind replaces it.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.pb_loading.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.GONE);
                LogUtils.e(TAG, "carResEntity.getU()=" + carResEntity.getU());
                initVideoView(holder, carResEntity.getU());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With mFrom 0 and mTo = size - 1, a list of 5 gives 4 - 0 + 1 = 5 items, and an empty
        // list gives -1 + 1 = 0.
        return mTo - mFrom + 1;
    }

    /**
     * 70% of the screen width, the same factor CarInfoViewHolder applies. For example, 1080 px
     * gives 756.
     */
    public static int getItemStdWidth() {
        return (int) (RoadApplication.displayMetrics.widthPixels * 0.7);
    }

    private void initVideoView(final CarInfoViewHolder viewHolder, final String play_url) {
        // Stops any earlier player and gives its card back its picture and play button, so only
        // one card plays at a time.
        clearVideoView();
        viewHolder.pb_loading.setVisibility(View.VISIBLE);
        viewHolder.iv_play.setVisibility(View.GONE);
        // Recorded so clearVideoView and the error listener can reach this card's views after this
        // method returns.
        rl_video = viewHolder.rl_videoView;
        rl_error = viewHolder.rl_error;
        selectImgVideo = viewHolder.drawer_layout;
        selectImgPlay = viewHolder.iv_play;
        selectPb_loading = viewHolder.pb_loading;
        // A fresh player is created for each play and fills the card's video container through
        // MATCH_PARENT params.
        videoView = new VideoViewWithProgress(mContext);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        videoView.setLayoutParams(params);
        videoView.setVideoPath(play_url);
        videoView.start();
        viewHolder.rl_videoView.addView(videoView);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                isError = false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                // On failure the loading bar and play button are hidden and the error panel is
                // shown. The flag then arms the touch listener below to retry.
                rl_error.setVisibility(View.VISIBLE);
                selectPb_loading.setVisibility(View.GONE);
                selectImgPlay.setVisibility(View.GONE);
                rl_error.setVisibility(View.VISIBLE);
                isError = true;
                return false;
            }
        });

        // Touching the video after an error restarts playback
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch replays the URL only after an error. Returning false leaves the event
                // unconsumed.
                if(isError) {
                    viewHolder.rl_error.setVisibility(View.GONE);
                    viewHolder.pb_loading.setVisibility(View.VISIBLE);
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
                // After completion the player stays in its container, but the picture and play
                // button are shown again over it. It is removed only by the next clearVideoView.
                videoView.stopPlayback();
                viewHolder.drawer_layout.setVisibility(View.VISIBLE);
                viewHolder.iv_play.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                LogUtils.d(TAG, "what=" + what + ";mp=" + iMediaPlayer.isPlaying() + ";" + iMediaPlayer.getDuration());
                // Buffering shows the loading bar. The end of buffering or the first rendered
                // frame hides both the picture and the loading bar, revealing the video.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    viewHolder.pb_loading.setVisibility(View.VISIBLE);
                }
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    viewHolder.drawer_layout.setVisibility(View.GONE);
                    viewHolder.pb_loading.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    private void clearVideoView() {
        // With no player this does nothing. Nulling the fields afterwards makes repeated calls
        // harmless.
        if (videoView != null) {
            videoView.stopPlayback();
            rl_video.removeView(videoView);
            if (selectImgVideo != null) {
                selectImgVideo.setVisibility(View.VISIBLE);
            }
            if (selectImgPlay != null) {
                selectImgPlay.setVisibility(View.VISIBLE);
            }
            if (selectPb_loading != null) {
                selectPb_loading.setVisibility(View.GONE);
            }
            selectImgVideo = null;
            selectImgPlay = null;
            selectPb_loading = null;
            rl_video = null;
            videoView = null;
        }
    }
}
