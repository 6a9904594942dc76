/*
 * Shows one road camera's live video with a map of nearby cameras, a comment list and a scrolling
 * overlay of text comments. onCreate picks the camera list, shows the camera chosen by the intent
 * and draws one marker per camera; tapping a marker switches cameras by calling getData (fetch
 * comments) and initData (reset the UI and start the video). Network results arrive as EventBus
 * events in dataCallBack, keyed by event id, and the action field tells it how to merge a
 * comment-list response. Image and voice comments go through getServerUrl, uploadFile and a
 * comment-create request. Voice comments play through a single MediaPlayer shared by manual and
 * automatic playback.
 */
package com.belroria.roadleader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_LoginWithCode;
import com.sd.bean.J_Usr;
import com.sd.util.J_FileUtils;
import com.sd.util.recorder.J_AudioRecorder;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.LiveChatAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.LiveChatEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.LiveCreatePLNet;
import com.belroria.roadleader.net.LiveFavourNet;
import com.belroria.roadleader.net.LiveIONet;
import com.belroria.roadleader.net.LivePLListNet;
import com.belroria.roadleader.net.UpLoadFileNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DialogUtil;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.IntentUtils;
import com.belroria.roadleader.utils.KeyBoardUtils;
import com.belroria.roadleader.utils.MediaStoreUtils;
import com.belroria.roadleader.utils.SharedPreferencesUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.VoiceDownloadUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.CustomTextureView;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;
import com.belroria.roadleader.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 路况直播页面
 */
public class RoadLiveActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, LiveChatAdapter.AudioOnClick, VoiceDownloadUtils.AudioDownLoad {

