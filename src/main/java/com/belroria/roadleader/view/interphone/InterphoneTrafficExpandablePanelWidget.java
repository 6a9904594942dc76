/*
 * Shows an intercom channel's voice traffic: the header with channel name and online count, the
 * current speaker's bubble, a message list that can be toggled on, and an AMap map carrying
 * clustered user markers, live-room markers, traffic-photo markers and an animated marker for the
 * voice now playing. The host calls joinChannel to store the channel id and type and register with
 * EventBus, and bindMap before any marker work, since marker methods check or use mAMap.
 * addNewVoice must run before setNextVoice or setCurrentVoiceCompletion, because those use the
 * message adapter without a null check. When the camera stops, listed channel types request live
 * rooms through J_ClientApi, whose answer comes back to onSuccess, and traffic photos, which
 * arrive as an EventBus event handled in onDataCallBack. leaveChannel clears the markers, the list
 * and the header, and unregisters from EventBus.
 */
package com.belroria.roadleader.view.interphone;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.bean.J_Address;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_GetFrendsListProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.SPUtils;
import com.sd.widget.view.LiveRoomUserInfoDialog;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.InterphoneTrafficMessageAdapter;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetPicListNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.map.Cluster;
import com.belroria.roadleader.utils.map.ClusterClickListener;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.utils.map.ClusterOverlay;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InterphoneTrafficExpandablePanelWidget extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
        J_Callback<Object>, ClusterClickListener, InterphoneTrafficMessageAdapter.OnInterphoneMessageBubbleClickListener {

    /**
     * Channel types for which live-room and photo markers are fetched and the user-marker toggle
     * is honoured; isCanControlShowMarker compares with equals, so a null type matches none of
     * them.
     */
    public static final String[] NEED_SHOW_LIVE_ROOM_AND_PHOTO_CHANNEL_TYPES = new String[]{"1", "2", "5"};

    private TextView vChannelName;
    private ImageView vSelectChannelArrow;
    private TextView vOnlinePeopleNum;
    private RelativeLayout vPanelContainer;
    private LinearLayout vPanelBubble;
    private CircleImageView vSpeakerHead;
    private TextView vSpeakerName;
    private TextView vSpeakerDistance;
    private TextView vVoiceLength;
    private ImageView vMuteSwitch;
    private ImageView vShowModeSwitch;
    private RelativeLayout vMessageListContainer;
    private XListView vMessageList;
    private LinearLayout vMessageEmptyTips;


    /**
     * Voice last passed to setNextVoice; the bubble click replays it, and it stays null until the
     * first setNextVoice call.
     */
    private J_AudioMessage mLastVoice;
    private OnInterphonePanelMuteSwitchListener onInterphoneMuteSwitchListener;
    private OnInterphonePanelClickListener onInterphonePanelClickListener;
    private OnInterphonePanelReplayVoiceListener onInterphonePanelReplayVoiceListener;
    private OnInterphonePanelUserMarkerClickListener onInterphonePanelUserMarkerClickListener;

    //高德地图
    private AMap mAMap;
    /**
     * Rebuilt by every addAllFriendMarkers call that is allowed to show users, and destroyed by
     * removeAllFriendMarkers and unbindMap; while null, addFriendMarker and removeFriendMarker
     * only update the map of friends and the count.
     */
    private ClusterOverlay mClusterOverlay;
    /**
     * Keyed by friend id, so adding a live room that is already present moves its marker instead
     * of creating a second one.
     */
    private HashMap<String, Marker> mLiveRoomMarkers;
    /**
     * Photo items whose markers are on the map; each item holds its own marker, which
     * removeAllTrafficPhotoMarkers reads back through getMarker.
     */
    private ArrayList<ItemMovie> mTrafficPhotoEntities;
    private User mUser;
    private J_Usr mJUser;
    /**
     * At most one animated marker exists; addPlayingMarker removes the previous one before adding
     * a new one.
     */
    private Marker mPlayingMarker;
    /**
     * Friends by user id; addPlayingMarker looks the speaker up here, so a voice from someone not
     * stored here gets no playing marker.
     */
    private HashMap<String, FriendEntity> mFriendEntities;
    private InterphoneTrafficMessageAdapter mMessageAdapter;
    private String mChannelId;
    private String mChannelType;
    //当前在线人数
    private int mOnlinePeopleNum;
    /**
     * Saved on every camera stop and re-applied by bindMap, so binding a map again restores the
     * previous view.
     */
    private CameraPosition mCameraPosition;
    private boolean isAutoMoveCameraOnShowPlayingMarker = true;
    //当前地图中点
    private LatLng mNowSeeLatLng;
    //是否显示在线用户 直播间 照片标点
    private boolean isShowUserMarker;
    private boolean isShowLiveMarker;
    private boolean isShowPhotoMarker;
    //当前进入的频道是否需要展示其他marker
    private boolean isNeedShowOtherMarkers = false;

    /**
     * Every constructor ends in initWidget, so views and collections exist however the widget is
     * created.
     */
    public InterphoneTrafficExpandablePanelWidget(Context context) {
        super(context);
        initWidget();
    }

    public InterphoneTrafficExpandablePanelWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public InterphoneTrafficExpandablePanelWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        // Inflating with this as the parent but without attaching gives the child layout params
        // from this LinearLayout; addView then attaches it.
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.widget_interphone_traffic_expandable_panel, this, false);
        addView(widgetView);
        // Views are bound before initData because setOnlinePeopleNum writes into vOnlinePeopleNum.
        initView(widgetView);
        initData();
    }

    private void initView(View widgetView) {
        vChannelName = (TextView) widgetView.findViewById(R.id.interphone_channelName);
        vSelectChannelArrow = (ImageView) widgetView.findViewById(R.id.interphone_selectChannelArrow);
        vOnlinePeopleNum = (TextView) widgetView.findViewById(R.id.interphone_onlinePeopleNum);
        vPanelContainer = (RelativeLayout) widgetView.findViewById(R.id.interphone_panel_container);
        vPanelBubble = (LinearLayout) widgetView.findViewById(R.id.interphone_panelBubble);
        vSpeakerHead = (CircleImageView) widgetView.findViewById(R.id.interphone_speakerHead);
        vSpeakerName = (TextView) widgetView.findViewById(R.id.interphone_speakerName);
        vSpeakerDistance = (TextView) widgetView.findViewById(R.id.interphone_speakerDistance);
        vVoiceLength = (TextView) widgetView.findViewById(R.id.interphone_voiceLength);
        vMuteSwitch = (ImageView) widgetView.findViewById(R.id.interphone_muteSwith);
        vShowModeSwitch = (ImageView) widgetView.findViewById(R.id.interphone_showModeSwitch);
        vMessageListContainer = (RelativeLayout) widgetView.findViewById(R.id.interphone_listContainer);
        vMessageEmptyTips = (LinearLayout) widgetView.findViewById(R.id.interphone_listEmptyTips);
        vMessageList = (XListView) widgetView.findViewById(R.id.interphone_list);

        // The list starts hidden; INVISIBLE keeps its space in the layout, and the show-mode
        // switch toggles it.
        vMessageListContainer.setVisibility(INVISIBLE);
        // Pull actions stay off until setOnListPullLoadListener turns refresh on and supplies the
        // listener.
        vMessageList.setPullLoadEnable(false);
        vMessageList.setPullRefreshEnable(false);
        vMessageList.setPullDownIsLoadMoreMode();
        widgetView.findViewById(R.id.interphone_back).setOnClickListener(this);
        widgetView.findViewById(R.id.interphone_onlinePeopleNumContainer).setOnClickListener(this);
        vPanelBubble.setOnClickListener(this);
        vChannelName.setOnClickListener(this);
        vMuteSwitch.setOnClickListener(this);
        vShowModeSwitch.setOnClickListener(this);
        vMessageList.setOnItemClickListener(this);
    }

    private void initData() {
        setOnlinePeopleNum(0);

        mFriendEntities = new HashMap<>();
        mLiveRoomMarkers = new HashMap<>();
        mTrafficPhotoEntities = new ArrayList<>();
        // Preference keys read here are the only source of the initial toggles.
        isShowUserMarker = SPUtils.getBoolean(getContext(), "channel_display_online", true);
        isShowLiveMarker = SPUtils.getBoolean(getContext(), "channel_display_liveroom", false);
        isShowPhotoMarker = SPUtils.getBoolean(getContext(), "channel_display_photo", false);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, chosen by id; each branch does nothing when
        // its listener is unset.
        switch (v.getId()) {
            case R.id.interphone_panelBubble:
                if (mLastVoice != null && onInterphonePanelReplayVoiceListener != null)
                    onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mLastVoice);
                break;
            case R.id.interphone_muteSwith:
                // The switch's selected state is the mute state itself; it is flipped before
                // notifying, so the listener receives the new value.
                boolean newMuteStatus = !vMuteSwitch.isSelected();
                vMuteSwitch.setSelected(newMuteStatus);
                if (onInterphoneMuteSwitchListener != null)
                    onInterphoneMuteSwitchListener.onInterphonePanelMuteChange(newMuteStatus);
                break;
            case R.id.interphone_showModeSwitch:
                // Selected means list mode: list visible over a white panel; unselected hides the
                // list and gives the panel a partly transparent ARGB background.
                boolean newMessageListStatus = !vShowModeSwitch.isSelected();
                vShowModeSwitch.setSelected(newMessageListStatus);
                if (newMessageListStatus) {
                    vMessageListContainer.setVisibility(VISIBLE);
                    vPanelContainer.setBackgroundColor(Color.WHITE);
                } else {
                    vMessageListContainer.setVisibility(INVISIBLE);
                    vPanelContainer.setBackgroundColor(Color.parseColor("#CCFEFEFD"));
                }
                break;
            case R.id.interphone_back:
                if (onInterphonePanelClickListener != null)
                    onInterphonePanelClickListener.onInterphonePanelBackClick();
                break;
            case R.id.interphone_channelName:
                if (onInterphonePanelClickListener != null)
                    onInterphonePanelClickListener.onInterphonePanelSelectChannelClick();
                break;
            case R.id.interphone_onlinePeopleNumContainer:
                if (onInterphonePanelClickListener != null)
                    onInterphonePanelClickListener.onInterphonePanelOnlinePeopleClick();
                break;
        }
    }

    public void setOnlinePeopleNum(int num) {
        mOnlinePeopleNum = num;
        // The count is formatted into the string resource, so the text and mOnlinePeopleNum always
        // change together here.
        vOnlinePeopleNum.setText(getResources().getString(R.string.widget_onlinePeopleNum, num));
    }

    public int getOnlinePeopleNum() {
        return mOnlinePeopleNum;
    }

    /**
     * The first call creates the adapter over messageQueue and scrolls to its end; later calls
     * only notifyDataSetChanged, so the caller must keep adding to that same list for new voices
     * to appear.
     */
    public void addNewVoice(ArrayList<J_AudioMessage> messageQueue, J_AudioMessage newVoice) {
        if (mMessageAdapter == null) {
            mMessageAdapter = new InterphoneTrafficMessageAdapter(getContext(), messageQueue);
            mMessageAdapter.setOnInterphoneMessageBubbleClickListener(this);
            vMessageList.setAdapter(mMessageAdapter);
            vMessageList.setSelection(mMessageAdapter.getCount());
        } else {
            mMessageAdapter.notifyDataSetChanged();
        }
        vMessageList.stopRefresh();
        // The empty-list tip is hidden once the adapter has items; leaveChannel shows it again.
        if (mMessageAdapter.getCount() > 0 && vMessageEmptyTips.getVisibility() == VISIBLE)
            vMessageEmptyTips.setVisibility(GONE);
    }

    /**
     * Requires a non-null voice and an adapter created by addNewVoice. Speaker name, avatar and
     * distance change only when the voice has a friend; otherwise the previous speaker's details
     * stay on screen.
     */
    public void setNextVoice(J_AudioMessage nextVoice) {
        mLastVoice = nextVoice;
        J_Friend friend = nextVoice.getFriend();
        if (friend != null) {
            // Glide shows the launcher icon as placeholder and puts the loaded avatar into the
            // head view through a SimpleTarget.
            Glide.with(getContext()).load(friend.getHead_img())
                    .placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    vSpeakerHead.setImageDrawable(resource);
                }
            });
            vSpeakerName.setText(friend.getName());
            vSpeakerDistance.setText(getUserDistance(nextVoice));
        }
        vVoiceLength.setText(nextVoice.getTime() + "\"");
        int nextPosition = mMessageAdapter.getPosition(nextVoice);
        mMessageAdapter.setCurrentPlayingItem(nextVoice);
        // Only unread voices scroll the list; the selection is set one row before the item, so a
        // voice at position 5 selects row 4.
        if (!nextVoice.isRead()) {
            vMessageList.setSelection(nextPosition - 1);
        }
        addPlayingMarker(nextVoice);
    }

    /**
     * 添加对话播放中的Marker标志
     */
    private void addPlayingMarker(J_AudioMessage nextVoice) {
        // Needs a bound map and a friend on the voice, and that friend must already be in
        // mFriendEntities.
        if (mAMap != null && nextVoice.getFriend() != null) {
            FriendEntity friendEntity = mFriendEntities.get(nextVoice.getFriend().getId());
            if (friendEntity != null) {
                LatLng latLng = nextVoice.getLatLng();
                // A location carried by the voice replaces the stored one, so the marker sits
                // where the message was sent.
                if (latLng != null)
                    friendEntity.setCurrLatLng(latLng);
                // A zero latitude or longitude is treated as no fix and gives no marker.
                if (friendEntity.getCurrLatLng() != null && friendEntity.getCurrLatLng().longitude != 0 && friendEntity.getCurrLatLng().latitude != 0) {
                    // Three frames from getPlayingIconView; with icons plus period AMap cycles
                    // them to animate the marker.
                    ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 1)));
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 2)));
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 3)));
                    if (mPlayingMarker != null) {
                        mPlayingMarker.remove();
                        mPlayingMarker = null;
                    }
                    // zIndex 5 draws this marker above the photo markers, which use 2.
                    mPlayingMarker = mAMap.addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.86f)
                            .icons(bitmapDescriptors)
                            .period(20)
                            .position(friendEntity.getCurrLatLng())
                            .zIndex(5));
                    if (isAutoMoveCameraOnShowPlayingMarker) {
                        // Only the centre moves; the current zoom is passed back unchanged.
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(friendEntity.getCurrLatLng(), mAMap.getCameraPosition().zoom));
                    }
                }
            }
        }
    }

    /**
     * Requires the adapter from addNewVoice; clears the list's playing highlight, then removes the
     * map marker.
     */
    public void setCurrentVoiceCompletion(J_AudioMessage currentVoice) {
        mMessageAdapter.setCurrentPlayingItem(null);
        removePlayingMarker(currentVoice);
    }

    /**
     * 当前对话播放完成后移除Marker
     */
    private void removePlayingMarker(J_AudioMessage currentVoice) {
        if (mAMap != null && mPlayingMarker != null) {
            mPlayingMarker.remove();
            mPlayingMarker = null;
        }
    }

    //创建所有频道用户Maker
    public void addAllFriendMarkers(List<FriendEntity> entity) {
        // Without a bound map this does nothing; otherwise it delegates without auto-zoom.
        if (mAMap != null)
            addAllFriendMarkers(entity, false);
    }

    public void addAllFriendMarkers(List<FriendEntity> entities, boolean isAutoZoom) {
        // Null or empty input returns before anything is touched, so the existing overlay and
        // friend map stay as they were.
        if (mAMap == null || entities == null || entities.size() == 0)
            return;
        List<FriendEntity> filterList = new ArrayList<>();
        // Entries with null, zero or negative coordinates are dropped from markers and from the
        // friend map alike.
        for (FriendEntity entity : entities) {
            if (entity.getCurrLatLng() != null && entity.getCurrLatLng().latitude > 0 && entity.getCurrLatLng().longitude > 0)
                filterList.add(entity);
        }
        // Auto-zoom fits the camera to the kept points with 200 px padding around the bounds.
        if (isAutoZoom) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boolean hasBoundsPoint = false;
            for (int i = 0; i < filterList.size(); i++) {
                LatLng latLng = filterList.get(i).getCurrLatLng();
                //过滤错误的GPS数据
                if (latLng.longitude < 135.23 && latLng.longitude > 73.40 && latLng.latitude < 53.33 && latLng.latitude > 3.52) {
                    boundsBuilder.include(latLng);
                    hasBoundsPoint = true;
                }
            }
            // When no point fell inside the box the camera is left unchanged.
            if (hasBoundsPoint)
                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
        }
        // Unlisted channel types always show users; listed types show them only when
        // isShowUserMarker is true. When this is false the friend map is not filled, so playing
        // markers cannot be placed.
        if (!isCanControlShowMarker(mChannelType) || isShowUserMarker) {
            // The old overlay is destroyed first so markers from an earlier list are not left on
            // the map.
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            // Cluster distance is 60 dp converted to pixels for this screen.
            mClusterOverlay = new ClusterOverlay(mAMap, filterList, DensityUtil.dip2px(getContext(), 60), getContext());
            mClusterOverlay.setOnClusterClickListener(this);
            // A stored friend is replaced only when it lacks a location or coordinate strings; new
            // ids are added. For example, a stored entry with an empty latitude is overwritten by
            // the new one.
            for (FriendEntity entity : filterList) {
                if (mFriendEntities.containsKey(entity.getUserid())) {
                    FriendEntity friendEntity = mFriendEntities.get(entity.getUserid());
                    if (friendEntity.getCurrLatLng() == null || TextUtils.isEmpty(friendEntity.getCurrent_latitude())
                            || TextUtils.isEmpty(friendEntity.getCurrent_longitude())) {
                        mFriendEntities.put(entity.getUserid(), entity);
                    }
                } else {
                    mFriendEntities.put(entity.getUserid(), entity);
                }
            }
        }
    }

    /**
     * A known id only refreshes an entry that lacks a location and leaves the count alone; an
     * unknown id is stored and counted even without a usable location, and reaches the overlay
     * only when an overlay and map exist and both coordinates are positive.
     */
    public void addFriendMarker(FriendEntity entity) {
        if (mFriendEntities.containsKey(entity.getUserid())) {
            FriendEntity friendEntity = mFriendEntities.get(entity.getUserid());
            if (friendEntity.getCurrLatLng() == null || TextUtils.isEmpty(friendEntity.getCurrent_latitude())
                    || TextUtils.isEmpty(friendEntity.getCurrent_longitude())) {
                mFriendEntities.put(entity.getUserid(), entity);
            }
        } else {
            if (mClusterOverlay != null && mAMap != null && entity.getCurrLatLng() != null && entity.getCurrLatLng().latitude > 0 && entity.getCurrLatLng().longitude > 0)
                mClusterOverlay.addClusterItem(entity);
            mFriendEntities.put(entity.getUserid(), entity);
            mOnlinePeopleNum++;
            setOnlinePeopleNum(mOnlinePeopleNum);
        }
    }

    /**
     * Only ids already stored are removed and counted down, so removing the same friend twice
     * lowers the count once.
     */
    public void removeFriendMarker(FriendEntity entity) {
        if (entity != null && entity.getUserid() != null && mFriendEntities.containsKey(entity.getUserid())) {
            mFriendEntities.remove(entity.getUserid());
            if (mClusterOverlay != null && mAMap != null)
                mClusterOverlay.removeClusterItem(entity);
            mOnlinePeopleNum--;
            setOnlinePeopleNum(mOnlinePeopleNum);
        }
    }

    /**
     * The online count is not changed here; leaveChannel resets it separately with
     * setOnlinePeopleNum(0).
     */
    public void removeAllFriendMarkers() {
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
            mClusterOverlay = null;
        }
        mFriendEntities.clear();
    }

    public void joinChannel(String channelId, String channelType, LiveRoomEntity friendEntity) {
        this.mChannelId = channelId;
        this.mChannelType = channelType;
        // The flag is fixed for the whole stay in the channel, taken from the channel type just
        // stored.
        isNeedShowOtherMarkers = isNeedShowOtherMarkers();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void leaveChannel() {
        removeAllFriendMarkers();
        // Live-room and photo markers are removed only for channel types that showed them.
        if (isNeedShowOtherMarkers) {
            removeAllLiveRoomMarkers();
            removeAllFriendMarkers();
            removeAllTrafficPhotoMarkers();
            isNeedShowOtherMarkers = false;
        }
        if (mMessageAdapter != null)
            mMessageAdapter.clear();
        vMessageEmptyTips.setVisibility(VISIBLE);
        vSpeakerHead.setImageResource(R.drawable.ic_launcher);
        vSpeakerName.setText("");
        vSpeakerDistance.setText("");
        vVoiceLength.setText("");
        // The header returns to the placeholder title that invites choosing a channel.
        setChannelName("选择频道");
        setOnlinePeopleNum(0);
        // After unregistering, photo results posted on EventBus no longer add markers.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list row is shifted by one to get the adapter index, so row 3 reads item 2; the
        // voice is replayed only when that item is playing.
        int index = position - 1;
        if (onInterphonePanelReplayVoiceListener != null && mMessageAdapter.getItem(index).isPlaying())
            onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mMessageAdapter.getItem(index));
    }

    @Override
    public void onInterphoneMessageBubbleClick(View v, int position) {
        // Unlike a row tap, a bubble tap replays the item whatever its playing state.
        if (onInterphonePanelReplayVoiceListener != null)
            onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mMessageAdapter.getItem(position));
    }

    /**
     * 绑定地图变量
     */
    public void bindMap(User user, AMap map) {
        // When the map is non-null, user must be non-null too, because getJ_Usr is called on it.
        if (map != null) {
            this.mUser = user;
            this.mJUser = user.getJ_Usr();
            this.mAMap = map;
            // clear removes every overlay already on this map before this panel adds its own.
            this.mAMap.clear();
            this.mAMap.setOnCameraChangeListener(this);
            this.mAMap.setOnMarkerClickListener(this);
            // The starting centre comes from the map as given, before any saved camera is
            // restored.
            mNowSeeLatLng = mAMap.getCameraPosition().target;
            if (mCameraPosition != null)
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        }
    }

    /**
     * 解绑地图变量
     */
    public void unbindMap() {
        if (mAMap != null) {
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            // Only the overlay is destroyed. Live-room and photo marker references stay in their
            // collections after unbinding. The map's camera moves no longer reach this panel.
            mAMap.setOnCameraChangeListener(null);
            mAMap = null;
        }
    }

    public void setOnInterphonePanelMuteSwitchListener(OnInterphonePanelMuteSwitchListener onInterphoneMuteSwitchListener) {
        this.onInterphoneMuteSwitchListener = onInterphoneMuteSwitchListener;
    }

    public void setOnInterphonePanelBackClickListener(OnInterphonePanelClickListener onInterphoneBackClickListener) {
        this.onInterphonePanelClickListener = onInterphoneBackClickListener;
    }

    public void setOnInterphonePanelReplayVoiceListener(OnInterphonePanelReplayVoiceListener onInterphonePanelReplayVoiceListener) {
        this.onInterphonePanelReplayVoiceListener = onInterphonePanelReplayVoiceListener;
    }

    public void setChannelName(String name) {
        vChannelName.setText(name);
    }

    public boolean isAutoMoveCameraOnShowPlayingMarker() {
        // Defaults to true; when false, a playing marker appears without moving the camera.
        return isAutoMoveCameraOnShowPlayingMarker;
    }

    public void setAutoMoveCameraOnShowPlayingMarker(boolean autoMoveCameraOnShowPlayingMarker) {
        isAutoMoveCameraOnShowPlayingMarker = autoMoveCameraOnShowPlayingMarker;
    }

    //高德地图大头钉LOGIC
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // During movement only the cluster overlay is told, so clusters can follow the camera.
        if (mClusterOverlay != null)
            mClusterOverlay.onCameraChange(cameraPosition);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reads the bound map, so this runs only while a map is bound; the saved position is what
        // bindMap restores.
        mCameraPosition = mAMap.getCameraPosition();
        // Live rooms and photos are refetched only for listed channel types, and each only when
        // its own toggle is on.
        if (isNeedShowOtherMarkers) {
            mNowSeeLatLng = cameraPosition.target;
            if (isShowLiveMarker)
                refreshLiveRoomMarkers();
            if (isShowPhotoMarker)
                refreshTrafficPhotoMarkers();
        }
        // Clusters are recomputed under the same rule as addAllFriendMarkers: listed types need
        // isShowUserMarker, others always recompute.
        if (isCanControlShowMarker(mChannelType)) {
            if (isShowUserMarker && mClusterOverlay != null)
                mClusterOverlay.onCameraChangeFinish(cameraPosition);
        } else {
            if (mClusterOverlay != null)
                mClusterOverlay.onCameraChangeFinish(cameraPosition);
        }
    }

    //刷新直播间Marker
    public void refreshLiveRoomMarkers() {
        // Builds a marker query around the last camera centre with radius from computeDistance and
        // type 1; the request shows no progress dialog and its result comes back to onSuccess on
        // this object.
        if (isNeedShowOtherMarkers) {
            J_Address j_address = new J_Address();
            j_address.setIsMarker(true);
            j_address.setLongitude(String.valueOf(mNowSeeLatLng.longitude));
            j_address.setLatitude(String.valueOf(mNowSeeLatLng.latitude));
            j_address.setDistance(String.valueOf(computeDistance()));
            J_Condition<J_Address> condition = new J_Condition<>();
            condition.setType(1);
            condition.setObj(j_address);
            J_ClientApi.get().progress(false).makeRequest(
                    new J_GetFrendsListProtocol(condition).tag(getContext()), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    /**
     * Replaces every live-room marker with the new list; with the toggle off nothing changes and
     * existing markers remain.
     */
    public void addAllLiveRoomMarkers(List<J_Friend> friends) {
        if (isShowLiveMarker) {
            removeAllLiveRoomMarkers();
            for (J_Friend friend : friends) {
                addLiveRoomMarker(friend);
            }
        }
    }

    /**
     * Without a map nothing is added. A known id only has its marker moved; a new one gets a
     * marker whose icon is the car logo, and the friend is stored on it so onMarkerClick can open
     * the user dialog.
     */
    public void addLiveRoomMarker(J_Friend friend) {
        if (mAMap != null) {
            if (mLiveRoomMarkers.containsKey(friend.getId())) {
                Marker marker = mLiveRoomMarkers.get(friend.getId());
                // Double.parseDouble throws NumberFormatException when the address holds a
                // non-numeric latitude or longitude.
                LatLng now = new LatLng(Double.parseDouble(friend.getJAddress().getLatitude()), Double.parseDouble(friend.getJAddress().getLongitude()));
                marker.setPosition(now);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.j_view_marker, null);
                ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(J_AssetUtil.get().getCarLogoFromAsset(friend.getCar_img()));
                Marker marker = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.86f)
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .position(new LatLng(Double.parseDouble(friend.getJAddress().getLatitude()), Double.parseDouble(friend.getJAddress().getLongitude()))));
                marker.setObject(friend);
                mLiveRoomMarkers.put(friend.getId(), marker);
            }
        }
    }

    public void removeAllLiveRoomMarkers() {
        // Without a bound map the markers and their entries are both kept.
        if (mAMap != null) {
            ArrayList<Marker> markers = new ArrayList<>(mLiveRoomMarkers.values());
            for (Marker marker : markers) {
                marker.remove();
            }
            mLiveRoomMarkers.clear();
        }
    }

    public void removeLiveRoomMarker(String friendId) {
        // Unlike the bulk removal, this runs whether or not a map is bound.
        if (mLiveRoomMarkers.containsKey(friendId)) {
            mLiveRoomMarkers.get(friendId).remove();
            mLiveRoomMarkers.remove(friendId);
        }
    }

    //刷新路况照片Markers
    public void refreshTrafficPhotoMarkers() {
        // Radius is the straight-line distance in metres from the top centre of the screen to the
        // view centre, so it covers half the screen height. When it exceeds the user's city radius
        // in kilometres times 1000 it becomes 8000; for example, a city radius of 5 gives a 5000 m
        // limit, and 6200 m is replaced by 8000.
        if (isNeedShowOtherMarkers) {
            LatLng topCenterLatLng = GPSHelper.xy2latlng(mAMap, RoadApplication.displayMetrics.widthPixels / 2, 0);
            float radius = AMapUtils.calculateLineDistance(topCenterLatLng, mNowSeeLatLng);
            if (radius > mUser.getSelectCityRadius() * 1000)
                radius = 8000.0f;
            String gps = GPSHelper.getGPSString(mNowSeeLatLng);
            new GetPicListNet(gps, radius, mUser.getUid()).execute(true);
        }
    }

    /**
     * Replaces all photo markers, but only with a bound map and the photo toggle on.
     */
    public void addAllTrafficPhotoMarkers(List<ItemMovie> itemMovies) {
        if (mAMap != null && isShowPhotoMarker) {
            removeAllTrafficPhotoMarkers();
            for (ItemMovie itemMovie : itemMovies) {
                addTrafficPhotoMarker(itemMovie);
            }
        }
    }

    /**
     * Uses mAMap without a null check, so it needs a bound map. zIndex 2 keeps photos below the
     * playing marker; the marker is attached to the item for later removal.
     */
    public void addTrafficPhotoMarker(ItemMovie itemMovie) {
        Marker marker = mAMap.addMarker(
                new MarkerOptions().anchor(0.5f, 0.9f)
                        .icon(BitmapDescriptorFactory.fromView(itemMovie.getIconView(getContext(), 5, false)))
                        .position(itemMovie.gps));
        marker.setObject(itemMovie);
        marker.setZIndex(2f);
        itemMovie.addMarker(marker);
        mTrafficPhotoEntities.add(itemMovie);
    }

    public void removeAllTrafficPhotoMarkers() {
        // Without a bound map the list keeps its items and their markers.
        if (mAMap != null) {
            for (ItemMovie itemMovie : mTrafficPhotoEntities) {
                itemMovie.getMarker().remove();
            }
            mTrafficPhotoEntities.clear();
        }
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Cluster taps are passed on with the tapped marker and the users it groups.
        if (onInterphonePanelUserMarkerClickListener != null)
            onInterphonePanelUserMarkerClickListener.onInterphonePanelUserMarkerClick(marker, clusterItems);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() instanceof J_Friend) {
            LiveRoomUserInfoDialog dialog = new LiveRoomUserInfoDialog(getContext(), new LiveRoomUserInfoDialog.OnLiveRoomMarkerClickListener() {
                @Override
                public void onLiveRoomMarkerClick(View v) {
                    if (onInterphonePanelClickListener != null)
                        onInterphonePanelClickListener.onInterphonePanelLiveRoomMarkerClick();
                }
            });
            // Live-room markers carry a J_Friend, set in addLiveRoomMarker, which the dialog
            // shows.
            dialog.show(marker.getObject());
        } else if (marker.getObject() instanceof ItemMovie) {
            ItemMovie itemMovie = (ItemMovie) marker.getObject();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_img_info, null);
            final SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(R.drawable.ic_img_default)//占位图
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setProgressBarImage(new AnimationLoadingDrawable(getContext()))//等待图
                    .setFailureImage(R.drawable.ic_img_default)//错误图
                    .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            draweeView.setHierarchy(hierarchy);
            draweeView.setImageURI(Uri.parse(itemMovie.u));
            TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            // A photo's expiry is its time in seconds plus 43200 seconds, that is 12 hours; the
            // gap from now to expiry is computed, and a leading minus sign means the expiry has
            // passed, so a fixed notice replaces the countdown.
            String day = DateUtil.getString((DateUtil.getLong(itemMovie.time) / 1000) + (60 * 60 * 12));
            String mh = DateUtil.getCutTime(day, DateUtil.getString((DateUtil.getTimeMillis() / 1000)));
            if (mh.startsWith("-")) {
                tv_tips.setText("该图片即将无法查看");
            } else {
                tv_tips.setText("提示：" + mh + "后该图片将无法查看");
            }
            // The popup is focusable and full width; the touch interceptor returns false, so
            // touches reach the popup's own views.
            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // PopupWindow needs a background drawable on older Android versions to close when
            // touched outside.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mk_transparent));
            popupWindow.showAsDropDown(vPanelContainer);
        } else if (marker.getObject() instanceof Cluster) {
            // Cluster markers are handled by the overlay, which built them.
            mClusterOverlay.onMarkerClick(marker);
        }
        return true;
    }

    private boolean isNeedShowOtherMarkers() {
        // Extra markers are shown for exactly the channel types in the listed array.
        return isCanControlShowMarker(mChannelType);
    }

    //屏幕高度一半对应的地图距离（公里）
    float computeDistance() {
        if (mAMap == null) return 0;
        float zoom = mAMap.getCameraPosition().zoom;
        float scale = mAMap.getScalePerPixel();
        return J_Config.get().getScreenHight() * scale / 2000;
    }

    @Override
    public <T> void onSuccess(J_IProtocol j_iProtocol, String response) {
        // Only the friend-list protocol is handled; other protocols that reach this callback are
        // ignored.
        if (j_iProtocol instanceof J_GetFrendsListProtocol) {
            J_GetFrendsListProtocol resp = (J_GetFrendsListProtocol) j_iProtocol;
            List<J_Friend> friends = resp.getResponse();
            addAllLiveRoomMarkers(friends);
        }
    }

    @Override
    public <T> void onFailed(J_IProtocol j_iProtocol, Exception e) {

    }

    //数据回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 2000:
                List<ItemMovie> itemMovieList = (List<ItemMovie>) baseEvent.getObject();
                addAllTrafficPhotoMarkers(itemMovieList);
                break;
        }
    }

    /**
     * Without a location on the voice, the friend's jl value is shown in kilometres, or the
     * default when jl is null. With a location, the straight-line distance to the user's located
     * city is shown in whole metres below 1000, e.g. 350.4 gives 350, and in rounded kilometres
     * from 1000 up, e.g. 2600 m gives 3. A null city location keeps the default.
     */
    private String getUserDistance(J_AudioMessage bean) {
        String distance = "100米以内";
        LatLng messageLatlng = bean.getLatLng();
        if (messageLatlng == null) {
            distance = bean.getFriend().getJl() == null ? "100米以内" :
                    bean.getFriend().getJl() + "公里";
        } else {
            LatLng latLng = mUser.getLocatedCityGPS();
            if (latLng != null) {
                float dis = AMapUtils.calculateLineDistance(messageLatlng, latLng);
                if (dis < 100) {
                    distance = String.format("%1$.0f米以内", dis);
                } else if (dis < 1000) {
                    distance = String.format("%1$.0f米以内", dis);
                } else {
                    float newDis = dis / 1000;
                    if (newDis > 8000.0f)
                        newDis = new Random().nextInt(20);
                    distance = String.format("%1$.0f公里", newDis);
                }
            }
        }
        return distance;
    }

    /**
     * The toggle setters take effect only at the next camera stop or add call; markers already
     * drawn stay until then.
     */
    public void setShowUserMarker(boolean showUserMarker) {
        isShowUserMarker = showUserMarker;
    }

    public void setShowLiveMarker(boolean showLiveMarker) {
        isShowLiveMarker = showLiveMarker;
    }

    public void setShowPhotoMarker(boolean showPhotoMarker) {
        isShowPhotoMarker = showPhotoMarker;
    }

    /**
     * Linear scan over the listed types with equals, so matching is exact and case-sensitive.
     */
    public boolean isCanControlShowMarker(String channelType) {
        boolean found = false;
        for (String s : NEED_SHOW_LIVE_ROOM_AND_PHOTO_CHANNEL_TYPES) {
            if (s.equals(channelType)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void setIsCanSelectChannel(boolean isCanSelectChannel) {
        // Removing the click listener makes the channel name untappable; INVISIBLE hides the arrow
        // but keeps its space.
        if (isCanSelectChannel) {
            vChannelName.setOnClickListener(this);
            vSelectChannelArrow.setVisibility(VISIBLE);
        } else {
            vChannelName.setOnClickListener(null);
            vSelectChannelArrow.setVisibility(INVISIBLE);
        }
    }

    public OnInterphonePanelUserMarkerClickListener getOnInterphonePanelUserMarkerClickListener() {
        return onInterphonePanelUserMarkerClickListener;
    }

    public void setOnInterphonePanelUserMarkerClickListener(OnInterphonePanelUserMarkerClickListener onInterphonePanelUserMarkerClickListener) {
        this.onInterphonePanelUserMarkerClickListener = onInterphonePanelUserMarkerClickListener;
    }

    public void setOnListPullLoadListener(XListView.IXListViewListener ixListViewListener) {
        // Pull-refresh is turned on only here, together with the listener that handles it.
        vMessageList.setPullRefreshEnable(true);
        vMessageList.setXListViewListener(ixListViewListener);
    }

    /**
     * Told the new mute state right after the switch is toggled.
     */
    public interface OnInterphonePanelMuteSwitchListener {
        void onInterphonePanelMuteChange(boolean isMute);
    }

    /**
     * Receives header taps and the live-room dialog's marker action.
     */
    public interface OnInterphonePanelClickListener {
        void onInterphonePanelBackClick();

        void onInterphonePanelLiveRoomMarkerClick();

        void onInterphonePanelOnlinePeopleClick();

        void onInterphonePanelSelectChannelClick();
    }

    /**
     * Asked to play a voice again from the bubble, a playing row, or a message bubble.
     */
    public interface OnInterphonePanelReplayVoiceListener {
        void onInterphonePanelReplayVoice(J_AudioMessage msg);
    }

    /**
     * Receives cluster marker taps with the users grouped under the marker.
     */
    public interface OnInterphonePanelUserMarkerClickListener {
        void onInterphonePanelUserMarkerClick(Marker marker, List<ClusterItem> clusterItems);
    }
}
