/*
 * Runs a push-to-talk voice channel drawn over a map that the host activity owns. It joins a
 * channel through an InterphoneTrafficListModeUtils instance and shows members, live rooms and
 * traffic photos as markers through the expandable panel. It also records, sends and replays voice
 * messages. onCreateView calls initView and then initData, which turns on the interphone and
 * registers this fragment as its status callback, an EventBus subscriber and a location listener.
 * The current channel is kept in mChannelId, mChannelName and mChannelType; setChannelInfo,
 * shared-link schemes and activity results overwrite these, and onResume rejoins with them.
 * onDestroyView undoes the setup: it removes the callback, stops playback, leaves the channel and
 * turns the interphone off.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.belroria.roadleader.activity.NearFriendsActivity;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.GetUserInfoNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.interphone.InterphoneListModeUtils;
import com.belroria.roadleader.utils.interphone.InterphoneTrafficListModeUtils;
import com.belroria.roadleader.utils.interphone.RecordFile;
import com.belroria.roadleader.utils.interphone.RecorderUtils;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.view.XListView;
import com.belroria.roadleader.view.interphone.InterphoneFloatButtonWidget;
import com.belroria.roadleader.view.interphone.InterphoneMicWidget;
import com.belroria.roadleader.view.interphone.InterphoneTrafficExpandablePanelWidget;
import com.belroria.roadleader.view.interphone.UserInfoCardWidget;
import com.belroria.roadleader.view.interphone.UserListCardWidget;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements every widget, interphone, location and list listener itself, so this one object
 * receives all callbacks and keeps all channel and marker state in its own fields.
 */
