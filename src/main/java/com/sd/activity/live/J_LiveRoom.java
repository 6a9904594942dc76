/*
 * Live room screen. It first checks login, then builds J_LiveWidget on the message, audience and
 * gift views, registers a local receiver for room message, join and leave broadcasts, and sends a
 * JOIN request. Only when that request succeeds does it fill in the room, join the IM room, set
 * isJoined and start auto reading. A failed join closes the screen. Hold-to-talk, gifts, messages
 * and following all depend on that state. onDestroy undoes the join in order: IM leave, then the
 * LEAVE request, then the application notice.
 */
package com.sd.activity.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_BaseAppCompatFragmentActivity;
import com.sd.bean.J_Room;
import com.sd.bean.J_Usr;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_JoinLTSProtocol;
import com.sd.util.J_IMUtil;
import com.sd.util.recorder.J_AudioRecorder;
import com.sd.util.recorder.J_ErrorCode;
import com.sd.widget.J_LiveWidget;
import com.sd.widget.view.J_GiftLayout;
import com.belroria.rooodad.R;
import com.belroria.sooonersocket.IBelroriaSocketAck;

/**
 * 直播间："roomid" 为房间号（推送类型2或点击直播的人进入）。进入时加入房间，显示主播、观众和语音消息；
 * 按住说话发送语音，可送礼物、关注主播、给主播留言；退出时离开房间。
 * "push" 表示从推送进入。
 */
public class J_LiveRoom extends J_BaseAppCompatFragmentActivity implements J_LiveWidget.StatusListener, View.OnClickListener {

    String mRoomId;
    boolean isPush;
    J_Room mJ_room;
    J_Usr mJ_usr;
    J_LiveWidget mJ_liveWidget;
    /**
     * True after a successful JOIN; gates recording and the leave steps in onDestroy.
     */
    boolean isJoined;
    /**
     * True from a successful recorder start until stopRecord, so repeated down events cannot start
     * a second recording.
     */
    boolean isRecord;
    /**
     * 录音剩余秒数，计时从 J_AudioRecorder.TIME 倒数
     */
    int mRecordLeft;

