/*
 * Runs the map-based voice channel screen: it joins a channel room, shows photo markers and (in
 * channel type "3") member markers on a shared map, plays incoming channel voice messages one
 * after another, and records press-and-hold voice messages. initData reads the saved room id, type
 * and position, starts the room join with JoinLiveRoomNet and requests photos. The room result
 * arrives at JoinRoomCallBack, which saves the room, builds the member list and registers with IM;
 * RegisterBelroriaSocketAck then joins the IM room. IM traffic comes in as local broadcasts to
 * mReceiver. Voice messages are parsed on a single-thread executor, then played at once when
 * mMediaPlayer is null or queued, and the completion callback pulls the next one. mHandler applies
 * countdown and playback changes to the views.
 */
package com.belroria.roadleader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;
import com.sd.util.J_IMUtil;
import com.sd.util.J_Map;
import com.sd.util.SchemeUtils;
import com.sd.util.recorder.J_AudioRecorder;
import com.sd.widget.J_InteractiveWidget;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.ChannelListActivity;
import com.belroria.roadleader.activity.CitySelectActivity;
import com.belroria.roadleader.adapter.FriendListAdapter;
import com.belroria.roadleader.bean.LeaveChannelEvent;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetPicListNet;
import com.belroria.roadleader.net.GetUserInfoNet;
import com.belroria.roadleader.net.JoinLiveRoomNet;
import com.belroria.roadleader.utils.AnimationUtil;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.DialogFriend;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.BelroriaSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * desc:互动界面主框架
 */
