/*
 * Represents one joined voice-chat room: joinChannel builds a Channel, registers it with
 * ChannelManager and joins the room through BelroriaSocket, with the Channel itself as the join
 * acknowledgement. The send methods each build a JSONObject with a generated msgid, a numeric type
 * and a type-specific payload, and pass it to BelroriaSocket.sendRoomMessage. Results from the
 * socket and from ChannelUserInfoNet are posted through a main-looper Handler to three listener
 * lists, so listeners normally run on the UI thread. leaveChannel notifies the status listeners,
 * clears the id, swaps in empty listener lists and unregisters the channel, so replies that arrive
 * later find no listeners or return early.
 */
package com.belroria.roadleader.utils.interphone;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Gift;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.ChannelUserInfoEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.net.ChannelUserInfoNet;
import com.belroria.sooonersocket.IBelroriaSocketAck;
import com.belroria.sooonersocket.BelroriaSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Channel is meant to be obtained from joinChannel; the public constructor alone leaves it
 * without an id, unregistered and not joined to any room.
 */
@SuppressWarnings("ALL")
public class Channel implements IBelroriaSocketAck {
    /**
     * Values passed to onChannelStatusChange; within this class only JOIN, JOIN_FAIL and LEAVE are
     * ever emitted.
     */
    public static final int CHANNEL_STATUS_CONNECTED = 0;
    public static final int CHANNEL_STATUS_DISCONNECTED = 1;
    public static final int CHANNEL_STATUS_ERROR = 2;
    public static final int CHANNEL_STATUS_RECONNECTING = 3;
    public static final int CHANNEL_STATUS_JOIN = 4;
    public static final int CHANNEL_STATUS_JOIN_FAIL = 5;
    public static final int CHANNEL_STATUS_LEAVE = 6;

    /**
     * Set by joinChannel or setChannelId and nulled by leaveChannel; loadChannelUserList and
     * sendMessage return early while it is null, but the other send methods do not check it.
     */
    private String mChannelId;
    private String mChannelName;
    /**
     * These lists are created in the constructor and replaced, never set to null, by leaveChannel;
     * posted runnables read the field when they run, not when they are posted.
     */
    private List<OnChannelUserListCallbackListener> mOnChannelUserListCallbackListener;
    private List<OnChannelCallbackListener> mOnChannelCallbackListener;
    private List<OnLoadHistoryMessageCallbackListener> mOnLoadHistoryMessageCallbackListener;

    /**
     * Bound to the main looper so that socket and network replies, which may arrive on other
     * threads, reach listeners on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on the calling thread in loadHistoryVoice and cleared only from runnables posted to
     * mHandler, so at most one history query is in flight per Channel.
     */
    private boolean isHistoryLoading = false;

    /**
     * Within this class only onChannelStatusChange is invoked; the other callbacks are declared
     * here for callers of getOnChannelCallbackListener.
     */
    public interface OnChannelCallbackListener {
        void onChannelStatusChange(int status);

        void onChannelReceivedMessage(J_AudioMessage message);

        void onChannelReceivedSystemMessage(SystemMessage message);

        void onUserStatusCallback(boolean isOnline, FriendEntity entity);
    }

    public interface OnChannelUserListCallbackListener {
        void onChannelUserListCallback(List<FriendEntity> entity);
    }

    public interface OnLoadHistoryMessageCallbackListener {
        void onLoadHistoryCallback(List<J_AudioMessage> list);
    }


    /**
     * The shorter overloads pass null for the missing listeners, which the add methods ignore.
     */
    public static Channel joinChannel(@NonNull String channelId, @NonNull String channelName) {
        return joinChannel(channelId, channelName, null, null);
    }

    public static Channel joinChannel(@NonNull String channelId, @NonNull String channelName, OnChannelCallbackListener listener) {
        return joinChannel(channelId, channelName, listener, null);
    }

    /**
     * Listeners are added and the channel is registered before joinRoom, so the acknowledgement in
     * call finds them even if it arrives at once.
     */
    public static Channel joinChannel(@NonNull String channelId, @NonNull String channelName,
                                      @Nullable OnChannelCallbackListener listener,
                                      @Nullable OnChannelUserListCallbackListener userListCallbackListener) {
        Channel channel = new Channel();
        channel.mChannelId = channelId;
        channel.mChannelName = channelName;
        channel.addOnChannelCallbackListener(listener);
        channel.addOnChannelUserListCallbackListener(userListCallbackListener);
        ChannelManager.addChannel(channel);
        BelroriaSocket.joinRoom(channelId, channel);
        return channel;
    }


