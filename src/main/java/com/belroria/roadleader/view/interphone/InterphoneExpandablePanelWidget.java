/*
 * Custom LinearLayout that inflates an intercom panel (title bar, speaker bubble and message list)
 * and draws markers on a bound AMap. Incoming audio messages are sorted into a voice group and a
 * text/picture group, and the panel state picks which group fills the list the adapter shows. A
 * host calls bindMap before map work and joinChannel to set the channel type and subscribe to
 * EventBus, then leaveChannel and unbindMap to tear down. Camera stops re-cluster friend markers
 * and, for the listed channel types, request live-room markers over HTTP (answered in onSuccess)
 * and photo markers (drawn from an EventBus event). A main-thread Handler scrolls the list to its
 * end, and a Timer blinks the own-location marker.
 */
package com.belroria.roadleader.view.interphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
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
import com.belroria.roadleader.activity.LargerImgVideoActivity;
import com.belroria.roadleader.activity.NearFriendsActivity;
import com.belroria.roadleader.activity.RoadLiveActivity;
import com.belroria.roadleader.adapter.InterphoneMessageAdapter;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetPicListNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.map.Cluster;
import com.belroria.roadleader.utils.map.ClusterClickListener;
import com.belroria.roadleader.utils.map.ClusterItem;
import com.belroria.roadleader.utils.map.ClusterOverlay;
import com.belroria.roadleader.view.AnimationLoadingDrawable;
import com.belroria.roadleader.view.DialogHostInfo;
import com.belroria.roadleader.view.HeaderListLayout;
import com.belroria.roadleader.view.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对讲展示面板
 */
