/*
 * Walkie-talkie helper that keeps one channel subscription and plays the voices received in it.
 * turnOn creates the player, subscribes to EventBus and connects IM; onConnect then registers the
 * user, and call joins the socket room with the last GPS position. joinChannel and leaveChannel
 * send JoinLiveRoomNet requests with codes 1 and 2. LiveRoomEntity events with state 1 or 2 reach
 * adjustChannelCallBack, which registers or unregisters the message receiver, flips isLeaved and
 * notifies the callback. Received voices are parsed on a worker thread, queued on the main thread
 * and played one at a time, and each started voice is reported through the handler. turnOff
 * releases the player, and voices arriving afterwards are dropped.
 */
package com.belroria.roadleader.utils.interphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.J_CustomeApplication;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.util.J_FileUtils;
import com.sd.util.J_IMUtil;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.net.JoinLiveRoomNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.BelroriaSocket;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class InterphoneUtils implements AudioManager.OnAudioFocusChangeListener, J_IMUtil.OnConnectListener, IBelroriaSocketAck {
    /*
     * 日志TAG
     */
    public static final String TAG = InterphoneUtils.class.getSimpleName();
    /*
     * 当前对讲频道
     */
    private String mChannelId = "";
    /*
     * 频道类型
     */
    private String mChannelType = "";
    /*
     * 自定义频道类型
     */
    private String mCustomChannelType = "";
    /*
     * 频道所在城市
     */
    private String mCityCode = "";
    /*
     * 当前用户
     */
    private J_Usr mUser;
    /*
     * 语音消息队列
     */
    private BlockingQueue<J_AudioMessage> mMessageQueue = new LinkedBlockingQueue<>(100);
    /*
     * 播放语音的MediaPlayer
     */
    private MediaPlayer mMediaPlayer;
    /*
     * 用于处理语音数据的线程池
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /*
     * 音频控制相关服务
     */
    private AudioManager mAudioManager;
    /*
     * 上下文
     */
    private Context mContext;
    /*
     * 最新播放的一条语音
     */
    private J_AudioMessage mLastVoice;
    /*
     * 是否正在调整频道
     */
    private boolean isAdjustingChannel = false;
    /*
     * 是否是静音模式
     */
    private boolean isMuteMode = false;
    /*
     * 是否已离开频道
     */
    private boolean isLeaved = true;
    /*
     * 是否正在播放语音
     */
    private boolean isPlayingVoice = false;
    /*
     * 对讲状态回调
     */
    private OnInterphoneStatusCallback onInterphoneStatusCallback;


    /**
     * 接收播放数据的广播，交给线程池解析后放入队列
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(J_IMUtil.ACTION_ROOM_MESSAGE)) {
                String data = intent.getStringExtra("ext");
                executorService.execute(new VoicePlayer(data));
            }
        }
    };

    /**
     * The callback and voice playback run on the main thread.
     */
    private Handler mHandler = new Handler() {

        // The callback is given whatever mLastVoice holds when the message is handled. If
        // nextVoice skips an unreadable file and polls again first, both messages report the later
        // voice.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SHOW_NEXT_VOICE://处理语音显示在view上
                    if (onInterphoneStatusCallback != null) {
                        onInterphoneStatusCallback.onInterphoneNewVoice(mLastVoice);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private static final int WHAT_SHOW_NEXT_VOICE = 0;

    /**
     * 初始化对讲机
     *
     * @param context 上下文环境
     */
    public InterphoneUtils turnOn(Context context) {
        // Must run before any other method: it creates the player and sets the context that
        // turnOff and adjustChannelCallBack use.
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the asynchronous prepare in nextVoice finishes.
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion pulls the next queued voice, so the queue plays back to back.
                nextVoice();
            }
        });
        // Registration is needed for adjustChannelCallBack to receive LiveRoomEntity events.
        EventBus.getDefault().register(this);
        mUser = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        // Connection is asynchronous: onConnect runs later and starts registration and the room
        // join.
        J_IMUtil.connectIM(context, this);
        // Returns this so setOnInterphoneStatusCallback can be chained.
        return this;
    }

    /**
     * 订阅频道
     *
     * @param channelId   频道ID
     * @param channelType 频道类型
     */
    public void joinChannel(String channelId, String channelType) {
        // With null custom type and city, the emptiness check in the long form always passes, so a
        // join request is sent.
        joinChannel(channelId, channelType, null, null);
    }

    /**
     * 订阅频道
     *
     * @param channelId         频道ID
     * @param channelType       频道类型
     * @param customChannelType 自定义频道类型
     * @param cityCode          频道所在城市
     */
    public void joinChannel(String channelId, String channelType, String customChannelType, String cityCode) {
        // An invalid type leaves everything unchanged, but a valid type is stored even when the
        // channel id turns out to be the current one.
        if (!StringUtils.isValid(channelType))
            return;
        mChannelType = channelType;
        // Asking for the current channel again does nothing. Before the first join mChannelId is
        // "", so any valid id passes.
        if (!StringUtils.isValid(channelId) || mChannelId.equals(channelId))
            return;
        if (isLeaved) {
            mChannelId = channelId;
            mCustomChannelType = customChannelType;
            mCityCode = cityCode;
            // While left, the id, custom type and city are stored, and the join request goes out
            // only when the custom type or the city is empty. For example, custom type "a" with
            // city "b" stores the channel but sends nothing. While joined, the call is passed to
            // adjustChannel.
            if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode))
                new JoinLiveRoomNet(channelId, 1).execute(true);
        }
        else
            adjustChannel(channelId, channelType);
    }

    /**
     * 刷新频道数据（这里调用的是加入频道的接口，获取最新数据）
     */
    public void refreshChannelData() {
        // Refreshing only happens while subscribed, and under the same empty-field condition as
        // joinChannel.
        if (isLeaved)
            return;
        if (TextUtils.isEmpty(mCustomChannelType) || TextUtils.isEmpty(mCityCode))
            new JoinLiveRoomNet(mChannelId, 1).execute(true);
    }

    /**
     * 取消订阅频道
     */
    public void leaveChannel() {
        // Leaves the socket room and sends the code-2 request, then clears the id so a second call
        // does nothing. isLeaved only changes when the state-2 event arrives.
        if (StringUtils.isValid(mChannelId)) {
            BelroriaSocket.leaveRoom(mChannelId);
            new JoinLiveRoomNet(mChannelId, 2).execute(true);
            mChannelId = "";
        }
    }

    /**
     * 调整频道
     *
     * @param channelId   频道ID
     * @param channelType 频道类型
     */
    public void adjustChannel(String channelId, String channelType) {
        // An empty id or the current channel is ignored.
        if (TextUtils.isEmpty(channelId) || mChannelId.equals(channelId))
            return;
        leaveChannel();
        // isLeaved is set here so that the nested joinChannel stores the new id and sends the join
        // request instead of coming back into adjustChannel.
        isLeaved = true;
        // Stays true until the state-1 event for the new channel arrives; isAdjustingChannel
        // exposes it.
        isAdjustingChannel = true;
        joinChannel(channelId, channelType);
    }

    /**
     * 对讲说话
     *
     * @param amrFilePath 说话的语音数据保存的文件路径
     * @param second      说话的语音时长
     */
    public void say(String amrFilePath, int second) {
        // Sends the recorded file to whatever channel id is current at the time of the call.
        J_IMUtil.sendMessage(amrFilePath,
                second, mChannelId, mUser, 1);
    }

    public void mute(boolean isMute) {
        // The setting is read only in nextVoice, so it applies from the next voice on, not to one
        // already playing.
        isMuteMode = isMute;
    }

    public void turnOff() {
        // Unregisters from EventBus and the receiver before releasing the player. Afterwards
        // mMediaPlayer is null, which VoicePlayer checks so late voices are dropped; turnOn must
        // run again before playback.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        abandonAudioFocus();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
        isPlayingVoice = false;
    }

    /*
     * 获取音频焦点
     */
    private void requestAudioFocus() {
        // Transient focus that allows ducking, requested again for every voice started.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    /*
     * 释放音频焦点
     */
    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /*
     * EventBus调整频道回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adjustChannelCallBack(LiveRoomEntity liveRoomEntity) {
        // State 1 marks a completed subscription; the receiver is registered only now, so room
        // messages are queued only while joined.
        if (liveRoomEntity.getState() == 1) {
            //动态注册广播接收器，接收播放数据
            IntentFilter filter = new IntentFilter();
            filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
            //订阅成功
            List<FriendEntity> friendList = liveRoomEntity.getFriendEntityList();
            FriendEntity friendEntity = new FriendEntity();
            // Builds an entry for the current user. Whether contains finds an existing entry
            // depends on FriendEntity's equality.
            friendEntity.setUserid(mUser.getId());
            friendEntity.setHead_img(mUser.getHead_img());
            friendEntity.setCurrLatLng(RoadApplication.getInstance().mUser.getLocatedCityGPS());
            //用户列表不包含订阅者自身数据时，进行手动添加
            if (friendList != null && !friendList.contains(friendEntity))
                friendList.add(friendEntity);
            // Once joined, a later joinChannel with another id goes through adjustChannel instead
            // of joining directly.
            isLeaved = false;
            if (isAdjustingChannel)
                isAdjustingChannel = false;
            if (onInterphoneStatusCallback != null)
                onInterphoneStatusCallback.onInterphoneJoinChannel(liveRoomEntity);
        } else if (liveRoomEntity.getState() == 2) {
            // State 2 marks a completed leave: room messages stop, the last voice is forgotten,
            // and the next joinChannel joins directly.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mLastVoice = null;
            isLeaved = true;
            if (onInterphoneStatusCallback != null)
                onInterphoneStatusCallback.onInterphoneLeaveChannel();
        }
    }

    /**
     * 播放队列中的下一条语音
     */
    private void nextVoice() {
        if (mMessageQueue.size() == 0) {
            // An empty queue clears the flag so the next arrival starts playback, and focus is
            // released.
            isPlayingVoice = false;
            abandonAudioFocus();
            return;
        }
        isPlayingVoice = true;
        requestAudioFocus();
        // The removed voice is remembered so the handler can report it to the callback.
        mLastVoice = mMessageQueue.poll();
        mHandler.sendEmptyMessage(WHAT_SHOW_NEXT_VOICE);
        try {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            if (isMuteMode) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Without mute, both channels are set from the current music stream volume.
                mMediaPlayer.setVolume(streamVolume, streamVolume);
            }
            // If mLastVoice has no usable file, it is skipped and the next voice is played.
            mMediaPlayer.setDataSource(mLastVoice.getUrl());
        } catch (IOException e) {
            e.printStackTrace();
            // Each retry has already removed one voice, so the recursion is at most as deep as the
            // queue, which holds up to 100.
            nextVoice();
            return;
        }
        // Returns at once; onPrepared starts the voice.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { // 暂时失去焦点
            // A transient loss pauses the voice, and regaining focus calls start whenever the
            // player is not playing.
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause(); // 暂停播放
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { // 重新获得焦点
            if (!mMediaPlayer.isPlaying())
                mMediaPlayer.start(); // 继续播放
        }
    }

    @Override
    public void onConnect() {
        // Passes this as the acknowledgement, so call below runs once registration answers.
        J_IMUtil.Register(mUser, this);
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void call(Object... objects) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Expects the last GPS as "lat,lng": "30.1,120.2" puts "30.1" and "120.2" as strings.
            // Any failure is logged and the join goes ahead with whatever was put.
            String[] gpsArr = RoadApplication.getInstance().mUser.getLastGps().split(",");
            jsonObject.put("latitude", gpsArr[0]);
            jsonObject.put("longitude", gpsArr[1]);
        } catch (Exception e) {
            LogUtils.e(TAG, "JoinRoom, Make GPS data Exception!", e);
        }
        // Joins with the channel id current at acknowledgement time, which is "" if no channel has
        // been joined yet.
        J_IMUtil.JoinRoom(mChannelId, jsonObject, new IBelroriaSocketAck() {
            @Override
            public void call(Object... objects) {

            }
        });
    }

    private class VoicePlayer implements Runnable {
        private String data;

        VoicePlayer(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                // A payload without "msg" or "user" throws a NullPointerException; the catch logs
                // it and the voice is dropped.
                JSONObject jsonObject = new JSONObject(data);
                JSONObject obj = jsonObject.optJSONObject("msg");
                JSONObject user = jsonObject.optJSONObject("user");
                final J_AudioMessage audioMsg = new J_AudioMessage();
                audioMsg.setId(obj.optString("msgId"));
                audioMsg.setFromSelf(obj.optBoolean("fromSelf"));
                audioMsg.setIsRead(false);
                audioMsg.setMessageType(obj.optInt("type"));
                audioMsg.setContent(obj.optString("data"));
                audioMsg.setTimestamp(obj.optDouble("time"));
                audioMsg.setTime(obj.optInt("len"));
                // Each message gets its own temp file, written to before the message is queued.
                audioMsg.setUrl(IMessageEntity.saveAudioFileToLocal(audioMsg.getContent(), J_FileUtils.AUDIO_CACHE,
                        "temp_channel_voice" + System.currentTimeMillis() + "_" + audioMsg.getId() + ".arm"));

                J_Friend friend = new J_Friend();
                friend.setId(user.optString("id"));
                friend.setName(user.optString("name"));
                friend.setHead_img(user.optString("hImg"));
                audioMsg.setFriend(friend);
                // A message starts playback only when nothing is playing; completion callbacks
                // play the rest.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task can run after turnOff; a null player means the voice is
                        // discarded.
                        if (mMediaPlayer == null)
                            return;
                        // offer fails silently once 100 voices are waiting, and that voice is
                        // lost.
                        mMessageQueue.offer(audioMsg);
                        if (!isPlayingVoice)
                            nextVoice();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 对讲状态回调
     */
    public interface OnInterphoneStatusCallback {
        void onInterphoneJoinChannel(LiveRoomEntity liveRoomEntity);

        void onInterphoneLeaveChannel();

        void onInterphoneNewVoice(J_AudioMessage audioMessage);
    }

    /**
     * Returns this for chaining after turnOn. The callback is invoked only on the main thread.
     */
    public InterphoneUtils setOnInterphoneStatusCallback(OnInterphoneStatusCallback onInterphoneStatusCallback) {
        this.onInterphoneStatusCallback = onInterphoneStatusCallback;
        return this;
    }

    /**
     * True from adjustChannel until the state-1 event for the new channel has been handled.
     */
    public boolean isAdjustingChannel() {
        return isAdjustingChannel;
    }
}
