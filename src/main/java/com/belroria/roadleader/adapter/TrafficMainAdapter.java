/*
 * Shows traffic items in a RecyclerView. An item whose rt is 1 is a picture, and any other item is
 * a video shown as its thumbnail with a play button. At most one video plays inline at a time: the
 * adapter-level fields hold the playing VideoViewWithProgress and its row's views, and
 * initVideoView clears any earlier player before starting. Every bind in onBindViewHolder also
 * clears the player, so rebinding any row stops playback. Tapping a picture opens
 * ShowLargePicActivity, and the fullscreen button hands the video URL to PlayerActivity.
 */
package com.belroria.roadleader.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.belroria.roadleader.activity.PlayerActivity;
import com.belroria.roadleader.activity.ShowLargePicActivity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.VideoViewWithProgress;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TrafficMainAdapter extends RecyclerView.Adapter<ViewHolder> {

    private static final String TAG = TrafficMainAdapter.class.getSimpleName();

    private List<ItemMovie> itemMovieList;

    private Activity mContext;

    private int mFrom = 0;
    private int mTo;
    public static final int ITEM_NUM = 3;


    /**
     * Eighty percent of the screen width in pixels, for example 864 for a 1080 px wide screen.
     */
    public static int getItemStdWidth() {
        return (int) (RoadApplication.displayMetrics.widthPixels * 0.8);
    }


    public TrafficMainAdapter(Activity mContext, List<ItemMovie> itemMovieList) {
        // The item count is fixed here from the list size. For example, 5 items give mTo 4 and a
        // count of 5, and an empty list gives a count of 0. Items added to or removed from the
        // list later are not counted.
        this.mTo = itemMovieList.size() - 1;
        this.mContext = mContext;
        this.itemMovieList = itemMovieList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_traffic, null);
        ViewHolder traffic = new ViewHolder(view, mContext);

        // In show mode, every row container gets a fixed height of 240 dp.
        if (RoadApplication.isShowMode) {
            View rl_item = view.findViewById(R.id.rl_item_container);
            rl_item.getLayoutParams().height = DensityUtil.dip2px(mContext, 240);
        }

        return traffic;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Stops any inline video before this holder is rebound, since the holder may be the row
        // that was playing.
        clearVideoView();
        final ItemMovie itemMovie = itemMovieList.get(position);

        // A new drawee hierarchy is built on each bind. It has a loading animation, a 10 px radius
        // on the two top corners only, and the same picture for placeholder and failure.
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setRoundingParams(RoundingParams.fromCornersRadii(10, 10, 0, 0))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();
        holder.drawer_layout.setHierarchy(hierarchy);
        // The fullscreen button starts hidden and appears only after the play button is tapped.
        holder.iv_fullscreen.setVisibility(View.GONE);

        if (itemMovie.rt == 1) {
            holder.iv_play.setVisibility(View.GONE);
            holder.drawer_layout.setImageURI(Uri.parse(itemMovie.u));
        } else {
            holder.iv_play.setVisibility(View.VISIBLE);
            holder.drawer_layout.setImageURI(Uri.parse(itemMovie.tu));
        }

        // Values of itemMovie.as under 10 are shown as "<10": 7 gives "<10", while 25 gives "25".
        String gpsStr = "" + itemMovie.as;
        if (itemMovie.as < 10) {
            gpsStr = "<10";
        }
        holder.tv_as.setText(gpsStr);
        holder.tv_address.setText(itemMovie.street);
        holder.tv_direction.setText(GPSHelper.getDirectionByBearing(itemMovie.fBearing));
        holder.tv_distance.setTextEx(GPSHelper.getDesc(itemMovie.time, RoadApplication.getInstance().mUser.getLocatedCityGPS(), itemMovie.gps));

        // Play hides itself, shows the spinner and the fullscreen button, and starts the inline
        // player for this item's URL.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.pb_loading.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.GONE);
                holder.iv_fullscreen.setVisibility(View.VISIBLE);
                initVideoView(holder, itemMovie.u);
            }
        });

        holder.iv_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlayerActivity.class);
                intent.putExtra("url", itemMovie.u);
                mContext.startActivity(intent);
            }
        });
        // Only picture items get a click listener; video items have any earlier listener cleared
        // when a recycled holder is rebound.
        if (itemMovie.rt == 1) {
            // The picture viewer receives a one-entry list built from this item, plus the item's
            // bearing as a separate extra.
            final ArrayList<PicVideoEntity> list = new ArrayList<>();
            PicVideoEntity picVideoEntity = new PicVideoEntity(itemMovie.time, GPSHelper.getGPSString(itemMovie.gps), itemMovie.as, itemMovie.as, itemMovie.street, itemMovie.u, itemMovie.tu);
            picVideoEntity.setfBearing(itemMovie.fBearing);
            list.add(picVideoEntity);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ShowLargePicActivity.class);
                    intent.putExtra("trafficPicList", list);
                    intent.putExtra("fBearing", itemMovie.fBearing);
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }


    /**
     * State of the single inline player: its view, the row views it hides and restores, and
     * whether the last playback attempt failed. isError is shared by the listeners set up in
     * initVideoView.
     */
    private ProgressBar selectPb_loading;
    private VideoViewWithProgress videoView;
    private ImageView selectImgPlay;
    private ImageView selectImgVideo;
    private RelativeLayout rl_error;
    private RelativeLayout rl_video;
    private boolean isError;


    private void initVideoView(final ViewHolder viewHolder, final String play_url) {

        // Any earlier player is removed and its row restored first, so two rows never play
        // together.
        clearVideoView();
        viewHolder.pb_loading.setVisibility(View.VISIBLE);
        viewHolder.iv_play.setVisibility(View.GONE);

        // The row's views are kept so that clearVideoView can restore this row when the player is
        // replaced or cleared.
        rl_video = viewHolder.rl_videoView;
        rl_error = viewHolder.rl_error;
        selectImgVideo = viewHolder.drawer_layout;
        selectImgPlay = viewHolder.iv_play;
        selectPb_loading = viewHolder.pb_loading;

        // Each play creates a fresh player that fills the row's video container. It is started
        // before it is attached and before its listeners are set.
        videoView = new VideoViewWithProgress(mContext);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(play_url);
        videoView.start();
        viewHolder.rl_videoView.addView(videoView);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                isError = false;
            }
        });

        //播放出错
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Shows the error layer, hides the spinner and play button, and marks the error so
                // the next touch on the player retries.
                rl_error.setVisibility(View.VISIBLE);
                selectPb_loading.setVisibility(View.GONE);
                selectImgPlay.setVisibility(View.GONE);
                rl_error.setVisibility(View.VISIBLE);
                isError = true;
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After an error, a touch reloads the same URL and restarts playback. Returning
                // false leaves the touch unconsumed.
                if (isError) {
                    videoView.setVideoPath(play_url);
                    videoView.start();
                    isError = false;
                }

                return false;
            }
        });

        //播放完毕
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // The player is stopped but stays in the container until clearVideoView runs. The
                // thumbnail and play button return, so a tap starts a new player.
                videoView.stopPlayback();
                viewHolder.drawer_layout.setVisibility(View.VISIBLE);
                viewHolder.iv_play.setVisibility(View.VISIBLE);
                viewHolder.iv_fullscreen.setVisibility(View.GONE);
            }
        });

        //播放状态改变
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, "what=" + what + ";mp=" + mp.isPlaying() + ";" + mp.getDuration());
                //开始缓存
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {

                    viewHolder.pb_loading.setVisibility(View.VISIBLE);
                }
                //缓存完毕
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Reached at the end of buffering or at the first rendered frame. Hiding the
                    // thumbnail here uncovers the video.
                    viewHolder.drawer_layout.setVisibility(View.GONE);
                    viewHolder.pb_loading.setVisibility(View.GONE);

                }

                return false;
            }
        });


    }

    public void clearVideoView() {
        // Only acts while a player exists. rl_error and rl_video are set together with videoView
        // in initVideoView, so they are not null here. Resetting the references afterwards makes a
        // second call do nothing.
        if (videoView != null) {
            rl_error.setVisibility(View.GONE);
            videoView.stopPlayback();
            rl_video.removeView(videoView);
            //显示控件
            if (selectImgVideo != null)
                selectImgVideo.setVisibility(View.VISIBLE);
            if (selectImgPlay != null)
                selectImgPlay.setVisibility(View.VISIBLE);
            if (selectPb_loading != null)
                selectPb_loading.setVisibility(View.GONE);


            selectImgVideo = null;
            selectImgPlay = null;
            selectPb_loading = null;
            rl_video = null;
            videoView = null;
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mTo - mFrom + 1;
    }


}
