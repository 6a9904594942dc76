/*
 * A map-based voice-channel screen: it joins a channel, plays incoming voice, text and image
 * messages, records and sends voice, and draws channel members, live rooms, traffic photos and
 * city cameras on a map. onCreateView registers with EventBus, initView finds the widgets and
 * wires this class as their listener, and initData sets up the map and an InterphoneListModeUtils.
 * That model is kept in the RoadApplication static field, so it is created once and reused by
 * later instances. The model's callbacks feed the panel, and picked images are queued and uploaded
 * one at a time, driven by EventBus results. Setters called before the view exists are stored and
 * applied by initData. onDestroyView leaves the channel and mutes the model but keeps it for
 * reuse.
 */
package com.belroria.roadleader.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Usr;
import com.sd.util.J_Base64;
import com.sd.util.J_LocationUtil;
import com.sd.util.SchemeUtils;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CameraActivity;
import com.belroria.roadleader.activity.ChannelListActivity;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.NewFMActivity;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.ProgramBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.CommentEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.ChatMsgImgUpLoadNet;
import com.belroria.roadleader.net.GetLiveRoomInfoProtocol;
import com.belroria.roadleader.net.GetUserInfoNet;
import com.belroria.roadleader.net.JoinFmRoomNet;
import com.belroria.roadleader.utils.AMapLocationUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.InterphoneListModeUtils;
import com.belroria.roadleader.utils.interphone.RecordFile;
import com.belroria.roadleader.utils.interphone.RecorderUtils;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.view.FMExpandablePanelWidget;
import com.belroria.roadleader.view.ShowCommentView;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.interphone.InterphoneExpandablePanelWidget;
import com.belroria.roadleader.view.interphone.InterphoneFloatButtonWidget;
import com.belroria.roadleader.view.interphone.InterphoneMicWidget;
import com.belroria.roadleader.view.interphone.UserInfoCardWidget;
import com.belroria.roadleader.view.interphone.UserListCardWidget;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对讲Fragment
 */
