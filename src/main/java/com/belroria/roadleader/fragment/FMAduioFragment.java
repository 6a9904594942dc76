/*
 * Shows a radio channel's voice messages in a pull-down list, plays them through a
 * ChannelMessagePlayer and keeps a header strip of listeners in step. On view creation it
 * registers with FMDataDao, binds the views and then loads the DAO's stored messages and friends.
 * The history list backs both the adapter and the player's queue, and the newest queued message
 * starts playing at once. Type-1 audio pushed later by FMDataDao refreshes the list, scrolls it
 * and plays. Join and leave events update both the header and mFriendEntities. Playing state is a
 * flag on each message, and mLastMessage remembers the flagged one so it can be cleared before
 * another plays.
 */
package com.belroria.roadleader.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.belroria.roadleader.R;
import com.belroria.roadleader.activity.FMListenerListActivity;
import com.belroria.roadleader.adapter.FMIMAdapter;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.utils.interphone.ChannelMessagePlayer;
import com.belroria.roadleader.view.HeaderListLayout;
import com.belroria.roadleader.view.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台  音频
 */

public class FMAduioFragment extends Fragment implements AdapterView.OnItemClickListener, FMDataDao.OnDataUpdateLister, View.OnClickListener, ChannelMessagePlayer.OnMessagePlayListener, XListView.IXListViewListener {
    private final String TAG = FMAduioFragment.class.getSimpleName();
    private Context context;

    private EditText editText;

    private RelativeLayout vPanelContainer;      // Top region 话筒
    private LinearLayout mLayoutInterphonePanel;

    private ImageView mIvListInterphone;

    private LinearLayout ll_online_interphone;
    private CircleImageView vSpeakerHead;
    private TextView vSpeakerName, vSpeakerDistance, vVoiceLength;
    private LinearLayout vPanelBubble;
    private ImageView vMuteSwitch;
    private ImageView vShowModeSwitch;
    private HeaderListLayout rv_header_interphone;

    private XListView vMessageList;
    /**
     * Replaced outright by the list handed to loadHistoryData, so after a load the adapter and the
     * player's queue share that same list object.
     */
    private List<J_AudioMessage> messageList = new ArrayList<>();
    private FMIMAdapter mMessageAdapter;
    /**
     * The message currently flagged as playing. Each play path clears its flag before flagging the
     * new message, so this fragment marks at most one message as playing at a time. Instance
     * fields outlive the view, so the field can still hold a message when the view is recreated.
     */
    private J_AudioMessage mLastMessage;
    private J_AudioMessage mLastVoice;

