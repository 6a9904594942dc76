/*
 * Runs a channel-based voice intercom on Android: it joins and leaves a socket room, receives room
 * messages, queues them and plays voice messages one after another through one MediaPlayer. turnOn
 * must run first, because it creates the player and AudioManager that the playback methods use and
 * connects IM. joinChannel and leaveChannel then report through adjustChannelCallBack, which
 * registers the local-broadcast receiver and notifies every OnInterphoneStatusCallback. Incoming
 * room messages are parsed on a single background thread and then appended to mMessageQueue
 * through mHandler, which also runs the pause and resume requests and the listener notifications.
 * The queue, mNextVoice and the isPlaying, isPausing and isLeaved flags are state shared by all of
 * these paths.
 */
package com.belroria.roadleader.utils.interphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.J_CustomeApplication;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.util.J_FileUtils;
import com.sd.util.J_IMUtil;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelUserInfoEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.ChannelUserInfoNet;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.BelroriaSocket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements four callback interfaces: audio-focus changes pause or resume playback, the IM
 * connect listener registers the user, the socket ack joins the room once registration answers,
 * and the live-room listener temporarily leaves and later rejoins the channel.
 */
public class InterphoneListModeUtils implements AudioManager.OnAudioFocusChangeListener, J_IMUtil.OnConnectListener, IBelroriaSocketAck, J_CustomeApplication.OnLiveRoomStatusListener {

    //通知下一条语音
    private static final int WHAT_SHOW_NEXT_VOICE = 0;
    //有新消息
    private static final int WHAT_HAVE_NEW_VOICE = 1;
    //完成当前语音播放
    private static final int WHAT_CURRENT_VOICE_COMPLETION = 2;
    //停止播放
    private static final int WHAT_STOP_VOICE = 3;
    //载入了新的历史消息
    private static final int WHAT_HAVE_NEW_HISTORY_VOICE = 4;
    //暂停播放
    private static final int WHAT_PAUSE_VOICE = 5;
    //继续播放
    private static final int WHAT_START_VOICE = 6;

    /**
     * These are the platform broadcast actions for headphone unplug, call state and outgoing call.
     * turnOn registers them for AudioFocusBroadcastReceiver.
     */
    public static final String ACTION_AUDIO_BECOMING_NOISY = "android.media.AUDIO_BECOMING_NOISY";
    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    public static final String TAG = InterphoneListModeUtils.class.getSimpleName();

    private Context mContext;
    private J_Usr mJUser;
    private User mUser;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    /**
     * Holds the voice currently selected for playback. nextVoice looks it up in mMessageQueue to
     * find the following unread voice. A successful leave sets it back to null, so the next live
     * arrival starts playback from the head of the queue.
     */
    private J_AudioMessage mNextVoice;
    private LiveRoomEntity mLiveRoomEntity;
    private AudioFocusBroadcastReceiver mAudioFocusBroadcastReceiver;

    /**
     * These strings start empty rather than null so that equals checks such as
     * mChannelId.equals(channelId) are safe before any join. The mAdjust fields hold the channel
     * to enter once a pending leave completes.
     */
    private String mChannelName = "";
    private String mAdjustName = "";
    private String mChannelId = "";
    private String mAdjustId = "";
    private String mChannelType = "";
    private String mAdjustType = "";
    private String mCustomChannelType = "";
    private String mCityCode = "";

    /**
     * Kept oldest first: history pages are inserted at index 0 and live messages are appended at
     * the end. Every mutation shown here runs through mHandler.
     */
    private ArrayList<J_AudioMessage> mMessageQueue = new ArrayList<>();
    /**
     * A single worker keeps room messages parsed in arrival order, and keeps the audio file writes
     * in parseVoiceMessage off the receiver's thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private ArrayList<OnInterphoneStatusCallback> onInterphoneStatusCallbacks = new ArrayList<>();

    private boolean isAdjustingChannel = false;
    /**
     * Stays true until a successful join callback. While it is false, joinChannel switches
     * channels through adjustChannel instead of joining directly.
     */
    private boolean isLeaved = true;
    private boolean isPlaying = false;
    private boolean isPausing = false; //是否因为来电、音频焦点丢失等原因而处于暂停状态
    private boolean isAutoClearMessageCache = true;
    private boolean isAutoPlayHistoryVoice = true;
    private boolean isAutoPlayFirstPageHistoryVoice = true;//是否自动播放首次载入历史消息
    /**
     * Together with isAutoPlayHistoryVoice, the flag above allows only the first history page
     * after each join to start playback automatically. leaveChannel re-arms it.
     */
    private boolean isAutoPlayHistoryLastVoice = true; //是否自动播放载入的最后一段历史消息，否则播放第一段历史消息


    public InterphoneListModeUtils() {
    }