@Deprecated
public class InteractiveFragment extends Fragment implements View.OnClickListener, J_InteractiveWidget.J_OnListOpenOrCloseCallback, J_IMUtil.OnConnectListener, IBelroriaSocketAck, FriendListAdapter.OnItemClickListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Log tag used by every LogUtils and Log call in this fragment.
     */
    private String TAG = InteractiveFragment.class.getSimpleName();
    private ImageView iv_loc, iv_volume, iv_channel, iv_tel, iv_center, iv_leave;
    private ImageView vShare;
    private SimpleDraweeView drawer_layout;
    /**
     * Room id of the joined channel; "2" until initData loads the saved value, and empty after
     * leaveRoom, which makes joinRoom and leaveRoom skip their requests through
     * StringUtils.isValid.
     */
    private String roomID = "2";
    private String channelType = "2";
    private String channelName = "";
    /**
     * timeCount is the recording countdown in seconds, reset to 10 after each recording; position
     * is the channel's index handed to ChannelListActivity and saved with the room, set to -1
     * after leaving.
     */
    private int timeCount = 10, position = 1;
    /**
     * While isLeave is true mReceiver ignores every broadcast; reJoin is set by a successful join
     * and cleared by joinRoom and leaveRoom, so a later leave result re-joins only if this
     * fragment did not ask to leave itself.
     */
    private boolean isLeave = false, reJoin = false;
    /**
     * While set, room results, member join broadcasts and photo results are dropped.
     */
    private boolean isInteractModuleHidden = false;//互动模块是否隐藏标记
    private LoadingDialog loadingDialog;
    private TextureMapView mapView;
    private AMap aMap;
    private J_InteractiveWidget interactiveWidget;
    private ViewGroup fragment_cont;
    private ImageView iv_refresh;
    private User user;

    /**
     * Used only as a mHandler message code, so it does not clash with the request code of the same
     * value, which is used only for activity results.
     */
    private static final int ACTION_TIME = 100;//定时器刷新倒计时
    /**
     * Countdown timer owned by the recording gesture; created in setText and cancelled and nulled
     * when the finger lifts or slides up.
     */
    private Timer timer;
    private TextView tv_num;
    private LinearLayout li_friends;
    FriendListAdapter friendListAdapter;
    List<FriendEntity> friendList;
    private RecyclerView recyclerView;
    private RotateAnimation rotateAnimation;
    private Context context;
    public static final int INTENT_REQUEST_CODE_CHANNEL_LIST = 100;
    /**
     * Audio_START makes mHandler show the current speaker's head image, duration and an animated
     * wave; Audio_STOP stops the wave and, with no last voice, resets the display.
     */
    public static final int Audio_START = 1000;//准备播放
    public static final int Audio_STOP = 2000;//停止播放
    private TextView tv_time;
    /**
     * Duration in seconds and head image URL of the voice about to play; both are set before
     * Audio_START is posted because the handler reads them from these fields.
     */
    private int play_time;
    private String play_head;
    /**
     * IM user loaded from J_CustomeApplication in initData, only if the stored object is a J_Usr;
     * used to register, send voices and mark the user's own list entry.
     */
    J_Usr mJ_usr;
    private ImageView iv_animation;

    /**
     * Camera changes that end below this zoom do not reload photos.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 11f;//地图默认zoom level
    /**
     * Camera saved when the fragment is hidden and restored by initData; null means frame the
     * located city, and switching channels clears it so the new room's members can be framed.
     */
    private CameraPosition mCameraPositionBackup;

    /**
     * 最近一条频道语音
     */
    J_AudioMessage mLastChannelVoice;
    /**
     * A null mMediaPlayer means no voice is playing; VoicePlayer uses that to choose between
     * playing at once and queueing.
     */
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    /**
     * Creates the player and wires its callbacks: playback starts only when the asynchronous
     * prepare from play finishes, and each completion hands control to nextVoice so queued voices
     * play back to back.
     */
    private void initMediaPlayer(){
        mMediaPlayer = new MediaPlayer();
        mAudioManager =(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);//自动获取手机的音频管理服务
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.d(TAG, "onPrepared");
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                nextVoice();
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, "onInfo, what:" + what + ",extra:" + extra);
                return false;
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.d(TAG, "onError, what:" + what + ",extra:" + extra);
                // Returning false tells MediaPlayer the error was not handled, so it then invokes
                // the completion listener and the queue still moves on to the next voice.
                return false;
            }
        });
    }

    /**
     * Transient focus that lets other apps keep sounding at lower volume; it is released in
     * nextVoice once the queue is empty.
     */
    private void requestAudioFocus(){
        mAudioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,//指定音频流
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK//音频焦点类型
        );
    }

    private void abandonAudioFocus(){
        mAudioManager.abandonAudioFocus(this);
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        /**
         * AUDIOFOCUS_LOSS_TRANSIENT：短暂失去焦点，如打电话等。此时暂停音频的播放。
         AUDIOFOCUS_GAIN：获得了音频焦点，此时重新开始播放音频。
         */
        if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // A transient loss, such as a call, pauses playback and a later gain resumes it; other
            // focus changes leave playback as it is.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * Reuses the existing player after stop and reset, which return it to the idle state so a new
     * data source can be set, or creates one when it was released; a selected volume button means
     * mute, so both gains stay 0.
     */
    private void play(String path){
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }else{
                initMediaPlayer();
            }

            requestAudioFocus();
            int currVolume = 0;
            if (!iv_volume.isSelected()) {
                currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            mMediaPlayer.setVolume(currVolume, currVolume);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        }catch (Exception e){
            e.printStackTrace();
            // Any setup failure, such as an unreadable file, skips to the next queued voice so the
            // queue does not stall.
            nextVoice();
        }

    }
    /**
     * Synchronized on the fragment, like the queueing block in VoicePlayer, so a voice cannot be
     * queued between the empty-queue check and the release of the player. Audio_STOP resets the
     * display first; then either the next voice is taken, its head and duration published and
     * Audio_START posted before playing, or focus is given up and the player released.
     */
    public synchronized void nextVoice(){
        LogUtils.d(TAG, "onPrepared");
        mHandler.sendEmptyMessage(Audio_STOP);
        LogUtils.d(TAG, "onPrepared mLastChannelVoice:" + mLastChannelVoice);
        if (queue.size() > 0) {
            mLastChannelVoice = queue.poll();
            play_head = mLastChannelVoice.getFriend().getHead_img();
            play_time = mLastChannelVoice.getTime();
            mHandler.sendEmptyMessage(Audio_START);
            play(mLastChannelVoice.getUrl());
        }else{
            abandonAudioFocus();
            mMediaPlayer.release();
            // Nulling marks the fragment idle, so the next incoming voice plays directly and play
            // creates a new player.
            mMediaPlayer = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subscribes for room results, photo results, profile results and leave events; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser;
        context = getActivity();
        // The map view belongs to the activity's layout, not to this fragment's view, so it is
        // shared with the rest of the screen and receives the saved state here.
        mapView = (TextureMapView) (getActivity().findViewById(R.id.map));
        mapView.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_interactive, null);

        initView(view);
        initData();
        return view;
    }

    /**
     * Clears every overlay already on the shared map before this fragment's markers are drawn,
     * then binds the controls and sets the member list to scroll horizontally.
     */
    public void initView(View view) {
        aMap = mapView.getMap();
        aMap.clear();
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        iv_volume = (ImageView) view.findViewById(R.id.iv_volume);
        iv_channel = (ImageView) view.findViewById(R.id.iv_channel);
        iv_tel = (ImageView) view.findViewById(R.id.iv_tel);
        iv_leave = (ImageView) view.findViewById(R.id.iv_leave);
        vShare = (ImageView) view.findViewById(R.id.interactive_share);
        iv_loc = (ImageView) view.findViewById(R.id.iv_loc);
        iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
        iv_center = (ImageView) view.findViewById(R.id.iv_center);
        fragment_cont = (ViewGroup) view.findViewById(R.id.fragment_cont);
        drawer_layout = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        iv_animation = (ImageView) view.findViewById(R.id.iv_animation);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        li_friends = (LinearLayout) view.findViewById(R.id.li_friends);
        view.findViewById(R.id.interactive_channelPlayer).setOnClickListener(this);

        // The widget obtained here is initialised with the map and container in initData.
        interactiveWidget = J_InteractiveWidget.get();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        loadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * Photo items whose markers are on the map now; showMapData removes their markers and replaces
     * the whole list.
     */
    private List<ItemMovie> mPhotoMarkers = new ArrayList<>();

    //用户位置marker
    private Map<String ,Marker> userLocationMarkerMap = new HashMap<>();


    /**
     * Runs on creation, each time the fragment is shown again and after request 102. It loads the
     * saved room (defaults "2", "2", 1), restores the saved camera or frames the located city at
     * zoom 11, registers listeners and the receiver, joins the room unless a share link was just
     * handled, and requests photos.
     */
    public void initData() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        roomID = (String) J_CustomeApplication.get().get("roomId", "2");
        channelType = (String) J_CustomeApplication.get().get("channelType", "2");
        position = (int) J_CustomeApplication.get().get("channelPosition", 1);

        rotateAnimation = AnimationUtil.rotateAnimation(500, -1);

        if (J_CustomeApplication.get().get(J_Usr.class.getName()) instanceof J_Usr) {
            mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        }
        interactiveWidget.init(getActivity(), mapView, fragment_cont, this);

        if (mCameraPositionBackup == null) {
            LatLng myLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();

            J_InteractiveWidget.get().onResume(
                    user != null ? user.getSearchGps() : null,
                    myLatLng,
                    CameraPosition.fromLatLngZoom(myLatLng, DEFAULT_ZOOM_LEVEL));
        } else {
            LatLng myLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            J_InteractiveWidget.get().onResume(user != null ? user.getSearchGps() : null ,
                    myLatLng,
                    mCameraPositionBackup);
        }


        initListener();

        // A true result means a share link was consumed; when it carried a new room, that room has
        // already been joined, so joining here would send a second request.
        if (!checkIsLaunchedByScheme()) {
            joinRoom();
        }
        getPicData();
    }


    /**
     * The talk button gets a touch listener instead of a click listener because recording follows
     * press, slide and release.
     */
    public void initListener() {
        iv_volume.setOnClickListener(this);
        iv_channel.setOnClickListener(this);
        iv_leave.setOnClickListener(this);
        vShare.setOnClickListener(this);
        iv_tel.setOnTouchListener(new ButtonLongClick());
        iv_loc.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);


        //点击
        if (interactiveWidget != null) {
            // Only markers carrying an ItemMovie open the photo preview; member markers carry a
            // FriendEntity and are ignored here.
            interactiveWidget.setOnMarkerClickListener(new J_Map.OnMarkerClickListener() {
                @Override
                public void onMarkerClick(Marker argMarker) {
                    Object object = argMarker.getObject();
                    if(object!=null && object instanceof ItemMovie){
                        ItemMovie itemMovie = (ItemMovie) object;
                        showImageInfo(itemMovie);
                    }
                }
            });

            interactiveWidget.getJmap().setmOnLiveRoomMarkerClickListener(new J_Map.OnLiveRoomMarkerClickListener() {
                @Override
                public void onLiveRoomMarkerClick(View v) {
                    // Tapping the live room marker behaves exactly like the leave button.
                    onClick(iv_leave);
                }
            });

            interactiveWidget.getJmap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // 缩放级别小于默认级别时不刷新图片
                    if(!(cameraPosition.zoom < DEFAULT_ZOOM_LEVEL)){
                        startJumpAnimation();
                        J_InteractiveWidget.get().refresh();
                        getPicData();

                    }
                }
            });

        }

        // Registered last so broadcasts start arriving only after the views and widget are set up.
        registerMessageListener();
    }

    /**
     * 获取图片数据 以屏幕顶部中点到地图中心点的距离作为radius
     * 如果 radius大于选择城市半径 则取8000米
     */
    private void getPicData(){
        // 获取屏幕顶部中点到中心点之间的距离 即设定的radius
        LatLng startLatLng  = GPSHelper.xy2latlng(aMap,RoadApplication.displayMetrics.widthPixels/2,0);
        // Radius in metres from the top-centre screen point to the user's centre point; the
        // selected city radius is in kilometres, so it is multiplied by 1000 before comparing.
        float radius = AMapUtils.calculateLineDistance(startLatLng, RoadApplication.getInstance().mUser.getCenterLatLng());

        // 判断 如果radius 大于 用户选择城市的半径 则取8000米
        //selectCityRadius 用户选择城市的半径 单位是千米
        if(radius > (user.getSelectCityRadius()*1000)){
            // For example, with a 30 km city radius a measured 5,000 m is kept, while 42,000 m
            // exceeds 30,000 and becomes 8,000.
            radius = 8000f;
        }
        // The refresh icon keeps spinning until the photo result handler clears it on event 2000
        // or 20001.
        iv_refresh.startAnimation(rotateAnimation);
        String startGps = GPSHelper.getGPSString(user.getCenterLatLng());
        GetPicListNet getPicListNet = new GetPicListNet(startGps,radius,user.getUid());
        getPicListNet.execute(true);
    }

    TranslateAnimation translateAnimation;
    /**
     * The bounce animation is built once and reused for every camera change.
     */
    private void startJumpAnimation() {
        if (translateAnimation == null) {
            translateAnimation = AnimationUtil.jumpAnimation(500, 1);
        }
        iv_center.startAnimation(translateAnimation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
                isLeave = true;
                // isLeave stays true while the other screen is open, so broadcasts are ignored
                // until onActivityResult clears it.
                Intent intent = new Intent(getActivity(), CitySelectActivity.class);
                startActivityForResult(intent, Local.SELECT_CITY);
                break;
            case R.id.iv_channel:
                isLeave = true;
                // The current position is passed so the list can mark the active channel.
                Intent intentChannel = new Intent(context, ChannelListActivity.class);
                intentChannel.putExtra("position", position);
                startActivityForResult(intentChannel, INTENT_REQUEST_CODE_CHANNEL_LIST);
                break;
            case R.id.iv_volume:
                // Only the selection state changes; play reads it when the next voice starts, so a
                // voice already playing keeps its volume.
                iv_volume.setSelected(!iv_volume.isSelected());
                break;
            case R.id.iv_leave://点击退出频道
                leaveRoom();
                // Removing the saved keys makes the next initData fall back to its defaults
                // instead of rejoining this room.
                J_CustomeApplication.get().remove("roomId");
                J_CustomeApplication.get().remove("channelType");
                J_CustomeApplication.get().remove("channelPosition");
                position = -1;
                roomID = "";

                break;
            case R.id.interactive_share:
                // The share text ends with the room id, and the share page address carries the
                // room id, channel type and the Base64 of the channel name's bytes.
                J_ShareUtil.get().show(getActivity(), getString(R.string.share_channel_title), getString(R.string.share_channel_content) + roomID,
                        String.format("https://sdsw.example//static/mine/shareLkpd.html?pd_id=%1$s&pd_type=%2$s&actionType=channel&pd_name=%3$s",
                                roomID, channelType, J_Base64.encode(channelName.getBytes())),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.j_share_pic));
                break;


            case R.id.iv_refresh:
                //刷新数据
                J_InteractiveWidget.get().refresh();
                getPicData();

                break;
            case R.id.iv_loc:
                J_InteractiveWidget.get().location();
                break;

            case R.id.interactive_channelPlayer://点击播放按钮  当没有播放，队列中也没有待播放的时候 可以播放
                // Replays the last voice only when nothing is playing and nothing is queued, so it
                // never cuts into queued playback.
                if (mLastChannelVoice != null && (mMediaPlayer == null || !mMediaPlayer.isPlaying()) && queue.size() == 0) {
                    mHandler.sendEmptyMessage(Audio_START);
                    play(mLastChannelVoice.getUrl());
                }
                break;

        }
    }

    /**
     * Ignores taps before the member list exists and taps on the user's own entry. A member whose
     * car image is already present opens the profile dialog at once; otherwise GetUserInfoNet
     * fetches the profile.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (friendList == null || friendList.get(position).getUserid().equals(mJ_usr.getId())) {
            return;
        }

        FriendEntity friendEntity = friendList.get(position);
        if (StringUtils.isValid(friendEntity.getCar_img())) {
            DialogFriend dialogFriend = new DialogFriend(context, friendEntity, mJ_usr);
            dialogFriend.showDialog();
        } else {
            GetUserInfoNet getUserInfo = new GetUserInfoNet(friendEntity);
            getUserInfo.execute(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(FriendEntity friendEntity) {
        DialogFriend dialogFriend = new DialogFriend(context, friendEntity, mJ_usr);
        dialogFriend.showDialog();
    }



    /**
     * Shows the tapped photo in a popup under the top bar, with a placeholder while loading and on
     * failure, and a note on when the photo stops being viewable.
     */
    void showImageInfo(ItemMovie itemMovie) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_img_info, null);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(R.drawable.ic_img_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setProgressBarImage(new AnimationLoadingDrawable(context))
                .setFailureImage(R.drawable.ic_img_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        draweeView.setHierarchy(hierarchy);
        draweeView.setImageURI(Uri.parse(itemMovie.u));
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        // Expiry is the photo time in seconds plus 43,200 s (12 hours); a photo stamped 08:00
        // expires at 20:00.
        String picTime = DateUtil.getString((DateUtil.getLong(itemMovie.time) / 1000L) + 12 * 60 * 60);
        String mh = DateUtil.getCutTime(picTime, DateUtil.getString(DateUtil.getTimeMillis() / 1000L));
        // A difference starting with "-" means the expiry has already passed, so the fixed notice
        // replaces the countdown text.
        if (mh.startsWith("-")) {
            tv_tips.setText("该图片即将无法查看");
        } else {
            tv_tips.setText("提示：" + mh + "后该图片将无法查看");
        }
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the popup normally.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mk_transparent));
        popupWindow.showAsDropDown(getActivity().findViewById(R.id.rl_top));
    }


    /**
     * Shows "10" at once, because the first tick comes after one second, then decrements timeCount
     * each second and posts ACTION_TIME. After eleven ticks the value is -1: the task cancels
     * itself and the handler ends the recording.
     */
    private void setText() {
        tv_num.setText("10");
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeCount--;
                Message msg = new Message();
                msg.what = ACTION_TIME;
                mHandler.sendMessage(msg);
                if (timeCount < 0) {
                    this.cancel();
                }
            }
        }, 1000, 1000);
    }


    /**
     * Ends a recording by countdown or slide-up: resets the countdown to 10, hides the number,
     * finalises the recorder and stops the pulse.
     */
    private void stopRecord() {
        timeCount = 10;
        tv_num.setVisibility(View.GONE);

        J_AudioRecorder.getInstance().stopRecordAndFile();
        tv_num.setVisibility(View.GONE);
        stopAnimation();
    }

    /**
     * Widget callback: status 1 (list opened) hides the map controls and status 2 (list closed)
     * shows them; other values change nothing.
     */
    @Override
    public void onStatusChange(int status) {
        switch (status) {
            case 1://列表开启
                setView(false);
                break;
            case 2://列表关闭
                setView(true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the same six map controls in either direction; JoinRoomCallBack also changes the
     * visibility of the volume and talk buttons.
     */
    public void setView(boolean isVisible) {
        if (isVisible) {
            iv_loc.setVisibility(View.VISIBLE);
            iv_refresh.setVisibility(View.VISIBLE);
            iv_channel.setVisibility(View.VISIBLE);
            iv_volume.setVisibility(View.VISIBLE);
            iv_tel.setVisibility(View.VISIBLE);
            iv_center.setVisibility(View.VISIBLE);
        } else {
            iv_loc.setVisibility(View.GONE);
            iv_refresh.setVisibility(View.GONE);
            iv_channel.setVisibility(View.GONE);
            iv_volume.setVisibility(View.GONE);
            iv_center.setVisibility(View.GONE);
            iv_tel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result, including a cancelled one, so broadcasts are handled again.
        isLeave = false;
        if (data != null) {
            switch (requestCode) {
                case INTENT_REQUEST_CODE_CHANNEL_LIST:
                    String pd_id = data.getStringExtra("pd_id");
                    // Saved even when the same channel is chosen again, because sharing reads it.
                    channelName = data.getStringExtra("name");
                    if (!pd_id.equals(roomID)) {
                        // Markers are cleared and the old room left before roomID is replaced,
                        // because leaveRoom acts on the current roomID and then empties it.
                        changeRoom();
                        leaveRoom();
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        position = data.getIntExtra("position", 1);
                        channelType = data.getStringExtra("type");
                        roomID = pd_id;

                        // Dropping the saved camera lets the new room frame its members or the
                        // city.
                        mCameraPositionBackup = null;

                        joinRoom();
                    }
                    break;
                case 102:
                    // Result 102 reloads the whole setup with initData.
                    initData();
                    break;
                default:
                    LogUtils.w(TAG, "no item match!");
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Undoes the registrations from registerMessageListener and onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public boolean onBackPress() {
        // Returns the widget's answer, so the widget decides whether the back press was consumed.
        return J_InteractiveWidget.get().onBackPress();
    }

    /**
     * Receives the IM and network broadcasts registered in registerMessageListener; everything is
     * skipped while isLeave is true.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLeave) {
                String action = intent.getAction();
                LogUtils.i("-->", "InteractiveFragment:"+action);
                if (action.equals(J_IMUtil.ACTION_ROOM_MESSAGE)){
                    intent.getStringExtra("ext");
                    String voiceData = intent.getStringExtra("ext");
                    // Voice payloads go to the single-thread executor, so parsing and file writing
                    // happen off the main thread and in arrival order.
                    executorService.execute(new VoicePlayer(voiceData));
                }

                // Builds a member from the broadcast's user object and adds it once; "already
                // present" is decided by the list's contains, that is by FriendEntity equality.
                if (action.equals(J_IMUtil.ACTION_JOIN_ROOM) && !isInteractModuleHidden) {
                    String json = intent.getStringExtra("ext");
                    JSONTokener jsonParser = new JSONTokener(json);
                    try {
                        JSONObject user = ((JSONObject) jsonParser.nextValue()).getJSONObject("user");
                        FriendEntity friendEntity = new FriendEntity();
                        friendEntity.setName(user.optString("name"));
                        friendEntity.setHead_img(user.optString("hImg"));
                        friendEntity.setUserid(user.optString("id"));

                        if (friendList != null ) {
                            if(!friendList.contains(friendEntity)){
                                friendList.add(friendEntity);
                            }
                            friendListAdapter.notifyDataSetChanged();
                        }

                        // Channel type "3" shows members on the map at the latitude and longitude
                        // carried in the user's ext object.
                        if("3".equals(channelType)){
                            JSONObject extJsonObject = user.optJSONObject("ext");
                            if(extJsonObject != null){

                                friendEntity.mapMarkerType = 1;
                                friendEntity.setCurrLatLng(extJsonObject.optString("latitude"),extJsonObject.optString("longitude"));
                                if(friendEntity.getCurrLatLng() != null){
                                    refreshUserMapData(friendEntity,true);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        LogUtils.e(TAG, "onReceive join room msg Exception!", ex);
                    }
                }

                if (action.equals(J_IMUtil.ACTION_LEAVE_ROOM)) {
                    String json = intent.getStringExtra("ext");
                    JSONTokener jsonParser = new JSONTokener(json);
                    try {
                        JSONObject user = ((JSONObject) jsonParser.nextValue()).getJSONObject("user");
                        // The member list and adapter exist only after a successful join, so a
                        // leave before that is ignored.
                        if (friendList == null || friendListAdapter == null) {
                            return;
                        }
                        // The entity carries only the user id; removal and the marker lookup both
                        // work from that id.
                        FriendEntity friendEntity = new FriendEntity();
                        friendEntity.setUserid(user.optString("id"));

                        friendList.remove(friendEntity);
                        friendListAdapter.notifyDataSetChanged();

                        if("3".equals(channelType)){
                            JSONObject extJsonObject = user.optJSONObject("ext");
                            if(extJsonObject != null){
                                friendEntity.mapMarkerType = 1;
                                friendEntity.setCurrLatLng(extJsonObject.optString("latitude"),extJsonObject.optString("longitude"));
                                if(friendEntity.getCurrLatLng() != null){
                                    refreshUserMapData(friendEntity,false);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        LogUtils.e(TAG, "onReceive leave room msg Exception!", ex);
                    }
                }

                // After a network change the IM connection is restored if it dropped; onConnect
                // then registers again and rejoins the room.
                if (action.equals(J_CustomeApplication.NET_CHANGED) && !J_IMUtil.isConnect()) {
                    J_IMUtil.connectIM(getActivity(), InteractiveFragment.this);
                }

                if (action.equals(J_CustomeApplication.NET_CHANGED_ERROR)) {

                }

            }
        }
    };

    /**
     * Unregistering first means repeated calls, as happen each time initData runs, leave a single
     * registration of the receiver.
     */
    void registerMessageListener() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(J_IMUtil.ACTION_JOIN_ROOM);
        filter.addAction(J_IMUtil.ACTION_LEAVE_ROOM);

        filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);

        filter.addAction(J_CustomeApplication.NET_CHANGED);
        filter.addAction(J_CustomeApplication.NET_CHANGED_ERROR);


        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    /**
     * Moves the camera to the user's search point at the user's zoom and tells the widget about
     * the same point.
     */
    public void locationMap() {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(user.getSearchGps(), user.getMapZoom()));
        J_InteractiveWidget.get().animaCamera(user.getSearchGps());
    }

    /**
     * Hiding saves the camera; showing clears the map and runs initData again, which restores that
     * camera, re-registers the receiver, joins the saved room and reloads photos.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (aMap != null) {
                mCameraPositionBackup = aMap.getCameraPosition();
            }
        } else {
            aMap.clear();
            initData();
        }
    }

    /**
     * Handles a leave event: broadcasts are ignored and the receiver removed (errors ignored),
     * then the room is left and every map overlay cleared.
     */
    public void leave() {
        isLeave = true;
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }//注销监听receiver

        leaveRoom();
        aMap.clear();
    }

    /**
     * After an IM reconnect the user registers again, and the register acknowledgement joins the
     * current room.
     */
    @Override
    public void onConnect() {
        J_IMUtil.Register(mJ_usr, new RegisterBelroriaSocketAck());
    }


    /**
     * Acknowledgement for the IM room join started in RegisterBelroriaSocketAck; it only logs the
     * first argument.
     */
    @Override
    public void call(Object... objects) {
        Log.d(TAG, "J_IMUtil JoinRoom success! data:" + objects[0].toString());
    }

    /**
     * Handles events only when Local.MODE is 2002. Event 2000 carries the photo list and stops the
     * spinner before redrawing; event 20001 only stops the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent event) {
        if (Local.MODE != 2002) {
            return;
        }
        switch (event.getEventId()) {
            case 2000:
                iv_refresh.clearAnimation();
                List<ItemMovie> itemMovieList = (List<ItemMovie>) event.getObject();

                showMapData(itemMovieList);
                break;
            case 20001:
                iv_refresh.clearAnimation();
                break;

        }
    }

    @Override
    public void onFailed() {
    }

    /**
     * Removes the markers of the previous photo list, then adopts the new list itself and gives
     * each item its index and a marker. Each marker holds its item so the click listener can find
     * it, and sits at z-index 2, below member markers at 3.
     */
    private void showMapData(List<ItemMovie> dataArray){
        if(isInteractModuleHidden){
            return;
        }

        // 删除原有的marker
        for (int i = 0; i < mPhotoMarkers.size(); i++) {
            Marker removeMarker = mPhotoMarkers.get(i).getMarker();
            if (removeMarker != null) {
                removeMarker.remove();
            }
        }
        mPhotoMarkers.clear();
        mPhotoMarkers = null;

        mPhotoMarkers = dataArray ;

        for (int i = 0; i < dataArray.size(); i++) {
            ItemMovie news = dataArray.get(i);
            news.nPos = i;
            // Anchor (0.5, 0.9) places the point near the bottom centre of the icon, so the icon
            // stands above the photo's location.
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(news.getIconView(context, 5, false))).position(news.gps));
            marker.setObject(news);
            marker.setZIndex(2);
            news.addMarker(marker);
        }
    }

    /**
     * 刷新用户在地图上的标注信息
     * @param friendEntity
     * @param showMark
     */
    private void refreshUserMapData(FriendEntity friendEntity , boolean showMark){
        // 删除原有的marker
        if(friendEntity != null){
            Marker historyMarker = userLocationMarkerMap.get(friendEntity.getUserid());
            if ( historyMarker != null) {
                historyMarker.remove();
            }

            if(showMark){
                // 添加新的marker
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.86f)
                        .icon(BitmapDescriptorFactory.fromView(friendEntity.getIconView(context)))
                        .position(friendEntity.getCurrLatLng()));
                marker.setObject(friendEntity);
                marker.setZIndex(3);
                friendEntity.addMarker(marker);

                // 添加到列表中
                userLocationMarkerMap.put(friendEntity.getUserid(),marker);
            }else{
                // 直接从列表中删除
                userLocationMarkerMap.remove(friendEntity.getUserid());
            }
        }
    }




    /**
     * Holds up to 100 voices waiting to play; offer returns false when it is full, and that voice
     * is dropped with only a log line.
     */
    private BlockingQueue<J_AudioMessage> queue = new LinkedBlockingQueue<J_AudioMessage>(100);
    /**
     * Numbers the cached voice files so each voice keeps its own file.
     */
    private int mVoiceFileCount = 0;
    /**
     * One worker thread, so voices are parsed, saved and queued in the order they arrived.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Turns one room message payload into a J_AudioMessage with its sender, saves the audio to a
     * cache file, and then, under the lock shared with nextVoice, plays it at once when idle or
     * queues it.
     */
    private class VoicePlayer implements Runnable {
        private String data;

        VoicePlayer(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                JSONObject json = new JSONObject(data);
                JSONObject obj = json.optJSONObject("msg");
                JSONObject user = json.optJSONObject("user");

                J_AudioMessage audio = new J_AudioMessage();
                audio.setId(obj.optString("msgId"));
                audio.setFromSelf(obj.optBoolean("fromSelf"));
                audio.setIsRead(false);
                audio.setMessageType(obj.optInt("type"));
                audio.setContent(obj.optString("data"));
                audio.setTimestamp(obj.optLong("time"));
                // "len" becomes the duration in seconds that Audio_START shows as 00:ss.
                audio.setTime(obj.optInt("len"));
                // Every voice is written to its own numbered cache file, so a voice saved while
                // another is still queued leaves the queued entry's file intact.
                audio.setUrl(IMessageEntity.saveAudioFileToLocal(audio.getContent(), J_FileUtils.AUDIO_CACHE,"temp_channel_voice_" + (mVoiceFileCount++) + ".arm"));

                J_Friend friend = new J_Friend();
                friend.setId(user.optString("id"));
                friend.setName(user.optString("name"));

                friend.setHead_img(user.optString("hImg"));

                audio.setFriend(friend);
                // The same monitor as the synchronized nextVoice, so testing mMediaPlayer and
                // queueing cannot interleave with nextVoice's release of the player.
                synchronized (InteractiveFragment.this) {
                // A null player means idle; the voice becomes the last voice, starts playing and
                // its display values are published before Audio_START.
                if (mMediaPlayer == null){//此时空闲 直接播放
                    mLastChannelVoice = audio;
                    play(audio.getUrl());
                    LogUtils.d(TAG, "VoicePlayer, play voice!");
                    play_head = friend.getHead_img();
                    play_time = audio.getTime();
                    mHandler.sendEmptyMessage(Audio_START);
                }else{//缓存
                    boolean isSuc = queue.offer(audio);

                    LogUtils.d(TAG, "offer element to queue result:" + isSuc);
                }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Parse voice data exception!", e);
            }
        }
    }

    /**
     * Runs when IM registration is acknowledged: it splits the last GPS string at the comma
     * ("30.5,114.3" gives latitude "30.5" and longitude "114.3") and joins the current room with
     * it. If parsing fails, the join still goes ahead with whatever fields were set.
     */
    class RegisterBelroriaSocketAck implements IBelroriaSocketAck {
        @Override
        public void call(Object... objects) {
            JSONObject jsonObject = new JSONObject();
            try {
                String[] gpsArr = RoadApplication.getInstance().mUser.getLastGps().split(",");
                jsonObject.put("latitude", gpsArr[0]);
                jsonObject.put("longitude", gpsArr[1]);
            } catch (Exception e) {
                LogUtils.e(TAG, "JoinRoom, Make GPS data Exception!", e);
            }
            J_IMUtil.JoinRoom(roomID, jsonObject, InteractiveFragment.this);
        }
    }

    /**
     * True once a recording has started; cleared when starting fails and when cancelRecord
     * finishes.
     */
    boolean mIsRecord = false;

    /**
     * Press-and-hold recording. Press starts the pulse and the recorder, showing the countdown
     * only if the recorder returns 1000. Release or cancel stops the recorder unless the gesture
     * was cancelled. Sliding more than 10 px up cancels and discards the recording. Handled events
     * are consumed by returning true.
     */
    class ButtonLongClick implements View.OnTouchListener {
        int lastY;
        boolean cancelled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean status = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startAnimation();
                    cancelled = false;
                    lastY = (int) event.getY();
                    mIsRecord = true;
                    // mHandler is passed to the recorder; its what=1 messages are handled there by
                    // sending the finished recording.
                    if (J_AudioRecorder.getInstance().startRecordAndFile(mHandler) == 1000) {
                        tv_num.setVisibility(View.VISIBLE);
                        setText();
                        status = true;
                    } else {
                        mIsRecord = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    J_CustomeApplication.get().log("event " + event.toString());
                    // After a slide-up cancel, stopRecord has already run, so release does nothing
                    // more.
                    if (!cancelled) {//非取消
                        timeCount = 10;
                        J_AudioRecorder.getInstance().stop();
                        //自动计时器取消
                        stopAnimation();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        tv_num.setVisibility(View.GONE);
                        status = true;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Y grows downward, so a positive difference means the finger moved up:
                    // pressing at y=200 and moving to y=185 gives 15 > 10 and cancels.
                    if ((lastY - event.getY()) > 10f) {
                        cancelled = true;
                        //自动计时器取消
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        tv_num.setVisibility(View.GONE);
                        stopRecord();
                    }
                    status = true;
                    break;
                default:
            }

            return status;
        }
    }

    /**
     * Finalises the file and sends it only when at least one second was recorded and the file is
     * not empty; type 1 is passed through to J_IMUtil.sendMessage.
     */
    void cancelRecord(int second) {
        J_AudioRecorder.getInstance().stopRecordAndFile();
        mIsRecord = false;
        if (second >= 1 && J_AudioRecorder.getInstance().getRecordFileSize() > 0L) {
            sendMessage(J_AudioRecorder.getInstance().getRecordFile(), second, 1);
        }
    }

    void sendMessage(String file, long second, int type) {
        J_IMUtil.sendMessage(file, second, roomID, mJ_usr, type);
    }

    /**
     * Action 1 asks the server to join the current room; the result comes back to
     * JoinRoomCallBack.
     */
    void joinRoom() {
        reJoin = false;
        if (StringUtils.isValid(roomID)) {
            new JoinLiveRoomNet(roomID, 1).execute(true);
        }
    }

    /**
     * Leaves the socket room and sends action 2 to the server, then empties roomID and sets
     * position to -1, so repeated calls do nothing until a room is set again.
     */
    void leaveRoom() {
        reJoin = false;
        if (StringUtils.isValid(roomID)) {
            BelroriaSocket.leaveRoom(roomID);
            new JoinLiveRoomNet(roomID, 2).execute(true);
            position = -1;
            roomID = "";
        }
    }

    /**
     * 切换房间 先删除marker
     */
    private void changeRoom(){
        // Removes every member marker from the map and clears the lookup, so no member of the
        // previous room stays visible.
        Set<String > markers =  userLocationMarkerMap.keySet();
        for (String key : markers){
            Marker marker = userLocationMarkerMap.get(key);
            if(marker!=null){
                marker.remove();
            }
        }
        userLocationMarkerMap.clear();
    }

    /**
     * Pulses the talk button from 1.0 to 1.3 around its centre every 900 ms, repeating until
     * stopAnimation clears it.
     */
    void startAnimation() {
        // 缩放动画
        ScaleAnimation sa = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); // 先缩放到1.3 默认是1
        sa.setDuration(900);
        sa.setRepeatCount(ScaleAnimation.INFINITE);
        iv_tel.startAnimation(sa);
    }

    void stopAnimation() {
        iv_tel.clearAnimation();
    }

    /**
     * State 1 is a successful join: the room is saved, isLeave cleared, reJoin set, the member
     * list (plus the user's own entry at the located city) shown, and IM registered. Type "3"
     * draws member markers and frames them; other types frame the city unless a saved camera
     * exists. Any other state with result 0 is a leave: controls hidden, markers removed, playback
     * display reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JoinRoomCallBack(LiveRoomEntity liveRoomEntity) {
        if (isInteractModuleHidden) {
            return;
        }
        if (liveRoomEntity.getState() == 1) {
            J_CustomeApplication.get().set("roomId", roomID);
            J_CustomeApplication.get().set("channelType", channelType);
            J_CustomeApplication.get().set("channelPosition", position);

            isLeave = false;
            reJoin = true;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (liveRoomEntity.getResult() == 0) {
                li_friends.setVisibility(View.VISIBLE);
                iv_volume.setVisibility(View.VISIBLE);
                iv_leave.setVisibility(View.VISIBLE);
                vShare.setVisibility(View.VISIBLE);
                iv_tel.setVisibility(View.VISIBLE);
            }
            // Registration must come first; its acknowledgement joins the IM room so voice
            // broadcasts begin.
            J_IMUtil.Register(mJ_usr, new RegisterBelroriaSocketAck());//注册后加入IM房间
            friendList = liveRoomEntity.getFriendEntityList();
            FriendEntity friendEntity = new FriendEntity();
            friendEntity.setUserid(mJ_usr.getId());
            friendEntity.setHead_img(mJ_usr.getHead_img());
            friendEntity.setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
            if (friendList != null && !friendList.contains(friendEntity)) {
                friendList.add(friendEntity);
            }
            if (friendList != null) {
                friendListAdapter = new FriendListAdapter(getActivity(), friendList);
                friendListAdapter.setOnItemClickListener(this);
                recyclerView.setAdapter(friendListAdapter);
            }

            //直播间模式显示标志频道列表中的人
            if(friendList != null && ("3".equals(channelType))){
                for (FriendEntity friend:friendList ) {
                    refreshUserMapData(friend,true);
                }

                // 显示多个标注时需要设置定位
                if(mCameraPositionBackup == null){
                    LatLngBounds.Builder b = new LatLngBounds.Builder();   //新建LatLngBounds类Builder
                    for(int i=0;i< friendList.size();i++){
                        LatLng latLng = friendList.get(i).getCurrLatLng();
                        // Only coordinates inside this fixed box widen the bounds: a member at
                        // (30.5, 114.3) is included, one at (0, 0) is left out.
                        if(latLng.longitude < 135.23 && latLng.longitude > 73.40 && latLng.latitude < 53.33 && latLng.latitude > 3.52 ){
                            b.include(latLng);
                        }
                    }
                    LatLngBounds bounds = b.build();
                    // Padding 200 px keeps the outermost member markers away from the screen edge.
                    interactiveWidget.getJmap().getAmap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));

                }



            }else if(friendList != null && mCameraPositionBackup == null){
                // 加载数据后 显示城市地图
                LatLng myLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
                J_InteractiveWidget.get().onResume(
                        user != null ? user.getSearchGps() : null,
                        myLatLng,
                        CameraPosition.fromLatLngZoom(myLatLng, DEFAULT_ZOOM_LEVEL));

            }

        } else if (liveRoomEntity.getResult() == 0) {
            li_friends.setVisibility(View.GONE);
            iv_volume.setVisibility(View.GONE);
            iv_leave.setVisibility(View.GONE);
            vShare.setVisibility(View.GONE);
            iv_tel.setVisibility(View.GONE);
            //退出房间删除当前房间的marker
            if (friendList != null) {
                for (FriendEntity friend:friendList ) {
                    refreshUserMapData(friend,false);
                }
            }

            // With no last voice, Audio_STOP also resets the head image and duration, and the play
            // button has nothing to replay.
            mLastChannelVoice = null;
            mHandler.sendEmptyMessage(Audio_STOP);

            // A leave that this fragment did not request, arriving after a successful join,
            // triggers an immediate rejoin of the current room.
            if (reJoin) {
                joinRoom();
                reJoin = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaveChannel(LeaveChannelEvent event) {
        // Drops broadcasts, leaves the room and clears the map when a leave event is posted.
        leave();
    }


    /**
     * Bound to the looper of the thread that creates the fragment; every what code returns false.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_TIME://数字时间刷新显示
                    // When the countdown passes zero, the recording ends before the number is
                    // redrawn.
                    if (timeCount < 0) {
                        stopRecord();
                    }
                    tv_num.setText(timeCount + "");
                    break;

                case 1:// 录音结束，发送录音
                    int time = (int) msg.obj;
                    // The recorder's value is subtracted from 9: a value of 4 sends a 5-second
                    // message, while 9 gives 0 and nothing is sent.
                    cancelRecord(9 - time);
                    break;

                case Audio_START://音乐开始播放
                    // Pads single digits: 7 shows "00:07" and 15 shows "00:15".
                    if (play_time < 10) {
                        tv_time.setText("00:0" + play_time);
                    } else {
                        tv_time.setText("00:" + play_time);
                    }
                    drawer_layout.setImageURI(Uri.parse(play_head));
                    iv_animation.setImageResource(R.drawable.j_audio_animation);
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_animation.getDrawable();
                    animationDrawable.start();
                    break;

                case Audio_STOP://音乐结束播放
                    // The head and time are reset only when no last voice remains, so between
                    // queued voices and after playback the last speaker stays visible for replay.
                    if (mLastChannelVoice == null) {
                        tv_time.setText("00:00");
                        String path = "res:// " + RoadApplication.packageName + "/2130837792";
                        drawer_layout.setImageURI(Uri.parse(path));
                    }
                    // Only a running wave animation is stopped before the idle icon is restored.
                    if (iv_animation.getDrawable() instanceof AnimationDrawable) {
                        animationDrawable = (AnimationDrawable) iv_animation.getDrawable();
                        animationDrawable.stop();
                    }
                    iv_animation.setImageResource(R.drawable.voice_normal);

                    break;

            }
            return false;
        }
    });


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a share link opened while the app is already running
        // switches the channel.
        checkIsLaunchedByScheme();
    }

    /**
     * Consumes a pending share-join scheme. It returns false with no scheme, with a missing room
     * id or type (after a toast), or when the link points at the current room. Otherwise it leaves
     * the current room, joins the linked one and returns true; a scheme with no URI is also
     * consumed and returns true.
     */
    private boolean checkIsLaunchedByScheme(){
        boolean isLaunchedByScheme = false;
        LogUtils.i("-->", "InteractiveFragment checkIsLaunchedByScheme()");
        if(!SchemeUtils.isEmpty() && SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")){
            Uri schemeUri = SchemeUtils.getSchemeUri();
            if(schemeUri != null){
                String pd_id = schemeUri.getQueryParameter("pd_id");
                String pd_type = schemeUri.getQueryParameter("pd_type");
                if (TextUtils.isEmpty(pd_id) || TextUtils.isEmpty(pd_type)){
                    ToastUtils.showStringToast(getActivity(), "该Scheme缺少参数");
                    return isLaunchedByScheme;
                }else{
                    if(pd_id.equals(roomID)){//自己就在当前Scheme指向的房间
                        SchemeUtils.removeScheme();
                        return isLaunchedByScheme;
                    }
                    // Broadcasts from the new room must be handled, so the ignore flag is cleared
                    // before switching.
                    isLeave = false;
                    changeRoom();
                    leaveRoom();
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // Rooms joined from a link always use list position 1.
                    position = 1;
                    channelType = pd_type;
                    roomID = pd_id;
                    joinRoom();
                    LogUtils.i("-->", "SchemeUtils Scheme: "+ SchemeUtils.getScheme());
                    LogUtils.i("-->", "SchemeUtils roomId: " + schemeUri.getQueryParameter("pd_id"));
                    LogUtils.i("-->", "FullQuery: " + schemeUri.getQuery());
                }

            }
            SchemeUtils.removeScheme();
            isLaunchedByScheme = true;

        }
        return isLaunchedByScheme;
    }


    /**
     * 设置互动模块是否隐藏状态
     * @param interactModuleHidden
     */
    public void setInteractModuleHidden(boolean interactModuleHidden) {
        isInteractModuleHidden = interactModuleHidden;
        if(interactiveWidget != null){
            interactiveWidget.setInteractiveModuleHidden(interactModuleHidden);
        }
    }
}