public class InterphoneExpandablePanelWidget extends LinearLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener, J_Callback<Object>,
        InterphoneMessageAdapter.OnInterphoneMessageBubbleClickListener, ClusterClickListener {

    private static final String TAG = InterphoneExpandablePanelWidget.class.getSimpleName();

    /**
     * 对讲气泡面板 显示
     */
    public static final int STATE_PANEL_SHOW_INTER_PHTON = 2;


    /**
     * 地图 显示
     */
    public static final int STATE_SHOW_MAP = 4;

    /**
     * Initial value of state. In this state the location marker uses a resource icon, does not
     * blink when first created, and header-list updates are skipped.
     */
    public static final int STATE_PANEL_SHOW_HOST_FM = 3;

    /**
     * 公共广播 显示
     */
    public final static int STATE_PANEL_SHOW_FM = 1;
    /**
     * 需要同时展示房间marker和图片marker, 需要可联动控制频道
     */
    public static final String[] NEED_SHOW_LIVE_ROOM_AND_PHOTO_CHANNEL_TYPES = {"1", "2", "5"};
    public static final int STATE_PANEL_SHOW_LIVE = 5;
    /**
     * Current panel state, set by changeShowPanel and read by addNewVoice, getIcon, showMyPosition
     * and the header-list methods.
     */
    private int state = STATE_PANEL_SHOW_HOST_FM;
    private View layout_interphone_panel;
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
    private LinearLayout vMessageEmptyTips;
    private XListView vMessageList;
    private InterphoneMessageAdapter mMessageAdapter;
    private ClusterOverlay mClusterOverlay;
    private AMap mAMap;
    private CameraPosition mCameraPosition;
    /**
     * Centre point for live-room and photo queries. It is set in bindMap and moved on camera stop
     * only when the channel shows other markers.
     */
    private LatLng mNowSeeLatLng;

    /**
     * Message last passed to setNextVoice; a tap on the speaker bubble asks the replay listener to
     * play it again.
     */
    private J_AudioMessage mLastVoice;

    /**
     * When true, addPlayingMarker pans the camera to the speaker and keeps the current zoom.
     */
    private boolean isAutoMoveCameraOnShowPlayingMarker = true;
    /**
     * Friends keyed by user id. addPlayingMarker looks the speaker up here, and the online count
     * changes only when an id is added to or removed from this map.
     */
    private HashMap<String, FriendEntity> mFriendEntities;
    /**
     * Live-room markers keyed by friend id, so adding a known id moves its marker instead of
     * creating a second one.
     */
    private HashMap<String, Marker> mLiveRoomMarkers;

    /**
     * Photo entries whose markers are on the map. Each entry holds its own Marker, which
     * removeAllTrafficPhotoMarkers removes.
     */
    private ArrayList<ItemMovie> mTrafficPhotoEntities;
    /**
     * Camera markers keyed by entity. refreshCityCameraMarkers stores a new marker under the same
     * key each time it re-adds one.
     */
    private Map<CityCamEntity, Marker> mCameraEntities;
    /**
     * Ordered copy of the last camera list. It is sent whole to RoadLiveActivity together with the
     * index of the tapped entry.
     */
    private ArrayList<CityCamEntity> mCityCameraEntities;
    // 添加是否需要展示其他的Marker
    private boolean isNeedShowOtherMarkers = false;
    private OnInterphonePanelClickListener onInterphonePanelClickListener;
    /**
     * Holds at most one animated marker, for the voice being played. Each addPlayingMarker
     * replaces it, and a completed voice removes it.
     */
    private Marker mPlayingMarker;
    private OnInterphonePanelMuteSwitchListener onInterphoneMuteSwitchListener;
    /**
     * Count shown in the title. setOnlinePeopleNum sets it, and friend add and remove step it by
     * one.
     */
    private int mOnlinePeopleNum;
    private OnInterphonePanelReplayVoiceListener onInterphonePanelReplayVoiceListener;
    private J_Usr mJUser;
    /**
     * Set by joinChannel. Through isCanControlShowMarker it decides whether the marker visibility
     * flags apply.
     */
    private String mChannelType;
    private User mUser;
    private String mChannelId;
    /**
     * 对讲-需要展示的语音Marker的语音（语音数据+语音marker信息）
     */
    private ArrayList<J_AudioMessage> fmVoiceList = new ArrayList<>();
    /**
     * Messages of every type other than 1, shown in the list in all non-intercom states.
     */
    private ArrayList<J_AudioMessage> fmTextAndPics = new ArrayList<>();
    /**
     * The list the adapter was built on. Its contents are swapped in place and the list is never
     * replaced, so the adapter keeps reading this same object.
     */
    private ArrayList<J_AudioMessage> messageList = new ArrayList<>();

    /**
     * Marker visibility flags. User markers start on, and the live-room and photo flags are read
     * from saved preferences in initData.
     */
    private boolean isShowUserMarker;
    private boolean isShowLiveMarker;
    private boolean isShowPhotoMarker;
    /**
     * Own-location marker. It stays null until showMyPosition runs, and hideMyPosition sets it
     * back to null, which stops the blink timer on its next tick.
     */
    private Marker mylocation;
    private String fmPullUrl;
    private DialogHostInfo dialogHostInfo;
    private J_Friend j_friend = new J_Friend();
    private OnInterphonePanelUserMarkerClickListener onInterphonePanelUserMarkerClickListener;
    private HeaderListLayout rv_header_interphone;
    private LinearLayout ll_online_interphone;
    private OnModeChangeListener onModeChangeListener;
    private OnPanelChangedListener onPanelChangedListener;

    /**
     * All three constructors end in initWidget, so the view tree exists whichever constructor the
     * layout inflater calls.
     */
    public InterphoneExpandablePanelWidget(Context context) {
        super(context);
        initWidget();
    }

    public InterphoneExpandablePanelWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public InterphoneExpandablePanelWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget();
    }

    private void initWidget() {
        // The layout is inflated without attaching and then added by hand. Views are found before
        // initData runs, because initData writes to vOnlinePeopleNum.
        View widgetView = LayoutInflater.from(getContext()).inflate(R.layout.widget_interphone_expandable_panel, this, false);
        addView(widgetView);
        initView(widgetView);
        initData();
    }

    private void initView(View widgetView) {

        // Finds the panel views and routes their taps to onClick and list item taps to
        // onItemClick. Pull-to-refresh and load-more on the list are turned off.
        layout_interphone_panel = widgetView.findViewById(R.id.layout_interphone_panel);
        // 标题栏
        vChannelName = (TextView) widgetView.findViewById(R.id.interphone_channelName);
        vSelectChannelArrow = (ImageView) widgetView.findViewById(R.id.interphone_selectChannelArrow);
        vOnlinePeopleNum = (TextView) widgetView.findViewById(R.id.interphone_onlinePeopleNum);

        vPanelContainer = (RelativeLayout) widgetView.findViewById(R.id.interphone_panel_container);
        // 气泡面板
        vPanelBubble = (LinearLayout) widgetView.findViewById(R.id.interphone_panelBubble);
        vSpeakerHead = (CircleImageView) widgetView.findViewById(R.id.interphone_speakerHead);
        vSpeakerName = (TextView) widgetView.findViewById(R.id.interphone_speakerName);
        vSpeakerDistance = (TextView) widgetView.findViewById(R.id.interphone_speakerDistance);
        vVoiceLength = (TextView) widgetView.findViewById(R.id.interphone_voiceLength);
        // 对讲面板
        vMuteSwitch = (ImageView) widgetView.findViewById(R.id.interphone_muteSwith);
        vShowModeSwitch = (ImageView) widgetView.findViewById(R.id.interphone_showModeSwitch);
        vMessageListContainer = (RelativeLayout) widgetView.findViewById(R.id.interphone_listContainer);
        vMessageEmptyTips = (LinearLayout) widgetView.findViewById(R.id.interphone_listEmptyTips);
        vMessageList = (XListView) widgetView.findViewById(R.id.interphone_list);
        vMessageList.setPullLoadEnable(false);
        vMessageList.setPullRefreshEnable(false);

        // 事件绑定
        widgetView.findViewById(R.id.interphone_back).setOnClickListener(this);
        widgetView.findViewById(R.id.interphone_onlinePeopleNumContainer).setOnClickListener(this);
        vPanelBubble.setOnClickListener(this);
        vChannelName.setOnClickListener(this);
        vMuteSwitch.setOnClickListener(this);
        vShowModeSwitch.setOnClickListener(this);
        vMessageList.setOnItemClickListener(this);
        rv_header_interphone = (HeaderListLayout) widgetView.findViewById(R.id.rv_header_interphone);
        rv_header_interphone.setOnClickListener(this);
        ll_online_interphone = (LinearLayout) widgetView.findViewById(R.id.ll_online_interphone);
        ll_online_interphone.setOnClickListener(this);
    }

    private void initData() {
        // Creates the marker collections and reads the saved toggles: live rooms default to shown
        // and photos default to hidden.
        setOnlinePeopleNum(0);
        mFriendEntities = new HashMap<>();
        mLiveRoomMarkers = new HashMap<>();
        mTrafficPhotoEntities = new ArrayList<>();
        mCityCameraEntities = new ArrayList<>();
        mCameraEntities = new HashMap<>();
        isShowUserMarker = true;
        isShowLiveMarker = SPUtils.getBoolean(getContext(), "channel_display_liveroom", true);
        isShowPhotoMarker = SPUtils.getBoolean(getContext(), "channel_display_photo", false);
    }

    public void setFmPullUrl(String fmPullUrl) {
        this.fmPullUrl = fmPullUrl;
    }

    /**
     * Sets state, re-icons the location marker, and copies the matching message group into
     * messageList; when that group is empty it clears the adapter and shows the empty tip instead.
     * The map state hides both the intercom panel and the list. The list is left untouched until
     * the first addNewVoice has created the adapter, and the panel-changed listener is told last.
     */
    public void changeShowPanel(int state) {
        this.state = state;
        // getIcon depends on state, so the icon is rebuilt only after state has been assigned.
        if (mylocation != null) {
            mylocation.setIcon(getIcon());
        }
        // The empty tip is hidden first and shown again below only when the chosen group has no
        // messages.
        vMessageEmptyTips.setVisibility(GONE);
        vMessageListContainer.setVisibility(VISIBLE);
        if (state == STATE_PANEL_SHOW_INTER_PHTON) {
            layout_interphone_panel.setVisibility(VISIBLE);
            // Each time the interphone panel is shown, a new blink timer is started for the
            // location marker in place of the last one.
            setMyLocationAnim();

            if (mMessageAdapter != null) {
                if (fmVoiceList.size() > 0) {
                    messageList.clear();
                    messageList.addAll(fmVoiceList);
                } else {
                    mMessageAdapter.clear();
                    vMessageEmptyTips.setVisibility(VISIBLE);
                }
                mMessageAdapter.notifyDataSetChanged();
                // The 50 ms delay lets the list take in the new data before the handler selects
                // the last row.
                handler.sendEmptyMessageDelayed(SCORLL_DOWN, 50);
            }
        } else if (state == STATE_SHOW_MAP) {
            layout_interphone_panel.setVisibility(GONE);
            vMessageListContainer.setVisibility(INVISIBLE);
        } else {
            layout_interphone_panel.setVisibility(GONE);
            if (mMessageAdapter != null) {
                if (fmTextAndPics.size() > 0) {
                    messageList.clear();
                    messageList.addAll(fmTextAndPics);
                } else {
                    mMessageAdapter.clear();
                    vMessageEmptyTips.setVisibility(VISIBLE);
                }

                mMessageAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(SCORLL_DOWN, 50);
            }
        }

        if (this.onPanelChangedListener != null) {
            onPanelChangedListener.onPanelChanged(state);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id. Back, channel-name and online-count taps go to
        // onInterphonePanelClickListener if one is set, and the header list opens the
        // nearby-friends screen directly.
        switch (v.getId()) {
            case R.id.interphone_panelBubble: {
                if (mLastVoice != null && onInterphonePanelReplayVoiceListener != null) {
                    onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mLastVoice);
                }
                break;
            }
            case R.id.interphone_muteSwith: {
                // The switch's selected state is the mute flag. It is flipped and the new value is
                // sent on, so a switch that was unselected reports true.
                boolean newState = !vMuteSwitch.isSelected();
                vMuteSwitch.setSelected(newState);
                if (onInterphoneMuteSwitchListener != null) {
                    onInterphoneMuteSwitchListener.onInterphonePanelMuteChange(newState);
                }
                break;
            }
            case R.id.interphone_showModeSwitch: {
                changeShowMode();
                break;
            }
            case R.id.rv_header_interphone: {
                getContext().startActivity(new Intent(getContext(), NearFriendsActivity.class));
                break;
            }
            case R.id.interphone_back:
                if (onInterphonePanelClickListener != null) {

                    onInterphonePanelClickListener.onInterphonePanelBackClick();
                }
                break;
            case R.id.interphone_channelName:
                if (onInterphonePanelClickListener != null) {
                    onInterphonePanelClickListener.onInterphonePanelSelectChannelClick();
                }
                break;
            case R.id.interphone_onlinePeopleNumContainer:
                if (onInterphonePanelClickListener != null) {
                    onInterphonePanelClickListener.onInterphonePanelOnlinePeopleClick();
                }
                break;

            default:
                break;
        }
    }

    public void changeShowMode() {
        // Selected means list mode (list visible, white background); unselected hides the list
        // over a fixed colour. The selected state of vShowModeSwitch is the only record of the
        // mode, and the listener receives the new value.
        boolean newMode = !vShowModeSwitch.isSelected();
        vShowModeSwitch.setSelected(newMode);
        LogUtils.d("changeShowMode", "newMode:" + newMode);
        if (newMode) {
            vMessageListContainer.setVisibility(VISIBLE);
            vPanelContainer.setBackgroundColor(Color.WHITE);
        } else {
            vMessageListContainer.setVisibility(INVISIBLE);
            vPanelContainer.setBackgroundColor(Color.parseColor("#CCFEFEFD"));
        }
        if (onModeChangeListener != null) {
            onModeChangeListener.onModeChanged(newMode);
        }
    }

    public void setOnlinePeopleNum(int num) {
        // Formats the count into the widget_onlinePeopleNum string. initData calls this, so
        // vOnlinePeopleNum must be found before initData runs.
        mOnlinePeopleNum = num;
        vOnlinePeopleNum.setText(getResources().getString(R.string.widget_onlinePeopleNum, num));
    }

    public void addNewVoice(ArrayList<J_AudioMessage> messageQueue, J_AudioMessage newVoice) {
        // Sorts messages into the two groups, then refills messageList from the group that matches
        // state. The first call also builds the adapter on messageList and wires bubble clicks;
        // later calls only notify it. After a delayed scroll to the end, the empty tip is hidden
        // once the adapter has rows.
        LogUtils.d("mMessageAdapter", "state:" + state);
        // The first call, with nothing classified yet, classifies the whole queue. Later calls add
        // only newVoice, so the queue must not be passed again as new.
        if (fmVoiceList.isEmpty() && fmTextAndPics.isEmpty()) {
            for (J_AudioMessage message : messageQueue) {
                classiFiMessage(message);
            }
        } else {
            classiFiMessage(newVoice);
        }
        // messageList is refilled in place because the adapter holds this same list object.
        messageList.clear();
        if (state == STATE_PANEL_SHOW_INTER_PHTON) {
            messageList.addAll(fmVoiceList);
        } else {
            messageList.addAll(fmTextAndPics);
        }

        if (mMessageAdapter == null) {
            mMessageAdapter = new InterphoneMessageAdapter(getContext(), messageList);
            mMessageAdapter.setOnInterphoneMessageBubbleClickListener(this);
            vMessageList.setAdapter(mMessageAdapter);
            // Selecting getCount puts the list at its end as soon as the adapter is attached.
            vMessageList.setSelection(mMessageAdapter.getCount());
        } else {
            mMessageAdapter.notifyDataSetChanged();
        }
        handler.sendEmptyMessageDelayed(SCORLL_DOWN, 50);
        if (mMessageAdapter.getCount() > 0 && vMessageEmptyTips.getVisibility() == View.VISIBLE) {
            vMessageEmptyTips.setVisibility(View.GONE);
        }
    }

    private void classiFiMessage(J_AudioMessage message) {
        // Type 1 goes to the voice group. Every other type goes to the text/picture group,
        // including type 0, which onItemClick opens as an image.
        if (message.getMessageType() == 1) {
            fmVoiceList.add(message);
        } else {
            fmTextAndPics.add(message);
        }
    }

    public void setNextVoice(J_AudioMessage nextVoice) {
        // Shows the speaker of the message about to play, marks it as current in the adapter and
        // draws its marker. addNewVoice must already have created mMessageAdapter. When the
        // message has no friend, the head, name and distance keep their previous values.
        mLastVoice = nextVoice;

        J_Friend friend = nextVoice.getFriend();
        if (friend != null) {
            // Glide loads the head image into a SimpleTarget, so the CircleImageView receives the
            // drawable directly rather than through a Glide view target.
            Glide.with(getContext()).load(friend.getHead_img()).placeholder(R.drawable.ic_launcher).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    vSpeakerHead.setImageDrawable(glideDrawable);
                }

            });
            vSpeakerName.setText(friend.getName());
            vSpeakerDistance.setText(getUserDistance(nextVoice));
        }
        // The length is shown followed by a double-quote mark; for example, 12 is shown as 12".
        vVoiceLength.setText(nextVoice.getTime() + "\"");

        int nextPosition = mMessageAdapter.getPosition(nextVoice);
        mMessageAdapter.setCurrentPlayingItem(nextVoice);
        // 判断当前是否已经听过，如果没有，则跳转到当前播放语音。ListView 点击前有一条item
        if (!nextVoice.isRead()) {
            vMessageList.setSelection(nextPosition - 1);
        }

        addPlayingMarker(nextVoice);
    }

    /**
     * 地图上显示正在播放语音的Marker
     */
    private void addPlayingMarker(J_AudioMessage nextVoice) {
        // The speaker must already be in mFriendEntities. A message location, when present, first
        // overwrites the friend's stored position. A zero latitude or longitude counts as unknown,
        // and no marker is drawn for it.
        if (mAMap != null && nextVoice.getFriend() != null) {
            FriendEntity friendEntity = mFriendEntities.get(nextVoice.getFriend().getId());
            if (friendEntity != null) {
                LatLng latLng = nextVoice.getLatLng();
                if (latLng != null) {
                    friendEntity.setCurrLatLng(latLng);
                }
                if (friendEntity.getCurrLatLng() != null && friendEntity.getCurrLatLng().longitude != 0 && friendEntity.getCurrLatLng().latitude != 0) {
                    // Frames 1 to 3 from getPlayingIconView make up the animated icon, and
                    // period(20) sets how fast the frames switch. zIndex 5 puts the marker above
                    // photo markers, which use zIndex 2.
                    ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
                    // 创建动画帧 View
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 1)));
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 2)));
                    bitmapDescriptors.add(BitmapDescriptorFactory.fromView(friendEntity.getPlayingIconView(getContext(), nextVoice, 3)));

                    // The previous playing marker is removed first so that only one exists at a
                    // time.
                    if (mPlayingMarker != null) {
                        mPlayingMarker.remove();
                        mPlayingMarker = null;
                    }
                    mPlayingMarker = mAMap.addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.86f)
                            .icons(bitmapDescriptors)
                            .period(20)
                            .position(friendEntity.getCurrLatLng())
                            .zIndex(5));

                    if (isAutoMoveCameraOnShowPlayingMarker) {
                        // The zoom is read from the current camera, so only the map centre moves.
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(friendEntity.getCurrLatLng(), mAMap.getCameraPosition().zoom));
                    }
                }
            }
        }
    }

    public void setCurrentVoiceCompletion(J_AudioMessage currentVoice) {
        // Clears the adapter's playing highlight and removes the playing marker. The adapter must
        // already exist.
        mMessageAdapter.setCurrentPlayingItem(null);
        removePlayingMarker(currentVoice);
    }

    private void removePlayingMarker(J_AudioMessage currentVoice) {
        if (mAMap != null) {
            if (mPlayingMarker != null) {
                mPlayingMarker.remove();
                mPlayingMarker = null;
            }
        }
    }

    public void addAllFriendMarkers(List<FriendEntity> entity) {
        if (mAMap != null) {
            // Short form without auto-zoom; the two-argument version checks mAMap again.
            addAllFriendMarkers(entity, false);
        }
    }

    public void addAllFriendMarkers(List<FriendEntity> entities, boolean isAutoZoom) {

        // Keeps only friends with positive coordinates, passes them to the header list, optionally
        // fits the camera to them, and rebuilds the cluster overlay when user markers may be
        // shown. A null or empty list returns at once. A known friend is replaced only when its
        // stored location is incomplete, so an entry with full coordinates is kept over a newer
        // one.
        if (mAMap != null) {
            if (entities == null || entities.size() == 0) return;
            List<FriendEntity> filterList = new ArrayList<FriendEntity>();
            for (FriendEntity entity : entities) {
                // Both coordinates must be above 0. For example, (30.5, 104.1) is kept, while (0,
                // 104.1) or any negative coordinate is dropped.
                if (entity.getCurrLatLng() != null && entity.getCurrLatLng().latitude > 0 && entity.getCurrLatLng().longitude > 0) {
                    filterList.add(entity);
                }
            }
            setHeaderList(filterList);

            if (isAutoZoom) {
                // 创建一个LatLngBounds的Builder
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // 设置所有maker显示在地图中
                for (int i = 0; i < filterList.size(); i++) {
                    LatLng latLng = filterList.get(i).getCurrLatLng();
                    // Only points inside the box from longitude 73.40 to 135.23 and latitude 3.52
                    // to 53.33 are included in the fitted bounds.
                    if (latLng.longitude < 135.23 && latLng.longitude > 73.40 && latLng.latitude < 53.33 && latLng.latitude > 3.52) {
                        boundsBuilder.include(latLng);
                    }
                }
                // 200 is the padding, in pixels, left around the fitted bounds.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
            }
            // 群聊类型 立即展示，其他的按照设置来
            if (!isCanControlShowMarker(mChannelType) || isShowUserMarker) {
                if (mClusterOverlay != null) {
                    // The old overlay is destroyed and dropped before a new one is built from
                    // filterList.
                    mClusterOverlay.onDestroy();
                    mClusterOverlay = null;
                }
                // 添加新的集群图层中
                mClusterOverlay = new ClusterOverlay(mAMap, filterList, DensityUtil.dip2px(getContext(), 60), getContext());
                mClusterOverlay.setOnClusterClickListener(this);
                // 本地缓存不完善
                for (FriendEntity entity : filterList) {
                    if (mFriendEntities.containsKey(entity.getUserid())) {
                        FriendEntity friendEntity = mFriendEntities.get(entity.getUserid());
                        if (friendEntity.getCurrLatLng() == null || TextUtils.isEmpty(friendEntity.getCurrent_latitude()) || TextUtils.isEmpty(friendEntity.getCurrent_longitude())) {
                            mFriendEntities.put(entity.getUserid(), entity);
                        }
                    } else {
                        mFriendEntities.put(entity.getUserid(), entity);
                    }
                }

            }
        }
    }

    public void addFriendMarker(FriendEntity entity) {
        // A known user id only replaces the stored entry when that entry's location is incomplete;
        // the count and header stay as they are. A new id gets a cluster item (when an overlay and
        // map exist and its coordinates are positive), is stored, raises the count by one and adds
        // a header item. For example, a count of 4 becomes 5 for a new user and stays 5 if the
        // same user is added again.
        if (mFriendEntities.containsKey(entity.getUserid())) {
            FriendEntity friendEntity = mFriendEntities.get(entity.getUserid());
            if (friendEntity.getCurrLatLng() == null || TextUtils.isEmpty(friendEntity.getCurrent_latitude()) || TextUtils.isEmpty(friendEntity.getCurrent_longitude())) {
                mFriendEntities.put(entity.getUserid(), entity);
            }
        } else {
            if (mClusterOverlay != null && mAMap != null && entity.getCurrLatLng() != null && entity.getCurrLatLng().latitude > 0 && entity.getCurrLatLng().longitude > 0) {
                mClusterOverlay.addClusterItem(entity);
            }
            mFriendEntities.put(entity.getUserid(), entity);
            mOnlinePeopleNum++;
            setOnlinePeopleNum(mOnlinePeopleNum);

            addHeader(entity);
        }

    }

    public void removeFriendMarker(FriendEntity entity) {
        // Null entities, null ids and unknown ids are ignored, so removing the same friend twice
        // lowers the count once: a count of 5 becomes 4 and then stays 4.
        if (entity != null && entity.getUserid() != null && mFriendEntities.containsKey(entity.getUserid())) {
            mFriendEntities.remove(entity.getUserid());
            if (mClusterOverlay != null && mAMap != null) {
                mClusterOverlay.removeClusterItem(entity);
            }
            mOnlinePeopleNum--;
            setOnlinePeopleNum(mOnlinePeopleNum);

            removeHeader(entity);
        }
    }

    public void removeAllFriendMarkers() {
        // Drops the overlay and the friend map but leaves mOnlinePeopleNum and the header list
        // unchanged.
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
            mClusterOverlay = null;
        }
        mFriendEntities.clear();
    }

    public void joinChannel(String channelId, String channelType, LiveRoomEntity friendEntity) {
        // Stores the channel and caches whether its type shows live-room and photo markers.
        // EventBus rejects a second registration of the same subscriber, which is why registration
        // is checked first.
        mChannelId = channelId;
        mChannelType = channelType;
        isNeedShowOtherMarkers = isNeedShowOtherMarkers();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void leaveChannel() {
        // 清除所有人 Marker
        removeAllFriendMarkers();
        // 清除所有Marker
        if (isNeedShowOtherMarkers) {
            removeAllLiveRoomMarkers();
            removeAllFriendMarkers();
            removeAllTrafficPhotoMarkers();
            isNeedShowOtherMarkers = false;
        }
        // 重置各种显示
        vSpeakerHead.setImageResource(R.drawable.ic_launcher);
        vSpeakerName.setText("");
        vSpeakerDistance.setText("");
        vVoiceLength.setText("");
        setChannelName("选择频道");
        setOnlinePeopleNum(0);


        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 点击图片查看，点击语音重播
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header row, so it is shifted by one to get the adapter index;
        // tapping the first message gives position 1 and index 0. Type 0 opens its content as a
        // URL in LargerImgVideoActivity, and other types request a replay only while the item
        // reports isPlaying.
        int i = position - 1;
        if (mMessageAdapter.getItem(i).getMessageType() == 0) {
            Intent intent = new Intent(getContext(), LargerImgVideoActivity.class);
            intent.putExtra("url", mMessageAdapter.getItem(i).getContent());
            getContext().startActivity(intent);
        } else {
            if (onInterphonePanelReplayVoiceListener != null && mMessageAdapter.getItem(i).isPlaying()) {
                onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mMessageAdapter.getItem(i));
            }
        }
    }

    @Override
    public void onInterphoneMessageBubbleClick(View v, int position) {
        // The adapter passes its own index here, so no header shift is applied, unlike in
        // onItemClick.
        if (onInterphonePanelReplayVoiceListener != null) {
            onInterphonePanelReplayVoiceListener.onInterphonePanelReplayVoice(mMessageAdapter.getItem(position));
        }
    }

    public void bindMap(User user, AMap aMap) {
        // A null map is ignored. Otherwise the panel takes over the map's camera and marker click
        // callbacks and restores the camera saved by the last onCameraChangeFinish, so a rebind
        // shows the same view. user must not be null because its J_Usr is read straight away.
        if (aMap != null) {
            mUser = user;
            mJUser = mUser.getJ_Usr();
            mAMap = aMap;
            // AMap.clear removes every overlay on the map, while this panel's marker references
            // (own location, live rooms, cameras) stay in its fields and maps.
            mAMap.clear();
            mAMap.setOnCameraChangeListener(this);
            mAMap.setOnMarkerClickListener(this);
            // The first query centre for live-room and photo requests is the current camera
            // target.
            mNowSeeLatLng = mAMap.getCameraPosition().target;
            if (mCameraPosition != null) {
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            }
        }
    }

    public void unbindMap() {
        if (mAMap != null) {

            // Once unbound, the overlay is rebuilt only by the next addAllFriendMarkers after a
            // rebind.
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            // Live room, photo and camera markers are not removed here. After unbind, calls that
            // check mAMap do nothing, and the map's camera moves no longer reach this panel.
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
        return isAutoMoveCameraOnShowPlayingMarker;
    }

    public void setAutoMoveCameraOnShowPlayingMarker(boolean autoMoveCameraOnShowPlayingMarker) {
        isAutoMoveCameraOnShowPlayingMarker = autoMoveCameraOnShowPlayingMarker;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Each camera move is forwarded to the cluster overlay while one exists.
        if (mClusterOverlay != null) {
            mClusterOverlay.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // Saved so that bindMap can restore the camera. This reads mAMap, so unbindMap must remove
        // this listener before it sets mAMap to null.
        mCameraPosition = mAMap.getCameraPosition();

        // The query centre moves only for channels that show other markers, and each enabled
        // marker kind is then requested for the new area.
        if (isNeedShowOtherMarkers) {
            mNowSeeLatLng = cameraPosition.target;
            if (isShowLiveMarker) {
                refreshLiveRoomMarkers();
            }
            if (isShowPhotoMarker) {
                refreshTrafficPhotoMarkers();
            }
        }

        // For controllable channel types, re-clustering follows isShowUserMarker; for other types
        // it always runs while an overlay exists.
        if (isCanControlShowMarker(mChannelType)) {
            if (isShowUserMarker && mClusterOverlay != null) {
                mClusterOverlay.onCameraChangeFinish(cameraPosition);
            }
        } else {
            if (mClusterOverlay != null) {
                mClusterOverlay.onCameraChangeFinish(cameraPosition);
            }
        }
        // Camera markers are removed and re-added at every camera stop, which keeps them above the
        // other markers.
        refreshCityCameraMarkers();
    }

    public void refreshLiveRoomMarkers() {
        // Builds a marker query around mNowSeeLatLng, with a radius in kilometres from
        // computeDistance, and sends it without a progress dialog. The reply arrives in onSuccess,
        // which redraws the live-room markers. Nothing is sent unless the channel shows other
        // markers.
        if (isNeedShowOtherMarkers) {

            J_Address j_address = new J_Address();
            j_address.setIsMarker(true);
            j_address.setLongitude(String.valueOf(mNowSeeLatLng.longitude));
            j_address.setLatitude(String.valueOf(mNowSeeLatLng.latitude));
            j_address.setDistance(String.valueOf(computeDistance()));

            J_Condition<J_Address> condition = new J_Condition<>();
            condition.setType(0);
            condition.setObj(j_address);

            J_ClientApi.get()
                    .progress(false)
                    .makeRequest(new J_GetFrendsListProtocol(condition).tag(getContext()), this, J_ClientApi.ProtocolType.TEXT);

        }
    }

    public void addAllLiveRoomMarkers(List<J_Friend> friends) {
        // Replaces every live-room marker with the given list, but only while live markers are
        // enabled; friends must not be null.
        if (isShowLiveMarker) {
            removeAllLiveRoomMarkers();
            for (J_Friend friend : friends) {
                addLiveRoomMarker(friend);
            }
        }
    }

    /**
     * 添加或更新房间的Marker
     */
    public void addLiveRoomMarker(J_Friend friend) {
        // A known friend id only moves its marker and keeps the icon. A new id gets an icon from
        // the car-image asset and stores the friend on the marker, so onMarkerClick can open the
        // user dialog. Latitude and longitude are parsed from the address strings, so they must
        // hold numeric text.
        if (mAMap != null) {
            if (mLiveRoomMarkers.containsKey(friend.getId())) {
                Marker marker = mLiveRoomMarkers.get(friend.getId());
                LatLng now = new LatLng(Double.parseDouble(friend.getJAddress().getLatitude()), Double.parseDouble(friend.getJAddress().getLongitude()));
                marker.setPosition(now);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.j_view_marker, null);
                ImageView iv = (ImageView) view.findViewById(R.id.imageView);
                iv.setImageBitmap(J_AssetUtil.get().getCarLogoFromAsset(friend.getCar_img()));

                Marker marker = mAMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.86f)
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .position(new LatLng(Double.parseDouble(friend.getJAddress().getLatitude()), Double.parseDouble(friend.getJAddress().getLongitude())))
                );
                marker.setObject(friend);
                mLiveRoomMarkers.put(friend.getId(), marker);

            }
        }
    }

    public void removeAllLiveRoomMarkers() {
        if (mAMap != null) {
            // The values are copied before markers are removed, and the map is emptied afterwards.
            ArrayList<Marker> markers = new ArrayList<>(mLiveRoomMarkers.values());
            for (Marker marker : markers) {
                marker.remove();
            }
            mLiveRoomMarkers.clear();
        }
    }

    public void removeLiveRoomMarker(String friendId) {
        // Unknown ids are ignored.
        if (mLiveRoomMarkers.containsKey(friendId)) {
            mLiveRoomMarkers.get(friendId).remove();
            mLiveRoomMarkers.remove(friendId);
        }
    }

    public void refreshTrafficPhotoMarkers() {
        // The search radius in metres is the distance from the view centre to the top-centre
        // screen point. It is capped and then GetPicListNet is started. Photo lists delivered as
        // EventBus event 2000 are drawn by onDataCallBack.
        if (isNeedShowOtherMarkers) {
            // The pixel (width / 2, 0) is the midpoint of the top edge, so its distance to the
            // centre is about half the visible map height.
            LatLng topCenterLatLng = GPSHelper.xy2latlng(mAMap, RoadApplication.displayMetrics.widthPixels / 2, 0);
            float radius = AMapUtils.calculateLineDistance(topCenterLatLng, mNowSeeLatLng);
            // If that radius exceeds the user's selected city radius (kilometres converted to
            // metres), 8000 m is used instead. For example, a 5 km setting with radius = 6000 m sends
            // 8000.
            if (radius > mUser.getSelectCityRadius() * 1000) {
                radius = 8000;
            }
            String gps = GPSHelper.getGPSString(mNowSeeLatLng);
            new GetPicListNet(gps, radius, mUser.getUid()).execute(true);
        }
    }

    public void addAllTrafficPhotoMarkers(List<ItemMovie> itemMovies) {
        // Replaces all photo markers, only while a map is bound and photo markers are enabled.
        if (mAMap != null && isShowPhotoMarker) {
            removeAllTrafficPhotoMarkers();
            for (ItemMovie movie : itemMovies) {
                addTrafficPhotoMarker(movie);
            }
        }
    }

    public void addTrafficPhotoMarker(ItemMovie itemMovie) {
        // Requires a bound map. The marker carries the ItemMovie so onMarkerClick can show its
        // picture, and the ItemMovie keeps the marker so removeAllTrafficPhotoMarkers can remove
        // it.
        Marker marker = mAMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.9f)
                .icon(BitmapDescriptorFactory.fromView(itemMovie.getIconView(getContext(), 5, false)))
                .position(itemMovie.gps));
        marker.setObject(itemMovie);
        // zIndex 2 keeps photos below the playing marker and the camera markers, which both use 5.
        marker.setZIndex(2);
        itemMovie.addMarker(marker);
        mTrafficPhotoEntities.add(itemMovie);
    }

    public void removeAllTrafficPhotoMarkers() {
        if (mAMap != null) {
            for (ItemMovie itemMovie : mTrafficPhotoEntities) {
                itemMovie.getMarker().remove();
            }
            mTrafficPhotoEntities.clear();
        }
    }


    public void refreshCityCameraMarkers() {
        // Each camera marker is removed and re-added from its own options, raised to zIndex 5 and
        // to the top, then stored back under the same key. This runs at every camera stop and
        // needs a bound map whenever entries exist.
        for (CityCamEntity cityCamEntity : mCameraEntities.keySet()) {
            Marker marker = mCameraEntities.get(cityCamEntity);
            if (marker != null) {
                MarkerOptions options = marker.getOptions();
                marker.remove();
                marker = mAMap.addMarker(options);
                marker.setZIndex(5);
                marker.setToTop();
                marker.setObject(cityCamEntity);
                mCameraEntities.put(cityCamEntity, marker);
            }
        }
    }

    public void addAllCityCameraMarkers(List<CityCamEntity> cityCamEntities) {
        // Old markers and the ordered list are cleared, then each camera is added to both. The
        // list order therefore matches the input, which onMarkerClick relies on for the index.
        if (mAMap != null) {
            removeCityCameraMarkers();
            mCityCameraEntities.clear();
            for (CityCamEntity movie : cityCamEntities) {
                addCityCameraMarker(movie);
                mCityCameraEntities.add(movie);
            }
        }
    }

    public void addCityCameraMarker(CityCamEntity camEntity) {
        View vw = LayoutInflater.from(getContext()).inflate(R.layout.view_marker_citycamera, null);
        ImageView iv = (ImageView) vw.findViewById(R.id.iv_mark);
        iv.setImageResource(R.drawable.icon_marker_camera);
        // The position comes from the entity's comma-separated coordinate string, and the icon is
        // centred on it with anchor 0.5, 0.5.
        LatLng latLng = GPSHelper.getGPSLatLng(camEntity.getG(), ",");
        Marker marker = mAMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(vw))
                .anchor(0.5f, 0.5f)
                .position(latLng));
        marker.setZIndex(5);
        marker.setToTop();
        marker.setObject(camEntity);
        mCameraEntities.put(camEntity, marker);

    }


    public void removeCityCameraMarkers() {
        if (mAMap != null) {
            for (Marker marker : mCameraEntities.values()) {
                marker.remove();
            }
            mCameraEntities.clear();
        }
    }

    public void showMyPosition(LatLng latLng) {
        // The first call creates the marker and starts it blinking unless the state is host-FM;
        // later calls only move it. If the marker is not visible it is added again from its own
        // options and the reference is replaced. A bound map is required.
        if (mylocation == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(getIcon());
            markerOptions.position(latLng);
            markerOptions.anchor(0.5f, 0.5f);
            mylocation = mAMap.addMarker(markerOptions);
            //设置闪烁动画
            if (state != STATE_PANEL_SHOW_HOST_FM) {
                setMyLocationAnim();
            }
        } else {
            mylocation.setPosition(latLng);
        }
        if (!mylocation.isVisible()) {
            mylocation = mAMap.addMarker(mylocation.getOptions());
        }
    }

    private void setMyLocationAnim() {
        // Every second the marker fades from 1 to 0.2 over 500 ms. When that fade ends it comes
        // back from 0.2 to 1 over 500 ms. The task cancels its own timer once mylocation is null.
        // A timer left from an earlier call is cancelled first, so one timer blinks the marker.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The marker is read and animated on the UI thread, where hideMyPosition clears it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mylocation != null) {
                            // The shared fade-out field alpha is reused on every tick, while each
                            // fade-in is a new object.
                            alpha.setDuration(500);
                            mylocation.setAnimation(alpha);
                            mylocation.startAnimation();
                            mylocation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart() {

                                }

                                @Override
                                public void onAnimationEnd() {
                                    AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
                                    alpha.setDuration(500);
                                    mylocation.setAnimation(alpha);
                                    mylocation.startAnimation();
                                }
                            });
                        } else {
                            // Once the marker is gone, the timer is cancelled from the UI thread.
                            timer.cancel();
                        }

                    }
                });
            }
        };
        // The first tick runs immediately, then one follows every second.
        timer.schedule(timerTask, 0, 1000);
    }

    public void hideMyPosition() {
        // A marker must exist. Setting the field to null makes the next blink tick cancel the
        // timer.
        mylocation.remove();
        mylocation = null;
    }

    /**
     * The single blink timer; setMyLocationAnim cancels the old one before replacing it.
     */
    private Timer timer;
    /**
     * Fade-out from 1 to 0.2, shared by all blink ticks.
     */
    AlphaAnimation alpha = new AlphaAnimation(1f, 0.2f);

    /**
     * 当前可控制的图标点击时
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Cluster clicks are forwarded with the clicked marker and the items in its cluster.
        if (onInterphonePanelUserMarkerClickListener != null) {
            onInterphonePanelUserMarkerClickListener.onInterphonePanelUserMarkerClick(marker, clusterItems);
        }
    }

    /**
     * 点击不同类型的Marker点时
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Chooses by the object stored on the marker: a J_Friend opens the live-room user dialog,
        // an ItemMovie opens a picture popup, a Cluster goes to the overlay, and a CityCamEntity
        // opens RoadLiveActivity at its index. Returning true for every marker consumes the click.
        if (marker.getObject() instanceof J_Friend) {
            new LiveRoomUserInfoDialog(getContext(), new LiveRoomUserInfoDialog.OnLiveRoomMarkerClickListener() {
                @Override
                public void onLiveRoomMarkerClick(View v) {
                    if (onInterphonePanelClickListener != null) {
                        onInterphonePanelClickListener.onInterphonePanelLiveRoomMarkerClick();
                    }
                }
            }).show(marker.getObject());
        } else if (marker.getObject() instanceof ItemMovie) {
            ItemMovie itemMovie = (ItemMovie) marker.getObject();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_img_info, null);
            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawer_layout);
            // Placeholder and failure images use the same drawable, both centre-cropped, and an
            // animated drawable shows while the picture loads.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setPlaceholderImage(R.drawable.ic_img_default)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .setProgressBarImage(new AnimationLoadingDrawable(getContext()))
                    .setFailureImage(R.drawable.ic_img_default)
                    .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            draweeView.setHierarchy(hierarchy);
            draweeView.setImageURI(Uri.parse(itemMovie.u));

            TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            // The expiry is the picture time plus 12 hours, in seconds: time in milliseconds /
            // 1000 + 43200. getCutTime compares that expiry with the current time, and a result
            // starting with "-" is taken as already expired.
            String day = DateUtil.getString(DateUtil.getLong(itemMovie.time)/1000 + 12 * 60 * 60);
            String mh = DateUtil.getCutTime(day, DateUtil.getString(DateUtil.getTimeMillis()/1000));
            if (mh.startsWith("-")) {
                tv_tips.setText("该图片即将无法查看");
            } else {
                tv_tips.setText("提示：" + mh + "后该图片将无法查看");
            }
            // A focusable popup anchored below the panel container. The touch interceptor returns
            // false, so touches reach the popup as usual.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mk_transparent));
            popupWindow.showAsDropDown(vPanelContainer);
        } else if (marker.getObject() instanceof Cluster) {
            mClusterOverlay.onMarkerClick(marker);
        } else if (marker.getObject() instanceof CityCamEntity) {
            // indexOf finds the entity because addAllCityCameraMarkers puts the same objects in
            // both the list and the markers.
            int position = mCityCameraEntities.indexOf(marker.getObject());
            Intent intent = new Intent(getContext(), RoadLiveActivity.class);
            intent.putExtra("list", mCityCameraEntities);
            intent.putExtra("position", position);
            getContext().startActivity(intent);
        }
        return true;
    }

    /**
     * 频道是否需要展示具有行进小组属性的Marker
     */
    private boolean isNeedShowOtherMarkers() {
        // Live-room and photo markers follow the same channel-type list that governs marker
        // control.
        return isCanControlShowMarker(mChannelType);
    }


    /**
     * 根据地图大小获取距离
     *
     * @return 距离，单位为公里
     */
    float computeDistance() {
        // Converts half the screen height to kilometres: pixels × metres per pixel / 2000. For
        // example, 1920 px × 5 m/px / 2000 = 4.8 km. Returns 0 when no map is bound.
        float distance = 0;
        if (mAMap == null) return distance;
        float zoom = mAMap.getCameraPosition().zoom;
        float scale = mAMap.getScalePerPixel();
        return distance = J_Config.get().getScreenHight() * scale / 2000;
    }

    @Override
    public <T> void onSuccess(J_IProtocol j_IProtocol, String response) {
        // Only friend-list replies are handled, and they replace the live-room markers.
        if (j_IProtocol instanceof J_GetFrendsListProtocol) {
            J_GetFrendsListProtocol resp = (J_GetFrendsListProtocol) j_IProtocol;
            List<J_Friend> friends = resp.getResponse();
            addAllLiveRoomMarkers(friends);
        }
    }

    @Override
    public <T> void onFailed(J_IProtocol j_IProtocol, Exception e) {
    }

    /**
     * Runs on the main thread, where the marker calls belong. Event 2000 carries a list of
     * ItemMovie that replaces the photo markers, and other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            //images
            case 2000: {
                List<ItemMovie> itemMovieList = (List<ItemMovie>) baseEvent.getObject();
                addAllTrafficPhotoMarkers(itemMovieList);
                break;
            }

        }
    }

    private String getUserDistance(J_AudioMessage bean) {
        // Without a message location, it uses the friend's jl value in kilometres, or the default
        // text when jl is null, so the friend must not be null. With a location and a located-city
        // point, distances below 1000 m are shown as whole metres and larger ones as whole
        // kilometres: 650 m gives "650米以内" and 12345 m gives "12公里". Without a city point, the
        // default text is kept.
        String distance = "100米以内";
        LatLng messageLatlng = bean.getLatLng();
        if (messageLatlng == null) {
            if (bean.getFriend().getJl() == null) {
                distance = "100米以内";
            } else {
                distance = bean.getFriend().getJl() + "公里";
            }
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
                    if (newDis > 8000) {
                        Random r = new Random();
                        newDis = r.nextInt(20);
                    }
                    distance = String.format("%1$.0f公里", newDis);
                }
            }
        }
        return distance;
    }


    public int getOnlinePeopleNum() {
        return mOnlinePeopleNum;
    }

    /**
     * These flags take effect at the next camera stop or list add; markers already drawn stay on
     * the map.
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
     * 是否能由地图频道控制显示某类Marker
     *
     * @param channelType 频道类型
     */
    public boolean isCanControlShowMarker(String channelType) {
        // True only for an exact match against the type list, so null or any other type gives
        // false.
        boolean isNeed = false;
        for (String needTag : NEED_SHOW_LIVE_ROOM_AND_PHOTO_CHANNEL_TYPES) {
            if (needTag.equals(channelType)) {
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    public void setIsCanSelectChannel(boolean isCanSelectChannel) {
        // Turning selection off also removes the channel-name click handler, so taps do nothing,
        // and hides the arrow.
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
        vMessageList.setXListViewListener(ixListViewListener);
    }

    public void setHeaderList(List j_friends) {
        // The header list is updated only in the intercom state; empty input and every other state
        // return without changes.
        if (j_friends == null || j_friends.size() == 0)
            return;
        if (state == STATE_PANEL_SHOW_FM || state == STATE_PANEL_SHOW_HOST_FM)
            return;
        if (state == STATE_PANEL_SHOW_INTER_PHTON) {
            rv_header_interphone.setFriendsInfos(j_friends);
        }
    }

    public void addHeader(Object j_friend) {
        // Adds a header item only in the intercom state.
        if (state == STATE_PANEL_SHOW_FM || state == STATE_PANEL_SHOW_HOST_FM)
            return;
        if (state == STATE_PANEL_SHOW_INTER_PHTON) {
            rv_header_interphone.addFriend(j_friend);
        }
    }

    public void removeHeader(Object j_friend) {
        // Removes a header item only in the intercom state.
        if (state == STATE_PANEL_SHOW_FM || state == STATE_PANEL_SHOW_HOST_FM)
            return;
        if (state == STATE_PANEL_SHOW_INTER_PHTON) {
            rv_header_interphone.removeFriend(j_friend);
        }
    }

    private BitmapDescriptor getIcon() {
        // The host-FM state uses the drawable resource directly. Other states wrap the same
        // drawable in an ImageView and build the descriptor from that view.
        BitmapDescriptor descriptor = null;
        if (state == STATE_PANEL_SHOW_HOST_FM) {
            descriptor = BitmapDescriptorFactory.fromResource(R.drawable.mk_location);
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.mk_location);
            descriptor = BitmapDescriptorFactory.fromView(imageView);
        }
        return descriptor;
    }

    public int getFriends() {
        // Returns the number of friends held in mFriendEntities.
        List<FriendEntity> friendEntities = new ArrayList<FriendEntity>(mFriendEntities.values());
        return friendEntities == null ? 0 : friendEntities.size();
    }

    public interface OnInterphonePanelMuteSwitchListener {
        void onInterphonePanelMuteChange(boolean muteStatus);
    }

    /**
     * Receives back, channel-select and online-count taps, and the tap from the live-room user
     * dialog.
     */
    public interface OnInterphonePanelClickListener {
        void onInterphonePanelBackClick();

        void onInterphonePanelSelectChannelClick();

        void onInterphonePanelOnlinePeopleClick();

        void onInterphonePanelLiveRoomMarkerClick();

        void onInterphoneHeaderListClicked();
    }

    public interface OnInterphonePanelReplayVoiceListener {
        void onInterphonePanelReplayVoice(J_AudioMessage voice);
    }

    public interface OnInterphonePanelUserMarkerClickListener {
        void onInterphonePanelUserMarkerClick(Marker marker, List<ClusterItem> clusterItems);
    }

    /**
     * isListMode is the new selected state of the mode switch.
     */
    public interface OnModeChangeListener {
        void onModeChanged(boolean isListMode);
    }

    /**
     * panel is the state value that was passed to changeShowPanel.
     */
    public interface OnPanelChangedListener {
        void onPanelChanged(int panel);
    }

    public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }

    public void setOnPanelChangedListener(OnPanelChangedListener onPanelChangedListener) {
        this.onPanelChangedListener = onPanelChangedListener;
    }

    /**
     * Message id that the handler treats as "select the last row"; every sender here posts it 50
     * ms late.
     */
    public final int SCORLL_DOWN = 1011;

    /**
     * Created on the thread that builds the view, so its messages and the blink timer's posts run
     * there. It reads mMessageAdapter, which the methods here create before they queue a scroll.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCORLL_DOWN:
                    vMessageList.setSelection(mMessageAdapter.getCount());
                    break;
            }
        }
    };


}
