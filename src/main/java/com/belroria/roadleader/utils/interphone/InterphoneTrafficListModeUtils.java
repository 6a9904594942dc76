/*
 * Joins one voice channel at a time over a socket, collects the channel's voice messages into a
 * queue and plays them one after another with a MediaPlayer, reporting each step to registered
 * callbacks. turnOn must run first, because it creates the player, looks up the audio manager,
 * registers with EventBus, registers the system broadcast receiver and connects IM; turnOff
 * releases these again. Join and leave results all pass through adjustChannelCallBack, which
 * registers or unregisters the local room receiver and updates isLeaved. Incoming voices are
 * parsed on a single-thread executor and then posted to mHandler, where they are added to
 * mMessageQueue and where most callbacks are delivered. mNextVoice, isPlaying and isPausing
 * together decide what nextVoice, startVoice and pauseVoice do.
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
 * 对讲工具类
 * <ul>
 * <li>实现开关内部连接:turnOn turnOff</li>
 * <li>实现加入频道，退出频道:joinChannel leaveChannel</li>
 * <li>实现即时语音发送:sendVoice</li>
 * <li>实现语音播放:nextVoice playVoice start pause stop</li>
 * </ul>
 */

public class InterphoneTrafficListModeUtils implements AudioManager.OnAudioFocusChangeListener, J_IMUtil.OnConnectListener, IBelroriaSocketAck, J_CustomeApplication.OnLiveRoomStatusListener {

    /**
     * System broadcast actions for call state, outgoing calls and audio output becoming noisy (for
     * example, headphones unplugged). turnOn registers AudioFocusBroadcastReceiver for all three.
     */
    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
    public static final String ACTION_AUDIO_BECOMING_NOISY = "android.media.AUDIO_BECOMING_NOISY";

    public static final String TAG = InterphoneListModeUtils.class.getSimpleName();
    private String mChannelName = "";
    /**
     * The mAdjust fields hold the channel to join after the current one has been left.
     * adjustChannel fills them, and so does onJoinLiveRoom.
     */
    private String mAdjustName = "";

    /**
     * An empty string means no channel. joinChannel and adjustChannel compare against this value
     * to ignore a repeated join, and leaveChannel resets it to empty.
     */
    private String mChannelId = "";
    private String mAdjustId = "";

    private String mChannelType = "";
    private String mAdjustType = "";

    /**
     * When both fields are non-empty, joinChannel only stores them and sends no socket join.
     * refreshChannelData also skips its query in that case.
     */
    private String mCustomChannelType = "";
    private String mCityCode = "";

    /**
     * Message codes for mHandler. Codes 0 to 4 notify the callbacks; codes 5 and 6 pause or resume
     * playback on the handler's thread.
     */
    private static final int WHAT_SHOW_NEXT_VOICE = 0;
    private static final int WHAT_HAVE_NEW_VOICE = 1;
    private static final int WHAT_CURRENT_VOICE_COMPLETION = 2;
    private static final int WHAT_STOP_VOICE = 3;
    private static final int WHAT_HAVE_NEW_HISTORY_VOICE = 4;
    private static final int WHAT_PAUSE_VOICE = 5;
    private static final int WHAT_START_VOICE = 6;

    private Context mContext;
    private J_Usr mJUser;
    private User mUser;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private AudioFocusBroadcastReceiver mAudioFocusBroadcastReceiver;
    private LiveRoomEntity mLiveRoomEntity;

    /**
     * Ordered from oldest to newest: history pages are inserted at index 0 and live voices are
     * appended at the end. All additions are made inside mHandler posts.
     */
    private ArrayList<J_AudioMessage> mMessageQueue = new ArrayList<>();
    /**
     * A single thread, so incoming room messages are parsed, and their audio files written, one at
     * a time in arrival order, off the receiver's thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private ArrayList<OnInterphoneStatusCallback> onInterphoneStatusCallbacks = new ArrayList<>();
    /**
     * The voice being played or most recently chosen. nextVoice finds this object's position in
     * the queue and searches after it for the next unread voice.
     */
    private J_AudioMessage mNextVoice;
    /**
     * Set by adjustChannel. When the leave result arrives, adjustChannelCallBack sees this flag
     * and joins the mAdjust channel. A successful join clears it.
     */
    private boolean isAdjustingChannel = false;