    private static final String TAG = RoadLiveActivity.class.getSimpleName();
    /**
     * List passed in the intent extra "list"; the camera shown first is always taken from it by
     * the "position" extra, even when cameraList comes from another source.
     */
    private List<CityCamEntity> camEntityList;
    private LinearLayout li_text, li_voice;
    private ImageView iv_change_send, iv_fullscreen, iv_back, iv_change_voice, iv_dan, iv_capture;
    private RelativeLayout rl_video, rl_top, rl_selectPM, rl_selectCamera;
    private TextView tv_address, tv_distance, video_back, tv_map, tv_chat, tv_like_num, tv_num;
    private EditText edit_message;
    private SimpleDraweeView iv_bg;
    private ProgressBar pb_loading;
    private CustomTextureView fastLoadVideoView;
    private XListView listView;
    private LinearLayout ll_chat, ll_camera_error, ll_net_error, ll_null, ll_pic;
    private LiveChatAdapter liveChatAdapter;
    /**
     * Cameras drawn as map markers; each marker's object is its index into this list, and marker
     * clicks read cameraList through that index.
     */
    private List<CityCamEntity> cameraList;
    private CityCamEntity selectCityCamera;
    /**
     * Like count from the latest comment-list response; the like-success handler shows zan + 1 but
     * does not store the increment.
     */
    private int zan;
    /**
     * TAKE_PHOTO, PHOTO and REQUEST_CODE_LOGIN are the request codes that onActivityResult
     * branches on.
     */
    public final int TAKE_PHOTO = 0x04;
    /**
     * Index in cameraList of the camera being shown; it stays 0 if the intent's camera id matches
     * no entry.
     */
    private int selectPosition;
    private Marker selectMarker;
    private MapView mapView;
    private AMap aMap;
    private int num;
    private ImageButton press_talk;
    private J_Usr mJ_usr;
    /**
     * The action values record which request made the next comment-list response: ACTION_INIT
     * appends and builds a new adapter, ACTION_PUSH prepends, ACTION_LOAD replaces. Both response
     * handlers reset action to ACTION_INIT.
     */
    private static final int ACTION_INIT = 0;
    private static final int ACTION_PUSH = 100;
    private static final int ACTION_LOAD = 200;
    private static final int PHOTO = 300;
    private int action = ACTION_INIT;
    public static final int REQUEST_CODE_LOGIN = 0x66;
    private Context mContext;
    private DanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
    private DanmakuContext danmakuContext;
    /**
     * Texts of type-3 (text) comments waiting to be shown as overlay items, read in order by
     * runnable through the count cursor.
     */
    private List<String> itemText = new ArrayList<>();
    private boolean isAutoPlay = false;//自动播放
    private int mAutoReadPosition;//自动播放的帖子位置
    private int mHandPosition;//手动播放语音的帖子位置
    /**
     * Whether this channel was already liked; loaded per channel in initData from the preference
     * key "live_favour" plus the channel id.
     */
    private boolean isFavour = false;
    /**
     * True while a voice recording is running; AudionotifyDataChanged skips resuming automatic
     * playback while it is set.
     */
    private boolean mIsRecord = false;
    private String mSid;
    /**
     * Recording length handed to stopRecord, later sent as the comment's length field and stored
     * with clen.
     */
    private int voiceTime;
    private boolean isPortrait = true;
    private LinearLayout rl_center;
    private boolean isOpenDan = true;
    private MediaPlayer mMp;
    private LoadingDialog loadingDialog;
    /**
     * Playback offset in milliseconds saved by onAudioPause; -1 means no paused position, and
     * onAudioResume resets it to -1 after it seeks.
     */
    private int mCurrentPlayPosition = -1;
    private VoiceDownloadUtils voiceDownloadUtils;
    private int upLoadType = 0;// 0:图片  1:语音
    private File upLoadFile;
    /**
     * Backing list shared with LiveChatAdapter. It is only changed in place (clear, add, addAll),
     * so the adapter keeps seeing the same list; item clicks, play and notifyAnima index into it.
     */
    private List<LiveChatEntity> liveChatEntities = new ArrayList<>();
    /**
     * Upload server address, cached after the first fetch so later uploads skip the address
     * request in getServerUrl.
     */
    private String urlUpload;
    /**
     * Source of cameraList: 1 uses the user's city camera list, 2 uses
     * CityCamEntity.getHighList(), anything else uses the intent's list.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.layout_road_live);
        EventBus.getDefault().register(this);
        // Cast of the serialized extra; camEntityList.get(position) below needs this extra to be
        // present and non-empty.
        camEntityList = (List<CityCamEntity>) getIntent().getSerializableExtra("list");
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            cameraList = RoadApplication.getInstance().mUser.getAllCityCameraList(1);
        } else if (type == 2) {
            cameraList = CityCamEntity.getHighList();
        } else {
            cameraList = camEntityList;
        }
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view gets the lifecycle onCreate before initMap asks it for its map, and that
        // map is used by the marker loop below.
        mapView.onCreate(savedInstanceState);
        voiceDownloadUtils = new VoiceDownloadUtils();
        voiceDownloadUtils.setAudioDownLoadLister(this);
        if (J_CustomeApplication.get().get(J_Usr.class.getName()) instanceof J_Usr) {
            mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        }
        mSid = "";
        if (mJ_usr != null) {
            mSid = mJ_usr.getSid();
        }
        // initView must run before the marker loop because it sets mContext, which the loop uses
        // to inflate the marker views for cameras that are not selected.
        initView();
        initMap();
        int position = getIntent().getIntExtra("position", 0);
        // With no "position" extra, index 0 is used. getData then starts the comment request and
        // initData resets the panel and starts the video stream.
        selectCityCamera = camEntityList.get(position);
        getData(selectCityCamera.getChannelID());
        initData(selectCityCamera);
        // Finds the selected camera inside cameraList by id. If more than one entry matches, the
        // last match wins.
        for (int i = 0; i < cameraList.size(); i++) {
            CityCamEntity cityCamEntity = cameraList.get(i);
            if (selectCityCamera.getId().equals(cityCamEntity.getId())) {
                selectPosition = i;
            }
        }
        // Draws every camera. The selected one gets a direction arrow rotated toward its heading;
        // the others get the generic view-based icon.
        for (int i = 0; i < cameraList.size(); i++) {
            if (selectPosition == i) {
                LatLng latLng = GPSHelper.getGPSLatLng(cameraList.get(i).getG(), ",");
                selectMarker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_live_right)))
                        .draggable(false));
                // The index stored on the marker is how the click listener maps a tapped marker
                // back to cameraList.
                selectMarker.setObject(i);
                // Angles above 180 use the right-facing arrow, all others the left-facing one. The
                // default of 90 from getRotateAngle gives the left arrow.
                float rag = getRotateAngle(selectCityCamera);
                if (rag > 180) {
                    selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_live_right)));
                } else {
                    selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_live_left)));
                }
                selectMarker.setRotateAngle(rag);
                // Draws the selected marker above overlapping ones.
                selectMarker.setToTop();
            } else {
                LatLng latLng = GPSHelper.getGPSLatLng(cameraList.get(i).getG(), ",");
                View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mark_high, null);
                ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromView(vw)));
                marker.setObject(i);
                // Each non-selected marker animates the camera to itself at zoom 15, but the
                // moveCamera call at the end of onCreate finally centers on the selected marker.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
            }

        }
        // Returning false lets the map run its default marker-click handling; returning true
        // consumes the click.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tap on the marker at the selected position returns at once and reloads
                // nothing. Otherwise the old selection is first reset to the generic icon and zero
                // rotation.
                if (selectMarker != null) {
                    if (selectMarker.getPosition().equals(marker.getPosition())) {
                        return false;
                    } else {
                        View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mark_high, null);
                        ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                        selectMarker.setIcon(BitmapDescriptorFactory.fromView(vw));
                        selectMarker.setRotateAngle(0F);
                    }
                }
                // The stored index selects the new camera before the same-position check, so
                // selectCityCamera is updated even when nothing is reloaded.
                int po = (int) marker.getObject();
                selectCityCamera = cameraList.get(po);
                // A different marker at an index equal to selectPosition only swaps the icon back
                // and consumes the click. A new index reloads comments and video, then gives the
                // tapped marker the heading arrow.
                if (selectPosition == po) {
                    return true;
                } else {
                    selectPosition = po;
                    selectMarker = marker;
                    getData(selectCityCamera.getChannelID());
                    initData(selectCityCamera);
                    float rag = getRotateAngle(selectCityCamera);
                    if (rag > 180) {
                        selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_live_right)));
                    } else {
                        selectMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mk_live_left)));
                    }
                    selectMarker.setRotateAngle(rag);
                    return false;
                }
            }
        });
        // Centers on the selected camera at zoom 16. selectMarker is null only when no cameraList
        // index equals selectPosition, for example when cameraList is empty.
        if (selectMarker != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectMarker.getPosition(), 16));
        }
    }

    /**
     * Binds all views and listeners. It must run before anything uses mContext, loadingDialog or
     * the danmaku parser.
     */
    private void initView() {
        mContext = this;
        loadingDialog = new LoadingDialog(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_fullscreen = (ImageView) findViewById(R.id.iv_fullscreen);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        iv_dan = (ImageView) findViewById(R.id.iv_dan);
        fastLoadVideoView = (CustomTextureView) findViewById(R.id.video);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_center = (LinearLayout) findViewById(R.id.rl_center);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        iv_capture = (ImageView) findViewById(R.id.capture);

        ll_null = (LinearLayout) findViewById(R.id.ll_null);
        rl_selectPM = (RelativeLayout) findViewById(R.id.rl_selectPM);
        rl_selectCamera = (RelativeLayout) findViewById(R.id.rl_selectCamera);
        rl_selectPM.setOnClickListener(this);
        rl_selectCamera.setOnClickListener(this);
        //路况地图--视频框等比展示
        if (RoadApplication.isShowMode) {
            // In show mode the video area is 300dp tall; portraitView later sets it back to 200dp
            // after a rotation.
            rl_video.getLayoutParams().height = DensityUtil.dip2px(this, 300);
        }
        tv_map = (TextView) findViewById(R.id.tv_map);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        edit_message = (EditText) findViewById(R.id.edit_message);
        iv_change_voice = (ImageView) findViewById(R.id.iv_change_voice);
        iv_change_send = (ImageView) findViewById(R.id.iv_change_send);
        li_voice = (LinearLayout) findViewById(R.id.li_voice);
        li_text = (LinearLayout) findViewById(R.id.li_text);
        listView = (XListView) findViewById(R.id.chat_list);
        tv_like_num = (TextView) findViewById(R.id.tv_like_num);
        iv_bg = (SimpleDraweeView) findViewById(R.id.iv_bg);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        ll_camera_error = (LinearLayout) findViewById(R.id.ll_camera_error);
        ll_net_error = (LinearLayout) findViewById(R.id.ll_net_error);
        video_back = (TextView) findViewById(R.id.video_back);
        tv_num = (TextView) findViewById(R.id.tv_num);
        press_talk = (ImageButton) findViewById(R.id.press_talk);
        mDanmakuView = (DanmakuView) findViewById(R.id.danmuView);
        // The parser starts empty, so every overlay item is added at runtime through addDanmaku.
        mParser = createParser(null);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {
                // When the overlay finishes drawing and texts remain, count is rewound to 0 and
                // the runnable starts again from the first text, so the comments loop.
                if (itemText.size() > 0) {
                    count = 0;
                    handler.post(runnable);
                }
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void prepared() {
                // The overlay starts only after prepare below has finished and reported prepared.
                mDanmakuView.start();
            }
        });
        danmakuContext = DanmakuContext.create();
        mDanmakuView.prepare(mParser, danmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
        mDanmakuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        listView.setPullRefreshEnable(true);
        // Pull-to-refresh loads earlier comments through onRefresh. Load-more is switched off
        // here, so onLoadMore runs only if it is enabled elsewhere.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        iv_back.setOnClickListener(this);
        iv_fullscreen.setOnClickListener(this);
        tv_map.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        video_back.setOnClickListener(this);
        iv_capture.setOnClickListener(this);
        findViewById(R.id.ll_fresh).setOnClickListener(this);


        press_talk.setOnTouchListener(new ButtonLongClick());
        iv_dan.setOnClickListener(this);
        tv_like_num.setOnClickListener(this);
        findViewById(R.id.ll_pl).setOnClickListener(this);
        edit_message.setOnClickListener(this);
        // Not focusable, so a tap reaches onClick (login prompt or "feature not yet available"
        // toast) and no keyboard opens.
        edit_message.setFocusable(false);
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ll_pic.setVisibility(View.GONE);
                }
            }
        });
        edit_message.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends the message on key-up and consumes both key-down and key-up, so no
                // newline is typed and the message is sent once per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onClick(iv_change_send);
                    }
                    return true;
                }
                return false;
            }
        });
        fastLoadVideoView.setmOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // The placeholder image and spinner are hidden when buffering ends or the first
                // video frame renders.
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    iv_bg.setVisibility(View.GONE);
                    pb_loading.setVisibility(View.GONE);
                }
                return false;
            }
        });
        fastLoadVideoView.setmOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Playback errors start a LiveIONet request for the current stream URL. Returning
                // false leaves the player's default error handling in place.
                new LiveIONet(selectCityCamera.getU()).execute(true);
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by the list are one higher than the entry index, so position
                // 1 opens entry 0. Only type-0 (image) comments open the larger viewer, using the
                // content as the URL.
                LiveChatEntity liveChatEntity = liveChatEntities.get(position - 1);
                if (liveChatEntity.getCtype() == 0) {
                    Intent intent = new Intent(RoadLiveActivity.this, LargerImgVideoActivity.class);
                    intent.putExtra("url", liveChatEntity.getContent());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Both branches return a parser whose parse() yields an empty Danmakus, so the loaded data
     * source is kept only on the parser. A load error is printed and the parser is still built
     * from the loader's data source.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BaseDanmakuParser() {

            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }


    /**
     * 初始化地图，设置交通图、隐藏地图控件、禁止地图旋转
     */
    private void initMap() {
        // Turns on the traffic layer and turns off zoom buttons, tilt and rotation. aMap stays
        // null if mapView is missing, and later map calls need it.
        if (mapView != null) {
            aMap = mapView.getMap();
            aMap.setTrafficEnabled(true);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
        }
    }

    /**
     * Setting ACTION_INIT first makes the response append to liveChatEntities and build a fresh
     * adapter; "0" is the offset, so the list starts from the beginning.
     */
    private void getData(String getChannelID) {
        action = ACTION_INIT;
        new LivePLListNet(mSid, getChannelID, "0").execute(true);
    }

    /**
     * Resets the panel for a new camera: spinner and placeholder on, error panels off, counts
     * zeroed, old comments and overlay texts cleared. Nothing happens for a null camera.
     */
    private void initData(CityCamEntity camEntity) {
        if (camEntity != null) {
            pb_loading.setVisibility(View.VISIBLE);
            iv_bg.setVisibility(View.VISIBLE);
            ll_camera_error.setVisibility(View.GONE);
            ll_net_error.setVisibility(View.GONE);
            tv_like_num.setText("0");
            tv_chat.setText("评论（0）");
            itemText.clear();
            // The list is cleared only after an adapter exists. On the first call it is already
            // empty.
            if (null != liveChatAdapter) {
                liveChatEntities.clear();
                liveChatAdapter.notifyDataSetChanged();
            }
            // Liked state is per channel. Only the liked icon is set here: when the new channel is
            // not liked, tv_like_num keeps whatever drawable it already had.
            isFavour = (boolean) SharedPreferencesUtils.getParam(this, "live_favour" + camEntity.getChannelID(), false);
            if (isFavour) {
                Drawable image = getResources().getDrawable(R.drawable.live_like_select);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tv_like_num.setCompoundDrawables(image, null, null, null);
            }
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy hierarchy = builder.setProgressBarImage(new AnimationLoadingDrawable(this))
                    .setFailureImage(R.drawable.load_logo)
                    .build();
            iv_bg.setHierarchy(hierarchy);
            // The snapshot URL shows with an animated loading drawable and falls back to the app
            // logo if it fails to load.
            iv_bg.setImageURI(Uri.parse(camEntity.getTu()));
            tv_address.setText(camEntity.getLoc());
            tv_distance.setText(camEntity.getV() + "人观看");
            // Switching cameras replaces the stream path and starts playback at once; the info
            // listener hides the placeholder when frames arrive.
            fastLoadVideoView.setVideoPath(camEntity.getU());
            fastLoadVideoView.start();
        }
    }

    /**
     * Returns the heading from the camera's position g toward its second point fg, as computed by
     * GPSHelper.getRag. If either string is empty it returns 90, which gives the left arrow.
     */
    private float getRotateAngle(CityCamEntity camEntity) {
        float rag = 90;
        if (!StringUtils.isEmpty(camEntity.getG()) && !StringUtils.isEmpty(camEntity.getFg())) {
            LatLng nowLatLng = GPSHelper.getGPSLatLng(camEntity.getG(), ",");
            LatLng endLatLng = GPSHelper.getGPSLatLng(camEntity.getFg(), ",");
            rag = GPSHelper.getRag(endLatLng, nowLatLng);
        }
        return rag;
    }

    /**
     * 切换评论/地图显示
     */
    void selectChat(boolean isChat) {
        tv_chat.setTextColor(getResources().getColor(isChat ? R.color.green_dark : R.color.gray_9e));
        tv_map.setTextColor(getResources().getColor(isChat ? R.color.gray_9e : R.color.green_dark));
        ll_chat.setVisibility(isChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes every registered click. Comment actions first check login and open the login screen
     * with the REQUEST_CODE_LOGIN code when the user is not signed in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.video_back:
                video_back.setVisibility(View.GONE);
                // Only the orientation is requested here; the layout changes happen in
                // onConfigurationChanged.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_fullscreen:
                video_back.setVisibility(View.VISIBLE);
                // isPortrait is set by landscapeView and portraitView, so the fullscreen button
                // always asks for the orientation opposite to the current layout.
                if (isPortrait) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.iv_change_voice:
                if (li_voice.getVisibility() == View.GONE) {
                    li_text.setVisibility(View.GONE);
                    li_voice.setVisibility(View.VISIBLE);
                    KeyBoardUtils.closeKeybord(this, edit_message);
                    iv_change_voice.setImageResource(R.drawable.selector_ic_keyboard);
                } else {
                    li_text.setVisibility(View.VISIBLE);
                    li_voice.setVisibility(View.GONE);
                    KeyBoardUtils.openKeybord(this, edit_message);
                    iv_change_voice.setImageResource(R.drawable.selector_ic_voice);
                }
                ll_pic.setVisibility(View.GONE);
                break;
            case R.id.edit_message:
            case R.id.ll_pl:
                // When the user is logged in, the text box and comment bar only show a "feature
                // not yet available" toast.
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                } else {
                    ToastUtils.showLongToast(mContext, "功能暂未开通，敬请期待");
                }
                break;
            case R.id.chating_morePanel:
                KeyBoardUtils.closeKeybord(this, edit_message);
                // Toggles the attachment panel and always returns to text-input mode with the
                // keyboard closed.
                if (ll_pic.getVisibility() == View.GONE) {
                    ll_pic.setVisibility(View.VISIBLE);
                } else {
                    ll_pic.setVisibility(View.GONE);
                }
                li_text.setVisibility(View.VISIBLE);
                li_voice.setVisibility(View.GONE);
                break;
            case R.id.iv_change_send:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                } else {
                    if (!StringUtils.isEmpty(edit_message.getText().toString())) {
                        // Blank input is ignored, and input longer than 20 characters is rejected
                        // with a length-limit toast. Length is measured before trimming, so
                        // surrounding spaces count toward the limit.
                        if (edit_message.getText().toString().length() > 20) {
                            ToastUtils.showStringToast(this, "超出评论文字长度限制");
                            return;
                        }
                        // createEntity is kept so the comment-success event can append it locally
                        // without a new fetch. Type 3 marks a text comment, the same type the
                        // overlay reads.
                        createEntity = setTextData(edit_message.getText().toString().trim(), 3);
                        new LiveCreatePLNet(mJ_usr.getSid(), mJ_usr.getId(), mJ_usr.getName(),
                                mJ_usr.getHead_img(), selectCityCamera.getChannelID(),
                                edit_message.getText().toString().trim(), "3", "", "").execute(true);
                        edit_message.setText("");
                    }
                }
                break;
            case R.id.tv_map:
                selectChat(false);
                break;
            case R.id.tv_chat:
                selectChat(true);
                break;
            case R.id.ll_fresh:
                fastLoadVideoView.setVideoPath(selectCityCamera.getU());
                fastLoadVideoView.start();
                pb_loading.setVisibility(View.VISIBLE);
                ll_net_error.setVisibility(View.GONE);
                break;
            case R.id.tv_like_num:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                } else {
                    // An already liked channel sends nothing and only shows the like-success
                    // toast; otherwise a like request goes out and event 6005 records the like.
                    if (isFavour) {
                        ToastUtils.showStringToast(this, "点赞成功");
                    } else {
                        if (!loadingDialog.isShowing())
                            loadingDialog.show();
                        new LiveFavourNet(mJ_usr.getSid(), selectCityCamera.getChannelID()).execute(true);
                    }
                }
                break;
            case R.id.capture:
                // Takes a still frame from the video view through BitmapUtil.
                BitmapUtil.getBitmap(this, fastLoadVideoView);

                break;
            case R.id.iv_dan:
                // Turning the overlay off hides it and stops the batch runnable; turning it on
                // restarts from the current count, and does so only when texts exist.
                if (isOpenDan) {
                    iv_dan.setImageResource(R.drawable.live_dan_close);
                    mDanmakuView.hide();
                    handler.removeCallbacks(runnable);
                } else {
                    iv_dan.setImageResource(R.drawable.live_dan_open);
                    mDanmakuView.show();
                    if (itemText.size() > 0) {
                        handler.post(runnable);
                    }
                }
                isOpenDan = !isOpenDan;
                break;

            case R.id.rl_selectPM:
                // The gallery intent is launched only if some activity can handle it; otherwise a
                // toast is shown and the device model is reported as an error.
                Intent intent = IntentUtils.getSysGalleryIntent();
                if (IntentUtils.isValidIntent(intent, this)) {
                    startActivityForResult(intent, PHOTO);
                } else {
                    ToastUtils
                            .showStringToast(this, "打开系统相册异常，请重试或使用其他方式!");
                    MobclickAgent.reportError(this,
                            "Open system gallery exception and mobile model is " + Build.MODEL);
                }
                break;
            case R.id.rl_selectCamera:
                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Result code TAKE_PHOTO; with no output URI, the camera app returns only a
                // thumbnail bitmap in the "data" extra.
                intent_photo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent_photo, TAKE_PHOTO);
                break;
            default:
                break;
        }
    }


    /**
     * Android calls this only when the activity declares it handles orientation changes itself.
     * The layout is then rebuilt by landscapeView or portraitView instead of recreating the
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView();// 切换到横屏要处理的逻辑
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitView();// 切换到竖屏要处理的逻辑
        }
    }

    /**
     * Marks the pending upload as an image (type 0) and starts the upload chain; upLoadFile must
     * already be set.
     */
    public void onImageSelected() {
        ll_pic.setVisibility(View.GONE);
        upLoadType = 0;
        getServerUrl();
    }

    /**
     * The camera and gallery results start an image upload and return early. The login result
     * refreshes mJ_usr and mSid, then falls through to the screenshot check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data != null && data.getExtras() != null) {
                // Saves the thumbnail as a JPEG named by the current time under the app's images
                // folder on external storage, creating the folder first.
                Bitmap bmp = (Bitmap) data.getExtras().get("data");
                String root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
                File file = new File(root);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = root + "/" + System.currentTimeMillis() + ".jpg";
                BitmapUtil.saveBitmap(bmp, fileName);
                upLoadFile = new File(fileName);
            }

            // Runs even when no extras came back; upLoadFile then keeps any earlier value, and
            // uploadFile sends only an existing, non-empty file.
            onImageSelected();
            return;
        } else if (requestCode == PHOTO) {
            // A cancelled pick gives null data and uploads nothing. The picked URI is resolved to
            // a file path through MediaStoreUtils.
            Uri imageUri = data != null ? data.getData() : null;
            if (imageUri != null) {
                String filepath = MediaStoreUtils.getPath(this, imageUri);
                upLoadFile = new File(filepath);
                onImageSelected();
            }
            return;
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // After login, the user object and session id are read again. mSid falls back to an
            // empty string when there is no user or no sid.
            if (J_CustomeApplication.get().get(J_Usr.class.getName()) instanceof J_Usr) {
                mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
            }
            mSid = "";
            if (mJ_usr != null && !TextUtils.isEmpty(mJ_usr.getSid())) {
                mSid = mJ_usr.getSid();
            }
        }
        // Any other result carrying action "screenshot" opens the screenshot dialog.
        if (data != null) {
            String action = data.getStringExtra("action");
            if (action != null && action.equals("screenshot")) {
                Dialog dialog = DialogUtil.screenShotDialog(this);
                dialog.show();
            }
        }
    }


    /**
     * Full-screen layout: hides the comment bar, top bar, center panel and map, sets the
     * fullscreen window flag, and stretches the video to fill the parent.
     */
    private void landscapeView() {
        video_back.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isPortrait = false;
        findViewById(R.id.ll_pl).setVisibility(View.GONE);
        rl_center.setVisibility(View.GONE);
        rl_top.setVisibility(View.GONE);
        iv_fullscreen.setImageResource(R.drawable.traffic_ic_small);
        mapView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_video.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_video.setLayoutParams(params);
    }

    /**
     * Clears the fullscreen and no-limits window flags, brings back the hidden panels and map, and
     * sets the video height back to 200dp.
     */
    private void portraitView() {
        video_back.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isPortrait = true;
        rl_center.setVisibility(View.VISIBLE);
        rl_top.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_pl).setVisibility(View.VISIBLE);
        iv_fullscreen.setImageResource(R.drawable.traffic_ic_fullscreen);
        mapView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_video.getLayoutParams();
        params.height = DensityUtil.dip2px(RoadApplication.getInstance(), 200);
        rl_video.setLayoutParams(params);
    }


    /**
     * Cancels pending recording-timer messages first. Back then closes an open attachment panel;
     * in landscape it asks for portrait instead of leaving; in portrait it finishes.
     */
    @Override
    public void onBackPressed() {
        mHandler.removeCallbacksAndMessages(null);
        if (ll_pic.getVisibility() == View.VISIBLE) {
            ll_pic.setVisibility(View.GONE);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Unregisters from EventBus, destroys the map and stops playback. Deleting the comment cache
     * is wrapped so that a failure there does not escape onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        try {
            fastLoadVideoView.stopPlayback();
            FileUtils.deleteDirectory(new File(J_FileUtils.COMMENTS_CACHE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cursor into itemText for the batch runnable. It is rewound to 0 whenever the texts are
     * rebuilt or drawing finishes.
     */
    int count = 0;
    Handler handler = new Handler();

    //每隔2秒分批添加3条弹幕
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run adds up to three texts, then either stops or runs again after 2 seconds.
            // Example with 5 texts: the first run adds 0 to 2 (count 3), the second adds 3 and 4,
            // hits count 6 > 5 and stops. With exactly 3 texts, one extra empty run happens before
            // it stops.
            int start = count;
            for (int i = start; i < start + 3; i++) {
                count++;
                if (count > itemText.size()) {
                    break;
                }
                addDanmaku(itemText.get(i), false);
            }
            if (count > itemText.size()) {
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(runnable, 2000);
            }
        }
    };
    /**
     * The last comment built locally, waiting for the create-comment success event to append it.
     */
    private LiveChatEntity createEntity;

    /**
     * EventBus delivers network results here on the main thread, and the event id selects the
     * handling. Several branches call loadingDialog.dismiss() directly, so that dialog must
     * already exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 1080:
                // The upload server address arrives as a string and is cached; the pending upload
                // then continues in uploadFile.
                urlUpload = (String) baseEvent.getObject();
                uploadFile();
                break;
            case 1081:
                ToastUtils.showLongToast(mContext, getString(R.string.get_server_fail));
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                break;
            case 1073:
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                break;
            case 1072:
                // A string URL arrives here, a local comment is built with the pending upload
                // type, the recorder's file is saved onto the entity, and a create-comment request
                // is sent with the voice length.
                String dataUrl = (String) baseEvent.getObject();
                createEntity = setTextData(dataUrl.trim(), upLoadType);
                createEntity.saveAudioFileToLocal(J_AudioRecorder.getInstance().getRecordFile());
                createEntity.setClen(voiceTime + "");
                new LiveCreatePLNet(mJ_usr.getSid(), mJ_usr.getId(), mJ_usr.getName(),
                        mJ_usr.getHead_img(), selectCityCamera.getChannelID(),
                        dataUrl, upLoadType + "", "", voiceTime + "").execute(true);
                break;
            case 7048:
                pb_loading.setVisibility(View.GONE);
                if (baseEvent.getObject() != null) {
                    // The object is cast to an int: the value 404 shows the camera-error panel,
                    // and any other value or no object shows the network-error panel.
                    if ((int) baseEvent.getObject() == 404) {
                        ll_camera_error.setVisibility(View.VISIBLE);
                    } else {
                        ll_net_error.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_net_error.setVisibility(View.VISIBLE);
                }

                break;
            case 6001:
                loadingDialog.dismiss();
                JSONObject jsonObject = (JSONObject) baseEvent.getObject();
                if (jsonObject != null) {
                    // The response needs rc "0". It supplies sum (comment count), zan (likes) and
                    // list (comment JSON objects); the empty-list panel is hidden only when sum is
                    // positive.
                    if (jsonObject.optString("rc").equals("0")) {
                        List<LiveChatEntity> arrayList = new ArrayList<>();
                        num = jsonObject.optInt("sum");
                        if (num > 0) {
                            ll_null.setVisibility(View.GONE);
                        }
                        zan = jsonObject.optInt("zan");
                        tv_like_num.setText(zan + "");
                        tv_chat.setText("评论（" + num + "）");
                        JSONArray items = jsonObject.optJSONArray("list");
                        if (items != null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject data = items.optJSONObject(i);
                                arrayList.add(new LiveChatEntity(data));
                            }
                        }
                        // Sorting uses LiveChatEntity's own ordering before the merge.
                        Collections.sort(arrayList);
                        switch (action) {
                            // Initial load: appends to the shared list, builds a new adapter wired
                            // to the click and download callbacks, and scrolls to the end.
                            case ACTION_INIT:
                                liveChatEntities.addAll(arrayList);
                                liveChatAdapter = new LiveChatAdapter(this, liveChatEntities);
                                liveChatAdapter.setOnItemClickLister(this);
                                liveChatAdapter.setVoiceDownloadUtils(voiceDownloadUtils);
                                listView.setAdapter(liveChatAdapter);
                                listView.setSelection(liveChatEntities.size());
                                break;
                            // Pull-to-refresh: older comments go to the front of the list, and the
                            // offset sent was the current list size.
                            case ACTION_PUSH:
                                listView.stopRefresh();
                                liveChatEntities.addAll(0, arrayList);
                                liveChatAdapter.notifyDataSetChanged();
                                break;
                            // Load-more refetches from offset 0 and replaces the whole list.
                            case ACTION_LOAD:
                                listView.stopLoadMore();
                                liveChatEntities.clear();
                                liveChatEntities.addAll(arrayList);
                                liveChatAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }

                        // The overlay queue is rebuilt from all type-3 comments in the merged list
                        // and restarted from index 0, so texts are never queued twice across
                        // responses.
                        itemText.clear();
                        count = 0;
                        for (LiveChatEntity liveChatEntity : liveChatEntities) {
                            if (liveChatEntity.getCtype() == 3) {
                                itemText.add(liveChatEntity.getContent());
                            }
                        }
                        // While the overlay is switched off it stays hidden and the runnable is
                        // not started; toggling it on resumes it.
                        if (!isOpenDan) {
                            mDanmakuView.hide();
                        } else {
                            handler.removeCallbacks(runnable);
                            if (itemText.size() > 0) {
                                handler.post(runnable);
                            }
                        }
                    } else if (jsonObject.optString("rc").equals("500")) {
                    }
                }
                // Reset after every response, success or not, so a later response defaults to
                // initial-load merging.
                action = ACTION_INIT;
                break;
            case 6002:
                loadingDialog.dismiss();
                // On failure, whichever list gesture was pending is stopped and the matching toast
                // shown.
                if (action == ACTION_LOAD) {
                    listView.stopLoadMore();
                    ToastUtils.showStringToast(this, "刷新失败");
                } else if (action == ACTION_PUSH) {
                    listView.stopRefresh();
                    ToastUtils.showStringToast(this, "加载失败");
                }
                action = ACTION_INIT;

                break;
            case 6003:
                selectChat(true);
                loadingDialog.dismiss();
                ToastUtils.showStringToast(this, "评论成功");
                // The comment count increases only locally. Text comments also join the overlay
                // queue and show at once in the "me" color.
                if (createEntity != null) {
                    num++;
                    ll_null.setVisibility(View.GONE);
                    tv_chat.setText("评论（" + num + "）");
                    liveChatEntities.add(createEntity);
                    liveChatAdapter.notifyDataSetChanged();
                    if (createEntity.getCtype()==3){
                        itemText.add(createEntity.getContent());
                        addDanmaku(createEntity.getContent(), true);
                    }
                    listView.setSelection(liveChatEntities.size());
                }
                break;
            case 6004:
                loadingDialog.dismiss();
                ToastUtils.showStringToast(this, "评论失败");
                break;
            case 6005:
                loadingDialog.dismiss();
                // The like is stored per channel so initData shows the liked icon next time; the
                // shown count is the fetched zan plus 1.
                SharedPreferencesUtils.setParam(this, "live_favour" + selectCityCamera.getChannelID(), true);
                Drawable image = getResources().getDrawable(R.drawable.live_like_select);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                tv_like_num.setCompoundDrawables(image, null, null, null);
                tv_like_num.setText((zan + 1) + "");
                break;
            case 6006:
                loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Sends upLoadFile to urlUpload. Without a user it dismisses the dialog and opens login
     * instead; a missing or empty file sends nothing.
     */
    void uploadFile() {
        if (mJ_usr == null) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
            return;
        }
        if (upLoadType == 1) {
            // For voice, the file is always re-read from the recorder, replacing any image file
            // chosen earlier.
            upLoadFile = new File(J_AudioRecorder.getInstance().getRecordFile());
        }
        if (upLoadFile != null && upLoadFile.exists() && upLoadFile.length() > 0) {
            new UpLoadFileNet(urlUpload, 15, mJ_usr.getId(), upLoadFile).execute(true);
        }
    }

    /**
     * Adds one right-to-left scrolling item. Own comments use the green color and all others use
     * opaque white.
     */
    private void addDanmaku(String content, boolean isMe) {
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // add current danmaku's content
        StringBuffer sb = new StringBuffer();
        sb.append(content);
        danmaku.text = sb.toString();
        danmaku.padding = 5;
        danmaku.priority = 1;
        // Scheduled 100 ms after the parser timer's current time, so the item appears almost at
        // once.
        danmaku.setTime(mParser.getTimer().currMillisecond + 100); // start time in millisecond
        // Text size depends on the display density: at density 3.0 it is 18 × 2.4 = 43.2; at 2.0
        // it is 25.2.
        danmaku.textSize = 18f * (mParser.getDisplayer().getDensity() - 0.6f);
        if (isMe) {
            danmaku.textColor = getResources().getColor(R.color.green_dark);
        } else {
            danmaku.textColor = 0xFFFFFFFF;
        }
        mDanmakuView.addDanmaku(danmaku);

    }


    /**
     * Builds the local copy of a comment the user just sent: id from the current time, the current
     * user's name and avatar, the current channel, the type as a string, and floor num + 1. It
     * closes the keyboard and needs mJ_usr to be non-null.
     */
    private LiveChatEntity setTextData(String content, int type) {
        KeyBoardUtils.closeKeybord(this, edit_message);
        return new LiveChatEntity(DateUtil.getNowTime() + "", mJ_usr.getId(), mJ_usr.getName(),
                mJ_usr.getHead_img(),
                DateUtil.getString(DateUtil.getNowTime() / 1000),
                content, selectCityCamera.getChannelID(), "" + type, "", "", "" + (num + 1));
    }


    /**
     * Asks for comments before the ones already loaded, using the current list size as the offset;
     * the response is prepended under ACTION_PUSH.
     */
    @Override
    public void onRefresh() {
        action = ACTION_PUSH;
        loadingDialog.show();
        new LivePLListNet(mSid, selectCityCamera.getChannelID(), liveChatEntities.size() + "").execute(true);
    }

    /**
     * Refetches from offset 0; the response replaces the list under ACTION_LOAD.
     */
    @Override
    public void onLoadMore() {
        action = ACTION_LOAD;
        loadingDialog.show();
        new LivePLListNet(mSid, selectCityCamera.getChannelID(), "0").execute(true);
    }

    /**
     * A tap on a voice item plays only after its download has finished (status 3, set in
     * onSuccess), and only when automatic playback is off.
     */
    @Override
    public void onClickLister(final int position) {
        if (3 == liveChatEntities.get(position).getVoice_status()) {
            if (!isAutoPlay) {
                play(position);
            }
        }
    }

    /**
     * Download callback: each entry with the matching id gets its content replaced by the local
     * file path and is marked playable (status 3), which play later uses as the data source.
     */
    @Override
    public void onSuccess(int size, String id, String path) {
        for (LiveChatEntity createEntity : liveChatEntities) {
            if (id.equals(createEntity.getId())) {
                createEntity.setContent(path);
                createEntity.setVoice_status(3);
            }
        }
    }

    @Override
    public void onFail(int size, String id) {
    }


    /**
     * Stops recording, then lets automatic playback continue. It rejects an empty file and any
     * length of 1 or less; otherwise it marks the upload as voice and starts the upload chain.
     */
    void stopRecord(int time) {
        tv_num.setVisibility(View.GONE);
        J_AudioRecorder.getInstance().stopRecordAndFile();
        mIsRecord = false;
        AudionotifyDataChanged();
        if (J_AudioRecorder.getInstance().getRecordFileSize() <= 0) {
            ToastUtils.showStringToast(mContext, getString(R.string.j_sq));
        } else {
            if (time <= 1) {
                ToastUtils.showStringToast(mContext, getString(R.string.j_need_time));
            } else {
                voiceTime = time;
                upLoadType = 1;
                //发送聊天语音
                getServerUrl();
            }
        }
    }

    /**
     * Fetches the upload address only once. Without a network connection it shows a toast and
     * fails; once urlUpload is set, uploads go straight to uploadFile.
     */
    public void getServerUrl() {
        if (urlUpload == null) {
            if (CommonUtils.hasNetWork(this)) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                new GetServerUrlNet(79).execute(true);
            } else {
                ToastUtils.showStringToast(this, getString(R.string.toast_no_network));
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        } else {
            uploadFile();
        }
    }


    /**
     * 按钮onTouch监听器
     */
    class ButtonLongClick implements View.OnTouchListener {
        /**
         * lastY is the y where the touch started and cancelled marks a slide-up cancel. Both
         * persist across the events of one touch.
         */
        int lastY;
        boolean cancelled = false;

        public ButtonLongClick() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press starts recording, release sends it, and sliding up more than 10 pixels
            // discards it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAnima();
                    cancelled = false;
                    lastY = (int) event.getY();
                    mIsRecord = true;
                    // The recorder reports progress to mHandler. Any status other than 1000 is
                    // treated as a failed start; on success the counter appears and auto-played
                    // audio is paused.
                    int status = J_AudioRecorder.getInstance()
                            .startRecordAndFile(mHandler);
                    if (status != 1000) {
                        mIsRecord = false;
                    } else {
                        tv_num.setVisibility(View.VISIBLE);
                        onAudioPause();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // stop() ends recording; the length later arrives as handler message 1, which
                    // calls stopRecord.
                    if (!cancelled) {
                        J_AudioRecorder.getInstance().stop();
                        stopAnima();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Cancelling sets cancelled, so the following up or cancel event does not call
                    // stop() a second time.
                    if (lastY - event.getY() > 10) {
                        stopAnima();
                        tv_num.setVisibility(View.GONE);
                        onAudioResume();
                        J_AudioRecorder.getInstance().stopRecordAndFile();
                        cancelled = true;
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }

    }

    /**
     * Gives the talk button an endless, very slight pulse (scale 1.0 to 1.01 around its center,
     * 900 ms) while recording.
     */
    void startAnima() {
        Log.d(TAG, "startAnima");
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.01f, 1.0f, 1.01f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(900);
        sa.setRepeatCount(ScaleAnimation.INFINITE);
        press_talk.startAnimation(sa);
    }

    void stopAnima() {
        Log.d(TAG, "stopAnima");
        press_talk.clearAnimation();
    }

    /**
     * Recorder timer messages: what 2 only updates the counter, while what 1 also finishes the
     * recording with a length of 9 minus the value.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 录音计时，1 时结束录音
            int time = 0;
            if (msg.obj != null) {
                time = (Integer) msg.obj;
            }
            switch (msg.what) {
                case 1:
                    tv_num.setText("" + time);
                    // Example: a value of 3 gives stopRecord(6); any value of 8 or more gives a
                    // length of 1 or less, which stopRecord rejects as too short.
                    stopRecord(9 - time);
                    break;

                case 2:
                    tv_num.setText(time + "");
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Resumes only automatic playback that onAudioPause paused. The player is started, seeked to
     * the saved offset, and the offset cleared.
     */
    public void onAudioResume() {
        if (mMp != null && isAutoPlay && mCurrentPlayPosition != -1) {
            mMp.start();
            if (mCurrentPlayPosition != -1) {
                mMp.seekTo(mCurrentPlayPosition);
            }
            mCurrentPlayPosition = -1;
        }
    }

    /**
     * Pauses any playing voice, clears the playing mark on the auto-play entry and saves the
     * offset for onAudioResume.
     */
    public void onAudioPause() {
        if (mMp != null && mMp.isPlaying()) {
            mMp.pause();
            notifyAnima(false, mAutoReadPosition);
            mCurrentPlayPosition = mMp.getCurrentPosition();
        }
    }

    /**
     * Called after recording stops. It creates the player if needed and, when auto-play is on and
     * nothing is playing, moves to the next entry.
     */
    public void AudionotifyDataChanged() {
        if (!mIsRecord) {
            if (mMp == null) {
                initMediaPlayer();
            }
            if (mMp != null && isAutoPlay && !mMp.isPlaying()) {
                playNext();
            }
        }
    }


    /**
     * Plays the current auto-play entry and then increments the index, so mAutoReadPosition always
     * points one past the entry playing.
     */
    void playNext() {
        if (isAutoPlay && mAutoReadPosition < liveChatEntities.size()) {
            J_CustomeApplication.get().log("play position :" + mAutoReadPosition);
            play(mAutoReadPosition++);
        }
    }

    /**
     * Sets an entry's playing flag for the adapter's animation; indexes past the end of the list
     * are ignored.
     */
    void notifyAnima(boolean play, int position) {
        if (position > liveChatEntities.size() - 1)
            return;
        liveChatEntities.get(position).setIsPlaying(play);
        liveChatAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the single shared player on the music stream. Its completion listener drives both
     * the animation reset and the move to the next entry.
     */
    void initMediaPlayer() {
        mMp = new MediaPlayer();
        mMp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                return false;
            }
        });
        mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With auto-play the finished entry is mAutoReadPosition - 1 (play(2) leaves 3, so
                // entry 2 is cleared); otherwise it is the last manual position.
                notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                playNext();
            }
        });
        mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
    }

    /**
     * Stops any current playback, resets the player and plays the entry's content synchronously.
     * Content holds a local path after onSuccess, and prepare blocks until the source is ready.
     */
    void play(int position) {
        if (mMp == null) {
            initMediaPlayer();
        }

        if (mMp.isPlaying()) {
            mMp.pause();
            mMp.stop();
        }
        // The reset is needed before setDataSource can be called again on a player that was used
        // before.
        mMp.reset();
        try {
            notifyAnima(true, position);
            if (!isAutoPlay) {
                mHandPosition = position;
            }
            // An IOException from the source or prepare is printed and nothing plays, but the
            // entry keeps its playing flag.
            mMp.setDataSource(liveChatEntities.get(position).getContent());
            mMp.prepare();
            mMp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The live stream is stopped while the activity is in the background, and onResume starts it
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fastLoadVideoView != null && fastLoadVideoView.isPlaying()) {
            fastLoadVideoView.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fastLoadVideoView != null && !fastLoadVideoView.isPlaying()) {
            fastLoadVideoView.start();
        }
    }
}
