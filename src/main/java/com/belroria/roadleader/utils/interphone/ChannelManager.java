/*
 * Keeps a process-wide list of channels and fans the messaging library's room broadcasts out to
 * them. connect registers a local broadcast receiver once, opens the IM connection and reports
 * connected or error to listeners. Each broadcast's "ext" JSON is parsed on a single background
 * thread in arrival order, and the resulting event is posted to the main thread. Every listener of
 * every registered channel receives every event, with no filtering by channel. The channel list is
 * guarded by the class lock, and all loops run over copies, so listeners and leaveChannel may
 * change the lists while being called.
 */
package com.belroria.roadleader.utils.interphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Usr;
import com.sd.util.J_IMUtil;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The channels the app is in, and the connection they share: connect registers the user on the
 * messaging socket and hands the room's messages, system messages and users coming and going to
 * every channel's listeners, on the main thread. connect(null) (logout) leaves all channels.
 */
public class ChannelManager {

    private static final String TAG = ChannelManager.class.getSimpleName();

    /**
     * Guarded by the class lock: every read or write goes through a static synchronized method.
     */
    private static final List<Channel> sChannels = new ArrayList<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** Parsing writes voice files, so it runs off the main thread, one message at a time. */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set once the receiver is registered. Nothing here clears it, so the receiver stays
     * registered through later connects and logout.
     */
    private static boolean sReceiverRegistered;

    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcasts arrive on the main thread. Only the strings are taken here, and the
            // parsing is queued.
            final String action = intent.getAction();
            final String ext = intent.getStringExtra("ext");
            // A broadcast without an ext payload carries nothing to dispatch.
            if (ext == null) {
                return;
            }
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatch(action, ext);
                }
            });
        }
    };

    public static void connect(final J_Usr usr) {
        Context context = RoadApplication.getInstance();
        // A null user leaves every channel without touching the IM connection or the receiver.
        if (usr == null) {
            leaveAllChannels();
            return;
        }
        if (!sReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(J_IMUtil.ACTION_ROOM_MESSAGE);
            filter.addAction(J_IMUtil.ACTION_JOIN_ROOM);
            filter.addAction(J_IMUtil.ACTION_LEAVE_ROOM);
            LocalBroadcastManager.getInstance(context).registerReceiver(sReceiver, filter);
            sReceiverRegistered = true;
        }
        // connectIM runs on every call. A failure only reports CHANNEL_STATUS_ERROR, and nothing
        // here retries.
        J_IMUtil.connectIM(context, new J_IMUtil.OnConnectListener() {
            @Override
            public void onConnect() {
                // The user is registered on each successful connect, before CONNECTED is posted.
                J_IMUtil.Register(usr);
                notifyStatus(Channel.CHANNEL_STATUS_CONNECTED);
            }

            @Override
            public void onFailed() {
                notifyStatus(Channel.CHANNEL_STATUS_ERROR);
            }
        });
    }

    public static synchronized void addChannel(Channel channel) {
        // Null, and a channel already present by equals, are ignored, so adding twice leaves one
        // entry.
        if (channel != null && !sChannels.contains(channel)) {
            sChannels.add(channel);
        }
    }

    public static synchronized void removeChannel(Channel channel) {
        sChannels.remove(channel);
    }

    /**
     * Returns the first channel whose id equals channelId. Gives null for a null id or when
     * nothing matches.
     */
    public static synchronized Channel getChannelById(String channelId) {
        if (channelId == null) {
            return null;
        }
        for (Channel channel : sChannels) {
            if (channelId.equals(channel.getChannelId())) {
                return channel;
            }
        }
        return null;
    }

    /** Leaves every channel; each one removes itself. */
    public static void leaveAllChannels() {
        // Loops over a copy because leaveChannel removes the channel from sChannels during the
        // loop. Iterating the live list would throw ConcurrentModificationException.
        for (Channel channel : snapshot()) {
            channel.leaveChannel();
        }
    }

    /**
     * Copying under the lock lets callers loop and call out to channels without holding the lock.
     */
    private static synchronized List<Channel> snapshot() {
        return new ArrayList<>(sChannels);
    }

    private static void notifyStatus(final int status) {
        // Status changes reach listeners on the main thread, like room events.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Channel channel : snapshot()) {
                    // The listener list is copied too, so a listener may remove itself while being
                    // called.
                    for (Channel.OnChannelCallbackListener listener : new ArrayList<>(channel.getOnChannelCallbackListener())) {
                        listener.onChannelStatusChange(status);
                    }
                }
            }
        });
    }

    /**
     * A room message with a "code" is a system message; any other is parsed as a chat message.
     * Join and leave events carry the user.
     */
    static void dispatch(String action, String ext) {
        try {
            // Room messages are told apart by action. Every other registered action is a join or a
            // leave.
            if (J_IMUtil.ACTION_ROOM_MESSAGE.equals(action)) {
                JSONObject json = new JSONObject(ext);
                // An ext such as {"code":"JY",...} becomes a SystemMessage; one without "code"
                // goes to the voice parser.
                if (json.has("code")) {
                    final SystemMessage message = new Gson().fromJson(ext, SystemMessage.class);
                    post(new Notifier() {
                        @Override
                        public void notify(Channel.OnChannelCallbackListener listener) {
                            listener.onChannelReceivedSystemMessage(message);
                        }
                    });
                } else {
                    final J_AudioMessage message = InterphoneListModeUtils.parseVoiceMessage(ext, false);
                    // A null result is dropped, and no listener hears of it.
                    if (message != null) {
                        post(new Notifier() {
                            @Override
                            public void notify(Channel.OnChannelCallbackListener listener) {
                                listener.onChannelReceivedMessage(message);
                            }
                        });
                    }
                }
            } else {
                // Any action other than ACTION_JOIN_ROOM reaching this branch is treated as a
                // leave.
                final boolean isJoin = J_IMUtil.ACTION_JOIN_ROOM.equals(action);
                // A missing "user" object throws, and the event is dropped in the catch. Missing
                // fields inside it become empty strings through optString.
                JSONObject user = new JSONObject(ext).getJSONObject("user");
                final FriendEntity friendEntity = new FriendEntity();
                friendEntity.setUserid(user.optString("id"));
                friendEntity.setName(user.optString("name"));
                friendEntity.setHead_img(user.optString("hImg"));
                JSONObject userExt = user.optJSONObject("ext");
                // The location is set only when the user carries an ext object.
                if (userExt != null) {
                    friendEntity.setCurrLatLng(userExt.optString("latitude"), userExt.optString("longitude"));
                }
                post(new Notifier() {
                    @Override
                    public void notify(Channel.OnChannelCallbackListener listener) {
                        listener.onUserStatusCallback(isJoin, friendEntity);
                    }
                });
            }
        } catch (Exception e) {
            // Bad JSON is logged and skipped. The executor thread survives because the exception
            // is caught, so later events still run.
            LogUtils.e(TAG, "Dispatch room event Exception!", e);
        }
    }

    /**
     * Lets each kind of room event share post's loop over channels and listeners.
     */
    private interface Notifier {
        void notify(Channel.OnChannelCallbackListener listener);
    }

    private static void post(final Notifier notifier) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Channels and listeners are read when the runnable runs on the main thread, not
                // when the event was parsed. A channel added in between therefore also receives
                // the event.
                for (Channel channel : snapshot()) {
                    for (Channel.OnChannelCallbackListener listener : new ArrayList<>(channel.getOnChannelCallbackListener())) {
                        notifier.notify(listener);
                    }
                }
            }
        });
    }
}