@Deprecated
public class InterphoneFragment extends Fragment implements InterphoneFloatButtonWidget.OnInterphoneFloatButtonClickListener, InterphoneExpandablePanelWidget.OnInterphonePanelMuteSwitchListener, InterphoneMicWidget.OnMicRecordTickListener, InterphoneListModeUtils.OnInterphoneStatusCallback, InterphoneExpandablePanelWidget.OnInterphonePanelClickListener, InterphoneExpandablePanelWidget.OnInterphonePanelReplayVoiceListener, InterphoneFloatButtonWidget.OnInterphoneDisplaySwitchCheckChangeListener, J_LocationUtil.OnLocationListener, View.OnClickListener
        , InterphoneExpandablePanelWidget.OnInterphonePanelUserMarkerClickListener, InterphoneListModeUtils.OnRefreshUserMarkerListener, XListView.IXListViewListener, UserListCardWidget.OnUserListCardItemClickListener,  FMExpandablePanelWidget.OnFMPanelClickedListener , InterphoneExpandablePanelWidget.OnPanelChangedListener, InterphoneExpandablePanelWidget.OnModeChangeListener {
    /**
     * Log tag used by the debug and info lines in this class.
     */
    public static final String TAG = InterphoneFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by all instances; setLiveInfo and setFmInfo overwrite both
     * fields, and joinChannel and initData's GetLiveRoomInfoProtocol read them.
     */
    private static String FM_CHANNEL_ID = "782288";
    private static String FM_CHANNEL_TYPE = "782288";
    /**
     * Current channel passed to adjustChannel. These copy the static fields only when the instance
     * is created, so a later change to the statics reaches an existing instance only through the
     * setters that copy them again.
     */
    private String mChannelId = FM_CHANNEL_ID;
    private String mChannelType = FM_CHANNEL_TYPE;
    private String mChannelName = "路况FM";
    /**
     * Sent to ChannelListActivity and replaced by the returned "mSelectPosition" extra, which
     * defaults to 3 when the extra is absent.
     */
    private int mSelectPosition = 1;
    /**
     * Copied into the panel only once, in initView, so setIsCanSelectChannel has an effect only if
     * it is called before the view is created.
     */
    private boolean isCanSelectChannel = true;
    private boolean isSendVoice = false;
    private User mUser;
    private InterphoneListModeUtils mInterphone;
    private InterphoneExpandablePanelWidget vInterphonePanel;
    private InterphoneFloatButtonWidget vFloatButton;
    private TextureMapView vMapView;
    private AMap mAMap;
    private RelativeLayout rl_root;
    private InterphoneMicWidget vMicButton;
    private TextView vMicTickTips;
    private TextView vMicTickTipsText;
    private UserInfoCardWidget vUserInfoCard;
    private UserListCardWidget vUserListCard;
    /**
     * Holds the Context returned by getContext in onCreateView, not a fragment.
     */
    private Context thisFragment;
    private LinearLayout vMicTickTipsContainer;
    /**
     * Used when starting ChannelListActivity; onActivityResult tells results apart by resultCode,
     * not by this code.
     */
    public final static int INTENT_REQUEST_CODE_CHANNEL_LIST = 100;
    private ShowCommentView showCommentView;
    private LiveRoomEntity mChannelEntity;
    /**
     * Set by setChannelInfo and cleared in initData when the channel switch is applied to an
     * already existing model.
     */
    private boolean isNeedAdjustChannel = false;
    /**
     * Latest position from J_LocationUtil; getLatLngString and getUserLatLng fill it with a
     * fallback when it is still null.
     */
    private LatLng mCurrentLatLng;
    /**
     * FIFO of image paths waiting for upload; index 0 is the image currently being compressed or
     * uploaded.
     */
    private List<String> mSelectedFilePaths = new ArrayList<>();
    private J_Usr mJ_usr;
    private FMRoomBean liveInfo;
    private onFragmentClick fragmentClick;
    /**
     * Panel mode; 2 is the mode in which the mic button is shown. It is passed to the panel in
     * initData and changed through changePanel.
     */
    private int state = 1;
    /**
     * Own position drawn on the map; redrawn from this field when the fragment becomes visible
     * again.
     */
    private LatLng myLocation;
    private boolean is_host = false;
    private String fmPullUrl;
    private FMBean fMInfo;
    private List<ProgramBean> programBeans;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is captured first because the inflation and the model setup in initData use
        // it.
        thisFragment = getContext();
        // Must pair with the unregister in onDestroyView; EventBus throws if the same subscriber
        // is registered twice.
        EventBus.getDefault().register(this);
        // Inflated with no parent, so the root's own layout_* attributes are not resolved against
        // a parent here.
        View fragmentView = LayoutInflater.from(thisFragment).inflate(R.layout.fragment_interphone, null, false);
        initView(fragmentView);
        initData();
        return fragmentView;
    }

    private void initView(View view) {
        // The map view comes from the host activity, not from this fragment's layout, so the host
        // must contain R.id.map.
        vMapView = (TextureMapView) this.getActivity().findViewById(R.id.map);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        vInterphonePanel = ((InterphoneExpandablePanelWidget) view.findViewById(R.id.interphone_expandablePanel));
        vFloatButton = ((InterphoneFloatButtonWidget) view.findViewById(R.id.interphone_floatButton));
        vMicButton = (InterphoneMicWidget) view.findViewById(R.id.interphone_micButton);
        vMicTickTipsContainer = (LinearLayout) view.findViewById(R.id.interphone_micTickTipsContainer);
        vMicTickTips = (TextView) view.findViewById(R.id.interphone_micTickTips);
        vMicTickTipsText = (TextView) view.findViewById(R.id.interphone_micTickTipText);
        // Kept invisible until a channel is joined in state 2 or changePanel(2) is called.
        vMicButton.setVisibility(View.INVISIBLE);
        vInterphonePanel.setOnInterphonePanelMuteSwitchListener(this);
        vInterphonePanel.setOnInterphonePanelBackClickListener(this);
        vInterphonePanel.setOnInterphonePanelReplayVoiceListener(this);
        vInterphonePanel.setOnPanelChangedListener(this);
        vInterphonePanel.setOnFMPanelClickedListener(this);
        vInterphonePanel.setOnModeChangeListener(this);
        vFloatButton.setOnInterphoneFloatButtonClickListener(this);
        // All float-button extras start hidden; the display-control button is shown later by
        // onInterphoneJoinChannel when the channel type allows it.
        vFloatButton.setExitButtonVisibility(false);
        vFloatButton.setShareButtonVisibility(false);
        vFloatButton.setDisplayControlButtonVisibility(false);
        vFloatButton.setRefreshButtonVisibility(false);
        vMicButton.setOnMicRecordTickListener(this);
        // Pushes the flag set by setIsCanSelectChannel before the view was created.
        vInterphonePanel.setIsCanSelectChannel(isCanSelectChannel);
        vInterphonePanel.setOnInterphonePanelUserMarkerClickListener(this);
        vUserInfoCard = (UserInfoCardWidget) view.findViewById(R.id.interphone_userInfoCard);
        // A tap on the info card reaches onClick, which dismisses it.
        vUserInfoCard.setOnClickListener(this);
        vUserListCard = (UserListCardWidget) view.findViewById(R.id.interphone_userListCard);
        vUserListCard.setOnUserListCardItemClickListener(this);
        showCommentView = (ShowCommentView) view.findViewById(R.id.view_show_comment);

    }

    private void initData() {
        // The map belongs to the activity, so clear removes markers left from an earlier use
        // before the camera is set to the fixed default point at zoom 14.
        mAMap = vMapView.getMap();
        mAMap.clear();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.67268692, 117.13352563), 14));
        UiSettings mapSettings = mAMap.getUiSettings();
        mapSettings.setRotateGesturesEnabled(false);
        mapSettings.setScaleControlsEnabled(false);

        mUser = RoadApplication.getInstance().mUser;
        // Requires a logged-in user; mUser must be non-null here.
        mJ_usr = mUser.getJ_Usr();
        // Cast without a check: the host activity must be a NewFMActivity.
        // onInterphonePanelOnlinePeopleClick acts only when the host is a CityTrafficMainActivity.
        vInterphonePanel.setFmActivity((NewFMActivity) getActivity());
        //初始化对讲模型逻辑
        if (RoadApplication.mInterphone == null) {
            // First use: the new model is stored statically so later instances and onDestroyView
            // share it, registered once as a live-room status listener, and turned on with the
            // application context.
            mInterphone = new InterphoneListModeUtils();
            RoadApplication.mInterphone = mInterphone;
            RoadApplication.addOnLiveRoomStatusListener(mInterphone);
            mInterphone.setAutoClearMessageCache(false);
            mInterphone.addOnInterphoneStatusCallback(this);
            mInterphone.turnOn(RoadApplication.getInstance());
        } else {
            // Reuse: the model is rebound to this context and unmuted, because onDestroyView muted
            // it.
            mInterphone = RoadApplication.mInterphone;
            mInterphone.setContext(thisFragment);
            mInterphone.setAutoClearMessageCache(false);
            mInterphone.addOnInterphoneStatusCallback(this);
            mInterphone.mute(false);
            // Consumes the channel stored by setChannelInfo; the flag is cleared so this switch
            // happens only once.
            if (isNeedAdjustChannel) {
                isNeedAdjustChannel = false;
                mInterphone.setOnRefreshUserMarkerListener(this);
                mInterphone.adjustChannel(mChannelName, mChannelId, mChannelType);
            } else {
                // Otherwise this instance adopts the model's current channel and replays the join
                // callback so the panel and markers are redrawn without rejoining.
                mChannelId = mInterphone.getChannelId();
                mChannelType = mInterphone.getChannelType();
                mChannelName = mInterphone.getChannelName();
                onInterphoneJoinChannel(mInterphone.getLiveRoomEntity());
                ArrayList<J_AudioMessage> messageQueue = mInterphone.getMessageQueue();
                if (messageQueue != null && messageQueue.size() > 0) {
                    // Deferred with post until the panel has been laid out; the queue is read
                    // again inside because it can change before the Runnable runs. The last queued
                    // message is shown, then playback moves on to the next voice.
                    vInterphonePanel.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<J_AudioMessage> messageQueue = mInterphone.getMessageQueue();
                            if (messageQueue.size() > 0) {
                                onInterphoneNewVoice(messageQueue, messageQueue.get(messageQueue.size() - 1));
                                mInterphone.playVoice(mInterphone.getNextVoice());
                            }
                        }
                    });
                }
                mInterphone.setOnRefreshUserMarkerListener(this);
            }
        }
        // Binds the panel to the user and map only after the model is set up, so the markers it
        // draws match the current channel.
        vInterphonePanel.bindMap(mUser, mAMap);
        vInterphonePanel.setOnListPullLoadListener(this);
        // Applies the state stored by changePanel, which may have run before the view existed.
        vInterphonePanel.changeShowPanel(state);
        // setFmPullUrl only stores the URL, so it reaches the panel only if it was set before this
        // point.
        vInterphonePanel.setFmPullUrl(fmPullUrl);
        // Room and FM data given to setLiveInfo or setFmInfo before view creation are applied
        // here; later calls apply them directly.
        if (liveInfo!=null){
            vInterphonePanel.setLivePanel((NewFMActivity) getActivity(),liveInfo,is_host);
        }
        if (fMInfo!=null){
            vInterphonePanel.setFMPanel((NewFMActivity) getActivity(),fMInfo,programBeans);
        }
        //开始地图定位
        J_LocationUtil.get().init(getContext());
        J_LocationUtil.get().addListener(this, this);
        J_LocationUtil.get().start();

        RecorderUtils.isHasPermission();
        // Loads the camera list of the located city and draws it only when the list is non-empty.
        List<CityCamEntity> cameraList = mUser.getCameraList(mUser.getLocatedCityCode(), 1);
        if (cameraList != null && cameraList.size() > 0) {
            vInterphonePanel.addAllCityCameraMarkers(cameraList);
        }
        // Seeds the own position from the GPS fallback chain; the AMap listener below replaces it
        // on each update.
        myLocation = getUserLatLng();
        // The AMap location listener is stopped and destroyed in onDestroyView.
        AMapLocationUtils.getInstance(getContext()).setOnLocationChangedListener(onLocationChangedListener).startLocation();
        // Uses the static channel id, so a setLiveInfo or setFmInfo call made before view creation
        // changes which room is requested.
        new GetLiveRoomInfoProtocol(FM_CHANNEL_ID, "1").execute(true);
    }

    /**
     * 加入对讲频道
     */
    public void joinChannel() {
        // Uses the static FM fields and a fixed name rather than mChannelId and mChannelName.
        mInterphone.adjustChannel("路况FM", FM_CHANNEL_ID, FM_CHANNEL_TYPE);
    }

    /**
     * 设置定位按钮的可见性
     *
     * @param visibility
     */
    public void setPositionVisibility(int visibility) {
        // Changes the visibility of the whole float-button widget, not only the location button.
        vFloatButton.setVisibility(visibility);
    }

    @Override
    public void onInterphonePanelMuteChange(boolean isMute) {
        mInterphone.mute(isMute);
    }

    @Override
    public void onInterphoneFloatButtonClick(View v) {
        // Dispatches on the id of the tapped float button; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.interphone_share:
                // The share link carries the channel id, the type and the Base64 of the channel
                // name bytes in pd_id, pd_type and pd_name, the same query keys
                // checkIsLaunchedByScheme reads.
                J_ShareUtil.get().show(getActivity(), getString(R.string.share_channel_title), getString(R.string.share_channel_content) + mInterphone.getChannelId(), String.format("https://share.example//static/mine/shareLkpd.html?pd_id=%1$s&pd_type=%2$s&actionType=channel&pd_name=%3$s", mInterphone.getChannelId(), mInterphone.getChannelType(), J_Base64.encode(mInterphone.getChannelName().getBytes())), BitmapFactory.decodeResource(getResources(), R.mipmap.j_share_pic));
                break;

            case R.id.interphone_refresh:
                // Markers are removed before the refresh so stale members do not stay on the map
                // while new data loads.
                vInterphonePanel.removeAllFriendMarkers();
                mInterphone.refreshChannelData();
                break;

            case R.id.interphone_location:
                // Needs the GPS provider on, then a located position; a null position or a
                // latitude or longitude of exactly 0 counts as unknown and shows a permission hint
                // instead of moving the camera.
                if (checkGPSIsOpen()) {
                    if(mUser.getLocatedCityGPS()==null||mUser.getLocatedCityGPS().latitude==0||mUser.getLocatedCityGPS().longitude==0){
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("使用定位功能需要您在系统设置或安全软件中打开定位权限")
                                .setPositiveButton(android.R.string.ok, null).show();
                    }else {
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14));
                    }
                } else {
                    // GPS is off: the positive button opens the system location settings screen.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前应用需要打开定位功能。\n\n请点击\"设置\"-\"定位服务\"-打开定位功能。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }).show();
                }
                break;
        }
    }

    private boolean checkGPSIsOpen() {
        boolean isOpen;
        // Only GPS_PROVIDER is checked, so a device with only network location enabled counts as
        // closed.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onInterphoneDisplaySwitchCheckChange(View v, boolean isChecked) {
        // Each toggle stores its flag on the panel, then redraws or removes its own kind of
        // marker.
        switch (v.getId()) {
            case R.id.displayControl_online:
                vInterphonePanel.setShowUserMarker(isChecked);
                if (isChecked) {
                    vInterphonePanel.removeAllFriendMarkers();
                    // This listener is set only after a successful join (see
                    // onInterphoneJoinChannel), so mChannelEntity is already filled when this
                    // branch runs.
                    vInterphonePanel.addAllFriendMarkers(mChannelEntity.getFriendEntityList());
                } else {
                    vInterphonePanel.removeAllFriendMarkers();
                }
                break;
            case R.id.displayControl_liveRoom:
                vInterphonePanel.setShowLiveMarker(isChecked);
                if (isChecked) {
                    vInterphonePanel.refreshLiveRoomMarkers();
                } else {
                    vInterphonePanel.removeAllLiveRoomMarkers();
                }
                break;
            case R.id.displayControl_photo:
                vInterphonePanel.setShowPhotoMarker(isChecked);
                if (isChecked) {
                    vInterphonePanel.refreshTrafficPhotoMarkers();
                } else {
                    vInterphonePanel.removeAllTrafficPhotoMarkers();
                }
                break;

        }
    }

    @Override
    public void onMicRecordTick(long second) {
        // Called on every second of recording: playback stays paused and the tips show the elapsed
        // seconds.
        mInterphone.pauseVoice();
        vMicTickTipsContainer.setVisibility(View.VISIBLE);
        vMicTickTips.setText(String.valueOf(second));
    }

    @Override
    public void onMicRecordCancel(int cancelState) {
        // 0 is normal recording, 1 means the finger is in the cancel zone (red hint), and 2 means
        // the recording was cancelled, so playback resumes and the tips close.
        switch (cancelState) {
            case 0:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                break;
            case 1:
                vMicTickTipsText.setText("松开手指，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_red_alpha_corners);
                break;
            case 2:
                vMicTickTipsText.setText("手指上划，取消发送");
                vMicTickTipsText.setBackgroundResource(R.drawable.shape_solid_gray_alpha_corners);
                mInterphone.startVoice();
                vMicTickTipsContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onMicRecordFinished(int timerNum) {
        vMicTickTipsContainer.setVisibility(View.GONE);

        // Recordings shorter than 2 ticks are dropped: timerNum 1 sends nothing, and timerNum 3
        // sends the AMR file with its length and the "lng,lat" string.
        if (timerNum >= 2) {
            mInterphone.sendVoice(RecordFile.getAMRFilePath(), timerNum, getLatLngString());
            isSendVoice = true;
        }
    }

    public void fmHostState(String state) {
        // Null-guarded because the host may call this before initData has created or fetched the
        // model.
        if (mInterphone != null) {
            mInterphone.changeFM(state);
        }
    }
    public void sendText(String data) {
        // Requires the model, so it must not be called before initData.
        mInterphone.sendText(data);
    }

    public void sendImg(String data) {
        mInterphone.sendImg(data);
    }

    @Override
    public void onInterphoneJoinChannel(LiveRoomEntity friendEntity) {
        // A null entity is ignored; otherwise it is kept for the display toggles and for redrawing
        // friends when the fragment is shown again.
        if (friendEntity != null) {
            mChannelEntity = friendEntity;
            if (state == 2) {
                vMicButton.setVisibility(View.VISIBLE);
            }
            vFloatButton.setRefreshing(false);
            // 加入聊天室后刷新”显示在线成员“按钮
            if (!TextUtils.isEmpty(mChannelType) && vInterphonePanel.isCanControlShowMarker(mChannelType)) {
                vFloatButton.setDisplayControlButtonVisibility(true);
                vFloatButton.setOnInterphoneDisplaySwitchCheckChangeListener(this);
            } else {
                vFloatButton.setDisplayControlButtonVisibility(false);
            }

            // Reuses the marker-refresh path to redraw the channel header and members.
            onRefreshUserMarker(friendEntity);
            // History is requested only when no live messages are queued, so it is not mixed into
            // an existing queue.
            if (mInterphone.getMessageQueue() == null || mInterphone.getMessageQueue().size() == 0)
                mInterphone.loadNextHistoryVoice();
        }
    }

    @Override
    public void onInterphoneNewVoice(ArrayList<J_AudioMessage> mMessageQueue, J_AudioMessage newVoice) {
        // Messages of type 11 are not displayed and only trigger hostStateChanged; all others,
        // including a null newVoice, go to the comment view and the panel.
        if (newVoice != null&&newVoice.getMessageType() == 11){
            hostStateChanged(newVoice);
        }else{
            showCommentView.addMessage(newVoice);
            vInterphonePanel.addNewVoice(mMessageQueue, newVoice);
        }

    }

    @Override
    public void onInterphoneCurrentVoiceCompletion(J_AudioMessage currentVoice) {
        vInterphonePanel.setCurrentVoiceCompletion(currentVoice);
    }

    @Override
    public void onInterphoneNextVoice(J_AudioMessage newVoice) {
        vInterphonePanel.setNextVoice(newVoice);
    }

    @Override
    public void onInterphoneSpeakerJoin(FriendEntity entity) {
        vInterphonePanel.addFriendMarker(entity);
    }

    @Override
    public void onInterphoneSpeakerLeave(FriendEntity entity) {
        vInterphonePanel.removeFriendMarker(entity);
    }

    @Override
    public void onInterphoneLeaveChannel() {
        // The mic is hidden only in state 2, the only state in which it was shown.
        vInterphonePanel.leaveChannel();
        if (state == 2) {
            vMicButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInterphonePanelBackClick() {
        // The back button on the panel closes the whole host activity.
        getActivity().finish();
    }

    @Override
    public void onInterphonePanelSelectChannelClick() {
        // The chosen channel comes back through onActivityResult's default branch, which calls
        // adjustChannel.
        Intent intent = new Intent(thisFragment, ChannelListActivity.class);
        intent.putExtra("mSelectPosition", mSelectPosition);
        intent.putExtra("channelId", mInterphone.getChannelId());
        intent.putExtra("onlineNum", vInterphonePanel.getOnlinePeopleNum());
        startActivityForResult(intent, INTENT_REQUEST_CODE_CHANNEL_LIST);
    }

    @Override
    public void onInterphonePanelLiveRoomMarkerClick() {
    }

    @Override
    public void onInterphonePanelOnlinePeopleClick() {
        // Other hosts ignore the tap; on this host tab 4 is selected through both tabItemSelected
        // and onTabSelected.
        if (getActivity() instanceof CityTrafficMainActivity) {
            CityTrafficMainActivity activity = (CityTrafficMainActivity) getActivity();
            activity.tabItemSelected(4);
            activity.onTabSelected(4);
        }
    }

    @Override
    public void onInterphoneHeaderListClicked() {
    }

    @Override
    public void onInterphonePanelReplayVoice(J_AudioMessage message) {
        // Tapping the message that is playing stops it; any other tap stops the current voice
        // first and then plays the tapped one. Exceptions are printed and swallowed so a bad
        // message does not end the fragment.
        try {
            //if the message is playing,intent to stop
            if (mInterphone.isPlaying() && message.isPlaying()) {
                mInterphone.stopVoice();
                //if no message is playing or isPlaying but above not condition,intent to play
            } else {
                if (mInterphone.isPlaying()) {
                    mInterphone.stopVoice();
                }
                mInterphone.playVoice(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshUserMarker(LiveRoomEntity friendEntity) {
        // The null check skips calls that arrive before initView has run.
        if (vFloatButton != null) {
            vFloatButton.setRefreshing(false);
            // Only result 0 redraws: the panel is unbound and bound again so it starts from an
            // empty map, then it gets the header, online count and members, and the camera moves
            // to the located position if there is one.
            if (friendEntity.getResult() == 0) {
                vInterphonePanel.unbindMap();
                vInterphonePanel.bindMap(mUser, mAMap);
                vInterphonePanel.setChannelName(mChannelName);
                vInterphonePanel.joinChannel(mChannelId, mChannelType, friendEntity);
                vInterphonePanel.setOnlinePeopleNum(friendEntity.getOnlineNum());
                vInterphonePanel.addAllFriendMarkers(friendEntity.getFriendEntityList(), false);
                // getLocatedCityGPS may be null here, so the camera only moves when it is set.
                if (mUser.getLocatedCityGPS() != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14));
                }
            }
        }
    }

    @Override
    public void onInterphonePanelUserMarkerClick(final Marker marker, final List<ClusterItem> clusterItems) {
        // setFragmentClickLister must have been called before any marker is tapped.
        fragmentClick.onClick();
        // One clustered item opens its info card and fetches full details; a larger cluster opens
        // a list card at the marker's screen point, with automatic camera moves paused until an
        // item is picked.
        if (clusterItems != null && clusterItems.size() == 1) {
            // The cluster items on this layer are expected to be FriendEntity instances.
            FriendEntity entity = (FriendEntity) clusterItems.get(0);
            vUserInfoCard.setUserInfo(entity);
            new GetUserInfoNet(entity).execute(true);
            vUserInfoCard.show();
        } else {
            vInterphonePanel.setAutoMoveCameraOnShowPlayingMarker(false);
            Point point = mAMap.getProjection().toScreenLocation(marker.getPosition());
            vUserListCard.setClusterItems(getUserLatLng(), clusterItems);
            vUserListCard.show(point.x, point.y);
        }
    }

    @Override
    public void onUserListCardItemClick(ClusterItem item) {
        // Turns the camera auto-move back on after it was paused for the list card.
        vInterphonePanel.setAutoMoveCameraOnShowPlayingMarker(true);
        vUserListCard.dismiss();
        FriendEntity entity = (FriendEntity) item;
        vUserInfoCard.setUserInfo(entity);
        new GetUserInfoNet(entity).execute(true);
        vUserInfoCard.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoCallback(FriendEntity entity) {
        if (entity != null) {
            vUserInfoCard.setUserInfo(entity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadTrafficPhoto(BaseEvent baseEvent) {
        // Event 1070 turns the traffic-photo toggle on only when the display controls are visible.
        if (baseEvent.getEventId() == 1070) {
            if (vFloatButton.getDisplayControlButtonVisibility() == View.VISIBLE)
                vFloatButton.setTrafficPhotoShowing(true);

        } else if (baseEvent.getEventId() == 20006) {
            String channelId = baseEvent.getMsg();
            // Event 20006 without a channel id is ignored.
            if (TextUtils.isEmpty(channelId)) {
                return;
            }
            if (mInterphone.getChannelId().equals(channelId)){
            }

        } else if (baseEvent.getEventId() == 7001) {
            //发包
            Log.d(TAG, "onUploadTrafficPhoto: "+baseEvent.toString());
            // Event 7001 carries a '|'-separated string whose second field is sent as the image;
            // for example "a|b" sends "b". A string with no '|' has no index 1 and throws here.
            String object = (String) baseEvent.getObject();
            String url = object.split("\\|")[1];
            for (String s : object.split("\\|")) {
                Log.d(TAG, "onUploadTrafficPhoto:  s  :" + s);
            }
            this.sendImg(url);

            // The head of the queue is compressed again to a small preview for the local comment;
            // only on success is it removed and the next image uploaded, so the queue advances one
            // image per 7001 event.
            Luban.compress(getActivity(), new File(mSelectedFilePaths.get(0)))
                    .setMaxWidth(120).putGear(4).launch(
                    new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onSuccess(File file) {
                            LogUtils.i("-->",file.getPath());
                            addComment(mJ_usr.getHead_img(), "file://" + file.getPath());
                            mSelectedFilePaths.remove(0);
                            uploadNextImage();
                        }
                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } else if (baseEvent.getEventId() == 7002) {
            //发包失败
            new AlertDialog.Builder(getActivity()).setTitle(R.string.j_tip).setMessage(R.string.chating_sendImageFail).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadNextImage();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both cases act on the id of the clicked view; other ids are ignored.
        switch (v.getId()) {
            case R.id.interphone_userInfoCard:
                vUserInfoCard.dismiss();
                break;
            case R.id.rl_root:
                fragmentClick.onClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == 101) {
                Log.i(TAG, "picture");
                String path = data.getStringExtra("path");
                mSelectedFilePaths.add(path);
                // Upload starts only when the queue was empty; for two photos in a row, the first
                // makes the size 1 and starts, the second makes it 2 and waits for the 7001 chain.
                if (mSelectedFilePaths.size() == 1) {
                    uploadNextImage();
                }
            } else if (resultCode == 102) {
                Log.i(TAG, "video");
                data.getStringExtra("path");
            } else if (resultCode == 103) {
                Toast.makeText(getActivity(), "请检查相机权限~", Toast.LENGTH_SHORT).show();
            } else {
                mChannelId = data.getStringExtra("pd_id");
                // The channel list's answer replaces the whole current channel before switching.
                mSelectPosition = data.getIntExtra("mSelectPosition", 3);
                mChannelName = data.getStringExtra("name");
                mChannelType = data.getStringExtra("type");
                mInterphone.adjustChannel(mChannelName, mChannelId, mChannelType);
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the shared map is cleared and rebuilt: settings, panel binding, every
        // marker layer, the own position and the cached friends. When hidden, the panel unbinds
        // and any open info card is hidden.
        if (hidden == false) {
            mAMap.clear();
            UiSettings mapSettings = mAMap.getUiSettings();
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setScaleControlsEnabled(false);
            vInterphonePanel.bindMap(mUser, mAMap);
            vInterphonePanel.refreshLiveRoomMarkers();
            vInterphonePanel.refreshTrafficPhotoMarkers();
            vInterphonePanel.refreshCityCameraMarkers();
            vInterphonePanel.showMyPosition(myLocation);
            if (mChannelEntity != null && mChannelEntity.getFriendEntityList() != null) {
                vInterphonePanel.addAllFriendMarkers(mChannelEntity.getFriendEntityList());
            }
           } else {
            vInterphonePanel.unbindMap();
            if (vUserInfoCard.getVisibility() == View.VISIBLE) {
                vUserInfoCard.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onLocation(LatLng latLng) {
        // Only stores the position; it is used when the next voice message is sent.
        mCurrentLatLng = latLng;
    }

    /**
     * Longitude comes first; LatLng(36.5, 117.2) gives "117.2,36.5". When there is no fix and no
     * located city the result is "0.0,0.0".
     */
    private String getLatLngString() {
        if (mCurrentLatLng == null)
            mCurrentLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (mCurrentLatLng == null)
            mCurrentLatLng = new LatLng(0, 0);
        String latlng = mCurrentLatLng.longitude + "," + mCurrentLatLng.latitude;
        return latlng;
    }

    /**
     * Returns the cached field, so once the (0,0) fallback is stored it stays until onLocation
     * sets a real fix.
     */
    private LatLng getUserLatLng() {
        if (mCurrentLatLng == null)
            mCurrentLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (mCurrentLatLng == null)
            mCurrentLatLng = new LatLng(0, 0);
        return mCurrentLatLng;
    }

    @Override
    public void onDestroyView() {
        // Listeners are released before super. The model is left, detached from this fragment, set
        // to clear its cache, stopped and muted, but it stays in RoadApplication so the next
        // initData reuses it.
        EventBus.getDefault().unregister(this);
        AMapLocationUtils.getInstance(getContext()).stopLocation();
        AMapLocationUtils.destroyLocation();
        super.onDestroyView();
        if (mInterphone != null) {
            mInterphone.leaveChannel();
            mInterphone.removeOnInterphoneStatusCallback(this);
            mInterphone.setAutoClearMessageCache(true);
            if (mInterphone.isPlaying()) mInterphone.stopVoice();
            mInterphone.mute(true);
        }
    }

    /**
     * Must be called before the view is created; initData applies the channel only when the model
     * already exists. Returns this for chaining.
     */
    public InterphoneFragment setChannelInfo(String channelId, String channelName, String channelType) {
        isNeedAdjustChannel = true;
        mChannelId = channelId;
        mChannelName = channelName;
        mChannelType = channelType;
        return this;
    }

    /**
     * Has an effect only before onCreateView, which copies the flag into the panel.
     */
    public InterphoneFragment setIsCanSelectChannel(boolean isCanSelectChannel) {
        this.isCanSelectChannel = isCanSelectChannel;
        return this;
    }

    @Override
    public void onRefresh() {
        // Pulling the list loads older history voices from the model.
        mInterphone.loadNextHistoryVoice();
    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume; a handled scheme is removed, so the same link is not processed
        // twice.
        checkIsLaunchedByScheme();
        if(vUserInfoCard.getVisibility() == View.VISIBLE){
            vUserInfoCard.setVisibility(View.GONE);
        }
    }

    /**
     * 检验是否由Scheme唤醒，如果是，则做出相应处理
     *
     * @return 是否已经处理URL跳转
     */
    private boolean checkIsLaunchedByScheme() {
        // Joins the channel from a pending "rooodadShareJoinChannelAction" link. pd_id and pd_type
        // are required; without them a toast is shown and the scheme is kept.
        boolean handled = false;
        if (!SchemeUtils.isEmpty()) {
            if (SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")) {
                Uri uri = SchemeUtils.getSchemeUri();
                if (uri != null) {
                    String pd_id = uri.getQueryParameter("pd_id");
                    String pd_type = uri.getQueryParameter("pd_type");
                    String pd_name = uri.getQueryParameter("pd_name");
                    // getQueryParameter decodes '+' as a space, so spaces are turned back into '+'
                    // before the Base64 name is decoded.
                    if (!TextUtils.isEmpty(pd_name))
                        pd_name = pd_name.replace(" ", "+");
                    if (!TextUtils.isEmpty(pd_id) && !TextUtils.isEmpty(pd_type)) {
                        try {
                            // The name is decoded as UTF-8 bytes; a null pd_name is passed as an
                            // empty string.
                            mInterphone.joinChannel(new String(J_Base64.decode(pd_name == null ? "" : pd_name), "UTF-8"), pd_id, pd_type);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        SchemeUtils.removeScheme();
                        handled = true;
                    } else {
                        ToastUtils.showStringToast(getActivity(), "该Scheme缺少参数");
                    }
                }

            }
        }
        return handled;
    }

    @Override
    public void onFocusClicked(boolean isFocus) {
        Log.d(TAG, "onFocusClicked: 关注了");
    }

    @Override
    public void onLikeClicked(boolean isLike) {
        Log.d(TAG, "onLikeClicked: 点赞了");
    }

    @Override
    public void onHeaderListClicked() {
        Log.d(TAG, "onHeaderListClicked: 头像点击了");
    }

    @Override
    public void onCameraCaptureClick() {
        // Camera results return through onActivityResult with result codes 101, 102 or 103.
        startCapture();
    }

    @Override
    public void onPanelChanged(int state) {
        // Every state other than 2 hides the mic and all float-button extras; state 2 leaves them
        // unchanged.
        if (state!=2) {
            vMicButton.setVisibility(View.GONE);
            vFloatButton.setExitButtonVisibility(false);
            vFloatButton.setShareButtonVisibility(false);
            vFloatButton.setDisplayControlButtonVisibility(false);
            vFloatButton.setRefreshButtonVisibility(false);
        }
    }

    /**
     * State 2 shows the mic before the state is stored, so calling it with 2 requires the view to
     * exist; the panel update is skipped when there is no view yet, and initData applies the
     * stored state later.
     */
    public void changePanel(int state) {
        if (state == 2) {
            vMicButton.setVisibility(View.VISIBLE);
        }
        this.state = state;
        if (vInterphonePanel != null) {
            vInterphonePanel.changeShowPanel(state);
        }
        if(showCommentView!= null){
            showCommentView.dismiss();
        }
    }

    public void changeShowMode() {

        vInterphonePanel.changeShowMode();
    }

    public void changeState(int state) {
        // Unlike changePanel, this does not store the state or touch the mic and the comment view.
        vInterphonePanel.changeShowPanel(state);

    }

    public interface onFragmentClick {
        void onClick();
    }

    public void addComment(String headImage,String msg){
        // Adds a local image comment with the sender's avatar; used for the preview made in the
        // 7001 handler.
        showCommentView.insertCommentEntity(CommentEntity.createImgComment(headImage,msg));
    }
    public void addComment(J_AudioMessage j_audioMessage){
        showCommentView.addMessage(j_audioMessage);
    }

    private void uploadNextImage(){
        // Compresses the head of the queue and uploads the result. The path is removed only by the
        // 7001 handler, and an empty queue does nothing.
        if (mSelectedFilePaths.size() > 0){
            Luban.compress(getActivity(), new File(mSelectedFilePaths.get(0))).putGear(Luban.THIRD_GEAR).launch(
                    new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onSuccess(File file) {
                            boolean isNeedDelete = false;
                            // When compression wrote a new file, the upload is told to delete it;
                            // when the original path comes back, nothing is deleted.
                            if (!mSelectedFilePaths.get(0).equals(file.getPath())) {
                                isNeedDelete = true;
                            }
                            Log.d(TAG, "onSuccess: "+file.getPath());
                            new ChatMsgImgUpLoadNet(file.getPath(), isNeedDelete).execute(true);
                        }
                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }
    @Override
    public void onModeChanged(boolean mode) {
        // The mode flag is passed inverted to the comment view.
        showCommentView.setMap(!mode);
    }
    public void startCapture(){
        Intent intent =new Intent(getActivity(), CameraActivity.class);
        // Request 1001; onActivityResult does not check this code.
        startActivityForResult(intent,1001);
    }
    public void setFragmentClickLister(onFragmentClick fragmentClick){
        this.fragmentClick = fragmentClick;
    }

    public void setLiveInfo(FMRoomBean data,boolean is_host) {
        // Stores the room and host flag, then points both static FM channel fields at the room's
        // fm_no, so every later instance and joinChannel() use this number until another setter
        // replaces it. mChannelId and mChannelType are both refreshed here before
        // adjustChannel is called. When the view is not created yet, initData applies
        // liveInfo later instead.
        this.liveInfo = data;
        this.is_host = is_host;
        FM_CHANNEL_ID = data.getMsg().getFm_no();
        FM_CHANNEL_TYPE = data.getMsg().getFm_no();
        mChannelId = FM_CHANNEL_ID;
        mChannelType = FM_CHANNEL_TYPE;
        if (mInterphone!=null){
            mInterphone.adjustChannel(mChannelName, mChannelId, mChannelType);
        }
        if(vInterphonePanel!=null){
            vInterphonePanel.setLivePanel((NewFMActivity) getActivity(),liveInfo,is_host);
        }
    }
    /**
     * Same steps as setLiveInfo, but the channel comes from the FM room id and the panel gets the
     * FM data and program list.
     */
    public void setFmInfo(FMBean data, List<ProgramBean> programBeans) {
        this.fMInfo = data;
        this.programBeans = programBeans;
        FM_CHANNEL_ID = data.getRoomID();
        FM_CHANNEL_TYPE = data.getRoomID();
        mChannelId = FM_CHANNEL_ID;
        mChannelType = FM_CHANNEL_TYPE;
        if (mInterphone!=null){
            mInterphone.adjustChannel(mChannelName, mChannelId, mChannelType);
        }
        if(vInterphonePanel!=null){
            vInterphonePanel.setFMPanel((NewFMActivity) getActivity(),data,programBeans);
        }
    }

    public void setFmPullUrl(String url) {
        // Only stored; initData passes it to the panel, so it must be set before the view is
        // created.
        fmPullUrl = url;
    }
    public FMRoomBean getLiveInfo() {
        return liveInfo;
    }

    public int getFriendSize(){
        return vInterphonePanel.getFriends();
    }

    /**
     * The message is not inspected; the user rejoins the FM room of the selected city, and nothing
     * is sent when that city is not found.
     */
    private void hostStateChanged(J_AudioMessage audioMessage){
        CityEntity cityEntity = CityListDao.getCityEntity(mUser.getSelectedCity());
        if (cityEntity != null) {
            new JoinFmRoomNet(mJ_usr.getSid(), cityEntity.dn,"").execute(true);
        }
    }




    /**
     * Field listener passed to AMapLocationUtils in initData: one callback updates and draws the
     * own position, the other refreshes the city camera markers.
     */
    AMapLocationUtils.OnLocationChangedListener onLocationChangedListener = new AMapLocationUtils.OnLocationChangedListener() {
        @Override
        public void onLocationChangedPre3s(AMapLocation location) {
            myLocation = new LatLng(location.getLatitude(), location.getLongitude());
            vInterphonePanel.showMyPosition(myLocation);
        }

        @Override
        public void onLocationChangedPre15s(AMapLocation location) {
            vInterphonePanel.refreshCityCameraMarkers();
        }
    };
}