    /**
     * True while no channel is joined. joinChannel joins directly only in this state; otherwise it
     * goes through adjustChannel, which leaves first.
     */
    private boolean isLeaved = true;
    private boolean isPlaying = false;
    private boolean isPausing = false;
    private boolean isAutoClearMessageCache = true;
    private boolean isAutoPlayHistoryVoice = true;
    /**
     * Cleared after the first history page has auto-played, so later pages do not interrupt
     * playback. leaveChannel sets it to true again.
     */
    private boolean isAutoPlayFirstPageHistoryVoice = true;
    /**
     * Picks which voice of that first page is auto-played: the last in the queue (newest) when
     * true, index 0 (oldest) when false.
     */
    private boolean isAutoPlayHistoryLastVoice = true;

    /***
     * 设置唯一的状态回调，清除已注册的其他回调
     *
     * @param onInterphoneStatusCallback
     */
    @Deprecated
    public InterphoneTrafficListModeUtils setOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        // Drops every listener registered earlier, including any added through
        // addOnInterphoneStatusCallback.
        onInterphoneStatusCallbacks.clear();
        onInterphoneStatusCallbacks.add(onInterphoneStatusCallback);
        return this;
    }

    public InterphoneTrafficListModeUtils addOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        // A listener that is already registered, according to equals, is not added a second time,
        // so it is never notified twice.
        if (!onInterphoneStatusCallbacks.contains(onInterphoneStatusCallback)) {
            onInterphoneStatusCallbacks.add(onInterphoneStatusCallback);
        }
        return this;
    }

    public void removeOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        if (onInterphoneStatusCallbacks.contains(onInterphoneStatusCallback)) {
            onInterphoneStatusCallbacks.remove(onInterphoneStatusCallback);
        }
    }

    /**
     * Callbacks come from several places: mHandler for voice events, mReceiver for speakers
     * joining or leaving, and adjustChannelCallBack for channel join and leave.
     */
    public interface OnInterphoneStatusCallback {
        /**
         * 进入频道回调
         *
         * @param liveRoomEntity
         */
        void onInterphoneJoinChannel(LiveRoomEntity liveRoomEntity);

        /**
         * 离开频道的回调
         */
        void onInterphoneLeaveChannel();

        /**
         * 新来信息 msgQueue 消息队列 voice 新来的消息
         *
         * @param msgQueue
         * @param voice
         */
        void onInterphoneNewVoice(ArrayList<J_AudioMessage> msgQueue, J_AudioMessage voice);

        /**
         * 开始播放下一段语音
         *
         * @param voice
         */
        void onInterphoneNextVoice(J_AudioMessage voice);

        /**
         * 当前消息播放结束
         *
         * @param voice
         */
        void onInterphoneCurrentVoiceCompletion(J_AudioMessage voice);

        /**
         * 有用户进入频道，回调
         *
         * @param friendEntity
         */
        void onInterphoneSpeakerJoin(FriendEntity friendEntity);

        /**
         * 有用户离开频道，回调
         *
         * @param friendEntity
         */
        void onInterphoneSpeakerLeave(FriendEntity friendEntity);
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this object. Every queue change and every voice notification is sent to that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case WHAT_SHOW_NEXT_VOICE: {
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            // mNextVoice is read when the message is handled, not when it was
                            // sent. If a later playVoice changes it in between, listeners receive
                            // the newer voice.
                            callback.onInterphoneNextVoice(mNextVoice);
                        }
                    }
                }
                break;
                case WHAT_HAVE_NEW_VOICE: {
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            // Reports the newest voice, the last one queued. Nothing is reported
                            // if the queue was cleared before this message is handled.
                            if (mMessageQueue.size() > 0) {
                                callback.onInterphoneNewVoice(mMessageQueue, mMessageQueue.get(mMessageQueue.size() - 1));
                            }
                        }
                    }
                }
                break;
                case WHAT_CURRENT_VOICE_COMPLETION: {
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            // Uses message.obj, which is captured at completion time. This reports
                            // the voice that just ended even though nextVoice has already moved
                            // mNextVoice on.
                            callback.onInterphoneCurrentVoiceCompletion((J_AudioMessage) message.obj);
                        }
                    }
                }
                break;
                case WHAT_STOP_VOICE: {
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            // Reports whatever mNextVoice is when handled. After a leave this can
                            // be null, because adjustChannelCallBack clears it.
                            callback.onInterphoneCurrentVoiceCompletion(mNextVoice);
                        }
                    }
                }
                break;
                case WHAT_HAVE_NEW_HISTORY_VOICE: {
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            if (mMessageQueue.size() > 0){
                                // History pages are inserted at the front, so index 0 is the
                                // oldest loaded voice. An empty queue reports null, which is how
                                // an empty page reaches listeners.
                                callback.onInterphoneNewVoice(mMessageQueue, mMessageQueue.get(0));
                            }else{
                                callback.onInterphoneNewVoice(mMessageQueue, null);
                            }
                        }
                    }
                }
                break;
                case WHAT_PAUSE_VOICE:
                    // Pause and resume requests from broadcasts and audio-focus changes are routed
                    // here, so they run on the handler's thread.
                    pauseVoice();
                    break;
                case WHAT_START_VOICE:
                    startVoice();
                    break;
                default:
                    break;
            }
        }
    };

    public class AudioFocusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is treated as an empty string, so none of the branches
            // below match it.
            if (action == null) action = "";
            if (action.equals(ACTION_AUDIO_BECOMING_NOISY)) {
                // Stops directly instead of through mHandler. stopVoice resets the player, gives
                // up audio focus and sends WHAT_STOP_VOICE.
                stopVoice();
            } else if (action.equals(ACTION_NEW_OUTGOING_CALL)) {
                mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
            } else if (action.equals(ACTION_PHONE_STATE)) {
                TelephonyManager mManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Ringing and off-hook pause playback; idle resumes it. startVoice acts only when
                // isPausing is set, so idle with nothing paused does nothing.
                switch (mManager.getCallState()) {//获取当前状态
                    case TelephonyManager.CALL_STATE_RINGING:
                        mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        mHandler.sendEmptyMessage(WHAT_START_VOICE);
                        break;
                }
            }
        }
    }

    /**
     * 打开开关,初始化内容
     *
     * @param context 上下文
     * @return
     */
    public InterphoneTrafficListModeUtils turnOn(Context context) {
        // Every playback method uses mMediaPlayer and mAudioManager, and the receivers use
        // mContext, so this call must come first.
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // playVoice uses prepareAsync, so playback actually begins here, and this is where the
        // flags switch to playing.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPlaying = true;
                isPausing = false;
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marks the finished voice as read and posts it as the message object, then
                // advances. Because it is read, nextVoice will not pick it again.
                isPlaying = false;
                if (mNextVoice != null) {
                    mNextVoice.setIsRead(true);
                    mHandler.obtainMessage(WHAT_CURRENT_VOICE_COMPLETION, mNextVoice).sendToTarget();
                    nextVoice();
                }
            }
        });
        // The check avoids a second registration when turnOn is called more than once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The IM user fetched here is used by sendVoice, by adjustChannelCallBack for the self
        // entry, and by onConnect for registration.
        mJUser = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        mUser = RoadApplication.getInstance().mUser;
        // Passes this object as the connect listener, so onConnect or onFailed below is called
        // with the outcome.
        J_IMUtil.connectIM(context, this);

        try {
            // On a repeated turnOn the old receiver is unregistered first, so only one stays
            // active. An exception from unregistering is printed and ignored.
            if (mAudioFocusBroadcastReceiver != null) {
                /* 注销系统广播监听 */
                mContext.unregisterReceiver(mAudioFocusBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAudioFocusBroadcastReceiver = new AudioFocusBroadcastReceiver();
        /* 注册系统广播监听 */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUDIO_BECOMING_NOISY);// 拔出耳机
        intentFilter.addAction(ACTION_PHONE_STATE); //来电监听
        intentFilter.addAction(ACTION_NEW_OUTGOING_CALL); //去电监听
        try {
            mContext.registerReceiver(mAudioFocusBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * 加入频道
     *
     * @param channelId   频道ID
     * @param channelType 频道类型
     */
    public void joinChannel(String channelId, String channelType) {
        joinChannel("", channelId, channelType, null, null);
    }

    /**
     * 加入频道
     *
     * @param channelName 频道名称
     * @param channelId   频道ID
     * @param channelType 频道类型
     */
    public void joinChannel(String channelName, String channelId, String channelType) {
        joinChannel(channelName, channelId, channelType, null, null);
    }

    /**
     * 加入频道
     * @param channelName
     * @param channelId
     * @param channelType
     * @param customChannelType
     * @param cityCode
     */
    public void joinChannel(String channelName, String channelId, String channelType,  String customChannelType, String cityCode) {
    	// mChannelType is overwritten before channelId is checked, so a call with an invalid id
    	// still changes the stored type.
    	if (!StringUtils.isValid(channelType)) {
            return;
        }
        mChannelType = channelType;
        if (!StringUtils.isValid(channelId)) {
            return;
        }
        // Asking for the channel already stored in mChannelId does nothing. retryJoinChannel
        // clears mChannelId first so it gets past this check.
        if (mChannelId.equals(channelId)) {
            return;
        }
        // While a channel is joined, the request becomes a switch: adjustChannel leaves, and the
        // leave result then joins this channel.
        if (isLeaved) {
            mChannelName = channelName;
            mChannelId = channelId;
            mCustomChannelType = customChannelType;
            mCityCode = cityCode;
            if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode)) {
                // After the socket join, a local join result (state 1, result 0, empty friend
                // list) is fed to adjustChannelCallBack so the room receiver and join callbacks
                // run at once. The member query that follows answers as event 7052, which calls
                // adjustChannelCallBack again with the members.
                BelroriaSocket.joinRoom(mChannelId);
                LiveRoomEntity liveRoomEntity = new LiveRoomEntity();
                liveRoomEntity.setState(1);
                liveRoomEntity.setResult(0);
                liveRoomEntity.setmJ_friends(new ArrayList<>());
                adjustChannelCallBack(liveRoomEntity);
                new ChannelUserInfoNet(mChannelId, null).queryChannelUserInfo(mChannelId);
            }
        } else {
            adjustChannel(channelName, channelId, channelType);
        }
    }

    /**
     * 刷新频道信息数据 (地图标记)
     */
    public void refreshChannelData() {
        // Only queries while joined, and only for channels joined through the socket path.
        if (!isLeaved) {
            if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode)) {
                new ChannelUserInfoNet(mChannelId, null).queryChannelUserInfo(mChannelId);
            }
        }
    }

    /**
     * 离开频道
     */
    public void leaveChannel() {
        // Does nothing when no channel is stored.
        if (StringUtils.isValid(mChannelId)) {
            if (isPlaying()) {
                stopVoice();
            }
            BelroriaSocket.leaveRoom(mChannelId);
            // State is cleared before the local leave result (state 2, result 0) is delivered.
            // adjustChannelCallBack then clears the queue and, if isAdjustingChannel is set, joins
            // the mAdjust channel.
            isLeaved = true;
            mChannelId = "";
            mChannelType = "";
            // Reset so the first history page of the next channel auto-plays again.
            isAutoPlayFirstPageHistoryVoice = true;

            LiveRoomEntity liveRoomEntity = new LiveRoomEntity();
            liveRoomEntity.setState(2);
            liveRoomEntity.setResult(0);
            adjustChannelCallBack(liveRoomEntity);
        }
    }

    /**
     * 调频
     *
     * @param channelName
     * @param channelId
     * @param channelType
     */
    public void adjustChannel(String channelName, String channelId, String channelType) {
        // Example: while in channel A, joinChannel(n, "B", t) calls this method. It stores B and
        // leaves A; the leave result sees isAdjustingChannel and calls joinChannel(n, "B", t). By
        // then isLeaved is true and mChannelId is empty, so B is joined.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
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
     * 发送语音
     *
     * @param amrFilePath 语音文件路径
     * @param second      语音时间(s)
     */
    public void sendVoice(String amrFilePath, int second) {
        // Sends the recorded file as mJUser to the channel currently held in mChannelId.
        J_IMUtil.sendMessage(amrFilePath, second, mChannelId, mJUser, 1);
    }

    /**
     * 发送语音
     *
     * @param amrFilePath 语音文件路径
     * @param second      语音时间(s)
     * @param coordinate  语音坐标
     */
    public void sendVoice(String amrFilePath, int second, String coordinate) {
        J_IMUtil.sendMessage(amrFilePath, second, mChannelId, mJUser, 1, coordinate);
    }

    /**
     * 静音
     *
     * @param isMute
     */
    public void mute(boolean isMute) {
        // Only the volume changes, to 0 or full, on a 0-to-1 scale. Playback and the queue keep
        // going while muted.
        if (isMute) {
            mMediaPlayer.setVolume(0, 0);
        } else {
            mMediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * 关闭开关
     */
    public void turnOff() {
        // Afterwards mMediaPlayer is null, so the playback methods need another turnOn before they
        // can be used.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        abandonAudioFocus();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        // Empties the directory where parseVoiceMessage writes each incoming voice's file.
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
     * 进入频道结果回调
     *
     * @param liveRoomEntity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adjustChannelCallBack(LiveRoomEntity liveRoomEntity) {
        // State 1 is the join result built by joinChannel and by event 7052. State 2 is the leave
        // result built by leaveChannel. Result 0 is success; any other value opens the retry
        // dialog.
        if (liveRoomEntity.getState() == 1) {
            if (liveRoomEntity.getResult() == 0) {
                // Unregisters before registering, because a join result can arrive more than once
                // (the local one, then event 7052). Without this the receiver would be registered
                // twice.
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                IntentFilter filter = new IntentFilter();
                filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
                filter.addAction(J_IMUtil.ACTION_JOIN_ROOM);
                filter.addAction(J_IMUtil.ACTION_LEAVE_ROOM);
                filter.addAction(J_CustomeApplication.NET_CHANGED);
                filter.addAction(J_CustomeApplication.NET_CHANGED_ERROR);
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
                List<FriendEntity> friendList = liveRoomEntity.getFriendEntityList();
                // Whether the local user is already in the list depends on FriendEntity.equals. A
                // matching entry only has its location updated.
                FriendEntity friendEntity = new FriendEntity();
                friendEntity.setUserid(mJUser.getId());
                friendEntity.setHead_img(mJUser.getHead_img());
                friendEntity.setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
                if (friendList != null) {
                    if (!friendList.contains(friendEntity)) {
                        friendList.add(friendEntity);
                    } else {
                        int index = friendList.indexOf(friendEntity);
                        friendList.get(index).setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
                    }
                }
                isLeaved = false;
                // Finishes a channel switch, so a later leave result will not rejoin the mAdjust
                // channel.
                if (isAdjustingChannel) {
                    isAdjustingChannel = false;
                }
                liveRoomEntity.setChannelName(mChannelName);
                liveRoomEntity.setChannelId(mChannelId);
                liveRoomEntity.setChannelType(mChannelType);
                if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                    for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                        callback.onInterphoneJoinChannel(liveRoomEntity);
                    }
                }
                // Kept for getLiveRoomEntity until the next leave result clears it.
                mLiveRoomEntity = liveRoomEntity;
            } else {
                retryJoinChannel();
            }
        } else if (liveRoomEntity.getState() == 2) {
            if (liveRoomEntity.getResult() == 0) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
                // The queue and current voice are cleared so the next channel starts with nothing
                // left over from this one.
                mNextVoice = null;
                mMessageQueue.clear();
                isLeaved = true;
                if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                    for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                        callback.onInterphoneLeaveChannel();
                    }
                }
                mLiveRoomEntity = null;
                if (isAdjustingChannel) {
                    // isAdjustingChannel stays true until this join reports success in the state 1
                    // branch.
                    joinChannel(mAdjustName, mAdjustId, mAdjustType);
                }
            } else {
                retryJoinChannel();
            }
        }
    }

    /**
     * 地图标记回调
     *
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMarkerRefreshCallback(BaseEvent baseEvent) {
        // Events 7036 and 7037 are passed straight to the marker listener. Event 7052 is used only
        // when its tag equals the current channel id, so a reply for a channel already left is
        // dropped. Event 7053 reaches only the marker listener, as state 1 with result 1.
        if (baseEvent.getEventId() == 7036 ||
                baseEvent.getEventId() == 7037) {
            if (onRefreshUserMarkerListener != null) onRefreshUserMarkerListener.onRefreshUserMarker((LiveRoomEntity) baseEvent.getObject());
        } else if (baseEvent.getEventId() == 7052) {
            if (!TextUtils.isEmpty(mChannelId) && mChannelId.equals(baseEvent.getTag())) {
                LiveRoomEntity liveRoomEntity = new LiveRoomEntity();
                liveRoomEntity.setState(1);
                liveRoomEntity.setResult(0);
                ChannelUserInfoEntity userInfoEntity = (ChannelUserInfoEntity) baseEvent.getObject();
                liveRoomEntity.setOnlineNum(userInfoEntity.getNum());
                liveRoomEntity.setmJ_friends(userInfoEntity.getUser());
                adjustChannelCallBack(liveRoomEntity);
            }
        } else if (baseEvent.getEventId() == 7053) {
            LiveRoomEntity liveRoomEntity = new LiveRoomEntity();
            liveRoomEntity.setState(1);
            liveRoomEntity.setResult(1);
            if (onRefreshUserMarkerListener != null) onRefreshUserMarkerListener.onRefreshUserMarker(liveRoomEntity);
        }
    }

    private void retryJoinChannel() {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("网络异常，进入频道失败").setPositiveButton("重新进入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the channel, then clears the fields so joinChannel does not treat this as
                // a repeat of mChannelId.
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
     * Registered in adjustChannelCallBack when a channel is joined. The "ext" extra carries the
     * message or user data as a JSON string.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(J_IMUtil.ACTION_ROOM_MESSAGE)) {
                String data = intent.getStringExtra("ext");
                // Parsing writes an audio file, so it runs on the single executor, which keeps
                // incoming messages in arrival order.
                executorService.execute(new VoicePlayer(data));
            } else if (action.equals(J_IMUtil.ACTION_JOIN_ROOM)) {
                String id = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(id);
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    JSONObject userJsonObject = jsonObject.getJSONObject("user");
                    FriendEntity friendEntity = new FriendEntity();
                    friendEntity.setName(userJsonObject.optString("name"));
                    friendEntity.setHead_img(userJsonObject.optString("hImg"));
                    friendEntity.setUserid(userJsonObject.optString(("id")));
                    JSONObject ext = userJsonObject.optJSONObject(("ext"));
                    if (ext != null) {
                        // mapMarkerType is set only when the payload has location data.
                        friendEntity.mapMarkerType = 1;
                        friendEntity.setCurrLatLng(ext.optString("latitude"), ext.optString("longitude"));
                    }
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            callback.onInterphoneSpeakerJoin(friendEntity);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onReceive join room msg Exception!", e);
                }
            } else if (action.equals(J_IMUtil.ACTION_LEAVE_ROOM)) {
                String id = intent.getStringExtra("ext");
                JSONTokener jsonParser = new JSONTokener(id);
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    JSONObject userJsonObject = jsonObject.getJSONObject("user");
                    FriendEntity friendEntity = new FriendEntity();
                    friendEntity.setUserid(userJsonObject.optString(("id")));
                    JSONObject ext = userJsonObject.optJSONObject(("ext"));
                    if (ext != null) {
                        friendEntity.mapMarkerType = 1;
                        friendEntity.setCurrLatLng(ext.optString("latitude"), ext.optString("longitude"));
                    }
                    if (onInterphoneStatusCallbacks != null && onInterphoneStatusCallbacks.size() > 0){
                        for (OnInterphoneStatusCallback callback : onInterphoneStatusCallbacks){
                            callback.onInterphoneSpeakerLeave(friendEntity);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "onReceive leave room msg Exception!", e);
                }
            } else if (action.equals(J_CustomeApplication.NET_CHANGED)) {
                // Reconnects after a network change only when IM is down. A successful reconnect
                // reaches onConnect, which registers again.
                if (!J_IMUtil.isConnect()) {
                    J_IMUtil.connectIM(mContext, InterphoneTrafficListModeUtils.this);
                }
            }
        }
    };

    /**
     * 加载前几条历史语音
     */
    public void loadNextHistoryVoice() {
        // Pages back in time. The oldest loaded timestamp minus 1 is the cursor; for example, an
        // oldest voice at 1000 asks from 999, so that voice is not loaded twice.
        if (!TextUtils.isEmpty(mChannelId)) {
            if (mMessageQueue.size() == 0) {
                loadHistoryVoice(System.currentTimeMillis());
            } else {
                loadHistoryVoice(mMessageQueue.get(0).getTimestamp() - 1);
            }
        }
    }

    /**
     * 加载历史语音
     *
     * @param timeline 时间线
     */
    public void loadHistoryVoice(long timeline) {
        // Pauses during the query. The ack resumes playback if isPausing is set, whoever paused
        // it.
        if (isPlaying) {
            mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", "rm");
            jsonObject.put("id", mChannelId);
            jsonObject.put("ts", timeline);
            jsonObject.put("n", 10);
            BelroriaSocket.queryMessage(jsonObject, new IBelroriaSocketAck() {
                @Override
                public void call(Object... args) {
                    if (isPausing) {
                        mHandler.sendEmptyMessage(WHAT_START_VOICE);
                    }
                    String data = (String) args[0];
                    try {
                        JSONObject rootJsonObject = new JSONObject(data);
                        JSONArray jsonArray = rootJsonObject.optJSONArray("list");
                        final ArrayList<J_AudioMessage> newVoiceList = new ArrayList<>();
                        // Reads the list from its last element to its first. Each entry is parsed
                        // up to three times, and any entry still without a file path is skipped.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            String voice = jsonArray.getString(i);
                            J_AudioMessage audioMessage = parseVoiceMessage(voice);
                            if (TextUtils.isEmpty(audioMessage.getUrl())) {
                                audioMessage = parseVoiceMessage(jsonArray.getString(i));
                                if (TextUtils.isEmpty(audioMessage.getUrl())) {
                                    audioMessage = parseVoiceMessage(jsonArray.getString(i));
                                }
                            }
                            if (!TextUtils.isEmpty(audioMessage.getUrl())) {
                                newVoiceList.add(audioMessage);
                            }
                        }
                        // The queue is changed inside a mHandler post, so it changes on the same
                        // thread as live voices and playback.
                        if (newVoiceList.size() > 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageQueue.addAll(0, newVoiceList);
                                    mHandler.sendEmptyMessage(WHAT_HAVE_NEW_HISTORY_VOICE);
                                    // Only the first page of a channel auto-plays, and only when
                                    // isAutoPlayHistoryVoice is on.
                                    if (isAutoPlayHistoryVoice && mMessageQueue.size() > 0 && isAutoPlayFirstPageHistoryVoice) {
                                        if (isAutoPlayHistoryLastVoice){
                                            isAutoPlayFirstPageHistoryVoice = false;
                                            playVoice(mMessageQueue.get(mMessageQueue.size() - 1));
                                        }else{
                                            isAutoPlayFirstPageHistoryVoice = false;
                                            playVoice(mMessageQueue.get(0));
                                        }
                                    }
                                }
                            });
                        } else {
                            // For an empty page, the ack thread waits 500 ms and then sends the
                            // history message; that message reports a null voice if the queue is
                            // empty.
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
     * 插播，下一个语音
     */
    private void nextVoice() {
        // Example: queue [a read, b read, c unread] with current voice a. The search starts at 1,
        // skips b and stops at c, which is played. If the current voice is no longer in the queue,
        // indexOf gives -1 and the search starts at 0. If nothing unread is found, playback stops.
        if (mMessageQueue.size() == 0) {
            stopVoice();
        } else if (mNextVoice == null) {
            mNextVoice = mMessageQueue.get(0);
            playVoice(mNextVoice);
        } else {
            int index = mMessageQueue.indexOf(mNextVoice) + 1;
            if (index < mMessageQueue.size()) {
                for (int i = index; i < mMessageQueue.size(); i++) {
                    mNextVoice = mMessageQueue.get(i);
                    if (!mNextVoice.isRead()) {
                        break;
                    }
                }
                if (!mNextVoice.isRead()) {
                    playVoice(mNextVoice);
                } else {
                    stopVoice();
                }
            } else {
                stopVoice();
            }
        }
    }

    /**
     * 播放指定语音
     *
     * @param message 指定语音
     */
    public void playVoice(J_AudioMessage message) {
        if (message != null) {
            // Set before preparing, so the completion and error paths both refer to this voice.
            mNextVoice = message;

            requestAudioFocus();
            mHandler.sendEmptyMessage(WHAT_SHOW_NEXT_VOICE);
            try {
                // stop and reset bring the player back to idle, which setDataSource requires
                // before a new source can be set.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mNextVoice.getUrl());
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                // A voice that fails to load is marked read and skipped. This can repeat until one
                // plays or the queue has no unread voice left.
                mNextVoice.setIsRead(true);
                nextVoice();
            }
        }
    }

    public void startVoice() {
        // Resumes only a voice that pauseVoice paused. Otherwise it does nothing.
        if (mNextVoice != null && isPausing) {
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

    public void stopVoice() {
        // Runs whatever the state is, and always notifies WHAT_STOP_VOICE.
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        abandonAudioFocus();
        isPlaying = false;
        isPausing = false;
        mHandler.sendEmptyMessage(WHAT_STOP_VOICE);
    }

    /**
     * 获取Android Audio Focus
     */
    private void requestAudioFocus() {
        // Focus changes for this request are delivered to onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 放弃 Audio Focus
     */
    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * AudioManager.OnAudioFocusChangeListener
     *
     * @param focusChange
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // A transient loss pauses and a regained focus resumes. All other focus changes are
        // ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mHandler.sendEmptyMessage(WHAT_PAUSE_VOICE);

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mHandler.sendEmptyMessage(WHAT_START_VOICE);
        }
    }

    /**
     * Runs on the executor. It parses the message, asks isCanPlayingMessage whether to keep it,
     * then posts the queue addition to mHandler.
     */
    private class VoicePlayer implements Runnable {
        private String data;

        VoicePlayer(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                final J_AudioMessage audioMsg = parseVoiceMessage(data);
                if (isCanPlayingMessage(audioMsg)){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMessageQueue.add(audioMsg);
                                mHandler.sendEmptyMessage(WHAT_HAVE_NEW_VOICE);
                                // Starts playback only when the player is idle: no voice chosen
                                // yet, or the last one is read and neither playing nor paused.
                                // Otherwise the new unread voice waits until the current one
                                // completes and nextVoice reaches it.
                                if (mNextVoice == null || (mNextVoice.isRead() && !isPlaying && !isPausing)) {
                                    nextVoice();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把消息解析成语音信息
     *
     * @param data
     */
    public static J_AudioMessage parseVoiceMessage(String data) {
        // Returns null when the JSON cannot be parsed.
        J_AudioMessage audioMsg = null;
        try {
            JSONObject rootJSON = new JSONObject(data);
            JSONObject msgJSON = rootJSON.optJSONObject(("msg"));
            JSONObject userJSON = rootJSON.optJSONObject("user");
            // equals is overridden to compare by identity, so indexOf and contains on the queue
            // find this exact object, even when two messages carry identical fields.
            audioMsg = new J_AudioMessage() {
                @Override
                public boolean equals(Object o) {
                    return this == o;
                }
            };
            audioMsg.setId(msgJSON.optString(("msgId")));
            audioMsg.setFromSelf(msgJSON.optBoolean(("fromSelf")));
            audioMsg.setIsRead(false);
            audioMsg.setMessageType(msgJSON.optInt(("type")));
            audioMsg.setContent(msgJSON.optString(("data")));
            audioMsg.setTimestamp(rootJSON.optLong("time"));
            audioMsg.setTime(msgJSON.optInt("len"));
            // The file name carries the current time in milliseconds and the message id, so each
            // parse writes a new cache file; turnOff empties that directory when
            // isAutoClearMessageCache is set.
            String localPath = IMessageEntity.saveAudioFileToLocal(audioMsg.getContent(), J_FileUtils.AUDIO_CACHE, "temp_channel_voice" + System.currentTimeMillis() + "_" + audioMsg.getId() + ".arm");
            audioMsg.setUrl(localPath);
            J_Friend friend = new J_Friend();
            friend.setId(userJSON.optString("id"));
            friend.setName(userJSON.optString("name"));
            friend.setHead_img(userJSON.optString("hImg"));
            audioMsg.setFriend(friend);
            String latlng = msgJSON.optString(("coordinate"));
            if (!TextUtils.isEmpty(latlng)) {
                audioMsg.setLatLng(latlng);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return audioMsg;
    }

    @Override
    public void onConnect() {
        // Passes this object, which is also an IBelroriaSocketAck; its call method below joins
        // mChannelId.
        J_IMUtil.Register(mJUser, this);
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void call(Object... args) {
        JSONObject data = new JSONObject();
        try {
            // Expects lastGps in the form "lat,lng". If it is missing or malformed, the error is
            // logged and the join is sent without location.
            String[] gps = RoadApplication.getInstance().mUser.getLastGps().split(",");
            data.put("latitude", gps[0]);
            data.put("longitude", gps[1]);
        } catch (Exception e) {
            LogUtils.e(TAG, "JoinRoom, Make GPS data Exception!", e);
        }
        J_IMUtil.JoinRoom(mChannelId, data, new IBelroriaSocketAck() {

            @Override
            public void call(Object... arg0) {
            }
        });
    }

    public boolean isAdjustingChannel() {
        return isAdjustingChannel;
    }

    @Override
    public void onJoinLiveRoom() {
        // Stores the current channel as the target, then leaves. isAdjustingChannel is not set, so
        // the leave result does not rejoin; onLeaveLiveRoom does that.
        mAdjustId = mChannelId;
        mAdjustName = mChannelName;
        mAdjustType = mChannelType;
        leaveChannel();
    }

    @Override
    public void onLeaveLiveRoom() {
        joinChannel(mAdjustName, mAdjustId, mAdjustType);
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

    public boolean isCanPlayingMessage(J_AudioMessage audioMsg) {
        // Without a listener every parsed voice is kept.
        if (onIsCanPlayingMessageCallbackListener != null){
            return onIsCanPlayingMessageCallbackListener.isCanPlayingMessageCallback(audioMsg);
        }
        return true;
    }

    public ArrayList<J_AudioMessage> getMessageQueue() {
        return mMessageQueue;
    }

    public void setMessageQueue(ArrayList<J_AudioMessage> mMessageQueue) {
        // Replaces the list reference, so queue updates, nextVoice and the callbacks use the new
        // list from then on.
        this.mMessageQueue = mMessageQueue;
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
        mChannelName = channelName;
    }

    private OnRefreshUserMarkerListener onRefreshUserMarkerListener;

    public void setOnRefreshUserMarkerListener(OnRefreshUserMarkerListener onRefreshUserMarkerListener) {
        this.onRefreshUserMarkerListener = onRefreshUserMarkerListener;
    }

    public interface OnRefreshUserMarkerListener{
        void onRefreshUserMarker(LiveRoomEntity liveRoomEntity);
    }

    private OnIsCanPlayingMessageCallbackListener onIsCanPlayingMessageCallbackListener;

    public void setOnIsCanPlayingMessageCallbackListener(OnIsCanPlayingMessageCallbackListener onIsCanPlayingMessageCallbackListener) {
        this.onIsCanPlayingMessageCallbackListener = onIsCanPlayingMessageCallbackListener;
    }

    public interface OnIsCanPlayingMessageCallbackListener{
        boolean isCanPlayingMessageCallback(J_AudioMessage audioMsg);
    }

    public void setContext(@NonNull Context context){
        // Replaces the context used for broadcast registration, the local receiver and the retry
        // dialog.
        this.mContext = context;
    }
}
