/*
 * Background service that joins an IM room and plays its voice messages one after another. On
 * connect it registers the stored user and then joins the stored room. Room-message broadcasts are
 * parsed on a single worker thread, each into an audio message saved to its own local file. Each
 * message is queued and handed to the main thread, where one MediaPlayer plays the queue, chaining
 * onPrepared to play and onCompletion to next. mIsBusy, touched only on the main thread, decides
 * whether an arrival starts playback. onDestroy starts the service again unless
 * destroyChannelPlayerService set isCanDestroy first.
 */
package com.belroria.roadleader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.J_CustomeApplication;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.sd.util.J_FileUtils;
import com.sd.util.J_IMUtil;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.sooonersocket.IBelroriaSocketAck;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ChannelPlayerService extends Service implements J_IMUtil.OnConnectListener, IBelroriaSocketAck, AudioManager.OnAudioFocusChangeListener {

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
     * 是否可以销毁
     */
    private boolean isCanDestroy = false;
    /*
     * 主线程Handler，播放器只在主线程操作
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /*
     * 是否有语音正在准备或播放（仅主线程访问）
     */
    private boolean mIsBusy = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned per bind, but every one hands back this same service instance.
        return new ChannelPlayerBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initConnect();
        // Besides creating the player, initMediaPlayer registers the room-message receiver, so
        // broadcasts are handled only once onCreate has finished.
        initMediaPlayer();
    }

    private void initConnect() {
        J_IMUtil.connectIM(this, this);
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // next prepares asynchronously, so playback begins here once the file is ready.
                play();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each finished voice pulls the next one, which keeps the queue draining until
                // next finds it empty.
                next();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
        // This receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /*
   * 请求音频焦点
   */
    private void requestAudioFocus() {
        // Transient focus that allows ducking: other audio may keep playing at a lower volume
        // while a voice plays.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
    }

    /*
     * 放弃音频焦点
     */
    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { // 暂时失去焦点
            LogUtils.i("-->", "ChannelPlayerService:暂时失去焦点");
            // On a transient loss the current voice is paused. Regaining focus calls start
            // whenever the player is not playing.
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.pause(); // 暂停播放
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { // 重新获得焦点
            LogUtils.i("-->", "ChannelPlayerService:恢复焦点");
            if (!mMediaPlayer.isPlaying())
                mMediaPlayer.start(); // 继续播放
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { // 永久失去焦点
            LogUtils.i("-->", "ChannelPlayerService:失去焦点");

        }
    }

    /*
     * 开始播放
     */
    public void play() {
        mMediaPlayer.start();
    }

    /*
     * 播放下一条
     */
    public void next() {
        if (mMessageQueue.size() == 0) {
            // Clearing the flag on an empty queue lets the next arriving message start playback
            // again.
            mIsBusy = false;
            abandonAudioFocus();
            return;
        }
        // The flag is set before preparing, so messages posted while this voice is loading only
        // queue up.
        mIsBusy = true;
        requestAudioFocus();
        // poll() after the size check; this is only called on the main thread.
        J_AudioMessage message = mMessageQueue.poll();
        try {
            // stop and reset bring the MediaPlayer back to its idle state, the only state in which
            // setDataSource is accepted.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(message.getUrl());
        } catch (IOException e) {
            // A voice whose file cannot be read is skipped, as InterphoneUtils does.
            e.printStackTrace();
            // Each retry has already removed one message, so the recursion is no deeper than the
            // queue, which holds at most 100.
            next();
            return;
        }
        // prepareAsync returns at once; onPrepared then calls play.
        mMediaPlayer.prepareAsync();
    }

    /*
     * 暂停
     */
    public void pause() {
        mMediaPlayer.pause();
    }

    /*
     * 停止播放
     */
    public void stop() {
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        // Clearing the flag means the next message that arrives restarts playback.
        mIsBusy = false;
    }

    /*
     * 清空队列
     */
    public void clearQueue() {
        pause();
        stop();
        mMessageQueue.clear();
    }

    /*
     * 取消订阅
     */
    public void leaveChannel() {

    }

    /*
     * 订阅房间
     */
    public void joinChannel() {

    }

    @Override
    public void onConnect() {
        // Registers the user object stored in the application under J_Usr's class name, then joins
        // the room stored under "roomId" (default "") from the register acknowledgement.
        J_IMUtil.Register((J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName()), new IBelroriaSocketAck() {
            @Override
            public void call(Object... objects) {
                // This service is passed as the join acknowledgement, so the result goes to call
                // below.
                J_IMUtil.JoinRoom((String) J_CustomeApplication.get().get("roomId", ""), new JSONObject(), ChannelPlayerService.this);
            }
        });
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void call(Object... objects) {

    }

    private class VoicePlayer implements Runnable {
        private String data;

        VoicePlayer(String data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                // A payload without "msg" throws on the next line; the catch below swallows it and
                // the message is dropped.
                JSONObject msg = new JSONObject(data).optJSONObject("msg");
                J_AudioMessage audioMsg = new J_AudioMessage();
                audioMsg.setId(msg.optString("messageId"));
                audioMsg.setFromSelf(msg.optBoolean("fromSelf"));
                audioMsg.setIsRead(false);
                audioMsg.setMessageType(msg.optInt("messageType"));
                audioMsg.setContent(msg.optString("content"));
                audioMsg.setTimestamp(msg.optDouble("timestamp"));
                audioMsg.setTime(msg.optInt("audioTime"));
                // Every message is written to its own file, named by its arrival time and id, so a new
                // message leaves the file of a queued or playing one intact.
                audioMsg.setUrl(IMessageEntity.saveAudioFileToLocal(audioMsg.getContent(), J_FileUtils.AUDIO_CACHE,
                        "temp_channel_voice" + System.currentTimeMillis() + "_" + audioMsg.getId() + ".arm"));

                J_Friend friend = new J_Friend();
                // The sender's id, name and head image come from the same "msg" object.
                friend.setId(msg.optString("fromUserId"));
                friend.setName(msg.optString("fromUserName"));
                friend.setHead_img(msg.optString("fromUserHeadImg"));
                audioMsg.setFriend(friend);
                // Playback starts on the main thread only when nothing is playing; the rest wait
                // for the completion callback to play them.
                mMessageQueue.offer(audioMsg);
                // The busy check is posted to the main thread because mIsBusy and the player are
                // only used there.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsBusy)
                            next();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i("-->", "ChannelPlayerService:" + action);
            if (action.equals(J_IMUtil.ACTION_ROOM_MESSAGE)) {
                intent.getStringExtra("ext");
                String data = intent.getStringExtra("ext");
                // Parsing and file writing stay off the main thread. The single-thread executor
                // keeps messages in arrival order.
                executorService.execute(new VoicePlayer(data));
            }
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Unless destroyChannelPlayerService ran first, the service asks to be started again as it
        // is destroyed.
        if (!isCanDestroy)
            startService(new Intent(this, ChannelPlayerService.class));
        super.onDestroy();
    }

    public void destroyChannelPlayerService() {
        // The flag must be set before stopSelf so that onDestroy does not restart the service.
        isCanDestroy = true;
        stopSelf();
    }

    public class ChannelPlayerBinder extends Binder {
        /**
         * Lets a bound client in the same process call play, stop, clearQueue and the other public
         * methods directly.
         */
        public ChannelPlayerService getService() {
            return ChannelPlayerService.this;
        }
    }

}
