/*
 * Shows a car's pictures or video for one time range beside a map that carries the route line,
 * start and stop markers, per-point markers and a rotating speed marker. DataCallback turns jsData
 * into an ItemCarDetailManager and fills the flipper from the range's images. It then draws the
 * route in moveMap before initMapData places markers and starts playback, because initMapData
 * needs the start and stop points that moveMap sets. After that, flipper changes flow through
 * setImagePos into ChangeView, which rewrites the info labels and the speed marker, while the
 * progress bar seeks the flipper to the nearest picture time. The flags isImage, isPlayPicture,
 * isPlayMusic and isShow are shared by the click handlers, the mode switch and the lifecycle
 * methods; they decide when music plays and whether the blue info panel slides in or out. Each
 * slide ends by refitting the map camera to the route bounds.
 */
package com.belroria.roadleader.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.ShowLargePicActivity;
import com.belroria.roadleader.bean.eventbus.OutBackEvent;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.entity.ItemCarDetailManager;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.entity.ItemDetailPicEx;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.map.DrawLineUtils;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.CarInfoNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.GameSound;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.ProgressCar;
import com.belroria.roadleader.view.VideoViewWithProgress;
import com.belroria.roadleader.view.ViewFlipperEx;
import com.belroria.roadleader.view.inter.OnFlipperClickListener;
import com.belroria.roadleader.view.inter.OnImageChangedListener;
import com.belroria.roadleader.view.inter.OnProgressChangedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Listens to its own show and hide animations so that the map camera is refitted once the blue
 * panel has finished moving.
 */