public class TrafficInterphoneFragment extends Fragment implements InterphoneFloatButtonWidget.OnInterphoneFloatButtonClickListener,
        InterphoneTrafficExpandablePanelWidget.OnInterphonePanelMuteSwitchListener, InterphoneMicWidget.OnMicRecordTickListener,
        InterphoneListModeUtils.OnInterphoneStatusCallback, InterphoneTrafficExpandablePanelWidget.OnInterphonePanelClickListener,
        InterphoneTrafficExpandablePanelWidget.OnInterphonePanelReplayVoiceListener, InterphoneFloatButtonWidget.OnInterphoneDisplaySwitchCheckChangeListener,
        J_LocationUtil.OnLocationListener, View.OnClickListener, InterphoneTrafficExpandablePanelWidget.OnInterphonePanelUserMarkerClickListener,
        InterphoneListModeUtils.OnRefreshUserMarkerListener, XListView.IXListViewListener, UserListCardWidget.OnUserListCardItemClickListener, InterphoneTrafficListModeUtils.OnInterphoneStatusCallback {
    /**
     * Start channel id and type, also used to fall back to the city channel when event 20006 names
     * the current channel.
     */
    private static final String DEFAULT_CHANNEL_ID = "2";
    private static final String DEFAULT_CHANNEL_TYPE = "2";
    /**
     * 请求码 - 频道列表
     */
    public static final int INTENT_REQUEST_CODE_CHANNEL_LIST = 100;
    private InterphoneTrafficExpandablePanelWidget vInterphonePanel;
    private InterphoneFloatButtonWidget vFloatButton;
    private InterphoneMicWidget vMicButton;
    private TextureMapView vMapView;
    private AMap mAMap;
    private Context context;

    /**
     * Created in initData; every callback and lifecycle method after onCreateView assumes it is
     * non-null.
     */
    public InterphoneTrafficListModeUtils mInterphone;
    private User mUser;
    /**
     * Current channel: starts at the defaults and is replaced by setChannelInfo, onActivityResult
     * or a shared-link scheme before the next join.
     */
    private String mChannelId = DEFAULT_CHANNEL_ID;
    private String mChannelType = DEFAULT_CHANNEL_TYPE;
    private String mChannelName = "城市频道";
    private J_Usr mJ_usr;
    /**
     * Assigned only by onInterphoneJoinChannel with a non-null entity; the display switches and
     * onHiddenChanged rebuild friend markers from its list.
     */
    private LiveRoomEntity mChannelEntity;
    private UserInfoCardWidget vUserInfoCard;
    /**
     * Written only from the channel-list result, where a missing extra gives 3.
     */
    private int mSelectPosition = 1;
    /**
     * Read once in initView, so setIsCanSelectChannel only takes effect if called before the view
     * is created.
     */
    private boolean isCanSelectChannel = true;
    private boolean isSendVoice = false;
    private boolean isNeedAdjustChannel = false;
    private UserListCardWidget vUserListCard;
    private TextView vMicTickTips;
    /**
     * Last fix from onLocation; getLatLngString and getUserLatLng fill it lazily when no fix has
     * arrived yet.
     */
    private LatLng mCurrentLatLng;
    private LinearLayout vMicTickTipsContainer;
    private TextView vMicTickTipsText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        // Paired with unregister in onDestroyView so events stop once the view is gone.
        EventBus.getDefault().register(this);
        View fragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_traffic_interphone, null, false);
        // initView must come first because initData uses vMapView and vInterphonePanel.
        initView(fragmentView);
        initData();

        return fragmentView;
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initView(View view) {
        // The map view is looked up in the activity layout, not in this fragment's layout, so the
        // host activity must contain R.id.map.
        vMapView = (TextureMapView) getActivity().findViewById(R.id.map);
        vInterphonePanel = (InterphoneTrafficExpandablePanelWidget) view.findViewById(R.id.interphone_expandablePanel);
        vFloatButton = (InterphoneFloatButtonWidget) view.findViewById(R.id.interphone_floatButton);
        vMicButton = (InterphoneMicWidget) view.findViewById(R.id.interphone_micButton);
        vMicTickTipsContainer = (LinearLayout) view.findViewById(R.id.interphone_micTickTipsContainer);
        vMicTickTips = (TextView) view.findViewById(R.id.interphone_micTickTips);
        vMicTickTipsText = (TextView) view.findViewById(R.id.interphone_micTickTipText);

        // Both buttons stay hidden until onInterphoneJoinChannel receives a channel entity;
        // onInterphoneLeaveChannel hides them again.
        vFloatButton.setVisibility(View.INVISIBLE);
        vMicButton.setVisibility(View.INVISIBLE);

        vInterphonePanel.setOnInterphonePanelMuteSwitchListener(this);
        vInterphonePanel.setOnInterphonePanelBackClickListener(this);
        vInterphonePanel.setOnInterphonePanelReplayVoiceListener(this);
        vFloatButton.setOnInterphoneFloatButtonClickListener(this);
        vFloatButton.setShareButtonVisibility(true);
        vMicButton.setOnMicRecordTickListener(this);
        vInterphonePanel.setIsCanSelectChannel(isCanSelectChannel);
        vInterphonePanel.setOnInterphonePanelUserMarkerClickListener(this);
        vUserInfoCard = (UserInfoCardWidget) view.findViewById(R.id.interphone_userInfoCard);
        vUserInfoCard.setOnClickListener(this);

        vUserListCard = (UserListCardWidget) view.findViewById(R.id.interphone_userListCard);
        vUserListCard.setOnUserListCardItemClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mAMap = vMapView.getMap();
        // The map is shared, so old markers are removed and the camera starts at a fixed point at
        // zoom 14 until the user locates.
        mAMap.clear();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.67268692, 117.13352563), 14));
        final UiSettings mapSettings = mAMap.getUiSettings();
        mapSettings.setRotateGesturesEnabled(false);
        mapSettings.setScaleControlsEnabled(false);

        // Requires the application user to be set before this fragment is created, because
        // getJ_Usr is called on it straight away.
        mUser = RoadApplication.getInstance().mUser;
        mJ_usr = mUser.getJ_Usr();
        mInterphone = new InterphoneTrafficListModeUtils();
        // Queued messages are kept while the fragment lives; onDestroyView sets this back to true.
        mInterphone.setAutoClearMessageCache(false);
        // The callback is added before turnOn and joinChannel so the join result reaches
        // onInterphoneJoinChannel.
        mInterphone.addOnInterphoneStatusCallback(this);
        mInterphone.turnOn(RoadApplication.getInstance());
        mInterphone.joinChannel(mChannelName, mChannelId, mChannelType);

        vInterphonePanel.bindMap(mUser, mAMap);
        vInterphonePanel.setOnListPullLoadListener(this);

        // The location utility is initialised, given the listener and then started, in that order.
        J_LocationUtil.get().init(getContext());
        J_LocationUtil.get().addListener(this, this);
        J_LocationUtil.get().start();
        RecorderUtils.isHasPermission();
    }

    @Override
    public void onInterphonePanelMuteChange(boolean isMute) {
        mInterphone.mute(isMute);
    }

    @Override
    public void onInterphoneFloatButtonClick(View v) {
        switch (v.getId()) {
            case R.id.interphone_share:
                // The shared text carries the channel id, and the query carries the same pd_id,
                // pd_type and Base64 pd_name parameters that checkIsLaunchedByScheme reads back.
                J_ShareUtil.get().show(getActivity(),
                        getString(R.string.share_channel_title),
                        getString(R.string.share_channel_content) + mInterphone.getChannelId(),
                        String.format("http://share.roadapp.example//static/mine/shareLkpd.html?pd_id=%1$s&pd_type=%2$s&actionType=channel&pd_name=%3$s",
                                mInterphone.getChannelId(), mInterphone.getChannelType(), J_Base64.encode(mInterphone.getChannelName().getBytes())),
                        BitmapFactory.decodeResource(getResources(), R.mipmap.j_share_pic));
                break;
            case R.id.interphone_refresh:
                // Friend markers are cleared before new channel data is requested, so members who
                // have left do not stay on the map.
                vInterphonePanel.removeAllFriendMarkers();
                mInterphone.refreshChannelData();
                break;
            case R.id.interphone_location: {
                if (checkGPSIsOpen()) {
                    // A 0 latitude or longitude counts as no fix; with a fix the camera animates
                    // to the user's city at zoom 14.
                    if (mUser.getLocatedCityGPS() != null && mUser.getLocatedCityGPS().latitude != 0 && mUser.getLocatedCityGPS().longitude != 0) {
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14));
                    } else {
                        // GPS is on but no usable position exists yet, so the user is told to
                        // grant the location permission.
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("使用定位功能需要您在系统设置或安全软件中打开定位权限").setPositiveButton(android.R.string.ok, null).show();
                    }
                } else {
                    // GPS is off; the dialog's button opens the system location settings.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前应用需要打开定位功能。\n\n请点击\"设置\"-\"定位服务\"-打开定位功能。").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            TrafficInterphoneFragment.this.startActivity(intent);
                        }
                    }).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 检测系统GPS状态
     *
     * @return true 打开；false 未打开
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location enabled is
        // treated as having location off.
        boolean isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onInterphoneDisplaySwitchCheckChange(View v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.displayControl_online:
                // The listener is attached only after mChannelEntity is set (see
                // onInterphoneJoinChannel), so its friend list can be read here; markers are
                // removed before re-adding to avoid duplicates.
                vInterphonePanel.setShowUserMarker(isChecked);
                if (isChecked) {
                    vInterphonePanel.removeAllFriendMarkers();
                    vInterphonePanel.addAllFriendMarkers(mChannelEntity.getFriendEntityList());
                } else {
                    vInterphonePanel.removeAllFriendMarkers();
                }
                break;
            case R.id.displayControl_liveRoom:
                // Live-room and photo markers are refreshed by the panel itself, not from the
                // channel entity.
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
            default:
                break;
        }
    }

    @Override
    public void onMicRecordTick(long second) {
        // Each recording tick pauses incoming voice playback and shows the elapsed seconds in the
        // tip bubble.
        pause();
        mInterphone.pauseVoice();

        vMicTickTipsContainer.setVisibility(View.VISIBLE);
        vMicTickTips.setText(String.valueOf(second));
    }

    @Override
    public void onMicRecordCancel(int cancelState) {
        // State 0 is the normal hint, state 1 means the finger is in the cancel zone (red hint),
        // and state 2 ends the recording unsent: it resets the hint for next time, resumes voice
        // and hides the tip.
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

                play();

                break;
            default:
                break;
        }
    }

    @Override
    public void onMicRecordFinished(int timerNum) {
        play();
        vMicTickTipsContainer.setVisibility(View.GONE);
        // Recordings shorter than 2 are dropped: timerNum 1 sends nothing, while timerNum 5 sends
        // the AMR file with a "longitude,latitude" string.
        if (timerNum >= 2) {
            mInterphone.sendVoice(RecordFile.getAMRFilePath(), timerNum, getLatLngString());
            isSendVoice = true;
        }
    }

    @Override
    public void onInterphoneJoinChannel(LiveRoomEntity friendEntity) {
        // A null entity is ignored, so the buttons stay hidden and no markers are drawn.
        if (friendEntity != null) {
            mChannelEntity = friendEntity;
            vFloatButton.setVisibility(View.VISIBLE);
            vMicButton.setVisibility(View.VISIBLE);
            vFloatButton.setRefreshing(false);
            // The display-control button and its listener appear only for a non-empty channel type
            // that the panel allows to control markers.
            if (!TextUtils.isEmpty(mChannelType) && vInterphonePanel.isCanControlShowMarker(mChannelType)) {
                vFloatButton.setDisplayControlButtonVisibility(true);
                vFloatButton.setOnInterphoneDisplaySwitchCheckChangeListener(this);
            } else {
                vFloatButton.setDisplayControlButtonVisibility(false);
            }
            // Reuses the marker-refresh path to draw the panel, online count and members for the
            // joined channel.
            onRefreshUserMarker(friendEntity);

            // Because the message cache is not auto-cleared, history is loaded only when no
            // messages are queued, which avoids loading it again on rejoin.
            if (mInterphone.getMessageQueue() == null || mInterphone.getMessageQueue().size() == 0) {
                mInterphone.loadNextHistoryVoice();
            }
        }
    }

    @Override
    public void onInterphoneNewVoice(ArrayList<J_AudioMessage> mMessageQueue, J_AudioMessage newVoice) {
        vInterphonePanel.addNewVoice(mMessageQueue, newVoice);
    }

    @Override
    public void onInterphoneCurrentVoiceCompletion(J_AudioMessage currentVoice) {
        // Finishing one voice calls play and starting the next calls pause, so these two callbacks
        // bracket each playback.
        vInterphonePanel.setCurrentVoiceCompletion(currentVoice);

        play();
    }

    @Override
    public void onInterphoneNextVoice(J_AudioMessage newVoice) {
        vInterphonePanel.setNextVoice(newVoice);
        pause();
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
        // The panel drops its channel display, and both buttons are hidden until the next
        // successful join.
        vInterphonePanel.leaveChannel();
        vFloatButton.setVisibility(View.INVISIBLE);
        vMicButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onInterphonePanelBackClick() {
        getActivity().finish();
    }

    @Override
    public void onInterphonePanelSelectChannelClick() {
    }

    @Override
    public void onInterphonePanelLiveRoomMarkerClick() {

    }

    @Override
    public void onInterphonePanelOnlinePeopleClick() {
        startActivity(new Intent(getContext(), NearFriendsActivity.class));
    }

    @Override
    public void onInterphonePanelReplayVoice(J_AudioMessage message) {
        try {
            // Tapping the message that is playing stops it; tapping any other message stops the
            // current one and plays the chosen one. Exceptions are printed and swallowed so a bad
            // message does not end the fragment.
            if (mInterphone.isPlaying() && message.isPlaying()) {
                mInterphone.stopVoice();
                play();
            } else {
                if (mInterphone.isPlaying()) {
                    mInterphone.stopVoice();
                }
                mInterphone.playVoice(message);
                pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshUserMarker(LiveRoomEntity liveRoomEntity) {
        // vFloatButton is null before initView, so a refresh arriving that early is ignored.
        if (vFloatButton != null) {
            vFloatButton.setRefreshing(false);
            // Only result 0 redraws. The panel is unbound and rebound to reset its map state, then
            // given the channel, online count and members, and the camera moves to the city at
            // zoom 11, wider than the zoom 14 of the locate button.
            if (liveRoomEntity.getResult() == 0) {
                vInterphonePanel.unbindMap();
                vInterphonePanel.bindMap(mUser, mAMap);
                vInterphonePanel.setChannelName(mChannelName);
                vInterphonePanel.joinChannel(mChannelId, mChannelType, liveRoomEntity);
                vInterphonePanel.setOnlinePeopleNum(liveRoomEntity.getOnlineNum());
                vInterphonePanel.addAllFriendMarkers(liveRoomEntity.getFriendEntityList(), false);
                if (mUser.getLocatedCityGPS() != null) {
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 11));
                }
            }
        }
    }

    @Override
    public void onInterphonePanelUserMarkerClick(Marker marker, List<ClusterItem> clusterItems) {
        // A single item opens the info card at once from the marker data; the card is updated
        // again when onUserInfoCallback receives a FriendEntity event. Items are cast to
        // FriendEntity, so clusters must hold only friends.
        if (clusterItems != null && clusterItems.size() == 1) {
            FriendEntity entity = (FriendEntity) clusterItems.get(0);
            vUserInfoCard.setUserInfo(entity);
            new GetUserInfoNet(entity).execute(true);
            vUserInfoCard.show();
        } else {
            // For a cluster, automatic camera moves are turned off so the map stays still under
            // the list card. The card is anchored at the marker's screen point and measured from
            // the user's position. onUserListCardItemClick turns automatic moves back on.
            vInterphonePanel.setAutoMoveCameraOnShowPlayingMarker(false);
            Point point = mAMap.getProjection().toScreenLocation(marker.getPosition());
            vUserListCard.setClusterItems(getUserLatLng(), clusterItems);
            vUserListCard.show(point.x, point.y);
        }
    }

    @Override
    public void onUserListCardItemClick(ClusterItem item) {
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
        // For event 1070 the photo toggle is switched on, but only when the display control is
        // shown. For event 20006 the message is a channel id, and if it is the current channel the
        // interphone rejoins the default city channel.
        if (baseEvent.getEventId() == 1070) {
            if (vFloatButton.getDisplayControlButtonVisibility() == View.VISIBLE) {
                vFloatButton.setTrafficPhotoShowing(true);
            }
        } else if (baseEvent.getEventId() == 20006) {
            String channelId = baseEvent.getMsg();
            if (!TextUtils.isEmpty(channelId) && mInterphone.getChannelId().equals(channelId) && mInterphone != null) {
                mInterphone.joinChannel("城市频道", DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_TYPE);
                mChannelName = "城市频道";
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interphone_userInfoCard:
                vUserInfoCard.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result replaces the channel fields from its extras, and adjustChannel
        // switches the running interphone to that channel.
        if (data != null) {
            mChannelId = data.getStringExtra("pd_id");
            mSelectPosition = data.getIntExtra("mSelectPosition", 3);
            mChannelName = data.getStringExtra("name");
            mChannelType = data.getStringExtra("type");
            mInterphone.adjustChannel(mChannelName, mChannelId, mChannelType);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again, the shared map is cleared and rebound, and live-room, photo and known
        // friend markers are redrawn. When hidden, the panel releases the map and the info card is
        // closed.
        if (!hidden) {
            mAMap.clear();
            play();
            final UiSettings mapSettings = mAMap.getUiSettings();
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setScaleControlsEnabled(false);
            vInterphonePanel.bindMap(mUser, mAMap);
            vInterphonePanel.refreshLiveRoomMarkers();
            vInterphonePanel.refreshTrafficPhotoMarkers();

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
        mCurrentLatLng = latLng;
    }

    /**
     * Fallback order is last fix, then the user's city GPS, then (0,0), and the result is cached
     * in mCurrentLatLng. The string is longitude first: lat 36.5 and lng 117.0 give "117.0,36.5".
     */
    private String getLatLngString() {
        if (mCurrentLatLng == null) {
            mCurrentLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        }
        if (mCurrentLatLng == null) {
            mCurrentLatLng = new LatLng(0, 0);
        }
        String latlng = mCurrentLatLng.longitude + "," + mCurrentLatLng.latitude;
        return latlng;
    }

    /**
     * Same fallback as getLatLngString, but returns the LatLng that the user list card uses as its
     * distance reference.
     */
    private LatLng getUserLatLng() {
        if (mCurrentLatLng == null) {
            mCurrentLatLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        }
        if (mCurrentLatLng == null) {
            mCurrentLatLng = new LatLng(0, 0);
        }
        return mCurrentLatLng;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops EventBus events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        if (mInterphone != null) {
            // Teardown order: remove the callback so no UI updates follow, restore cache clearing,
            // stop playback, mute, leave and turn off.
            mInterphone.removeOnInterphoneStatusCallback(this);
            mInterphone.setAutoClearMessageCache(true);
            if (mInterphone.isPlaying()) {
                mInterphone.stopVoice();
            }
            mInterphone.mute(true);
            mInterphone.leaveChannel();
            mInterphone.turnOff();
        }
    }

    /**
     * Returns this for chaining and must be called before onResume, which joins with these fields.
     */
    public TrafficInterphoneFragment setChannelInfo(String channelId, String channelName, String channelType) {
        isNeedAdjustChannel = true;
        mChannelId = channelId;
        mChannelName = channelName;
        mChannelType = channelType;

        return this;
    }

    public TrafficInterphoneFragment setIsCanSelectChannel(boolean isCanSelectChannel) {
        this.isCanSelectChannel = isCanSelectChannel;
        return this;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh on the panel list loads older voice history rather than newer items.
        mInterphone.loadNextHistoryVoice();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The scheme check runs before the join, so a shared link's channel is joined in this same
        // resume.
        checkIsLaunchedByScheme();
        if (vUserInfoCard.getVisibility() == View.VISIBLE) {
            vUserInfoCard.setVisibility(View.GONE);
        }
        mInterphone.joinChannel(mChannelName, mChannelId, mChannelType);
        play();
    }

    private boolean checkIsLaunchedByScheme() {
        boolean isLaunchedByScheme = false;
        // Acts only on the share-join scheme. pd_id and pd_type are required, and when either is
        // missing a toast is shown and the scheme is left in place. A null pd_name decodes from an
        // empty string, and the scheme is removed after use so later resumes do not rejoin it.
        if (!SchemeUtils.isEmpty()
                && SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")) {
            Uri schemeUri = SchemeUtils.getSchemeUri();
            if (schemeUri != null) {
                String pd_id = schemeUri.getQueryParameter("pd_id");
                String pd_type = schemeUri.getQueryParameter("pd_type");
                String pd_name = schemeUri.getQueryParameter("pd_name");
                if (!TextUtils.isEmpty(pd_name)) {
                    // Base64 '+' arrives as a space after URL decoding
                    pd_name = pd_name.replace(" ", "+");
                }
                if (!TextUtils.isEmpty(pd_id)
                        && !TextUtils.isEmpty(pd_type)) {
                    try {
                        // The name is decoded from Base64 as UTF-8; setChannelInfo only stores the
                        // values, and the join happens in onResume.
                        setChannelInfo(pd_id, new String(J_Base64.decode(pd_name == null ? "" : pd_name), "UTF-8"), pd_type);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    SchemeUtils.removeScheme();
                    isLaunchedByScheme = true;
                } else {
                    ToastUtils.showStringToast(getActivity(), "该Scheme缺少参数");
                }
            }
        }
        return isLaunchedByScheme;
    }

    private void pause() {
    }

    private void play() {
    }
}