    SimpleDraweeView vBackground;
    TextView vRecord;
    TextView vGz;

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action carries its data in "ext", and the widget reads it.
            String ext = intent.getStringExtra("ext");
            if (J_IMUtil.ACTION_ROOM_MESSAGE.equals(intent.getAction())) {
                mJ_liveWidget.insertMessage(ext);
            } else if (J_IMUtil.ACTION_JOIN_ROOM.equals(intent.getAction())) {
                mJ_liveWidget.join(ext);
            } else if (J_IMUtil.ACTION_LEAVE_ROOM.equals(intent.getAction())) {
                mJ_liveWidget.leave(ext);
            }
        }
    };

    /**
     * 录音计时：到时或松手完成后发送语音
     */
    @SuppressLint("HandlerLeak")
    Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case J_AudioRecorder.ONTICK:
                    // The recorder reports the seconds left; they are kept so stopRecord can work
                    // out the length.
                    mRecordLeft = (Integer) msg.obj;
                    vRecord.setText("松开发送 " + msg.obj + "s");
                    break;
                case J_AudioRecorder.FINISH:
                    // Time ran out while the button was still held, so the recording is stopped
                    // and sent.
                    stopRecord(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_activity_live_room);
        mRoomId = getIntent().getStringExtra("roomid");
        isPush = getIntent().getBooleanExtra("push", false);
        if (!J_CustomeApplication.get().isLogin()) {
            J_CustomeApplication.get().goLogin(true);
            // Not logged in: go to login and close. Nothing else is set up, and the null and flag
            // checks in onPause and onDestroy rely on that.
            finishSelf();
            return;
        }
        mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        vBackground = (SimpleDraweeView) findViewById(R.id.live_room_bg);
        vRecord = (TextView) findViewById(R.id.live_room_record);
        vGz = (TextView) findViewById(R.id.live_room_gz);
        mJ_liveWidget = J_LiveWidget.newInstance();
        mJ_liveWidget.init(this, (RecyclerView) findViewById(R.id.live_room_messages), (RecyclerView) findViewById(R.id.live_room_friends),
                (J_GiftLayout) findViewById(R.id.live_room_gift1), (J_GiftLayout) findViewById(R.id.live_room_gift2));
        findViewById(R.id.live_room_close).setOnClickListener(this);
        findViewById(R.id.live_room_gift).setOnClickListener(this);
        findViewById(R.id.live_room_leave_message).setOnClickListener(this);
        vGz.setOnClickListener(this);
        vRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord(event.getAction() == MotionEvent.ACTION_UP);
                }
                // Consuming the events keeps the later UP or CANCEL coming to this listener.
                return true;
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
        filter.addAction(J_IMUtil.ACTION_JOIN_ROOM);
        filter.addAction(J_IMUtil.ACTION_LEAVE_ROOM);
        // Registered only after the login check, which matches the mJ_liveWidget null check used
        // before unregistering.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        J_ClientApi.get().makeRequest(new J_JoinLTSProtocol(mRoomId, J_Room.Operate.JOIN).tag(this), this, J_ClientApi.ProtocolType.TEXT);
    }

    public J_Room getJ_room() {
        return mJ_room;
    }

    public void changeRoomBackground(String url) {
        if (!TextUtils.isEmpty(url)) {
            vBackground.setImageURI(url);
        }
    }

    /**
     * 发送房间消息：type 1 语音(data 为录音文件)，2 礼物
     */
    public void sendMessage(String data, long len, int type) {
        // The room id and the current user are added to every message.
        J_IMUtil.sendMessage(data, len, mRoomId, mJ_usr, type);
    }

    @Override
    public boolean isRecord() {
        return isRecord;
    }

    void startRecord() {
        if (!isJoined || isRecord) {
            return;
        }
        // Auto reading pauses while recording and restarts in stopRecord.
        mJ_liveWidget.stopAutoRead();
        int status = J_AudioRecorder.getInstance().startRecordAndFile(mRecordHandler);
        if (status == J_ErrorCode.SUCCESS) {
            isRecord = true;
            // Counting starts from the full time until the first tick replaces it.
            mRecordLeft = J_AudioRecorder.TIME;
        } else {
            showToast("无法录音");
        }
    }

    void stopRecord(boolean send) {
        if (!isRecord) {
            return;
        }
        isRecord = false;
        vRecord.setText("按住说话");
        J_AudioRecorder.getInstance().stopRecordAndFile();
        String file = J_AudioRecorder.getInstance().getRecordFile();
        // Nothing is sent for a cancelled gesture or an empty file.
        if (send && J_AudioRecorder.getInstance().getRecordFileSize() > 0) {
            // Seconds used: with TIME 10 and a last tick of 7 the length is 3; a release before
            // any tick gives 0, raised to 1.
            long len = Math.max(1, J_AudioRecorder.TIME - mRecordLeft);
            sendMessage(file, len, 1);
        }
        mJ_liveWidget.startAutoRead();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_room_close) {
            finishSelf();
        } else if (mJ_room == null) {
            return;
        } else if (v.getId() == R.id.live_room_gift) {
            mJ_liveWidget.showGift(mJ_usr.getPoint());
        } else if (v.getId() == R.id.live_room_leave_message) {
            new J_LeaveMessage(this).leaveMessage(mJ_room.getJ_friend());
        } else if (v.getId() == R.id.live_room_gz) {
            // Toggles the follow state: when is_gz is "1" type 2 is sent, otherwise type 1.
            J_ClientApi.get().makeRequest(new J_FriendOperate("1".equals(mJ_room.getIs_gz()) ? 2 : 1, mJ_room.getJ_friend()).tag(this), this, J_ClientApi.ProtocolType.TEXT);
        }
    }

    void showRoom() {
        ((TextView) findViewById(R.id.live_room_title)).setText(mJ_room.getTitle());
        ((TextView) findViewById(R.id.live_room_host_name)).setText(mJ_room.getJ_friend().getName());
        ((SimpleDraweeView) findViewById(R.id.live_room_host_head)).setImageURI(mJ_room.getJ_friend().getHead_img());
        changeRoomBackground(mJ_room.getIndex_img());
        showGz();
    }

    void showGz() {
        // Only "1" counts as followed; any other value, null included, shows "关注".
        boolean isGz = "1".equals(mJ_room.getIs_gz());
        vGz.setText(isGz ? "已关注" : "关注");
        // 自己的直播间不显示关注
        vGz.setVisibility(mJ_usr.getId().equals(mJ_room.getJ_friend().getId()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess(J_IProtocol protocol, String resp) {
        super.onSuccess(protocol, resp);
        if (protocol instanceof J_JoinLTSProtocol) {
            J_JoinLTSProtocol p = (J_JoinLTSProtocol) protocol;
            mJ_room = p.getResponse();
            showRoom();
            mJ_liveWidget.initFriends(p.getJ_friends());
            // The IM join acknowledgement is ignored.
            J_IMUtil.JoinRoom(mRoomId, new IBelroriaSocketAck() {
                @Override
                public void call(Object... args) {
                }
            });
            isJoined = true;
            // Sent only after the room data is shown; notifyLeaveLiveRoom in onDestroy undoes it.
            J_CustomeApplication.notifyJoinLiveRoom();
            mJ_liveWidget.startAutoRead();
        } else if (protocol instanceof J_FriendOperate) {
            // Mirrors the type that was sent: type 1 stores "1", any other type stores "2", then
            // the button redraws.
            mJ_room.setIs_gz(((J_FriendOperate) protocol).getType() == 1 ? "1" : "2");
            showGz();
        }
    }

    @Override
    public void onFailed(J_IProtocol protocol, Exception e) {
        super.onFailed(protocol, e);
        if (protocol instanceof J_JoinLTSProtocol) {
            finishSelf();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mJ_liveWidget != null) {
            mJ_liveWidget.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-recording discards the recording instead of sending it.
        stopRecord(false);
        if (mJ_liveWidget != null) {
            mJ_liveWidget.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mJ_liveWidget != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mJ_liveWidget.onDestroy();
        }
        if (isJoined) {
            // IM leave comes first, then the server LEAVE, then the application notice, each only
            // when joined.
            J_IMUtil.Leave(mRoomId);
            // Built without this activity's tag, so the base onDestroy does not cancel it by tag;
            // the reply is ignored.
            J_ClientApi.get().progress(false).makeRequest(new J_JoinLTSProtocol(mRoomId, J_Room.Operate.LEAVE), new J_Callback<Object>() {
                @Override
                public <T> void onSuccess(J_IProtocol protocol, String resp) {
                }

                @Override
                public <T> void onFailed(J_IProtocol protocol, Exception e) {
                }
            }, J_ClientApi.ProtocolType.TEXT);
            J_CustomeApplication.notifyLeaveLiveRoom();
        }
        super.onDestroy();
    }
}