public class FragmentItemCar extends FragmentItemBasic implements Animation.AnimationListener {
    private static final String TAG = FragmentItemCar.class.getSimpleName();
    private View view, videoView, imageView;
    private ViewFlipperEx viewFlipper = null;
    /**
     * JSON detail for the time range passed to setTimeDetail; a flipper click opens the
     * large-picture screen only when its "images" array has at least one entry.
     */
    private JSONObject jsDetail;
    private TextView tvImage;
    private ProgressCar progressCar;
    private ImageButton imageButtonPlay, imageButtonImagePlay;
    private RadioGroup rgType;
    private ImageView videoNullView, iv_music;
    private VideoViewWithProgress videoViewProgress;
    private LinearLayout layout_top, layout_white, layout_blue;
    private ImageButton ib_last_mine, ib_next_mine;
    private AlertDialog dialogWifi;
    /**
     * Key of the form "start-end" used with detailMgr.getJson; it is written by progress changes,
     * setTimeDetail and DataCallback, and ChangeView's video branch reads it.
     */
    private String time_interval;
    /**
     * Items taken from the flipper after a non-empty image list is loaded; loadData reads its
     * first and last entries, so it needs at least one entry before the period buttons are used.
     */
    private List<ItemDetailPic> itemDetailPics;
    private String video_url, video_img;
    /**
     * Index of the picture shown last, set by setImagePos; it is reused when switching back to
     * image mode and passed to the large-picture screen.
     */
    private int position;
    private ItemCarDetailManager detailMgr;
    private DrawLineUtils drawLineUtils;
    /**
     * First and last points of the filtered route, set in moveMap and used for the start, stop and
     * initial speed markers.
     */
    private LatLng start, stop;
    /**
     * Map overlays created by DrawLineUtils and setMarkers; onDestroyView removes all of them and
     * clears the lists.
     */
    private LinkedList<Polyline> lines;
    private LinkedList<Marker> markers, bearingMarkers;
    /**
     * The speed marker follows the current picture or video point; in video mode it is given a
     * plain icon and hidden.
     */
    private Marker mkCarStart, mkCarStop, mkCarSpeed;
    private RelativeLayout rl_video_info;
    private ProgressBar pb_loading;
    private GameSound gameSound;
    /**
     * Music plays only while both flags are true and the fragment is in image mode.
     */
    private boolean isPlayMusic = true, isPlayPicture = true;
    /**
     * Number of 15-minute windows stepped back from the starting one; the previous and next
     * buttons keep it between 0 and 2 by disabling themselves at the ends.
     */
    private int Count = 0;
    private boolean isShow = true;//false 隐藏 true 显示
    /**
     * Inverted on every check change of rgType rather than read from the checked id; ChangeView,
     * setMarkers, setSpeedIcon, initMapData and onStart branch on it.
     */
    private boolean isImage = true;//true 图像  false 视频
    /**
     * Cleared in onStop so that onStart can tell a restart from the first start and resume the
     * music.
     */
    boolean isActivity = true;
    /**
     * Holds only the hide animation, because show() keeps its animation in a local variable;
     * onDestroyView clears layout_blue's animation only when this is set.
     */
    Animation anim;
    /**
     * Set at the start of onDestroyView so that an animation ending afterwards does not move the
     * map camera.
     */
    boolean isDestroyView = false;
    /**
     * Bounds of the drawn route, taken from DrawLineUtils in moveMap; onAnimationEnd builds it to
     * fit the camera, so moveMap has to run before any panel animation ends.
     */
    private LatLngBounds.Builder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = LayoutInflater.from(mContext).inflate(R.layout.view_item_car, null);
        initLayout(root);
        return root;
    }

    @Override
    public void initLayout(View root) {
        super.initLayout(root);
        drawLineUtils = new DrawLineUtils(mContext);
        view = root;
        rl_video_info = (RelativeLayout) view.findViewById(R.id.rl_video_info);
        layout_white = (LinearLayout) root.findViewById(R.id.layout_white);
        layout_blue = (LinearLayout) root.findViewById(R.id.layout_blue);
        layout_top = (LinearLayout) root.findViewById(R.id.layout_top);
        iv_music = (ImageView) root.findViewById(R.id.iv_music);
        imageButtonImagePlay = (ImageButton) root.findViewById(R.id.imageButtonImagePlay);
        ib_last_mine = (ImageButton) root.findViewById(R.id.ib_last_mine);
        ib_next_mine = (ImageButton) root.findViewById(R.id.ib_next_mine);
        imageView = root.findViewById(R.id.layoutImage);
        videoView = root.findViewById(R.id.layoutVideo);
        videoNullView = (ImageView) root.findViewById(R.id.layoutVideoNull);
        videoViewProgress = (VideoViewWithProgress) root.findViewById(R.id.video);
        pb_loading = (ProgressBar) root.findViewById(R.id.pb_loading);
        videoViewProgress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        progressCar = (ProgressCar) root.findViewById(R.id.progressCar);
        viewFlipper = (ViewFlipperEx) root.findViewById(R.id.viewFlipper);

        tvImage = (TextView) root.findViewById(R.id.textViewTitle);
        imageButtonPlay = (ImageButton) root.findViewById(R.id.imageButtonPlay);
        rgType = (RadioGroup) root.findViewById(R.id.radioGroupType);
        // Links the flipper to the progress bar so that the two can follow each other's position.
        viewFlipper.setProgressCar(progressCar);

        gameSound = GameSound.getInstance(mContext);
        // Count starts at 0, the starting window, so "next" is shown selected and disabled until
        // "previous" has been pressed.
        ib_next_mine.setSelected(true);
        ib_next_mine.setEnabled(false);

        // The empty defaults leave the address labels blank when data is missing or lacks a key;
        // the speed label falls back to 0 through getInt's default.
        String start = "", end = "";
        if (data != null) {
            if (data.getString("start") != null) {
                start = data.getString("start");
            }
            if (data.getString("end") != null) {
                end = data.getString("end");
            }
            ((TextView) root.findViewById(R.id.tv_speed)).setText("" + data.getInt("as", 0));
        }
        ((TextView) root.findViewById(R.id.textViewAddrStart)).setText(start);
        ((TextView) root.findViewById(R.id.textViewAddrStop)).setText(end);

        initListener();
    }

    /**
     * Registers this fragment for all button clicks and attaches the progress, flipper,
     * mode-switch and video player callbacks.
     */
    void initListener() {
        view.findViewById(R.id.rl_click).setOnClickListener(this);
        imageButtonPlay.setOnClickListener(this);
        view.findViewById(R.id.imageButtonLeft).setOnClickListener(this);
        view.findViewById(R.id.ImageButtonRight).setOnClickListener(this);
        view.findViewById(R.id.imageButtonImagePlay).setOnClickListener(this);
        iv_music.setOnClickListener(this);
        view.findViewById(R.id.ib_last_mine).setOnClickListener(this);
        view.findViewById(R.id.ib_next_mine).setOnClickListener(this);
        progressCar.setProgressChangedListener(new OnProgressChangedListener() {

            @Override
            public void onProgressChanged(String time) {
                // The string is split on "-" and only its first part, with ":60" appended, is
                // turned into a time by DateUtil.getLong_HSM. The loop then picks the picture
                // whose time is closest: for times 10, 20 and 30 and v = 24 the differences are
                // 14, 4 and 6, so num = 1. A strict < keeps the earlier index on ties, and when
                // every difference is at least 9999999 num stays 0.
                time_interval = time;
                String[] strs = time.split("-");
                long v = DateUtil.getLong_HSM(strs[0] + ":60");
                long nearestDiff = 9999999l;
                long t;
                int num = 0;
                if (itemDetailPics != null) {
                    for (int i = 0; i < itemDetailPics.size(); i++) {
                        t = DateUtil.getLong_HSM(itemDetailPics.get(i).t);
                        if (Math.abs(t - v) < nearestDiff) {
                            num = i;
                            nearestDiff = Math.abs(t - v);
                        }
                    }
                    // When itemDetailPics is null the seek is skipped; when it is empty the
                    // flipper is still sent to index 0.
                    viewFlipper.goTo(num);
                }
            }
        });
        viewFlipper.setOnImageChanged(new OnImageChangedListener() {
            @Override
            public void onImageChanged(int pos, boolean seek, Object obj) {
                // Every image change, whether from playback, swipe or seek, goes through
                // setImagePos.
                setImagePos(pos, seek, obj);
            }
        });
        viewFlipper.setOnFlipperClickListener(new OnFlipperClickListener() {
            @Override
            public void onFlipperClick(int position) {
                // Opens the large-picture screen only when the current detail has a non-empty
                // "images" array; a JSON error leaves isNull true, so nothing opens.
                boolean isNull = true;
                if (jsDetail != null && !jsDetail.isNull("images")) {
                    try {
                        JSONArray list = jsDetail.getJSONArray("images");
                        if (list.length() > 0) {
                            isNull = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (isNull == false) {
                    // Background music is stopped before leaving this screen.
                    gameSound.stop_background();
                    ArrayList<PicVideoEntity> list = new ArrayList<PicVideoEntity>();
                    for (int i = 0; i < itemDetailPics.size(); i++) {
                        ItemDetailPic itemDetailPic = itemDetailPics.get(i);
                        // Each picture becomes a PicVideoEntity built from its time, GPS text,
                        // speed (passed twice from as), rs and image URL (also passed twice); the
                        // bearing is set separately.
                        PicVideoEntity picVideoEntity = new PicVideoEntity(itemDetailPic.t, GPSHelper.getGPSString(itemDetailPic.gps), NumberUtil.convertDoubleToInt(itemDetailPic.as), NumberUtil.convertDoubleToInt(itemDetailPic.as), itemDetailPic.rs, itemDetailPic.img_url, itemDetailPic.img_url);
                        picVideoEntity.setfBearing(itemDetailPic.fBearing);
                        list.add(picVideoEntity);
                    }
                    Intent intent = new Intent(mContext, ShowLargePicActivity.class);
                    // Sends the field position, last set by setImagePos, rather than this
                    // callback's argument.
                    intent.putExtra("position", position);
                    intent.putExtra("trafficPicList", list);
                    mContext.startActivity(intent);
                }
            }
        });
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Inverted before the switch so that ChangeView, setMarkers and the marker changes
                // below already see the new mode.
                isImage = !isImage;
                switch (checkedId) {
                    case R.id.radio0:
                        mRt = mRt_IMAGE;
                        imageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        videoNullView.setVisibility(View.GONE);
                        iv_music.setVisibility(View.VISIBLE);
                        // Returning to pictures restarts the slideshow only when it was playing;
                        // the panel is hidden first, as it is during picture playback.
                        if (isPlayPicture) {
                            hide();
                            viewFlipper.switchPlay(view);
                        }
                        if (isPlayMusic && isPlayPicture) {
                            gameSound.play_background(R.raw.car_backgroud);
                        }
                        progressCar.changeMode(true);
                        progressCar.invalidate();
                        if (mkCarSpeed != null) {
                            mkCarSpeed.setVisible(true);
                            mkCarSpeed.setAnchor(0.5f, 0.8f);
                        }
                        // Runs only when itemDetailPics holds an entry at the current position.
                        if (itemDetailPics != null && position < itemDetailPics.size()) {
                            ChangeView(itemDetailPics.get(position));
                        }
                        setMarkers();
                        break;
                    case R.id.radio1:
                        mRt = 5;
                        videoView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        videoNullView.setVisibility(View.GONE);
                        viewFlipper.setCanTouch(false);
                        iv_music.setVisibility(View.GONE);
                        gameSound.stop_background();
                        progressCar.changeMode(false);
                        progressCar.invalidate();
                        // Passing null works here because isImage is now false and the video
                        // branch of ChangeView never reads obj.
                        ChangeView(null);
                        // A panel that was hidden by picture playback is shown again, and
                        // switchPlay toggles the slideshow so that it is no longer running in
                        // video mode.
                        if (!isShow) {
                            show();
                            viewFlipper.switchPlay(view);
                        }

                        // In video mode the speed marker gets the plain video icon, centred at
                        // 0.5/0.5, and is hidden; setMarkers then redraws the video points.
                        if (mkCarSpeed != null) {
                            mkCarSpeed.setAnchor(0.5f, 0.5f);
                            mkCarSpeed.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_video_anno_selected)));
                            mkCarSpeed.setVisible(false);
                            setMarkers();
                        }
                        break;
                }
            }
        });

        videoViewProgress.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {//视频播放完成
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Stops the player and shows the info overlay again so that the preview and info
                // return after the end.
                videoViewProgress.stopPlayback();
                rl_video_info.setVisibility(View.VISIBLE);
            }
        });
        videoViewProgress.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The loading spinner and info overlay stay up until buffering ends or the first
                // video frame is drawn; returning false leaves the event to other handlers.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    pb_loading.setVisibility(View.GONE);
                    rl_video_info.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    void setImagePos(int pos, boolean seek, Object obj) {
        // Records the index for later mode switches and the large-picture screen; with an item it
        // also refreshes the info panel and the progress bar's time labels. The title is 1-based:
        // pos 0 of 12 images reads "1/12".
        position = pos;
        if (obj != null) {
            ItemDetailPicEx item = (ItemDetailPicEx) obj;
            ChangeView(obj);
            String[] tt = DensityUtil.getDescX(item.t, null, null);
            progressCar.setTimeString(tt[0], tt[1]);
        }

        int count = viewFlipper.getImageCount();
        String title = (pos + 1) + "/" + count;
        tvImage.setText(title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_click:
                // Leaves this fragment and posts an OutBackEvent tagged with this class's simple
                // name.
                outFragment();
                OutBackEvent outBackEvent = new OutBackEvent();
                outBackEvent.setFrom(FragmentItemCar.class.getSimpleName());
                EventBus.getDefault().post(outBackEvent);
                break;
            case R.id.tv_confirm:
                IntentVideoActivity();
                break;
            case R.id.tv_cancel:
                dialogWifi.dismiss();
                break;
            case R.id.ib_last_mine://上一时段
                // Each press steps one window further back; after two presses Count is 2 and
                // "previous" disables itself, while "next" is enabled again from the first press.
                Count = Count + 1;
                ib_next_mine.setSelected(false);
                ib_next_mine.setEnabled(true);
                if (Count == 2) {
                    ib_last_mine.setSelected(true);
                    ib_last_mine.setEnabled(false);
                }
                loadData(true);
                break;
            case R.id.ib_next_mine://下一时段
                // Stepping forward undoes one step back; at Count 0 "next" disables itself again.
                Count = Count - 1;
                ib_last_mine.setSelected(false);
                ib_last_mine.setEnabled(true);
                if (Count == 0) {
                    ib_next_mine.setSelected(true);
                    ib_next_mine.setEnabled(false);
                }
                loadData(false);
                break;
            case R.id.iv_music:
                // The icon shows the new state, and the flag is inverted only after music has been
                // stopped or started to match it.
                if (isPlayMusic) {
                    iv_music.setImageResource(R.drawable.ic_music_mute);
                    gameSound.stop_background();
                } else {
                    iv_music.setImageResource(R.drawable.ic_play_music_n);
                    gameSound.play_background(R.raw.car_backgroud);
                }
                isPlayMusic = !isPlayMusic;
                break;

            case R.id.imageButtonLeft:
                viewFlipper.goPrev();
                break;

            case R.id.ImageButtonRight:
                viewFlipper.goNext();
                break;

            case R.id.imageButtonPlay:
                // Playback starts only when ChangeView has found a valid URL; the spinner stays
                // visible until onInfo reports buffering end or the first rendered frame.
                if (StringUtils.isValid(video_url)) {
                    imageButtonPlay.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.VISIBLE);
                    videoViewProgress.setVideoPath(video_url);
                    videoViewProgress.start();
                }
                break;

            case R.id.imageButtonImagePlay:
                // Pausing the slideshow shows the panel and stops the music, and resuming hides
                // the panel and restarts the music; music is touched only while it is switched on.
                if (isPlayPicture) {
                    imageButtonImagePlay.setImageResource(R.drawable.ic_mode_car_play_n);
                    if (isPlayMusic) {
                        gameSound.stop_background();
                    }
                    show();
                } else {
                    imageButtonImagePlay.setImageResource(R.drawable.ic_mode_car_pause_n);
                    if (isPlayMusic) {
                        gameSound.play_background(R.raw.car_backgroud);
                    }
                    hide();
                }
                isPlayPicture = !isPlayPicture;
                // switchPlay toggles the flipper's running state to match the flag inverted just
                // above.
                viewFlipper.switchPlay(view);
                break;


        }
    }

    private void IntentVideoActivity() {
        if (jsDetail != null && !jsDetail.isNull("video")) {
            Bundle data = new Bundle();
            data.putString("url", video_url);
            data.putString("type", "car");
            data.putString("image", video_img);
        }
    }

    private void loadData(boolean isLast) {

        Bundle arguments = getArguments();
        String param = arguments.getString("param");
        String start;
        String end;
        if (isLast) {
            start = DateUtil.getMineLast(itemDetailPics.get(0).t, (long) (15 * 60 * 1000));
            end = itemDetailPics.get(0).t;

        } else {

            start = itemDetailPics.get(itemDetailPics.size() - 1).t;
            end = DateUtil.getMineNext(start, (long) (15 * 60 * 1000));
        }


        // Both times are prefixed with today's date from DateUtil.getNow and appended to the
        // "param" argument as start_time and end_time.
        String YMD = DateUtil.getStringYMD(DateUtil.getNow());
        param = param + "&start_time=" + YMD + " " + start + "&end_time=" + YMD + " " + end;


        new CarInfoNet(param).execute(true);
    }

    @Override
    void DataCallback() {
        // With no data, or no time entries in it, the fragment pops itself off the back stack
        // instead of showing an empty screen.
        if (jsData == null) {
            getFragmentManager().popBackStack();
            return;
        }
        detailMgr = new ItemCarDetailManager();
        detailMgr.setJson(jsData);
        if (detailMgr.lstTime.isEmpty()) {
            getFragmentManager().popBackStack();
            return;
        }

        progressCar.setTimeRange(detailMgr.lstTime);

        // The first range shown joins the last and first entries of lstTime: for [A, B, C] the key
        // is "C-A".
        setTimeDetail(detailMgr.lstTime.get(detailMgr.lstTime.size() - 1) + "-" + detailMgr.lstTime.get(0));
        progressCar.setItemDetailPics(detailMgr.lstItem);
        // Overwrites the range set by setTimeDetail with the progress bar's last two times joined
        // by "-", so the progress bar must hold at least two times; ChangeView's video lookup uses
        // this key.
        time_interval = progressCar.getLstTime().get(progressCar.getLstTime().size() - 2) + "-" + progressCar.getLstTime().get(progressCar.getLstTime().size() - 1);

        // moveMap runs first because it sets start and stop, which initMapData's markers use.
        moveMap();
        initMapData();
    }

    void initMapData() {
        // Draws the point markers and the start, stop and speed markers, then starts picture
        // playback and music only if pictures were loaded and image mode is on.
        if (detailMgr != null) {
            setMarkers();
            drawCarPathIcon(start, stop);
            LatLng last;
            // The speed arrow points from the second image point toward start; with fewer than two
            // points start is used for both. getFirst needs at least one image point.
            if (detailMgr.getImgSpeeds().size() > 1) {
                last = detailMgr.getImgSpeeds().get(1).GPS;
            } else {
                last = start;
            }

            setSpeedIcon(start, last, "" + detailMgr.getImgSpeeds().getFirst().Speed);
            if (itemDetailPics != null && itemDetailPics.size() > 0 && isImage) {
                if (isPlayPicture && isPlayMusic) {
                    gameSound.play_background(R.raw.car_backgroud);
                }
                viewFlipper.switchPlay(view);
            }
        }

    }

    private void setTimeDetail(String time_range) {
        // Empties the flipper, stores the range's JSON in jsDetail and adds one flipper item per
        // "images" entry using its "u" URL.
        viewFlipper.clearViews();
        time_interval = time_range;
        JSONObject detail = detailMgr.getJson(time_range);
        jsDetail = detail;
        viewFlipper.clearList();
        ItemDetailPicEx item_flipper;
        // A missing or empty image list only shows placeholders, and itemDetailPics keeps whatever
        // it held before.
        if (detail.isNull("images")) {
            showEmptyImages();
        } else {
            try {
                JSONArray list = detail.getJSONArray("images");
                int size = list.length();
                if (size > 0) {
                    String url;
                    for (int i = 0; i < size; i++) {
                        JSONObject one = (JSONObject) list.get(i);
                        url = one.getString("u");

                        item_flipper = new ItemDetailPicEx(i, url);
                        item_flipper.setJson(one);
                        viewFlipper.addImageView(item_flipper, ImageView.ScaleType.CENTER_CROP);

                    }

                    // goFirst and the copy into itemDetailPics run only when the whole list
                    // parsed; a JSONException partway through stops adding further items and skips
                    // both.
                    viewFlipper.goFirst(false);

                    itemDetailPics = viewFlipper.getItems();
                } else {
                    showEmptyImages();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void showEmptyImages() {
        ((TextView) imageView.findViewById(R.id.textViewTM)).setText("--:--:--");
        ((TextView) imageView.findViewById(R.id.textViewRS)).setText("");
        ((TextView) imageView.findViewById(R.id.textViewASpeed)).setText("---");
        tvImage.setText("0/0");
    }

    void moveMap() {
        // The speed points are filtered by jumpLstGPS and stored back, so start, stop and the
        // drawn line all use the filtered list.
        detailMgr.setAllSpeeds(drawLineUtils.jumpLstGPS(detailMgr.getAllSpeeds()));
        start = detailMgr.getAllSpeeds().getFirst().GPS;
        stop = detailMgr.getAllSpeeds().getLast().GPS;
        drawLineUtils.setObject("detail");
        drawLineUtils.drawLine(detailMgr.getAllSpeeds(), aMap);
        // The polylines and bearing markers are kept so that onDestroyView can remove them, and
        // the bounds builder is kept so that onAnimationEnd can fit the camera.
        lines = drawLineUtils.getPolylines();
        builder = drawLineUtils.getBuilder();
        bearingMarkers = drawLineUtils.getMarkers();
        // hide() starts the panel's slide-out animation, and its onAnimationEnd is what fits the
        // camera to the route.
        hide();
    }

    private void drawCarPathIcon(LatLng start, LatLng stop) {
        // Start and stop markers are anchored at the bottom centre (0.5, 1) so that the icon's tip
        // sits on the point; the speed marker uses an inflated layout anchored at 0.8.
        mkCarStart = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_start))
                .anchor(0.5f, 1f)
                .position(start)
                .draggable(false));
        mkCarStart.setPosition(start);

        mkCarStop = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_stop))
                .anchor(0.5f, 1f)
                .position(stop)
                .draggable(false));
        mkCarStop.setPosition(stop);

        View markView = LayoutInflater.from(mContext).inflate(R.layout.view_mark_car_speed, null);
        mkCarSpeed = aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(markView))
                .anchor(0.5f, 0.8f)
                .position(start)
                .draggable(false));
        mkCarSpeed.setPosition(start);
    }


    private void setMarkers() {
        // Destroys the markers of the previous call before drawing new ones, so repeated mode
        // switches do not stack markers.
        if (markers == null) {
            markers = new LinkedList<>();
        }

        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                marker.destroy();
            }
            markers.clear();
        }

        if (detailMgr != null) {
            LinkedList<GPSSpeed> lstGPS;
            int drawable;
            // Image mode draws the image points with the picture icon, and video mode draws the
            // video points with the video icon.
            if (isImage) {
                lstGPS = detailMgr.getImgSpeeds();
                drawable = R.drawable.info_have_pic;
            } else {
                lstGPS = detailMgr.getVideoSpeeds();
                drawable = R.drawable.map_video_anno;
            }

            Marker marker;
            GPSSpeed gs;
            for (int i = 0; i < lstGPS.size(); i++) {
                gs = lstGPS.get(i);
                marker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(gs.GPS)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), drawable)))
                        .draggable(true));
                // Brought to the top so that the point markers stay above the route line.
                marker.setToTop();
                markers.add(marker);
            }
        }
    }

    @TargetApi(11)
    private void setSpeedIcon(LatLng latLng, LatLng lastLatLng, String as) {
        // Builds a new speed-marker icon on each call. The arrow is rotated by -180 minus the
        // bearing from lastLatLng to latLng: a bearing of 90 gives -270. The speed label uses
        // GPSHelper.getSpeed.
        if (mkCarSpeed != null) {
            View vw_mark = LayoutInflater.from(mContext).inflate(R.layout.view_mark_car_speed, null);
            ImageView img_marker = (ImageView) vw_mark.findViewById(R.id.imageMark);
            float fBearing = (float) (-180 - GPSHelper.getRag(lastLatLng, latLng));
            img_marker.setRotation(fBearing);
            // The speed string must parse as a double, or Double.parseDouble throws
            // NumberFormatException.
            Double n_as = Double.parseDouble(as);
            ((TextView) vw_mark.findViewById(R.id.tv_is)).setText("" + GPSHelper.getSpeed(n_as));
            // Below 20 the background is red and from 20 up to 40 it is yellow; 40 and above keep
            // the layout's own background. A speed of 35, for example, is yellow.
            if (n_as < 20) {
                vw_mark.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.marker_bg_red);
            } else if (n_as < 40) {
                vw_mark.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.marker_bg_yellow);
            }
            mkCarSpeed.setIcon(BitmapDescriptorFactory.fromView(vw_mark));
            mkCarSpeed.setPosition(latLng);
            mkCarSpeed.setToTop();
            // In video mode the marker just built is replaced by the plain video icon and hidden.
            if (!isImage) {
                mkCarSpeed.setAnchor(0.5f,0.5f);
                mkCarSpeed.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_video_anno_selected)));
                mkCarSpeed.setVisible(false);
            }
        }
    }

    private void ChangeView(Object obj) {
        // In image mode obj must be a non-null ItemDetailPicEx; its fields feed the share values,
        // the info labels and the speed marker.
        if (isImage) {
            videoNullView.setVisibility(View.GONE);
            ItemDetailPicEx item = (ItemDetailPicEx) obj;
            share_address = item.rs;
            share_time = item.t;
            share_pic = item.img_url;
            shareU=item.u;
            shareId=item.id;

            ((TextView) imageView.findViewById(R.id.textViewTM)).setText(item.t);
            ((TextView) imageView.findViewById(R.id.textViewRS)).setText(item.rs);
            ((TextView) imageView.findViewById(R.id.textViewASpeed)).setText(GPSHelper.getSpeed(item.is));
            ((TextView) imageView.findViewById(R.id.textViewDirection)).
                    setText("(" + getResources().getString(GPSHelper.getDirectionByBearing(item.fBearing)) + ")");
            setSpeedIcon(item.gps, item.lastLaLng, "" + item.is);


        } else {
            // In video mode obj is ignored and the video entry is looked up with time_interval;
            // without a "video" entry the placeholder image is shown and both share ids are
            // cleared.
            if (detailMgr != null) {
                try {
                    JSONObject detail = detailMgr.getJson(time_interval);
                    if (detail.isNull("video")) {
                        videoView.setVisibility(View.GONE);
                        videoNullView.setVisibility(View.VISIBLE);
                        shareId = null;
                        shareU = null;
                    } else {
                        // A video that is still playing is stopped, and the play button and
                        // overlay are reset so that the new entry starts from its preview.
                        if (videoViewProgress.isPlaying()) {
                            videoViewProgress.stopPlayback();
                        }
                        imageButtonPlay.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.GONE);
                        rl_video_info.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        videoNullView.setVisibility(View.GONE);

                        JSONObject video = detail.getJSONObject("video");
                        video_url = video.getString("u");
                        shareId =video.getString("id");
                        shareU =video_url;
                        String t = video.getString("t");
                        ((TextView) videoView.findViewById(R.id.textViewTM)).setText(t);
                        String rs = video.getString("rs");
                        ((TextView) videoView.findViewById(R.id.textViewRS)).setText(rs);
                        String as = video.getString("as");
                        ((TextView) videoView.findViewById(R.id.textViewASpeed)).setText(GPSHelper.getSpeed(Double.parseDouble(as)));
                        int mt = video.getInt("mt");
                        double ms = video.getDouble("ms");
                        // "ms" is divided by 1024 * 1024 and given one decimal. The US locale
                        // keeps '.' as the separator so that Double.parseDouble can read it back.
                        // The re-parse also restores the leading zero that "#.0" drops: 524288
                        // gives ".5", which shows as "0.5MB".
                        DecimalFormat formatter = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                        double sizes = ms / (1024 * 1024);
                        String info = getTimeString(mt) + "  " + Double.parseDouble(formatter.format(sizes)) + "MB";
                        ((TextView) videoView.findViewById(R.id.textViewVideoInfo)).setText(info);

                        share_address = rs;
                        share_time = t;

                        // "g" is split on "," into the current and the previous point; the bearing
                        // between them picks the direction label, and the current point positions
                        // the speed marker.
                        String g = video.getString("g");
                        LatLng gps = GPSHelper.getGPSLatLng(g, ",");
                        LatLng gps2 = GPSHelper.getLastGPSLatLng(g, ",");
                        float fBearing = GPSHelper.getRag(gps2, gps);

                        ((TextView) videoView.findViewById(R.id.textViewDirection))
                                .setText("(" + getResources().getString(GPSHelper.getDirectionByBearing(fBearing)) + ")");

                        video_img = video.getString("tu");
                        share_pic=video_img;
                        // The cover image "tu" is loaded into the preview and also used as the
                        // share picture.
                        setImage(video_img);

                        if (mkCarSpeed != null) {
                            mkCarSpeed.setVisible(true);
                            mkCarSpeed.setPosition(gps);
                            mkCarSpeed.setToTop();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void setImage(String image_url) {
        // Fresco shows the loading animation while fetching, rounds the top two corners by 10, and
        // uses the same drawable as placeholder and failure image.
        SimpleDraweeView drawer_layout = (SimpleDraweeView) videoView.findViewById(R.id.imageViewPreview);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(new AnimationLoadingDrawable(mContext))
                .setRoundingParams(RoundingParams.fromCornersRadii(10f, 10f, 0f, 0f))
                .setFailureImage(R.drawable.ic_img_detail)
                .setPlaceholderImage(R.drawable.ic_img_detail)
                .build();
        drawer_layout.setHierarchy(hierarchy);
        drawer_layout.setImageURI(Uri.parse(image_url));
    }

    public static String getTimeString(int secs) {
        // Appends the seconds suffix to the raw count, so 45 becomes "45秒"; no minute conversion
        // is done.
        return secs + "秒";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Music resumes only after an earlier onStop, and only when music is on, pictures are
        // playing and image mode is active.
        if (!isActivity) {
            isActivity = true;
            if (isPlayMusic && isPlayPicture && isImage) {
                gameSound.play_background(R.raw.car_backgroud);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Marks the stop so that onStart resumes music, and stops the music now if it was switched
        // on.
        isActivity = false;
        if (isPlayMusic) {
            gameSound.stop_background();
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Stops video playback and the slideshow when the fragment is destroyed.
        videoViewProgress.stopPlayback();
        viewFlipper.stopPlay();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Set first so that an animation ending during teardown leaves the map alone.
        isDestroyView = true;
        if (isPlayMusic) {
            gameSound.stop_background();
        }
        // The animation is cleared only in image mode during picture playback, and only after
        // hide() has set anim.
        if (isImage) {
            if (isPlayPicture) {
                if (anim != null) {
                    layout_blue.clearAnimation();
                }
            }
        }
        // Removes every map overlay this fragment added: the three car markers, the route
        // polylines, the point markers and the bearing markers.
        if (mkCarSpeed != null) {
            mkCarSpeed.destroy();
        }
        if (mkCarStart != null) {
            mkCarStart.destroy();
        }
        if (mkCarStop != null) {
            mkCarStop.destroy();
        }
        if (lines != null) {
            for (Polyline polyline : lines) {
                if (polyline != null) {
                    polyline.remove();
                }
            }
            lines.clear();
        }

        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        if (bearingMarkers != null) {
            for (Marker marker : bearingMarkers) {
                marker.remove();
            }
            bearingMarkers.clear();
        }
        super.onDestroyView();
    }

    /**
     * 显示视图
     */
    private void show() {
        // onAnimationStart reads isShow to show layout_white again.
        isShow = true;
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
        layout_blue.startAnimation(anim);
        anim.setAnimationListener(this);
    }

    /**
     * 隐藏视图
     */
    private void hide() {
        // The animation is kept in the field so that onDestroyView can tell whether a hide
        // animation was started.
        isShow = false;
        anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
        layout_blue.startAnimation(anim);
        anim.setAnimationListener(this);
    }

    @TargetApi(11)
    @Override
    public void onAnimationStart(Animation animation) {
        // The white layout is hidden while the panel slides out and shown while it slides in.
        if (isShow == false) {
            layout_white.setVisibility(View.GONE);
        } else {
            layout_white.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses the space below the panel's vertical centre as the map area. For a screen 1080 ×
        // 1920 and a panel at y 400 with height 200, the centre is 500, height is 1420, hh is 500,
        // center_y is 500 + 710 = 1210 and center_x is 540.
        if (isDestroyView == false) {

            int[] location = new int[2];
            layout_blue.getLocationOnScreen(location);
            int height = RoadApplication.displayMetrics.heightPixels - (location[1] + layout_blue.getHeight() / 2);
            int center_x = (int) (RoadApplication.displayMetrics.widthPixels / 2f);
            int hh = RoadApplication.displayMetrics.heightPixels - height;
            int center_y = hh + (height / 2);
            aMap.setPointToCenter(center_x, center_y);

            // Fits the route bounds into the full width and the computed height with 100 px
            // padding, then recentres on the middle of the bounds.
            LatLngBounds bounds = builder.build();
            //根据背景的上下左右，移动位置
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, RoadApplication.displayMetrics.widthPixels,
                    height, 100));
            LatLng center = DensityUtil.getAreaCenter(bounds.northeast, bounds.southwest);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
