/*
 * Drives the message list, audience row and gift display of a live room screen. `init` or
 * `initAudio` builds the inner managers. The host then passes raw JSON strings to `join`, `leave`
 * and `insertMessage`, which route them by message type. `AudioManager` lists audio messages in a
 * vertical RecyclerView and plays them through one MediaPlayer, by tap or by auto-reading in
 * order. `FriendManager` keeps the horizontal row of present users, and `GiftManager` plays
 * incoming gifts on two layouts and queues the rest. The host must forward `onPause`, `onResume`
 * and `onDestroy`, and after `onDestroy` the null-checked methods skip their work.
 */
package com.sd.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.sd.activity.live.J_LeaveMessage;
import com.sd.activity.live.J_LiveRoom;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Gift;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.http.J_ClientApi;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_FriendOperate;
import com.sd.http.protocol.J_GetFrendsDetailProtocol;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_PointDeductionProtocol;
import com.sd.util.J_AssetUtil;
import com.sd.util.J_Base64;
import com.sd.util.J_CommonUtil;
import com.sd.util.J_DialogUtil;
import com.sd.util.J_FileUtils;
import com.sd.util.J_ImageUtil;
import com.sd.widget.adapter.J_InteractiveRecycleAdapter;
import com.sd.widget.adapter.J_LiveGiftAdapter;
import com.sd.widget.adapter.J_LiveWidgetAudioAdapter;
import com.sd.widget.view.J_GiftLayout;
import com.belroria.rooodad.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context, the three managers, the gift listener and the current user; `init` creates
 * the managers and `onDestroy` tears them down and nulls them.
 */
public class J_LiveWidget {
    Context mContext;
    AudioManager mAudioManager;
    FriendManager mFriendManager;

    /**
     * Compared with the friend's sex, parsed as an integer, in `InfoDialog.onSuccess` to pick the
     * follow icon.
     */
    public static final int MAN = 1;
    public static final int WOMAN = 2;
    GiftManager mGiftManager;
    OnGiftReceivedListener mOnGiftReceivedListener;

    /**
     * Fetched in `init` from the application's store, keyed by the `J_Usr` class name; nothing
     * else in this class reads it.
     */
    J_Usr mJ_usr;

    public J_LiveWidget() {
    }

    /**
     * Returns a widget with no managers; `init` or `initAudio` must run before events are routed,
     * or the null-checked calls skip their work.
     */
    public static J_LiveWidget newInstance() {
        J_LiveWidget fragment = new J_LiveWidget();
        return fragment;
    }

    /**
     * Binds the audio list to `rw` and gift animations to the two layouts; the gift manager takes
     * its context from `rw`, not from `context`. `friendRw` may be null, and then `join`, `leave`
     * and `initFriends` change nothing. Both gift layouts must be non-null because `GiftManager`
     * tags them at once.
     */
    public void init(Context context, RecyclerView rw, RecyclerView friendRw, J_GiftLayout giftLayout1, J_GiftLayout giftLayout2) {
        mContext = context;
        mJ_usr = (J_Usr) J_CustomeApplication.get().get(J_Usr.class.getName());
        mAudioManager = new AudioManager(rw);
        if (friendRw != null) {
            mFriendManager = new FriendManager(friendRw);
        }
        mGiftManager = new GiftManager(rw.getContext(), giftLayout1, giftLayout2);
    }

    /**
     * Builds only the audio manager and leaves the friend and gift managers as they were, so after
     * this call alone gift messages are dropped.
     */
    public void initAudio(Context context, RecyclerView rw) {
        mContext = context;
        mAudioManager = new AudioManager(rw);
    }

    /**
     * Prepends the whole list in one step; unlike `join`, nothing already in the row is
     * deduplicated.
     */
    public void initFriends(List<J_Friend> friends) {
        if (mFriendManager != null) {
            mFriendManager.insertFriends(friends);
        }
    }