    private ChannelMessagePlayer mMessagePlayer;
    private static final int SCROLL_DOWN = 1000;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCROLL_DOWN://滚到列表最底部
                    // Selecting the position equal to the adapter's item count moves the list to
                    // its end, where the newest message sits.
                    vMessageList.setSelection(mMessageAdapter.getCount());
                    break;
            }
        }
    };

    /**
     * Deduplicated copy of the listeners shown in the header, compared with contains (equals). It
     * is sent to FMListenerListActivity as a parcelable list.
     */
    private ArrayList<FriendEntity> mFriendEntities = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_fm_aduio, container, false);

        context = getActivity();
        // Registration happens before the views exist and is undone only in onDestroyView.
        FMDataDao.addOnDataUpdateLister(this);

        // initView must run first, because initData uses vMessageList and rv_header_interphone
        // through loadHistoryData and loadAllFriends.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        vSpeakerHead = (CircleImageView) view.findViewById(R.id.interphone_speakerHead);
        vSpeakerName = (TextView) view.findViewById(R.id.interphone_speakerName);
        vSpeakerDistance = (TextView) view.findViewById(R.id.interphone_speakerDistance);
        vVoiceLength = (TextView) view.findViewById(R.id.interphone_voiceLength);
        vPanelBubble = (LinearLayout) view.findViewById(R.id.interphone_panelBubble);
        vMuteSwitch = (ImageView) view.findViewById(R.id.interphone_muteSwith);
        vShowModeSwitch = (ImageView) view.findViewById(R.id.interphone_showModeSwitch);

        rv_header_interphone = (HeaderListLayout) view.findViewById(R.id.rv_header_interphone);
        rv_header_interphone.setOnClickListener(this);

        ll_online_interphone = (LinearLayout) view.findViewById(R.id.ll_online_interphone);
        ll_online_interphone.setOnClickListener(this);


        vPanelContainer = (RelativeLayout) view.findViewById(R.id.interphone_panel_container);
        mLayoutInterphonePanel = (LinearLayout) view.findViewById(R.id.layout_interphone_panel);

        vMessageList = (XListView) view.findViewById(R.id.interphone_list);
        // Pull-up loading is off and pull-down is switched to load-more mode. loadHistoryData
        // calls stopRefresh to end the pull indicator.
        vMessageList.setPullLoadEnable(false);
        vMessageList.setPullRefreshEnable(true);
        vMessageList.setXListViewListener(this);
        vMessageList.setPullDownIsLoadMoreMode();


    }

    private void initData() {
        // The player must exist before loadHistoryData, which hands the history to it with
        // setMessageQueue.
        mMessagePlayer = new ChannelMessagePlayer(getContext(), this);

        loadHistoryData(FMDataDao.getAudioMessages());
        loadAllFriends(FMDataDao.getFriendEntities());

        // Starts with the newest message when the queue is not empty. With three queued messages,
        // index 2 is played and flagged.
        if (mMessagePlayer.getMessageQueue() != null && mMessagePlayer.getMessageQueue().size() > 0) {
            J_AudioMessage message = mMessagePlayer.getMessageQueue().get(mMessagePlayer.getMessageQueue().size() - 1);
            if (mLastMessage != null) {
                mLastMessage.setIsPlaying(false);
            }
            mMessagePlayer.playVoice(message);
            message.setIsPlaying(true);
            mMessageAdapter.notifyDataSetChanged();
            mLastMessage = message;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the listener list with the current mFriendEntities under the "list" extra and
            // a fixed title.
            case R.id.rv_header_interphone:
                getContext().startActivity(new Intent(getContext(), FMListenerListActivity.class)
                                .putParcelableArrayListExtra("list", mFriendEntities)
                                .putExtra("title","附近车友")
                );
                break;
            // The bubble's tag must hold its adapter position as an Integer. The click is routed
            // into onItemClick with a null parent and view, which that method never reads.
            case R.id.item_interphoneMessage_leftBubble:
                this.onItemClick(null, null, (Integer) v.getTag(), 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the message by adapter position and runs the same clear-old, play, flag-new
        // sequence as the other play paths.
        J_AudioMessage message = mMessageAdapter.getItem(position);

        if (mLastMessage != null) {
            mLastMessage.setIsPlaying(false);
        }
        mMessagePlayer.playVoice(message);
        message.setIsPlaying(true);
        mMessageAdapter.notifyDataSetChanged();
        mLastMessage = message;
    }

    @Override
    public void onAudioUpdate(J_AudioMessage newAudio) {
        // Only messages of type 1 are acted on, and only while the fragment is not hidden.
        // Anything else is ignored, so it is neither shown nor played.
        if (newAudio.getMessageType() == 1 && !isHidden()) {
            if (mMessageAdapter != null) {
                mMessageAdapter.notifyDataSetChanged();
            } else {
                // If no adapter exists yet, it is built over messageList, the same list
                // loadHistoryData installed.
                mMessageAdapter = new FMIMAdapter(context, messageList, editText, FMDataDao.isAnchorMode(), false);
                vMessageList.setAdapter(mMessageAdapter);
                mMessageAdapter.setOnVoiceItemClickListener(this);
            }
            // The 50 ms delay lets the list take in the data change before the handler jumps to
            // the end.
            handler.sendEmptyMessageDelayed(SCROLL_DOWN, 50);
            if (mLastMessage != null) {
                mLastMessage.setIsPlaying(false);
            }
            mMessagePlayer.playVoice(newAudio);
            newAudio.setIsPlaying(true);
            mMessageAdapter.notifyDataSetChanged();
            mLastMessage = newAudio;
        }
    }

    @Override
    public void onTexPicUpdate(J_AudioMessage newData) {

    }

    @Override
    public void loadHistoryData(List<J_AudioMessage> historyData) {
        // The refresh indicator is stopped on every call, even when historyData is null.
        if (vMessageList != null)
            vMessageList.stopRefresh();
        // A null history leaves the list, the queue and the adapter as they were.
        if (historyData != null) {
            messageList = historyData;
            mMessagePlayer.setMessageQueue(historyData);
            if (mMessageAdapter == null) {
                mMessageAdapter = new FMIMAdapter(context, messageList, editText, FMDataDao.isAnchorMode(), false);
                vMessageList.setAdapter(mMessageAdapter);
                mMessageAdapter.setOnVoiceItemClickListener(this);
                // The scroll to the end happens only when the adapter is first created. Later
                // loads call resetData and keep the current scroll position.
                handler.sendEmptyMessageDelayed(SCROLL_DOWN, 50);
            } else {
                mMessageAdapter.resetData(messageList);
            }
        }
    }

    @Override
    public void loadAllFriends(List<FriendEntity> friendEntities) {
        addAllFriends(friendEntities);
    }

    @Override
    public void onFriendJoin(FriendEntity friendEntity) {
        addFriend(friendEntity);
    }

    @Override
    public void onRedPacketMessageUpdate(J_AudioMessage newData) {

    }

    @Override
    public void onFriendLeave(FriendEntity friendEntity) {
        removeFriend(friendEntity);
    }

    /***************************************************************************************************************/
    /******************** Friends Manager **************************/
    /**
     * 添加所有好友
     */
    public void addAllFriends(List<FriendEntity> j_friends) {
        // The header is given the whole incoming list, while mFriendEntities only gains missing
        // entries and keeps earlier ones. For example, [A] merged with [A, B] gives [A, B]. The
        // instanceof test also skips null elements.
        rv_header_interphone.setFriendsInfos(j_friends);
        for (Object object : j_friends) {
            if (object instanceof FriendEntity && !mFriendEntities.contains(object)) {
                mFriendEntities.add((FriendEntity) object);
            }
        }
    }

    /**
     * 添加好友
     */
    public void addFriend(FriendEntity friendEntity) {
        // The header is told on every call, even when the friend is already in mFriendEntities.
        rv_header_interphone.addFriend(friendEntity);
        //添加好友到集合
        if (!mFriendEntities.contains(friendEntity)) {
            mFriendEntities.add(friendEntity);
        }

    }

    /**
     * remove matches by equals and drops only the first equal entry.
     */
    public void removeFriend(Object j_friend) {
        rv_header_interphone.removeFriend(j_friend);
        //移除好友
        mFriendEntities.remove(j_friend);
    }

    public void clearFriend() {
        rv_header_interphone.clearFriend();
        //清除所有好友
        mFriendEntities.clear();
    }

    /**
     * Fills the speaker panel for the message about to play. With no friend attached, the name and
     * avatar keep their previous values and only the length changes. A getTime of 12 shows as 12".
     * Glide loads the avatar asynchronously and shows the launcher icon until it arrives.
     */
    public void setNextVoice(J_AudioMessage nextVoice) {
        mLastVoice = nextVoice;
        J_Friend friend = nextVoice.getFriend();
        if (friend != null) {
            Glide.with(getContext())
                    .load(friend.getHead_img())
                    .placeholder(R.drawable.ic_launcher)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            vSpeakerHead.setImageDrawable(resource);
                        }
                    });
            vSpeakerName.setText(friend.getName());
        }
        vVoiceLength.setText(nextVoice.getTime() + "\"");
    }

    @Override
    public void onMessagePlay(J_AudioMessage message) {
        setNextVoice(message);
    }

    @Override
    public void onMessagePlayCompletion(J_AudioMessage message) {
        // Only the flag is cleared, so mLastMessage still points at the finished message.
        message.setIsPlaying(false);
        mMessageAdapter.notifyDataSetChanged();
    }


    public void pause() {
        if (mMessagePlayer != null) {
            mMessagePlayer.pauseVoice();
        }
        // Clears the playing flag so the list stops showing the paused message as active.
        if (mLastMessage != null) {
            mLastMessage.setIsPlaying(false);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    public void start() {
        // Resumes only while the player still reports itself as playing, so after release or
        // completion this does nothing.
        if (mMessagePlayer != null && mMessagePlayer.isPlaying()) {
            mMessagePlayer.startVoice();
        }


    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroyView() {
        // initData builds a new player for each view, so the one built for this view is released
        // here before the listener links are cut.
        mMessagePlayer.release();
        mMessagePlayer.setOnMessagePlayListener(null);
        FMDataDao.removeOnDataUpdateLister(this);
        super.onDestroyView();
    }
}