    /**
     * Each call creates a new MediaPlayer and replaces the earlier call/headset receiver.
     * Unregistering the previous receiver first keeps repeated calls from registering it twice.
     * Returns this so calls can be chained.
     */
    public InterphoneListModeUtils turnOn(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setVolume(1.0f, 1.0f);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // playVoice prepares asynchronously, so playback begins only here. Setting the flags here
        // makes isPlaying true only while audio is actually running.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPlaying = true;
                isPausing = false;
                mp.start();
            }
        });
        // When a clip ends it is marked read, reported as complete, and the next unread voice
        // starts. If no voice is selected, nothing advances.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                if (mNextVoice != null) {
                    mNextVoice.setIsRead(true);
                    mHandler.obtainMessage(WHAT_CURRENT_VOICE_COMPLETION, mNextVoice).sendToTarget();
                    nextVoice();
                }
            }
        });
        // EventBus rejects registering the same subscriber twice, so a repeated turnOn checks
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        mJUser = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        mUser = RoadApplication.getInstance().mUser;
        // Once connected, onConnect registers the user with this object as the ack. The ack's
        // call() then joins mChannelId in the IM room.
        J_IMUtil.connectIM(context, this);

        try {
            if (mAudioFocusBroadcastReceiver != null)
                mContext.unregisterReceiver(mAudioFocusBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioFocusBroadcastReceiver = new AudioFocusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(ACTION_PHONE_STATE);
        intentFilter.addAction(ACTION_NEW_OUTGOING_CALL);
        try {
            mContext.registerReceiver(mAudioFocusBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 进入用于对讲的频道
     */
    public void joinChannel(String channelId, String channelType) {
        joinChannel("", channelId, channelType, null, null);
    }

    public void joinChannel(String channelName, String channelId, String channelType) {
        joinChannel(channelName, channelId, channelType, null, null);
    }

    /**
     * The order of checks matters. The type is stored even when the id is invalid or matches the
     * current channel. If a channel is already joined, the call becomes a switch: for example,
     * joining "A" while in "B" leaves B, the leave callback calls joinChannel("A") again, and
     * isLeaved is now true.
     */
    public void joinChannel(String channelName, String channelId, String channelType, String customChannelType, String cityCode) {
        if (!StringUtils.isValid(channelType)) return;
        this.mChannelType = channelType;

        if (!StringUtils.isValid(channelId)) return;
        //已在该频道中则不再进入
        if (mChannelId.equals(channelId)) {
            return;
        }

        if (!isLeaved) {
            adjustChannel(channelName, channelId, channelType);
            return;
        }
        this.mChannelName = channelName;
        this.mChannelId = channelId;
        this.mCustomChannelType = customChannelType;
        this.mCityCode = cityCode;
        // Only when the custom type or the city code is empty does it join the socket room. It
        // then reports an immediate successful join (state 1, result 0) with an empty user list,
        // and requests the real user list separately. When both values are present, the fields are
        // stored and nothing else happens here.
        if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode)) {
            BelroriaSocket.joinRoom(mChannelId);
            LiveRoomEntity entity = new LiveRoomEntity();
            entity.setState(1);
            entity.setResult(0);
            entity.setmJ_friends(new ArrayList<>());
            adjustChannelCallBack(entity);


            // onUserMarkerRefreshCallback accepts event 7052 only when it is tagged with the
            // current mChannelId, so a reply for a channel already left is dropped.
            new ChannelUserInfoNet(mChannelId, null).queryChannelUserInfo(mChannelId);
        }
    }

    /**
     * Re-requests the user list for the joined channel under the same custom-type and city-code
     * condition as joinChannel. It does nothing while no channel is joined.
     */
    public void refreshChannelData() {
        if (isLeaved) {
            return;
        }
        if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode)) {
            new ChannelUserInfoNet(mChannelId, null).queryChannelUserInfo(mChannelId);
        }
    }

    public void setAutoPlayHistoryVoice(boolean isAutoPlayHistoryVoice) {
        this.isAutoPlayHistoryVoice = isAutoPlayHistoryVoice;
    }

    /**
     * 离开用于对讲的频道
     */
    public void leaveChannel() {
        // This is a no-op when no channel is set. Playback stops before the room is left. The id
        // and type are cleared but the name is kept. Clearing the first-page flag lets the next
        // channel auto-play its first history page. The leave is reported synchronously as state
        // 2, result 0.
        if (!StringUtils.isValid(mChannelId)) return;
        if (isPlaying()) {
            stopVoice();
        }
        BelroriaSocket.leaveRoom(mChannelId);
        isLeaved = true;
        mChannelId = "";
        mChannelType = "";
        isAutoPlayFirstPageHistoryVoice = true;

        LiveRoomEntity liveRoomEntity = new LiveRoomEntity();
        liveRoomEntity.setState(2);
        liveRoomEntity.setResult(0);
        adjustChannelCallBack(liveRoomEntity);

    }

    /**
     * 调整频道（离开当前频道后进入指定频道）
     */
    public void adjustChannel(String channelName, String channelId, String channelType) {
        // Records the target and leaves. The state-2 branch of adjustChannelCallBack sees
        // isAdjustingChannel and joins the target, and the flag is cleared on the next successful
        // join. The three-argument joinChannel passes null custom type and city code, so the
        // switch always takes the socket-room path.
        if (TextUtils.isEmpty(channelId)) return;
        //已在该频道中则不再切换
        if (mChannelId.equals(channelId)) {
            return;
        }
        isAdjustingChannel = true;
        mAdjustId = channelId;
        mAdjustName = channelName;
        mAdjustType = channelType;
        leaveChannel();
    }

    /**
     * Sends the recorded file to the current channel as the IM user, with type code 1, the same
     * code the playback side treats as voice.
     */
    public void sendVoice(String amrFilePath, int second) {
        J_IMUtil.sendMessage(amrFilePath, second, mChannelId, mJUser, 1);
    }

    public void sendVoice(String amrFilePath, int second, String coordinate) {
        J_IMUtil.sendMessage(amrFilePath, second, mChannelId, mJUser, 1, coordinate);
    }

    /**
     * This method and the two below differ only in the type code passed to J_IMUtil.sendMessage.
     * They send a zero duration and target the current mChannelId.
     */
    public void sendText(String text) {
        LogUtils.d(TAG, "sendText text:" + text);
        J_IMUtil.sendMessage(text, 0L, mChannelId, mJUser, 3);
    }

    public void sendImg(String text) {
        LogUtils.d(TAG, "sendText text:" + text);
        J_IMUtil.sendMessage(text, 0L, mChannelId, mJUser, 0);
    }

    public void changeFM(String text) {
        J_IMUtil.sendMessage(text, 0L, mChannelId, mJUser, 11);
    }

    /**
     * Changes only the player volume, so a muted queue keeps advancing and marking voices as read.
     */
    public void mute(boolean isMute) {
        if (isMute) {
            mMediaPlayer.setVolume(0, 0);
        } else {
            mMediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * Releases and nulls the player, so turnOn must run again before any playback method. When
     * auto-clear is on, the directory that parseVoiceMessage writes voice files into is emptied.
     */
    public void turnOff() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        abandonAudioFocus();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        if (isAutoClearMessageCache) {
            try {
                FileUtils.cleanDirectory(new File(J_FileUtils.AUDIO_CACHE));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mAudioFocusBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(mAudioFocusBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAudioFocusBroadcastReceiver = null;
        }
    }

    /**
     * Called both by EventBus on the main thread and directly by joinChannel, leaveChannel and the
     * 7052 handler. In this code, state 1 means join and state 2 means leave. Result 0 is success,
     * and any other result opens the retry dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adjustChannelCallBack(LiveRoomEntity liveRoomEntity) {
        if (liveRoomEntity.getState() == 1) {
            if (liveRoomEntity.getResult() == 0) {
                // Unregistering before registering keeps the receiver to a single registration
                // when a join callback arrives more than once, such as the immediate join followed
                // by the 7052 refresh.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                IntentFilter filter = new IntentFilter();
                filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
                filter.addAction(J_IMUtil.ACTION_JOIN_ROOM);
                filter.addAction(J_IMUtil.ACTION_LEAVE_ROOM);
                filter.addAction(J_CustomeApplication.NET_CHANGED);
                filter.addAction(J_CustomeApplication.NET_CHANGED_ERROR);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);

                // Adds the local user to the reported list, or refreshes that user's location if
                // the list already has them. contains and indexOf depend on FriendEntity's
                // equality. A null list is left alone.
                List<FriendEntity> friendList = liveRoomEntity.getFriendEntityList();
                FriendEntity friendEntity = new FriendEntity();
                friendEntity.setUserid(mJUser.getId());
                friendEntity.setHead_img(mJUser.getHead_img());
                friendEntity.setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
                if (friendList != null)
                    if (!friendList.contains(friendEntity)) {
                        friendList.add(friendEntity);
                    } else {
                        int index = friendList.indexOf(friendEntity);
                        friendList.get(index).setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
                    }
                isLeaved = false;
                if (isAdjustingChannel)
                    isAdjustingChannel = false;

                liveRoomEntity.setChannelName(mChannelName);
                liveRoomEntity.setChannelId(mChannelId);
                liveRoomEntity.setChannelType(mChannelType);

                // Listeners receive the entity with the current channel name, id and type filled
                // in. The same object is then kept for getLiveRoomEntity.
                if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                    for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                        onInterphoneStatusCallback.onInterphoneJoinChannel(liveRoomEntity);
                    }
                }
                this.mLiveRoomEntity = liveRoomEntity;
            } else {
                retryJoinChannel();
            }
        } else if (liveRoomEntity.getState() == 2) {
            // A successful leave drops the queue and the current voice, so the next channel starts
            // empty. When a switch is pending, the target is joined right away, which on the
            // socket path re-enters this method with state 1.
            if (liveRoomEntity.getResult() == 0) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                mNextVoice = null;
                mMessageQueue.clear();
                isLeaved = true;
                if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                    for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                        onInterphoneStatusCallback.onInterphoneLeaveChannel();
                    }
                }
                this.mLiveRoomEntity = null;
                //切换频道时，离开后进入目标频道
                if (isAdjustingChannel) {
                    joinChannel(mAdjustName, mAdjustId, mAdjustType);
                }
            } else {
                retryJoinChannel();
            }
        }
    }

    /**
     * Event 7052 rebuilds a successful join entity from the user info and passes it through
     * adjustChannelCallBack. The join listeners are therefore notified again, now with the online
     * count and user list. Event 7053 only reaches the marker listener, as a failed state-1
     * entity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMarkerRefreshCallback(BaseEvent baseEvent) {
        // 7036/7037: 地图用户点；7052: 频道用户信息；7053: 频道用户信息获取失败
        if (baseEvent.getEventId() == 7036
                || baseEvent.getEventId() == 7037) {
            if (onRefreshUserMarkerListener != null)
                onRefreshUserMarkerListener.onRefreshUserMarker((LiveRoomEntity) baseEvent.getObject());

        } else if (baseEvent.getEventId() == 7052) {
            if (!TextUtils.isEmpty(mChannelId) && mChannelId.equals(baseEvent.getTag())) {
                LiveRoomEntity entity = new LiveRoomEntity();
                entity.setState(1);
                entity.setResult(0);
                ChannelUserInfoEntity userInfoEntity = (ChannelUserInfoEntity) baseEvent.getObject();
                entity.setOnlineNum(userInfoEntity.getNum());
                entity.setmJ_friends(userInfoEntity.getUser());
                adjustChannelCallBack(entity);
            }

        } else if (baseEvent.getEventId() == 7053) {
            LiveRoomEntity entity = new LiveRoomEntity();
            entity.setState(1);
            entity.setResult(1);
            if (onRefreshUserMarkerListener != null)
                onRefreshUserMarkerListener.onRefreshUserMarker(entity);
        }
    }


    /**
     * On retry, the channel fields are cleared so joinChannel's same-channel check does not reject
     * the saved id, and the saved values are then rejoined. The three-argument form drops any
     * custom type and city code.
     */
    private void retryJoinChannel() {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("网络异常，进入频道失败").setPositiveButton("重新进入", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String channelId = mChannelId;
                String channelType = mChannelType;
                String channelName = mChannelName;
                mChannelId = "";
                mChannelType = "";
                mChannelName = "";
                joinChannel(channelName, channelId, channelType);
            }
        }).setNegativeButton("取消", null).show();
    }


    /**
     * 监听频道消息及对讲喇叭的 加入、离开事件
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Room messages are handed to the single-thread executor. Join and leave messages are
            // parsed here into a FriendEntity, with marker type 1 and coordinates set only when
            // the user has an ext object. A parse failure is logged and skips the listeners.
            // NET_CHANGED reconnects IM when it is disconnected. NET_CHANGED_ERROR is in the
            // filter but has no branch, so it is ignored.
            if (action.equals(J_IMUtil.ACTION_ROOM_MESSAGE)) {
                String voiceData = intent.getStringExtra("ext");
                executorService.execute(new VoicePlayer(voiceData));

            } else if (action.equals(J_IMUtil.ACTION_JOIN_ROOM)) {
                String json = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(json);
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    JSONObject user = jsonObject.getJSONObject("user");
                    FriendEntity friendEntity = new FriendEntity();
                    friendEntity.setName(user.optString("name"));
                    friendEntity.setHead_img(user.optString("hImg"));
                    friendEntity.setUserid(user.optString("id"));
                    JSONObject ext = user.optJSONObject("ext");
                    if (ext != null) {
                        friendEntity.mapMarkerType = 1;
                        friendEntity.setCurrLatLng(ext.optString("latitude"), ext.optString("longitude"));
                    }
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            onInterphoneStatusCallback.onInterphoneSpeakerJoin(friendEntity);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onReceive join room msg Exception!", e);
                }

            } else if (action.equals(J_IMUtil.ACTION_LEAVE_ROOM)) {
                String json = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(json);
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    JSONObject user = jsonObject.getJSONObject("user");
                    FriendEntity friendEntity = new FriendEntity();
                    friendEntity.setUserid(user.optString("id"));
                    JSONObject ext = user.optJSONObject("ext");
                    if (ext != null) {
                        friendEntity.mapMarkerType = 1;
                        friendEntity.setCurrLatLng(ext.optString("latitude"), ext.optString("longitude"));
                    }
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            onInterphoneStatusCallback.onInterphoneSpeakerLeave(friendEntity);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onReceive leave room msg Exception!", e);
                }

            } else if (action.equals(J_CustomeApplication.NET_CHANGED)) {
                if (!J_IMUtil.isConnect()) {
                    J_IMUtil.connectIM(mContext, InterphoneListModeUtils.this);
                }
            }
        }
    };

    /**
     * 用于接收广播队列，播放语音
     */
    private class VoicePlayer implements Runnable {
        /**
         * Parsing happens on the executor thread and filtering goes through isCanPlayingMessage
         * there. The queue change is then posted to mHandler, so mMessageQueue is only mutated on
         * the handler's thread.
         */
        private String data;

        VoicePlayer(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                final J_AudioMessage audioMsg = parseVoiceMessage(data, false);
                if (!isCanPlayingMessage(audioMsg))
                    return;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The append happens before the notification, so WHAT_HAVE_NEW_VOICE
                            // reports this message as the queue's last entry.
                            mMessageQueue.add(audioMsg);
                            mHandler.sendEmptyMessage(WHAT_HAVE_NEW_VOICE);

                            // 类型 1 为语音消息
                            if (audioMsg.getMessageType() == 1)
                                if (mNextVoice == null || (mNextVoice.isRead() && !isPlaying && !isPausing))
                                    nextVoice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理消息调用回调。
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW_NEXT_VOICE:
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            onInterphoneStatusCallback.onInterphoneNextVoice(mNextVoice);
                        }
                    }
                    break;
                case WHAT_HAVE_NEW_VOICE:
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            // Reports the entry just appended, which is the newest room message,
                            // unless the queue was cleared before this message is handled.
                            if (mMessageQueue.size() > 0)
                                onInterphoneStatusCallback.onInterphoneNewVoice(mMessageQueue, mMessageQueue.get(mMessageQueue.size() - 1));
                        }
                    }
                    break;
                case WHAT_CURRENT_VOICE_COMPLETION:
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            onInterphoneStatusCallback.onInterphoneCurrentVoiceCompletion((J_AudioMessage) msg.obj);
                        }
                    }
                    break;
                // Stopping reports the selected voice as complete, and that voice may be null
                // after a leave.
                case WHAT_STOP_VOICE:
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            onInterphoneStatusCallback.onInterphoneCurrentVoiceCompletion(mNextVoice);
                        }
                    }
                    break;
                // Reports the head of the queue, which after a history load is the oldest newly
                // inserted message. An empty queue is reported with null.
                case WHAT_HAVE_NEW_HISTORY_VOICE:

                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0) {
                        for (OnInterphoneStatusCallback onInterphoneStatusCallback : onInterphoneStatusCallbacks) {
                            if (mMessageQueue.size() > 0) {
                                onInterphoneStatusCallback.onInterphoneNewVoice(mMessageQueue, mMessageQueue.get(0));
                            } else {
                                onInterphoneStatusCallback.onInterphoneNewVoice(mMessageQueue, null);
                            }
                        }
                    }
                    break;
                case WHAT_PAUSE_VOICE:
                    pauseVoice();
                    break;
                case WHAT_START_VOICE:
                    startVoice();
                    break;
            }
        }
    };

    /**
     * Pages backward in time. An empty queue starts from now, and otherwise the request starts one
     * millisecond before the oldest queued timestamp so that message is not fetched again. For
     * example, an oldest timestamp of 1000 requests 999.
     */
    public void loadNextHistoryVoice() {
        if (TextUtils.isEmpty(mChannelId))
            return;
        if (mMessageQueue.size() == 0) {
            loadHistoryVoice(System.currentTimeMillis());
        } else {
            loadHistoryVoice(mMessageQueue.get(0).getTimestamp() - 1);
        }
    }

    /**
     * @param timeline 时间戳
     */
    public void loadHistoryVoice(long timeline) {
        // A playing voice is paused through the handler while the query runs, and the ack resumes
        // it. The query carries the channel id and the timeline.
        if (isPlaying)
            mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("t", "rm");
            jsonParams.put("id", mChannelId);
            jsonParams.put("ts", timeline);
            jsonParams.put("n", 50);
            BelroriaSocket.queryMessage(jsonParams, new IBelroriaSocketAck() {
                @Override
                public void call(Object... objects) {
                    // This resumes whenever the player is paused, including a pause that came from
                    // a call or lost focus rather than from this method.
                    if (isPausing)
                        mHandler.sendEmptyMessage(WHAT_START_VOICE);
                    String json = (String) objects[0];
                    Log.d(TAG, "call: " + json);
                    try {
                        JSONObject dataObject = new JSONObject(json);
                        JSONArray voiceArray = dataObject.optJSONArray("list");
                        final ArrayList<J_AudioMessage> messages = new ArrayList<J_AudioMessage>();
                        J_AudioMessage audioMsg;
                        // The returned list is walked from its last element to its first. A voice
                        // whose local file path came back empty is parsed up to three times in
                        // total. Voices still without a path are dropped, while other message
                        // types are always kept.
                        for (int i = voiceArray.length() - 1; i >= 0; i--) {
                            audioMsg = parseVoiceMessage(voiceArray.getString(i), true);
                            // 语音保存失败时重试解析
                            if (audioMsg.getMessageType() == 1 && TextUtils.isEmpty(audioMsg.getUrl())) {
                                audioMsg = parseVoiceMessage(voiceArray.getString(i), true);
                                if (audioMsg.getMessageType() == 1 && TextUtils.isEmpty(audioMsg.getUrl())) {
                                    audioMsg = parseVoiceMessage(voiceArray.getString(i), true);
                                }
                            }
                            if (audioMsg.getMessageType() == 1 && TextUtils.isEmpty(audioMsg.getUrl())) {
                            } else {
                                messages.add(audioMsg);
                            }
                        }

                        if (messages.size() > 0) {
                            // Inserting the page as one block at index 0 keeps the queue oldest
                            // first. Auto-play happens once per join: it plays the queue's last
                            // entry, or its first entry when isAutoPlayHistoryLastVoice is false.
                            // A non-voice entry is marked read and skipped by playVoice.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageQueue.addAll(0, messages);
                                    mHandler.sendEmptyMessage(WHAT_HAVE_NEW_HISTORY_VOICE);

                                    if (isAutoPlayHistoryVoice && mMessageQueue.size() > 0 && isAutoPlayFirstPageHistoryVoice) {
                                        if (isAutoPlayHistoryLastVoice){
                                            isAutoPlayFirstPageHistoryVoice = false;
                                            playVoice(mMessageQueue.get(mMessageQueue.size() - 1));
                                        }else {
                                            isAutoPlayFirstPageHistoryVoice = false;
                                            playVoice(mMessageQueue.get(0));
                                        }
                                    }
                                }
                            });
                        } else {
                            // An empty page still produces a history notification, after a
                            // half-second sleep on the ack's thread, so listeners are told the
                            // load finished.
                            Thread.sleep(500);
                            mHandler.sendEmptyMessage(WHAT_HAVE_NEW_HISTORY_VOICE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no selection, it plays the queue head whatever its read state. Otherwise it scans
     * forward from the selection for the first unread voice. For example, with queue [v1 read, t2
     * text, v3 unread] and v1 selected, it skips t2 and plays v3. If the scan finds nothing,
     * mNextVoice is left on the last entry and playback stops. A selection no longer in the queue
     * gives indexOf −1, so the scan starts at index 0.
     */
    private void nextVoice() {
        if (mMessageQueue.size() == 0) {
            stopVoice();
        } else {
            if (mNextVoice == null) {
                mNextVoice = mMessageQueue.get(0);
                playVoice(mNextVoice);
            } else {
                int nextIndex = mMessageQueue.indexOf(mNextVoice) + 1;
                if (nextIndex < mMessageQueue.size()) {
                    for (; nextIndex < mMessageQueue.size(); nextIndex++) {
                        mNextVoice = mMessageQueue.get(nextIndex);
                        if (!mNextVoice.isRead() && mNextVoice.getMessageType() == 1) {
                            break;
                        }
                    }
                    if (!mNextVoice.isRead() && mNextVoice.getMessageType() == 1) {
                        playVoice(mNextVoice);
                    } else {
                        stopVoice();
                    }
                } else {
                    stopVoice();
                }
            }
        }
    }

    /**
     * A null message is ignored. A non-voice message is marked read and the queue advances. A
     * voice is selected, focus is requested and listeners are notified, then the player is reset
     * and prepared asynchronously from the local file path. If preparation throws, the voice is
     * marked read and skipped, so one bad file does not stall the queue.
     */
    public void playVoice(J_AudioMessage message) {
        if (null != message) {
            if (message.getMessageType() != 1) {
                message.setIsRead(true);
                nextVoice();
            } else {
                mNextVoice = message;
                requestAudioFocus();
                mHandler.sendEmptyMessage(WHAT_SHOW_NEXT_VOICE);
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(mNextVoice.getUrl());
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    mNextVoice.setIsRead(true);
                    nextVoice();
                }
            }
        }
    }

    /**
     * Resumes only playback that pauseVoice paused. After stopVoice, isPausing is false, so
     * nothing restarts here.
     */
    public void startVoice() {
        if (mNextVoice != null && !isPlaying && isPausing) {
            mMediaPlayer.start();
            isPlaying = true;
            isPausing = false;
        }
    }

    public void pauseVoice() {
        if (mNextVoice != null && isPlaying) {
            mMediaPlayer.pause();
            isPlaying = false;
            isPausing = true;
        }
    }

    /**
     * Resetting discards the prepared clip, so only playVoice can play again. Focus is released
     * and listeners get WHAT_STOP_VOICE with the current selection.
     */
    public void stopVoice() {
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        abandonAudioFocus();
        isPlaying = false;
        isPausing = false;
        mHandler.sendEmptyMessage(WHAT_STOP_VOICE);
    }

    private void requestAudioFocus() {
        // Requests transient focus that allows other audio to duck, with this object as the
        // listener for later changes.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Only transient loss and full gain are acted on, and both go through the handler. Other
     * changes, such as permanent loss or a duckable loss, leave playback as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mHandler.sendEmptyMessage(WHAT_START_VOICE);
        }
    }

    /**
     * Returns null if the text is not valid JSON. Voice messages (type 1) have their content saved
     * as a local file under a name made from the current time in milliseconds and the message
     * id. That file path becomes the url. A location in the user ext overrides the message coordinate.
     */
    public static J_AudioMessage parseVoiceMessage(String jsonText, boolean isHistory) {
        J_AudioMessage audioMsg = null;
        try {
            JSONObject json = new JSONObject(jsonText);
            JSONObject obj = json.optJSONObject("msg");
            JSONObject user = json.optJSONObject("user");
            // The message fields come from the "msg" object and the timestamp from the top-level
            // "time", which loadNextHistoryVoice uses for paging. isRead starts false, so
            // nextVoice treats the message as unplayed.
            audioMsg = new J_AudioMessage();
            audioMsg.setId(obj.optString("msgId"));
            audioMsg.setFromSelf(obj.optBoolean("fromSelf"));
            audioMsg.setIsRead(false);
            audioMsg.setHistory(isHistory);
            audioMsg.setMessageType(obj.optInt("type"));
            audioMsg.setContent(obj.optString("data"));
            audioMsg.setTimestamp(json.optLong("time"));
            audioMsg.setTime(obj.optInt("len"));
            if (audioMsg.getMessageType() == 1)
                audioMsg.setUrl(IMessageEntity.saveAudioFileToLocal(audioMsg.getContent(), J_FileUtils.AUDIO_CACHE, "temp_channel_voice" + System.currentTimeMillis() + "_" + audioMsg.getId() + ".arm"));
            // The sender's id, name and head image come from the top-level "user" object.
            J_Friend friend = new J_Friend();
            friend.setId(user.optString("id"));
            friend.setName(user.optString("name"));
            friend.setHead_img(user.optString("hImg"));
            audioMsg.setFriend(friend);

            String latlng = obj.optString("coordinate");
            if (!TextUtils.isEmpty(latlng))
                audioMsg.setLatLng(latlng);

            JSONObject ext = user.optJSONObject("ext");
            if (null != ext) {
                audioMsg.setLatLng(ext.optString("latitude"), ext.optString("longitude"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioMsg;
    }

    /**
     * Runs after the IM connection is up. Registration uses this object as its ack, so call()
     * below performs the room join.
     */
    @Override
    public void onConnect() {
        J_IMUtil.Register(mJUser, this);
    }

    @Override
    public void onFailed() {

    }

    /**
     * The last GPS value is split on a comma into latitude and longitude. For example,
     * "31.2,121.4" gives "31.2" and "121.4". If building the coordinates fails, the error is
     * logged and the join proceeds with whatever fields were set.
     */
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
        J_IMUtil.JoinRoom(mChannelId, jsonObject, new IBelroriaSocketAck() {
            @Override
            public void call(Object... objects) {
            }
        });
    }

    @Deprecated
    public InterphoneListModeUtils setOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        this.onInterphoneStatusCallbacks.clear();
        this.onInterphoneStatusCallbacks.add(onInterphoneStatusCallback);
        return this;
    }

    /**
     * Ignores a listener that is already registered, so a repeated add does not cause double
     * notifications.
     */
    public InterphoneListModeUtils addOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        if (!this.onInterphoneStatusCallbacks.contains(onInterphoneStatusCallback))
            this.onInterphoneStatusCallbacks.add(onInterphoneStatusCallback);
        return this;
    }

    public void removeOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        if (this.onInterphoneStatusCallbacks.contains(onInterphoneStatusCallback))
            this.onInterphoneStatusCallbacks.remove(onInterphoneStatusCallback);
    }

    /**
     * Saves the current channel as the rejoin target and leaves it. isAdjustingChannel is not set,
     * so the leave does not rejoin on its own. onLeaveLiveRoom below performs the rejoin with the
     * saved values.
     */
    @Override
    public void onJoinLiveRoom() {
        mAdjustId = mChannelId;
        mAdjustName = mChannelName;
        mAdjustType = mChannelType;
        leaveChannel();
    }

    @Override
    public void onLeaveLiveRoom() {
        joinChannel(mAdjustName, mAdjustId, mAdjustType);
    }

    public boolean isAdjustingChannel() {
        return isAdjustingChannel;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPausing() {
        return isPausing;
    }

    public J_AudioMessage getNextVoice() {
        return mNextVoice;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelType() {
        return mChannelType;
    }

    /**
     * Without a listener every message is accepted. The listener is called from VoicePlayer on the
     * executor thread, not the main thread.
     */
    public boolean isCanPlayingMessage(J_AudioMessage message) {
        return onIsCanPlayingMessageCallbackListener == null ? true : onIsCanPlayingMessageCallbackListener.isCanPlayingMessageCallback(message);
    }

    /**
     * Returns the live list that mHandler mutates, not a copy.
     */
    public ArrayList<J_AudioMessage> getMessageQueue() {
        return mMessageQueue;
    }

    /**
     * Replaces the list that every queue operation uses. mNextVoice is left unchanged.
     */
    public void setMessageQueue(ArrayList<J_AudioMessage> mMessageQueue) {
        this.mMessageQueue = mMessageQueue;
    }

    /**
     * Headphone unplug stops playback immediately, on the receiver's thread. An outgoing call
     * pauses through the handler. Phone-state broadcasts read the current call state: ringing or
     * off-hook pauses, and idle resumes only what was paused.
     */
    public class AudioFocusBroadcastReceiver extends BroadcastReceiver {
        //耳机拔出、来电、去电广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action)
                action = "";
            if (action.equals(ACTION_AUDIO_BECOMING_NOISY)) {
                stopVoice();
            } else if (action.equals(ACTION_NEW_OUTGOING_CALL)) {
                mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
            } else if (action.equals(ACTION_PHONE_STATE)) {
                TelephonyManager mManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (mManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: //来电话
                        mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: //接听
                        mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: //挂电话
                        mHandler.sendEmptyMessage(WHAT_START_VOICE);
                        break;
                }
            }

        }

    }

    public boolean isAutoClearMessageCache() {
        return isAutoClearMessageCache;
    }

    public void setAutoClearMessageCache(boolean autoClearMessageCache) {
        isAutoClearMessageCache = autoClearMessageCache;
    }

    public LiveRoomEntity getLiveRoomEntity() {
        return mLiveRoomEntity;
    }

    public String getChannelName() {
        return mChannelName;
    }


    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }


    /**
     * Both listeners are optional. Without one, marker refreshes are dropped and every message is
     * accepted for playback.
     */
    private OnRefreshUserMarkerListener onRefreshUserMarkerListener;
    private OnIsCanPlayingMessageCallbackListener onIsCanPlayingMessageCallbackListener;

    public void setOnRefreshUserMarkerListener(OnRefreshUserMarkerListener onRefreshUserMarkerListener) {
        this.onRefreshUserMarkerListener = onRefreshUserMarkerListener;
    }

    public void setOnIsCanPlayingMessageCallbackListener(OnIsCanPlayingMessageCallbackListener onIsCanPlayingMessageCallbackListener) {
        this.onIsCanPlayingMessageCallbackListener = onIsCanPlayingMessageCallbackListener;
    }

    /**
     * 设置Context
     *
     * @param mContext
     */
    public void setContext(@NonNull Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 刷新地图点
     */
    public interface OnRefreshUserMarkerListener {
        void onRefreshUserMarker(LiveRoomEntity liveRoomEntity);
    }

    /**
     * 判断是否播放当前消息
     */
    public interface OnIsCanPlayingMessageCallbackListener {
        boolean isCanPlayingMessageCallback(J_AudioMessage audioMessage);
    }


    /**
     * Join, leave and queue notifications arrive on the main or handler thread, while speaker join
     * and leave come from the local-broadcast receiver.
     */
    public interface OnInterphoneStatusCallback {

        void onInterphoneNextVoice(J_AudioMessage audioMessage);

        void onInterphoneNewVoice(ArrayList<J_AudioMessage> messageQueue, J_AudioMessage audioMessage);

        void onInterphoneCurrentVoiceCompletion(J_AudioMessage audioMessage);

        void onInterphoneSpeakerJoin(FriendEntity friendEntity);

        void onInterphoneSpeakerLeave(FriendEntity friendEntity);

        void onInterphoneJoinChannel(LiveRoomEntity liveRoomEntity);

        void onInterphoneLeaveChannel();
    }

}