    /**
     * Parses a presence event of the form `{"user":{"id","name","headImage"}}`. `getString` throws
     * on a missing key, and the event is then dropped before any list change. On success the user
     * is moved or added to the front of the row.
     */
    public synchronized void join(String response) {
        J_CustomeApplication.get().log("join  " + response);
        J_Friend j_friend = new J_Friend();
        try {
            JSONObject json = new JSONObject(response);
            JSONObject user = json.getJSONObject("user");
            j_friend.setId(user.getString("id"));
            j_friend.setName(user.getString("name"));
            j_friend.setHead_img(user.getString("headImage"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (mFriendManager != null) {
            mFriendManager.insertFriend(j_friend);
        }
    }


    /**
     * Builds the same `J_Friend` as `join` and removes every row entry for which `J_Friend.equals`
     * returns true; a malformed event removes nothing.
     */
    public synchronized void leave(String response) {
        J_CustomeApplication.get().log("leave  " + response);
        J_Friend j_friend = new J_Friend();
        try {
            JSONObject json = new JSONObject(response);
            JSONObject user = json.getJSONObject("user");
            j_friend.setId(user.getString("id"));
            j_friend.setName(user.getString("name"));
            j_friend.setHead_img(user.getString("headImage"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (mFriendManager != null) {
            mFriendManager.removeFriend(j_friend);
        }
    }

    public void setOnGiftReceivedListener(OnGiftReceivedListener onGiftReceivedListener) {
        this.mOnGiftReceivedListener = onGiftReceivedListener;
    }

    /**
     * Dispatches by `msg.type`: 0 and 1 go to the audio manager, 2 is a gift, and other values are
     * ignored. A missing `msg` or `type` throws a `JSONException`, which is logged, so the event
     * changes nothing. Because this method, `join` and `leave` are synchronized on the widget,
     * only one event is applied at a time.
     */
    public synchronized void insertMessage(String response) {
        J_CustomeApplication.get().log(response);
        try {
            int type = new JSONObject(response).getJSONObject("msg").getInt("type");
            switch (type) {
                case 1:
                case 0:
                    if (mAudioManager != null) {
                        mAudioManager.insertMessage(response);
                    }
                    break;
                case 2:
                    if (mGiftManager != null) {
                        mGiftManager.displayGift(response);
                        // Fires once the event is handed on, including when `displayGift` returned
                        // early on bad JSON.
                        if (mOnGiftReceivedListener != null)
                            mOnGiftReceivedListener.onGiftReceived();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-runs the playback check. This is useful once `StatusListener.isRecord` turns false,
     * because `notifyDataChanged` starts nothing while it is true.
     */
    public void notifyAudio() {
        if (mAudioManager != null) {
            mAudioManager.notifyDataChanged();
        }
    }

    /**
     * Appends an already built message without parsing or saving a file, and may let auto mode
     * continue.
     */
    public void insertStart(J_AudioMessage audio) {
        if (mAudioManager != null) {
            mAudioManager.insertStart(audio);
        }
    }

    public void startAutoRead() {
        if (mAudioManager != null) {
            mAudioManager.startAutoRead();
        }
    }

    public void stopAutoRead() {
        if (mAudioManager != null) {
            mAudioManager.stopAutoRead();
        }
    }

    /**
     * Opens a fresh gift dialog and shows the given score in it; `mGiftManager` is not
     * null-checked here, so `init` must have run.
     */
    public void showGift(String score) {
        mGiftManager.showGift();
        mGiftManager.updateScore(score);
    }

    public void onPause() {
        if (mAudioManager != null) {
            mAudioManager.onPause();
        }
    }

    public void onResume() {
        if (mAudioManager != null) {
            mAudioManager.onResume();
        }
    }

    /**
     * Stops and releases the player, empties the lists, hides the gift layouts and dismisses the
     * dialog, then drops every manager so later events are ignored. Calling `init` again rebuilds
     * them.
     */
    public void onDestroy() {
        if (mAudioManager != null) {
            mAudioManager.onDestroy();
            mAudioManager = null;
        }
        if (mFriendManager != null) {
            mFriendManager.onDestory();
            mFriendManager = null;
        }
        if (mGiftManager != null) {
            mGiftManager.onDestory();
            mGiftManager = null;
        }
        mOnGiftReceivedListener = null;
    }

    /**
     * Owns the audio message list shown in `rw` and a single MediaPlayer. In auto mode
     * `mAutoReadPosition` is the next index to play, so the row playing is `mAutoReadPosition -
     * 1`; in hand mode `mHandPosition` is the tapped row. `play` prepares the file on the calling
     * thread, and the completion listener chains to the next message.
     */
    class AudioManager implements J_LiveWidgetAudioAdapter.OnItemClickListener, J_LiveWidgetAudioAdapter.OnIconClickLister, J_Callback<Object> {
        LinearLayoutManager layoutManager;
        RecyclerView mRecyclerView;
        Context mContext;
        List<J_AudioMessage> mJAudioMessages = new ArrayList<>();
        J_LiveWidgetAudioAdapter mAdapter;

        MediaPlayer mMp;
        /**
         * Playback offset in milliseconds saved by `onPause`, or -1 when there is nothing to
         * resume.
         */
        int mCurrentPlayPosition = -1;
        /**
         * True between `startAutoRead` and `stopAutoRead`; taps are ignored while it is set.
         */
        boolean isAutoPlay = false;
        /**
         * Next index auto mode will play. It starts at 0, `playNext` advances it, and only
         * `onDestroy` resets it, so messages already read are not replayed after a stop and
         * restart.
         */
        int mAutoReadPosition;
        /**
         * Row of the last message started by a tap, used to clear its playing mark when it ends or
         * stops.
         */
        int mHandPosition;

        /**
         * The adapter gets the same list object this manager mutates, so each later add only needs
         * `notifyItemInserted` rather than handing the list over again.
         */
        public AudioManager(RecyclerView rw) {
            layoutManager = new LinearLayoutManager(rw.getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView = rw;
            mContext = rw.getContext();
            mRecyclerView.setLayoutManager(layoutManager);
            mAdapter = new J_LiveWidgetAudioAdapter(rw.getContext());
            mAdapter.setJAudioMessages(mJAudioMessages);
            mAdapter.setOnItemClickListener(this);
            mAdapter.setOnIconClickLister(this);
            mRecyclerView.setAdapter(mAdapter);
        }

        public void insertStart(J_AudioMessage j_audioMessage) {
            mJAudioMessages.add(j_audioMessage);
            mAdapter.notifyItemInserted(mJAudioMessages.size() - 1);
            notifyDataChanged();
        }

        /**
         * Expects
         * `{"msg":{"msgId","fromSelf","type","data","time","len"},"user":{"id","name","hImg"}}`.
         * Keys inside `msg` and `user` are read with opt calls, so absent ones become an empty
         * string, false or 0.
         */
        public void insertMessage(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject msg = json.optJSONObject("msg");
                JSONObject user = json.optJSONObject("user");

                J_AudioMessage j_audioMessage = new J_AudioMessage();
                j_audioMessage.setId(msg.optString("msgId"));
                j_audioMessage.setFromSelf(msg.optBoolean("fromSelf"));
                j_audioMessage.setIsRead(false);
                j_audioMessage.setMessageType(msg.optInt("type"));
                j_audioMessage.setContent(msg.optString("data"));
                j_audioMessage.setTimestamp(msg.optLong("time"));
                j_audioMessage.setTime(msg.optInt("len"));

                J_Friend j_friend = new J_Friend();
                j_friend.setId(user.optString("id"));
                j_friend.setName(user.optString("name"));
                j_friend.setHead_img(user.optString("hImg"));
                j_audioMessage.setFriend(j_friend);

                // Type 0 carries a background image address: it changes the room background when
                // the context is a `J_LiveRoom` and is never added to the list. Every other type
                // is decoded to a file and appended.
                if (j_audioMessage.getMessageType() == 0) {
                    j_audioMessage.setUrl(j_audioMessage.getContent());
                    if (mContext instanceof J_LiveRoom) {
                        ((J_LiveRoom) mContext).changeRoomBackground(j_audioMessage.getUrl());
                    }
                } else {
                    // Type 1 files are named by sender id plus message id, so sender "12" and
                    // message "7" give "127". Other types share the fixed name `audio_bg` and
                    // overwrite one another. If saving fails the url is empty and the message is
                    // still listed.
                    j_audioMessage.setUrl(saveAudioToLocal(j_audioMessage.getContent(), j_audioMessage.getMessageType() == 1 ? j_friend.getId() + j_audioMessage.getId() : "audio_bg"));
                    mJAudioMessages.add(j_audioMessage);
                    mAdapter.notifyItemInserted(mJAudioMessages.size() - 1);
                    notifyDataChanged();
                    // Scrolls to the new row only when the list is already at its bottom, so a
                    // user reading older rows keeps their place.
                    if (isSlideToBottom(mRecyclerView)) {
                        autoScrollToLast();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Resumes only in auto mode and only if `onPause` saved an offset. It starts and then
         * seeks to that offset, and clears the offset so a second `onResume` does nothing.
         */
        public void onResume() {
            if (mMp != null && isAutoPlay && mCurrentPlayPosition != -1) {
                mMp.start();
                if (mCurrentPlayPosition != -1) {
                    mMp.seekTo(mCurrentPlayPosition);
                }
                mCurrentPlayPosition = -1;
            }
        }

        /**
         * Acts only on a player that is playing: it pauses, clears the playing mark at index
         * `mAutoReadPosition` and saves the offset for `onResume`.
         */
        public void onPause() {
            if (mMp != null) {
                if (mMp.isPlaying()) {
                    mMp.pause();
                    notifyAnima(false, mAutoReadPosition);
                    mCurrentPlayPosition = mMp.getCurrentPosition();
                }
            }
        }

        /**
         * A paused or idle player is left as is. The mark is cleared on the row that was playing;
         * in auto mode that is `mAutoReadPosition - 1`, because `playNext` has already advanced.
         * For example, playing index 2 leaves `mAutoReadPosition` at 3.
         */
        public void onStop() {
            if (mMp != null) {
                if (mMp.isPlaying()) {
                    mMp.pause();
                    mMp.stop();
                    mMp.reset();
                    notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                }
            }
        }

        /**
         * Releases the MediaPlayer and clears the list.
         */
        public void onDestroy() {
            // Stopping first clears the playing mark while the row still exists; then the indexes
            // return to their start values and the adapter is given the emptied list.
            onStop();
            if (mMp != null) {
                mMp.release();
                mMp = null;
            }
            mAutoReadPosition = 0;
            mCurrentPlayPosition = -1;
            mJAudioMessages.clear();
            mAdapter.setJAudioMessages(mJAudioMessages);
        }

        /**
         * Called right after an add, so the list is non-empty and the target is the new last row.
         */
        void autoScrollToLast() {
            mRecyclerView.smoothScrollToPosition(mJAudioMessages.size() - 1);
        }

        /**
         * Starts nothing while the host context implements `StatusListener` and reports recording.
         * Otherwise it creates the player on demand and, in auto mode with nothing playing, starts
         * the next unread message. If that index is past the end, `playNext` does nothing and the
         * next add tries again.
         */
        public void notifyDataChanged() {
            if (mContext instanceof StatusListener && ((StatusListener) mContext).isRecord()) {
                // no playback while recording
            } else {
                if (mMp == null) {
                    initMediaPlayer();
                }
                if (mMp != null && isAutoPlay && !mMp.isPlaying()) {
                    playNext();
                }
            }
        }

        /**
         * Plays the message at `mAutoReadPosition` and then advances it. With 3 messages and the
         * index at 1, it plays index 1 and leaves the index at 2. When the index equals the size,
         * the chain stops until another message arrives.
         */
        void playNext() {
            if (isAutoPlay && mAutoReadPosition < mJAudioMessages.size()) {
                J_CustomeApplication.get().log("play position :" + mAutoReadPosition);
                play(mAutoReadPosition++);
            }
        }

        /**
         * 开始自动朗读消息
         */
        public void startAutoRead() {
            // A call while auto mode is already on is ignored, so the current message is not
            // restarted.
            if (!isAutoPlay) {
                isAutoPlay = true;
                notifyDataChanged();
            }
        }

        /**
         * 停止自动朗读消息
         */
        public void stopAutoRead() {
            // `onStop` runs before the flag is cleared, so it still targets `mAutoReadPosition -
            // 1` for the mark; stopping before anything played gives -1 there.
            onStop();
            isAutoPlay = false;
        }

        /**
         * Returns the absolute path of the written file, or an empty string when `audioId` is
         * refused or any step throws. An existing file of the same name is deleted and recreated,
         * so the newest message with a given name wins.
         */
        String saveAudioToLocal(String value, String audioId) {
            String fileName = "";
            // `audioId` becomes the file name under the audio cache directory, so a name that
            // could point outside that directory is refused before anything is written.
            if (!isPlainFileName(audioId)) {
                return fileName;
            }
            try {
                byte[] audio = J_Base64.decode(value);
                File audioFile = new File(J_FileUtils.AUDIO_CACHE + audioId);
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                audioFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(audioFile);
                fos.write(audio);
                fos.close();
                fileName = audioFile.getAbsolutePath();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileName;
        }

        /**
         * Accepts a non-null, non-empty name with no slash or backslash that is neither "." nor
         * ".."; for example "12a7" passes while "../x" and "a/b" fail.
         */
        private boolean isPlainFileName(String name) {
            return name != null && name.length() > 0
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                    && !name.equals(".") && !name.equals("..");
        }

        @Override
        public void onItemClick(View view, int position) {
            // Taps play a message only in hand mode; during auto-read they are ignored so the
            // sequence is not broken.
            if (!isAutoPlay)
                play(position);
        }

        /**
         * Registers the listeners that drive auto mode: each completion clears the finished row's
         * mark and asks for the next message. The error listener returns false, so MediaPlayer
         * then calls the completion listener after an error too, which keeps the chain going.
         */
        void initMediaPlayer() {
            mMp = new MediaPlayer();
            mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyAnima(false, isAutoPlay ? mAutoReadPosition - 1 : mHandPosition);
                    playNext();
                }
            });
            // Left empty because `play` uses the blocking `prepare` and starts right after it.
            mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
        }

        /**
         * Sets the playing flag on one message and refreshes only that row; any index outside 0 to
         * size - 1 is ignored, for example after `onDestroy` has emptied the list.
         */
        void notifyAnima(boolean isPlay, int position) {
            // A position of -1, which happens when auto-play stops before anything has played,
            // marks no row.
            if (position >= 0 && position <= mJAudioMessages.size() - 1) {
                mJAudioMessages.get(position).setIsPlaying(isPlay);
                mAdapter.notifyItemChanged(position);
            }
        }

        /**
         * Stops any current playback, resets the player and loads the message at `position`, which
         * must be a valid index: `playNext` checks it, and taps come from the adapter's rows. The
         * row is marked playing before loading. `prepare` blocks until the file is ready, and an
         * `IOException` is only logged.
         */
        void play(int position) {
            if (mMp == null) {
                initMediaPlayer();
            }
            if (mMp.isPlaying()) {
                mMp.pause();
                mMp.stop();
            }
            mMp.reset();

            try {
                J_CustomeApplication.get().log("play audio:" + mJAudioMessages.get(position).getUrl());
                notifyAnima(true, position);
                if (!isAutoPlay) {
                    // In auto mode the playing row is tracked as `mAutoReadPosition - 1` instead,
                    // so `mHandPosition` keeps the last tapped row.
                    mHandPosition = position;
                }
                mMp.setDataSource(mJAudioMessages.get(position).getUrl());
                mMp.prepare();
                mMp.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIconClick(View view, int position) {
            // Requests the sender's details, tagged with the context; the result arrives in
            // `onSuccess`, which opens an `InfoDialog`.
            J_ClientApi.get().makeRequest(new J_GetFrendsDetailProtocol(mJAudioMessages.get(position).getFriend().getId()).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
        }

        @Override
        public <T> void onSuccess(J_IProtocol protocol, String response) {
            // Only `J_GetFrendsDetailProtocol` results are handled, and `onFailed` is empty, so a
            // failed lookup shows nothing.
            if (protocol instanceof J_GetFrendsDetailProtocol) {
                J_Friend j_friend = ((J_GetFrendsDetailProtocol) protocol).getResponse();
                InfoDialog infoDialog = new InfoDialog(mContext);
                infoDialog.show(j_friend);
            }
        }

        @Override
        public <T> void onFailed(J_IProtocol protocol, Exception e) {

        }
    }

    /**
     * Keeps the horizontal row of users in the room. The list object is shared with the adapter,
     * and `insertFriend` and `removeFriend` hand it over again after each edit. Tapping a user
     * fetches details and shows the same `InfoDialog` as the audio rows.
     */
    class FriendManager implements J_InteractiveRecycleAdapter.OnItemClickListener, J_Callback<Object> {
        RecyclerView mRecyclerView;
        Context mContext;
        List<J_Friend> mJ_friends = new ArrayList<>();
        J_InteractiveRecycleAdapter mAdapter;

        public FriendManager(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
            // With a null view no adapter is built, yet every other method uses `mAdapter`; the
            // widget only constructs this manager with a non-null view.
            if (mRecyclerView != null) {
                mContext = recyclerView.getContext();
                mAdapter = new J_InteractiveRecycleAdapter(recyclerView.getContext(), J_InteractiveRecycleAdapter.HORIZONTAL_LIVE);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setJ_friends(mJ_friends);
                mAdapter.setOnItemClickListener(this);
            }
        }

        public void onDestory() {
            mJ_friends.clear();
            mAdapter.setJ_friends(mJ_friends);
        }

        /**
         * Prepends in the given order, so `[A,B]` onto `[C]` gives `[A,B,C]`; entries already
         * present stay.
         */
        public synchronized void insertFriends(List<J_Friend> j_friends) {
            mJ_friends.addAll(0, j_friends);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Moves a user to the front. Every entry equal to `j_friend` is collected first, then
         * removed, then the new object goes to index 0, so C rejoining `[A,C,B]` gives `[C,A,B]`
         * with C's fresh name and image. Collecting before removing keeps the index loop from
         * running over a list it is shrinking.
         */
        public synchronized void insertFriend(J_Friend j_friend) {
            try {
                List<J_Friend> temp = new ArrayList<>();
                for (int i = 0; i < mJ_friends.size(); i++) {
                    J_Friend f = mJ_friends.get(i);
                    if (f.equals(j_friend)) {
                        temp.add(f);
                    }
                }
                for (J_Friend f : temp) {
                    if (mJ_friends.contains(f)) {
                        mJ_friends.remove(f);
                    }
                }
                mJ_friends.add(0, j_friend);
                mAdapter.setJ_friends(mJ_friends);
                // Brings the newcomer at the front into view.
                mRecyclerView.scrollToPosition(0);
            } catch (Exception e) {

            }
        }

        /**
         * Records the index of every entry equal to `j_friend`; for example, C leaving `[A,C,B,C]`
         * gives indexes `[1,3]`, and the list becomes `[A,B]`.
         */
        public synchronized void removeFriend(J_Friend j_friend) {
            try {
                List<J_Friend> temp = new ArrayList<>();
                List<Integer> integers = new ArrayList<>();
                int i = 0;
                for (J_Friend f : mJ_friends) {
                    if (f.equals(j_friend)) {
                        temp.add(j_friend);
                        integers.add(i);
                    }
                    i++;
                }
                // Removes by int index from the last one back, so no removal shifts an index still
                // to be removed. Exceptions are swallowed.
                for (int k = integers.size() - 1; k >= 0; k--) {
                    i = integers.get(k);
                    mJ_friends.remove(i);
                }
                mAdapter.setJ_friends(mJ_friends);
            } catch (Exception e) {

            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // `position` comes from the adapter's row, so it indexes `mJ_friends` directly.
            J_ClientApi.get().makeRequest(new J_GetFrendsDetailProtocol(mJ_friends.get(position).getId()).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
        }

        @Override
        public void onItemChildClick(View view, int position, int child) {
        }

        @Override
        public <T> void onSuccess(J_IProtocol protocol, String response) {
            if (protocol instanceof J_GetFrendsDetailProtocol) {
                J_Friend j_friend = ((J_GetFrendsDetailProtocol) protocol).getResponse();
                InfoDialog infoDialog = new InfoDialog(mContext);
                infoDialog.show(j_friend);
            }
        }

        @Override
        public <T> void onFailed(J_IProtocol protocol, Exception e) {
        }
    }

    /**
     * Implemented by the host context; while `isRecord` returns true, `notifyDataChanged` starts
     * no playback.
     */
    public interface StatusListener {
        boolean isRecord();
    }

    /**
     * Shows incoming gifts on two layout slots and holds the gifts offered in the sending dialog.
     * A gift goes to the first layout whose `setModel` returns true, then the second. If both
     * refuse, it waits in `mGifts` until a layout reports `onFinish` and is given the oldest
     * waiting gift.
     */
    class GiftManager implements J_GiftLayout.OnAnimatorCallback {
        /**
         * Sendable gifts shown in `GiftDialog`, filled once by `getGifts`.
         */
        List<J_Gift> mJ_gifts = new ArrayList<>();
        /**
         * Received gifts waiting, oldest first, for a free layout.
         */
        List<J_Gift> mGifts = new ArrayList<>();

        J_GiftLayout giftLayout1;
        J_GiftLayout giftLayout2;

        Context mContext;
        GiftDialog mGiftDialog;

        public GiftManager(Context context, J_GiftLayout giftLayout1, J_GiftLayout giftLayout2) {
            mContext = context;
            this.giftLayout1 = giftLayout1;
            this.giftLayout1.setTag("GiftLayout - 1");
            this.giftLayout2 = giftLayout2;
            this.giftLayout2.setTag("GiftLayout - 2");
            getGifts();
        }

        /**
         * Drops waiting gifts and hides both layouts so no animation stays on screen; the dialog
         * is dismissed only if one was opened.
         */
        public void onDestory() {
            mGifts.clear();
            giftLayout1.setVisibility(View.GONE);
            giftLayout2.setVisibility(View.GONE);
            if (mGiftDialog != null)
                mGiftDialog.dismiss();
        }

        /**
         * Takes the gift id from `msg.data`: only "00" picks `gifts/hua.png` and its caption, and
         * any other id picks `gifts/egg.png`. Every event counts one gift. Any exception,
         * including a missing `user` object, drops the event.
         */
        public void displayGift(String response) {
            J_Gift j_gift;
            try {
                JSONObject json = new JSONObject(response);
                JSONObject message = json.getJSONObject("msg");
                JSONObject user = json.optJSONObject("user");

                j_gift = new J_Gift();
                j_gift.setId(message.getString("data"));
                j_gift.setUrl(j_gift.getId().equals("00") ? "gifts/hua.png" : "gifts/egg.png");
                j_gift.setName(j_gift.getId().equals("00") ? "送你一束鲜花" : "送你一个鸡蛋");
                j_gift.setCount(1);
                J_Friend j_friend = new J_Friend();
                j_friend.setId(user.optString("id"));
                j_friend.setName(user.optString("name"));
                j_friend.setHead_img(user.optString("headImage"));
                j_gift.setJFriend(j_friend);
            } catch (Exception e) {
                return;
            }
            // When an equal gift is already waiting, its count is set to this event's count, which
            // is always 1 here. The new object is still passed on below, so if both layouts refuse
            // it, it is queued as a further entry.
            if (mGifts.contains(j_gift)) {
                int i = mGifts.indexOf(j_gift);
                J_Gift gift = mGifts.get(i);
                gift.setCount(j_gift.getCount());
                mGifts.set(i, gift);
            }
            starGiftAnimation(j_gift);
        }

        private void starGiftAnimation(J_Gift j_gift) {
            if (!sendGiftAnimation(giftLayout1, j_gift)) {
                if (!sendGiftAnimation(giftLayout2, j_gift)) {
                    mGifts.add(j_gift);
                }
            }
        }

        private boolean sendGiftAnimation(J_GiftLayout giftLayout, J_Gift j_gift) {
            boolean isSuccess = giftLayout.setModel(j_gift, this);
            return isSuccess;
        }

        /**
         * Called by a layout when its animation ends; it hands that layout the oldest waiting
         * gift, if any, so queued gifts play in whichever slot frees first. Locking `mGifts` stops
         * two layouts finishing together from taking the same entry.
         */
        @Override
        public void onFinish(J_GiftLayout view) {
            synchronized (mGifts) {
                if (mGifts.size() > 0) {
                    view.next(mGifts.remove(0));
                }
            }
        }

        /**
         * Builds a new dialog on each call and replaces the reference used by `updateScore` and
         * `onDestory`.
         */
        public void showGift() {
            mGiftDialog = new GiftDialog(mContext).setGifts(mJ_gifts);
            mGiftDialog.show();
        }

        public void updateScore(String score) {
            if (mGiftDialog != null) {
                mGiftDialog.setScore(score);
            }
        }

        /**
         * Adds two sendable gifts, with ids "1" and "2" and types "0" and "1";
         * `GiftDialog.setGifts` later sets both prices to "0".
         */
        public void getGifts() {
            J_Gift j_gift0 = new J_Gift();
            j_gift0.setId(String.valueOf(1));
            j_gift0.setType("0");
            j_gift0.setName("鲜花");
            j_gift0.setUrl("asset:///gifts/hua.png");
            mJ_gifts.add(j_gift0);
            J_Gift j_gift = new J_Gift();
            j_gift.setId(String.valueOf(2));
            j_gift.setType("1");
            j_gift.setUrl("asset:///gifts/egg.png");
            j_gift.setName("鸡蛋");
            mJ_gifts.add(j_gift);
        }
    }

    /**
     * Bottom sheet listing the sendable gifts horizontally, with a score line and a button that
     * opens `ScoreDialog`. Tapping a gift in a `J_LiveRoom` requests a point deduction, then shows
     * the returned score and sends a gift message to the room.
     */
    class GiftDialog extends Dialog implements J_LiveGiftAdapter.OnItemClickListener {
        List<J_Gift> mJ_gifts;
        RecyclerView mRecyclerView;
        J_LiveGiftAdapter mJ_liveGiftAdapter;

        Context mContext;
        View mView;

        public GiftDialog(Context context) {
            super(context, R.style.j_my_Dialog);
            this.mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.j_dialog_style);
            mView = getLayoutInflater().inflate(R.layout.j_gift_dialog, null);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycleView);
            // The content spans the full screen width and wraps its height.
            setContentView(mView, new ViewGroup.LayoutParams(J_Config.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            mView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ScoreDialog(context).show();
                }
            });
        }

        /**
         * Sets the money of every gift to "0" on the passed list itself, so `GiftManager`'s
         * `mJ_gifts` changes too. A null list skips that loop but is still given to the adapter.
         * Returns this for chaining with `show`.
         */
        public GiftDialog setGifts(List<J_Gift> gifts) {
            mJ_gifts = gifts;
            if (mJ_gifts != null) {
                for (J_Gift j_gift : mJ_gifts) {
                    j_gift.setMoney("0");
                }
            }
            mJ_liveGiftAdapter = new J_LiveGiftAdapter(mContext);
            mJ_liveGiftAdapter.setJGifts(gifts);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setAdapter(mJ_liveGiftAdapter);
            mJ_liveGiftAdapter.setOnItemClickListener(this);
            return this;
        }

        /**
         * Shows the `j_jf` string followed by the given text; for example, score "120" is appended
         * directly after that label.
         */
        public void setScore(String score) {
            ((TextView) mView.findViewById(R.id.textView0)).setText(mContext.getString(R.string.j_jf) + score);
        }

        /**
         * Acts only when the context is a `J_LiveRoom`, since the target id comes from its room's
         * friend. The deduction request carries the gift's money, its id and that friend id. On
         * success the response becomes the new score, and a type 2 message is sent whose data is
         * "0" for gift id "1" and "1" otherwise. Failures are ignored.
         */
        @Override
        public void onItemClick(View view, final int position) {
            if (mContext instanceof J_LiveRoom) {
                final J_Gift j_gift = mJ_gifts.get(position);
                J_ClientApi.get().progress(false).makeRequest(new J_PointDeductionProtocol(j_gift.getMoney(), j_gift.getId(), ((J_LiveRoom) mContext).getJ_room().getJ_friend().getId()).tag(mContext), new J_Callback<Object>() {
                    @Override
                    public <T> void onSuccess(J_IProtocol protocol, String response) {
                        if (protocol instanceof J_PointDeductionProtocol) {
                            setScore(((J_PointDeductionProtocol) protocol).getResponse());
                            ((J_LiveRoom) mContext).sendMessage(j_gift.getId().equals("1") ? "0" : "1", 0L, 2);
                        }
                    }

                    @Override
                    public <T> void onFailed(J_IProtocol protocol, Exception e) {

                    }
                }, J_ClientApi.ProtocolType.TEXT);
            }
        }
    }

    /**
     * Centered dialog showing the `j_score_dialog` layout at two thirds of the screen width, for
     * example 720 px on a 1080 px screen; it only displays.
     */
    class ScoreDialog extends Dialog {
        Context mContext;
        View view;

        public ScoreDialog(Context context) {
            super(context, R.style.j_my_Dialog);
            this.mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
            view = getLayoutInflater().inflate(R.layout.j_score_dialog, null);
            setContentView(view, new ViewGroup.LayoutParams(J_Config.get().getScreenWidth() * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows one user's profile: a wide image, a square head image, an asset image, the name and
     * two counts, plus a button that opens the `J_DialogUtil` dialog and one that opens
     * `J_LeaveMessage`. `like` and `cancle_like` send follow operations whose results update the
     * icon in `onSuccess`.
     */
    class InfoDialog extends Dialog implements J_Callback<Object> {
        Context mContext;
        View view;
        ResizeOptions mResizeOptions1;
        ResizeOptions mResizeOptions2;

        public InfoDialog(Context context) {
            super(context);
            this.mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // If `dip2px` gives 360 on a 1080 px screen, `width1` is 720, so the big image decodes
            // at 720 by 360 and the dialog is 720 wide.
            int width1 = J_Config.get().getScreenWidth() - J_CommonUtil.dip2px(context, 120);
            mResizeOptions1 = new ResizeOptions(width1, width1 / 2);
            int width2 = context.getResources().getDimensionPixelOffset(R.dimen.j_icon_wh);
            mResizeOptions2 = new ResizeOptions(width2, width2);
            final Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
            // An empty `BitmapDrawable` replaces the default window background, so only the
            // inflated layout is drawn.
            window.setBackgroundDrawable(new BitmapDrawable());
            view = getLayoutInflater().inflate(R.layout.j_live_dialog_info, null);
            setContentView(view, new ViewGroup.LayoutParams(mResizeOptions1.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void like(J_Friend j_friend) {
            // Sends operation type 1 for this friend; `onSuccess` reads the type back to choose
            // the icon.
            J_ClientApi.get().progress(false).makeRequest(new J_FriendOperate(1, j_friend).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
        }

        void cancle_like(J_Friend j_friend) {
            // Sends operation type 2; unlike `like`, it uses the client's default progress
            // setting.
            J_ClientApi.get().makeRequest(new J_FriendOperate(2, j_friend).tag(mContext), this, J_ClientApi.ProtocolType.TEXT);
        }

        /**
         * Fills the views from `j_friend` and shows the dialog. The `imageViewWx` visibility set
         * by the switch is overwritten near the end, where status 1 shows it and any other status
         * hides it. The asset image load is wrapped so a missing or bad `car_img` only loses that
         * picture.
         */
        public void show(final J_Friend j_friend) {
            switch (j_friend.getStatus()) {
                case 1:
                    view.findViewById(R.id.imageViewWx).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    view.findViewById(R.id.imageViewWx).setVisibility(View.INVISIBLE);
                    break;
            }
            view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    J_DialogUtil.get().showJBDialog(mContext);
                }
            });
            view.findViewById(R.id.imageView02).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new J_LeaveMessage(mContext).leaveMessage(j_friend);
                }
            });
            J_ImageUtil.showImage((SimpleDraweeView) view.findViewById(R.id.imageView1), j_friend.getIndex_img(), mResizeOptions1);
            J_ImageUtil.showImage((SimpleDraweeView) view.findViewById(R.id.imageView2), j_friend.getHead_img(), mResizeOptions2);
            try {
                ((ImageView) view.findViewById(R.id.imageView3)).setImageBitmap(J_AssetUtil.get().getImageFromAsset(j_friend.getCar_img()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.findViewById(R.id.imageViewWx).setVisibility(j_friend.getStatus() == 1 ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.textView1)).setText(j_friend.getName());
            ((TextView) view.findViewById(R.id.textView3)).setText(getContext().getString(R.string.j_gzcount, j_friend.getGzcount()));
            ((TextView) view.findViewById(R.id.textView4)).setText(getContext().getString(R.string.lycount, j_friend.getLycount()));
            show();
        }

        @Override
        public <T> void onSuccess(J_IProtocol protocol, String response) {
            if (protocol instanceof J_FriendOperate) {
                J_Friend j_friend = ((J_FriendOperate) protocol).getJ_friend();
                switch (((J_FriendOperate) protocol).getType()) {
                    case 1:
                        j_friend.setIs_gz("1");
                        switch (Integer.valueOf(j_friend.getSex())) {
                            case MAN:
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.mipmap.j_guanzhu_man_press);
                                break;
                            case WOMAN:
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.mipmap.j_guanzhu_woman_press);
                                break;
                        }
                        break;
                    case 2:
                        j_friend.setIs_gz("2");
                        switch (Integer.valueOf(j_friend.getSex())) {
                            case MAN:
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.mipmap.j_lv_guanzhu_man_normal);
                                break;
                            case WOMAN:
                                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.mipmap.j_ju_guanzh_women_normal);
                                break;
                        }
                        break;
                }
            }
        }

        @Override
        public <T> void onFailed(J_IProtocol protocol, Exception e) {

        }
    }

    public interface OnGiftReceivedListener {
        void onGiftReceived();
    }

    /**
     * Counts as at the bottom when the visible height plus the scrolled offset reaches the content
     * height; extent 800 and offset 1200 with range 2000 gives 2000 >= 2000, so true. A list
     * shorter than its view also counts, and a null view does not.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }
}