    public Channel() {
        mOnChannelUserListCallbackListener = new ArrayList<>();
        mOnChannelCallbackListener = new ArrayList<>();
        mOnLoadHistoryMessageCallbackListener = new ArrayList<>();
    }


    /**
     * This is the acknowledgement for BelroriaSocket.joinRoom. args[0] is cast to String, so a
     * non-string first argument throws ClassCastException. Exactly "ok" counts as joined and
     * anything else, null included, counts as a failed join.
     */
    @Override
    public void call(Object... args) {
        String msg = (String) args[0];
        // The list check never fails because the lists are never null, so only the value of msg
        // chooses between JOIN and JOIN_FAIL.
        if ("ok".equals(msg) && mOnChannelCallbackListener != null) {
            // The runnable iterates the field when it runs, so a listener added between the reply
            // and the post is still told, and one removed by leaveChannel in that gap is not.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnChannelCallbackListener listener : mOnChannelCallbackListener) {
                        listener.onChannelStatusChange(CHANNEL_STATUS_JOIN);
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnChannelCallbackListener listener : mOnChannelCallbackListener) {
                        listener.onChannelStatusChange(CHANNEL_STATUS_JOIN_FAIL);
                    }
                }
            });
        }

    }

    /**
     * Type 1: sendMessage reads the file at path and Base64-encodes its bytes, time goes into len,
     * and the coordinate comes from the caller instead of the user's GPS fix.
     */
    public void sendVoiceMessage(String path, int time, String coordinate) {
        sendMessage(mChannelId, 1, path, time, coordinate, "", "");
    }

    public void sendTextMessage(String text) {
        // The coordinate is "longitude,latitude", longitude first: a fix at longitude 116.4,
        // latitude 39.9 gives "116.4,39.9"; with no fix it stays "", which sendMessage still sends
        // because it is non-null.
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        String latLngStr = "";
        if (latLng != null) {
            latLngStr = latLng.longitude + "," + latLng.latitude;
        }
        // Type 3 uses only data, so the -1 length is ignored by sendMessage.
        sendMessage(mChannelId, 3, text, -1, latLngStr, "", "");
    }

    public void sendImageMessage(String path, String dec, String address) {
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        String latLngStr = "";
        if (latLng != null) {
            latLngStr = latLng.longitude + "," + latLng.latitude;
        }
        // Type 0: sendMessage copies path into both data and url and stores dec under the len key.
        sendMessage(mChannelId, 0, path, -1, latLngStr, dec, address);
    }

    public void sendNoticeMessage(String text) {
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        String latLngStr = "";
        if (latLng != null) {
            latLngStr = latLng.longitude + "," + latLng.latitude;
        }
        // Type 6 is sent like text: data plus the GPS coordinate.
        sendMessage(mChannelId, 6, text, -1, latLngStr, "", "");
    }

    public void sendStartReportTrafficMessage() {
        JSONObject object = new JSONObject();
        try {
            // The msgid is plain string concatenation of the current millis, a random number from
            // 0 to 8999 and the literal text "1000"; for example millis 123456 and random 42 give
            // "123456421000". Types 5 and 18 carry no data or coordinate.
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 5);
            BelroriaSocket.sendRoomMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendReportTrafficSuccessMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 18);
            BelroriaSocket.sendRoomMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built directly instead of through sendMessage, so there is no null check on mChannelId, and
     * data holds the channelID argument rather than this channel's id.
     */
    public void sendChangeBackgroundMessage(String path, String channelID) {
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        String latLngStr = "";
        if (latLng != null) {
            latLngStr = latLng.longitude + "," + latLng.latitude;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 7);
            object.put("data", channelID);
            object.put("url", path);
            object.put("coordinate", latLngStr);
            BelroriaSocket.sendRoomMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 8 with both data and url; sendMessage's own case 8 would send only data.
     */
    public void sendComeOrBackMessage(String path, String data) {
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        String latLngStr = "";
        if (latLng != null) {
            latLngStr = latLng.longitude + "," + latLng.latitude;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 8);
            object.put("data", data);
            object.put("url", path);
            object.put("coordinate", latLngStr);
            BelroriaSocket.sendRoomMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The nullness annotations on the primitive int and long parameters have no effect. roomID is
     * only checked for null and is not written into the JSON; sendRoomMessage receives only the
     * object.
     */
    public void sendMessage(@NonNull String roomID, @NonNull int type, @NonNull String data, @Nullable long len, @Nullable String coordinate, String imgScale, String address) {
        if (roomID == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", type);
            // Cases 3, 6 and 8 put data unchanged, the same as the default branch.
            switch (type) {
                case 3:
                    object.put("data", data);
                    break;
                case 1:
                    // Reads the whole audio file into memory; any failure reading or encoding it
                    // lands in the empty catch below, so the message is dropped without notice.
                    object.put("data", J_Base64.encode(J_FileUtils.toByteArray(data)));
                    object.put("len", len);
                    break;
                case 0:
                    object.put("data", data);
                    object.put("url", data);
                    // For images the len key carries the imgScale text, and an empty or null
                    // address is replaced by a fixed placeholder string.
                    object.put("len", imgScale);
                    object.put("address", TextUtils.isEmpty(address) ? "隐身" : address);
                    break;
                case 6:
                    object.put("data", data);
                    break;
                case 2:
                    // Type 2 prefixes "0" to the data text, so "5" is sent as "05".
                    object.put("data", "0" + data);
                    break;
                case 8:
                    object.put("data", data);
                    break;
                default:
                    object.put("data", data);
                    break;
            }
            // A null coordinate omits the key, while an empty string is still sent as
            // "coordinate": "".
            if (coordinate != null) {
                object.put("coordinate", coordinate);
            }
            BelroriaSocket.sendRoomMessage(object);
        } catch (Exception e) {
        }

    }

    /**
     * Only id, name and head image are copied, so rcID and rbID in rInfo come from a fresh
     * J_Friend rather than from the entity.
     */
    public void sendRedPacketMessage(FriendEntity entity) {
        if (entity == null) return;
        J_Friend friend = new J_Friend();
        friend.setId(entity.getUserid());
        friend.setName(entity.getName());
        friend.setHead_img(entity.getHead_img());
        sendRedPacketMessage(true, friend, "");
    }

    public void sendRedPacketMessage(J_Friend friend) {
        sendRedPacketMessage(true, friend, "");
    }

    public void sendReceivedRedPacketMessage(J_Friend friend, String len) {
        sendRedPacketMessage(false, friend, len);
    }

    public void sendReceivedRedPacketMessage(FriendEntity entity, String len) {
        if (entity == null) return;
        J_Friend friend = new J_Friend();
        friend.setId(entity.getUserid());
        friend.setName(entity.getName());
        friend.setHead_img(entity.getHead_img());
        sendRedPacketMessage(false, friend, len);
    }

    /**
     * Type 4: data is "s" for a sent packet and "r" for a received one, and len is added only for
     * the received case; a null friend sends nothing.
     */
    public void sendRedPacketMessage(boolean isSend, J_Friend friend, String len) {
        if (friend == null) return;
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 4);
            object.put("data", isSend ? "s" : "r");
            if (!isSend)
                object.put("len", len);
            JSONObject rInfo = new JSONObject();
            rInfo.put("id", friend.getId());
            rInfo.put("name", friend.getName());
            rInfo.put("hImg", friend.getHead_img());
            rInfo.put("rcID", friend.getRcID());
            rInfo.put("rbID", friend.getRbID());
            object.put("rInfo", rInfo);
            BelroriaSocket.sendRoomMessage(object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 15: data is "y" or "n", and rInfo carries id, name and head image but no rcID or rbID.
     */
    public void sendShutupMessage(boolean isShut, String id, String name, String headImg, String len) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("data", isShut ? "y" : "n");
            object.put("type", 15);
            object.put("len", len);
            JSONObject rInfo = new JSONObject();
            rInfo.put("id", id);
            rInfo.put("name", name);
            rInfo.put("hImg", headImg);
            object.put("rInfo", rInfo);
            BelroriaSocket.sendRoomMessage(object);
        } catch (Exception e) {
        }
    }

    /**
     * Type 2 with the gift id as data and a gInfo object built from the gift lookup; any
     * exception, including one from the lookup, ends in the empty catch and nothing is sent.
     */
    public void sendGiftMessage(int id, int len) {
        JSONObject object = new JSONObject();
        try {
            J_Gift gift = J_Gift.getGiftById(id);
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 2);
            object.put("len", len);
            object.put("data", id);
            JSONObject gInfo = new JSONObject();
            gInfo.put("n", gift.getName());
            gInfo.put("p", gift.getUrl());
            object.put("gInfo", gInfo);
            BelroriaSocket.sendRoomMessage(object);
        } catch (Exception e) {
        }
    }

    /**
     * Type 17 carries only msgid and type.
     */
    public void sendZanMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("type", 17);
            BelroriaSocket.sendRoomMessage(object);
        } catch (Exception e) {
        }

    }

    /**
     * Type 16: data is "y" when following and "n" otherwise.
     */
    public void sendFollowAnchorMessage(boolean isfollow) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgid", System.currentTimeMillis() + "" + new Random().nextInt(9000) + "1000");
            object.put("data", isfollow ? "y" : "n");
            object.put("type", 16);
            BelroriaSocket.sendRoomMessage(object);
        } catch (Exception e) {
        }

    }

    public void leaveChannel() {
        // leaveRoom is given mChannelId before it is nulled below, so the order of these steps
        // matters.
        BelroriaSocket.leaveRoom(mChannelId, new IBelroriaSocketAck() {
            @Override
            public void call(Object... args) {
                String msg = (String) args[0];
                if ("ok".equals(msg) && mOnChannelCallbackListener != null) {
                }
            }
        });
        // Unlike the join result, LEAVE is delivered synchronously on the caller's thread, before
        // the lists are replaced.
        for (OnChannelCallbackListener listener : mOnChannelCallbackListener)
            listener.onChannelStatusChange(CHANNEL_STATUS_LEAVE);
        mChannelId = null;
        mChannelName = null;
        // Swapping in new lists detaches every listener at once, so runnables posted earlier but
        // not yet run iterate the empty lists and notify no one.
        mOnChannelCallbackListener = new ArrayList<>();
        mOnChannelUserListCallbackListener = new ArrayList<>();
        mOnLoadHistoryMessageCallbackListener = new ArrayList<>();
        ChannelManager.removeChannel(this);
    }

    /**
     * Queries the channel's user list and hands it to the listeners on the main thread.
     */
    public void loadChannelUserList() {
        // After leaveChannel the id is null, so no query is made.
        if (mChannelId == null) {
            return;
        }
        ChannelUserInfoNet channelUserInfoNet = new ChannelUserInfoNet(mChannelId, null);
        channelUserInfoNet.setOnChannelUserCallback(new ChannelUserInfoNet.OnChannelUserCallback() {
            @Override
            public void onGetChannelUserCallback(final ChannelUserInfoEntity entity) {
                // The reply may arrive after leaveChannel, so the id is checked again and a late
                // reply is discarded.
                if (mChannelId == null || mOnChannelUserListCallbackListener == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnChannelUserListCallbackListener listener : mOnChannelUserListCallbackListener) {
                            // The same user list from the entity is handed to every listener in
                            // turn.
                            listener.onChannelUserListCallback(entity.getUser());
                        }
                    }
                });
            }
        });

        // The callback is set before the query starts, so a fast reply cannot arrive without a
        // receiver.
        channelUserInfoNet.queryChannelUserInfo(mChannelId);
    }

    /**
     * A call made while a query is pending returns at once and is not queued; a listener that
     * calls this method from onLoadHistoryCallback is also ignored, because the flag is cleared
     * only after the listeners have run.
     */
    public void loadHistoryVoice(long timeMillis) {
        if (isHistoryLoading) {
            return;
        }
        // The flag is cleared on the main thread below, after listeners have run or when the
        // reply cannot be parsed.
        isHistoryLoading = true;
        // The query sends t = "rm", this channel's id, the given timestamp as ts and a fixed n of
        // 50.
        JSONObject params = new JSONObject();
        try {
            params.put("t", "rm");
            params.put("id", mChannelId);
            params.put("ts", timeMillis);
            params.put("n", 50);
            BelroriaSocket.queryMessage(params, new IBelroriaSocketAck() {
                @Override
                public void call(Object... args) {
                    // A reply that is not a String or not valid JSON goes to the inner catch,
                    // which still posts the flag reset so later loads are possible.
                    String data = (String) args[0];
                    try {
                        JSONObject result = new JSONObject(data);
                        JSONArray voiceList = result.optJSONArray("list");
                        final List<J_AudioMessage> list = new ArrayList<>();
                        if (voiceList != null) {
                            // The array is walked from last to first, so the list order is
                            // reversed: server entries [a, b, c] become [c, b, a].
                            for (int index = voiceList.length() - 1; index >= 0; index--) {
                                J_AudioMessage audioBean = InterphoneListModeUtils.parseVoiceMessage(voiceList.getString(index), true);
                                // voice messages parsed without a URL are parsed again, up to two more times
                                if (audioBean != null && audioBean.getMessageType() == 1 && TextUtils.isEmpty(audioBean.getUrl())) {
                                    audioBean = InterphoneListModeUtils.parseVoiceMessage(voiceList.getString(index), true);
                                    if (audioBean != null && audioBean.getMessageType() == 1 && TextUtils.isEmpty(audioBean.getUrl())) {
                                        audioBean = InterphoneListModeUtils.parseVoiceMessage(voiceList.getString(index), true);
                                    }
                                }
                                // A type-1 message still lacking a URL after three parses is
                                // dropped; non-null messages of any other type are kept as parsed.
                                if (audioBean != null && (audioBean.getMessageType() != 1 || !TextUtils.isEmpty(audioBean.getUrl()))) {
                                    list.add(audioBean);
                                }
                            }
                        }
                        // One list instance is shared by all history listeners, and the flag is
                        // reset only after they return.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mOnLoadHistoryMessageCallbackListener != null) {
                                    for (OnLoadHistoryMessageCallbackListener listener : mOnLoadHistoryMessageCallbackListener)
                                        listener.onLoadHistoryCallback(list);
                                }
                                isHistoryLoading = false;
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isHistoryLoading = false;
                            }
                        });
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    /**
     * Changing the id does not join or leave any socket room; it only changes what later calls
     * use.
     */
    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Null listeners are ignored and duplicates are detected with contains, so a listener
     * registered twice is notified once.
     */
    public void addOnChannelUserListCallbackListener(OnChannelUserListCallbackListener listener) {
        if (listener != null && !mOnChannelUserListCallbackListener.contains(listener)) {
            mOnChannelUserListCallbackListener.add(listener);
        }
    }

    public void addOnChannelCallbackListener(OnChannelCallbackListener listener) {
        if (listener != null && mOnChannelCallbackListener != null && !mOnChannelCallbackListener.contains(listener)) {
            mOnChannelCallbackListener.add(listener);
        }
    }

    public void addOnLoadHistoryMessageCallbackListener(OnLoadHistoryMessageCallbackListener listener) {
        if (listener != null && mOnLoadHistoryMessageCallbackListener != null
                && !mOnLoadHistoryMessageCallbackListener.contains(listener)) {
            mOnLoadHistoryMessageCallbackListener.add(listener);
        }
    }

    /**
     * Returns the live list rather than a copy, so callers' edits change who is notified; after
     * leaveChannel it is no longer the list in use.
     */
    public List<OnChannelCallbackListener> getOnChannelCallbackListener() {
        return mOnChannelCallbackListener;
    }

    /**
     * Counts messages whose type is 13 or 14, logs each one as Gson JSON under the tag "-->" and
     * then logs the total; a null list throws NullPointerException.
     */
    public static void logRobotMessageCount(List<J_AudioMessage> messages) {
        int count = 0;
        for (J_AudioMessage message : messages) {
            if (message.getMessageType() == 13 || message.getMessageType() == 14) {
                Log.i("-->", "ID:" + message.getId() + "  JSON:" + new Gson().toJson(message));
                count++;
            }
        }
        Log.i("-->", "共" + count + "个");
    }

}
