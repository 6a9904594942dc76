/*
 * Holds the shared state of one live FM room in static fields: the room and FM beans, red packet
 * data, a combined message queue with separate audio and text/picture lists, the friend list, a
 * channel, a mute flag and a rule entity. Setters push new values to one listener slot each, for
 * FM state and for red packets, while the message and friend methods notify every registered
 * OnDataUpdateLister. Incoming messages are sorted by isTextTypeMessage, and in user-live rooms
 * mergeMessageInTimeScope thins repeats of types 2, 17 and -1. clearFMListener, clearFMData and
 * clearFM reset listeners, room data and fmBean independently.
 */
package com.belroria.roadleader.dao;

import com.sd.bean.J_AudioMessage;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.entity.RuleEntity;
import com.belroria.roadleader.fragment.FMFragment;
import com.belroria.roadleader.utils.interphone.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FMDataDao {

    private static Channel channel;

    public static RedPacketBean getRedPacketBean() {
        return redPacketBean;
    }

    /**
     * Stores the bean first so getRedPacketBean returns it even when no listener is attached, then
     * forwards it to the single red-packet listener if one is set.
     */
    public static void setRedPacketBean(RedPacketBean bean){
        redPacketBean = bean;
        if(onRedPacketDataChangeListener != null)
            onRedPacketDataChangeListener.onGetRedPacketHome(redPacketBean);
    }
    private static OnRedPacketDataChangeListener onRedPacketDataChangeListener;

    public static OnRedPacketDataChangeListener getOnRedPacketDataChangeListener() {
        return onRedPacketDataChangeListener;
    }

    /**
     * Only one red-packet listener exists at a time: setting a new one replaces the previous one,
     * and passing null stops notifications.
     */
    public static void setOnRedPacketDataChangeListener(OnRedPacketDataChangeListener onRedPacketDataChangeListener) {
        FMDataDao.onRedPacketDataChangeListener = onRedPacketDataChangeListener;
    }

    /**
     * Same pattern as setRedPacketBean: store first, then notify the single listener if present.
     */
    public static void setRedPacketRule(RedPacketRule redPacketRule){
        FMDataDao.redPacketRule = redPacketRule;
        if(onRedPacketDataChangeListener != null)
            onRedPacketDataChangeListener.onGetRedPacketRule(redPacketRule);
    }

    public static RedPacketRule getRedPacketRule(){
        return redPacketRule;
    }

    private static RedPacketBean redPacketBean;

    private static RedPacketRule redPacketRule;

    /**
     * Returns false whenever no FMBean is held, which is the case before setFmBean and after
     * clearFM.
     */
    public static boolean isAnchorMode(){
        return fmBean != null && fmBean.isAnchorMode();
    }

    /**
     * Listeners are notified in registration order, and nothing here ever copies the list. Because
     * the field is static, a listener stays referenced until it is removed or clearFMListener
     * runs.
     */
    private static List<OnDataUpdateLister> OnDataUpdateListers = new ArrayList<>();

    public static void addOnDataUpdateLister(OnDataUpdateLister lister) {
        if (lister != null && !OnDataUpdateListers.contains(lister)) {
            OnDataUpdateListers.add(lister);
        }
    }

    public static void removeOnDataUpdateLister(OnDataUpdateLister lister) {
        OnDataUpdateListers.remove(lister);
    }

    private static FMRoomBean fmRoomBean;
    /**
     * The room bean is kept for later replay in setOnFMStateLister even when no listener is
     * attached yet.
     */
    public static void setFmRoomBean(FMRoomBean fmRoomBean) {
        FMDataDao.fmRoomBean = fmRoomBean;
        if(onFMStateLister != null)
            onFMStateLister.getFmRoomBean(fmRoomBean);

    }

    private static FMBean fmBean;
    public static void setFmBean(FMBean fmBean) {
        FMDataDao.fmBean = fmBean;
        if(onFMStateLister != null)
            onFMStateLister.getFmBean(fmBean);
    }

    /**
     * Replays current state to a newly attached listener. It gets fmBean if one is held, otherwise
     * fmRoomBean, and never both, so a listener attached after setFmBean does not receive the room
     * bean here.
     */
    public static void setOnFMStateLister(onFMStateLister onFMStateLister) {
        FMDataDao.onFMStateLister = onFMStateLister;
        if (onFMStateLister != null) {
            if (fmBean != null) {
                onFMStateLister.getFmBean(fmBean);
            } else if (fmRoomBean != null) {
                onFMStateLister.getFmRoomBean(fmRoomBean);
            }
        }
    }
    private static onFMStateLister onFMStateLister;

    /**
     * Clears the slot only if the given instance is still the registered one, so a late removal
     * from an old listener cannot detach a newer one.
     */
    public static void removeOnFMStateLister(onFMStateLister lister) {
        if (onFMStateLister == lister) onFMStateLister = null;
    }

    /**
     * Duplicates are checked only against mMessageQueue, using the message's equals. A new audio
     * message is appended to both the combined queue and audioMessages before every listener is
     * told.
     */
    public static void onAudioUpdate(J_AudioMessage newAudio) {
        if (mMessageQueue.contains(newAudio)) return;
        mMessageQueue.add(newAudio);
        audioMessages.add(newAudio);
        for (OnDataUpdateLister lister : OnDataUpdateListers) {
            lister.onAudioUpdate(newAudio);
        }
    }

    /**
     * Messages that fail isTextTypeMessage are dropped with no list change and no notification.
     * Types 2, 17 and -1 only pass that check in user-live rooms, so the merge below runs only
     * there.
     */
    public static void onTexPicUpdate(J_AudioMessage newData) {
        if (mMessageQueue.contains(newData))return;

        if(isTextTypeMessage(newData)){
            textAndPics.add(newData);
            mMessageQueue.add(newData);
            // Both lists are merged after each such message. For example, if a friend sends type 2
            // at 0 ms and again at 4000 ms, the second is removed from textAndPics and
            // mMessageQueue before listeners see the update.
            if(newData.getMessageType() == 2 || newData.getMessageType() == 17 || newData.getMessageType() == -1){
                mergeMessageInTimeScope(textAndPics);
                mergeMessageInTimeScope(mMessageQueue);
            }
            for (OnDataUpdateLister lister : OnDataUpdateListers) {
                lister.onTexPicUpdate(newData);
            }
        }
    }

    /**
     * History is inserted at index 0 so that older messages come before anything received live.
     */
    public static void loadHistoryData(List<J_AudioMessage> mHistroyMessages) {
        if(mHistroyMessages != null && mHistroyMessages.size() > 0){
            mMessageQueue.addAll(0,mHistroyMessages);
            // The combined queue is merged only in user-live rooms, matching when types 2, 17 and
            // -1 count as text.
            if(fmBean != null && fmBean.isUserLiveType()) mergeMessageInTimeScope(mMessageQueue);
            // These locals shadow the static lists. History is split into type 1 audio and text
            // types, and any other type ends up only in mMessageQueue.
            List<J_AudioMessage> audioMessages = new ArrayList<>();
            List<J_AudioMessage> textAndPics = new ArrayList<>();
            for (J_AudioMessage message : mHistroyMessages) {
                if(message.getMessageType() == 1) {
                    audioMessages.add(message);
                }else if(isTextTypeMessage(message)){
                    textAndPics.add(message);
                }
            }
            // In a user-live room with no text shown yet, a type 6 system notice is added,
            // followed by a type -1 entry for the current user if one is logged in. Both are
            // appended to the end of mMessageQueue but placed after the history inside the
            // prepended text block.
            if(fmBean != null && fmBean.isUserLiveType() && FMDataDao.textAndPics.size() == 0){
                    J_AudioMessage systemNotice = new J_AudioMessage();
                    systemNotice.setId( System.currentTimeMillis() + "" + new Random().nextInt(9000)+1000);
                    systemNotice.setTimestamp(System.currentTimeMillis());
                    systemNotice.setMessageType(6);
                    systemNotice.setContent("为创造和谐的聊天环境，请不要发布违法、低俗、广告等违规内容，违反会被禁言哦！");
                    mMessageQueue.add(systemNotice);
                    textAndPics.add(systemNotice);

                    J_Usr usr = RoadApplication.getInstance().mUser.getJ_Usr();
                    if(usr != null){
                        J_AudioMessage userComeMessage = new J_AudioMessage();
                        // The user-entry message carries only the friend's id and name plus a
                        // timestamp, and no message id is set on it.
                        userComeMessage.setMessageType(-1);
                        J_Friend friend = new J_Friend();
                        friend.setId(usr.getId());
                        friend.setName(usr.getName());
                        userComeMessage.setFriend(friend);
                        userComeMessage.setTimestamp(System.currentTimeMillis());
                        mMessageQueue.add(userComeMessage);
                        textAndPics.add(userComeMessage);
                    }
            }
            FMDataDao.audioMessages.addAll(0,audioMessages);
            FMDataDao.textAndPics.addAll(0,textAndPics);
        }
        // Listeners are called even when the history is null or empty. FMFragment instances
        // receive the text/picture list and every other listener receives the audio list, and both
        // are the same list objects this class keeps mutating.
        for (OnDataUpdateLister lister : OnDataUpdateListers) {
            if(lister instanceof FMFragment){
                lister.loadHistoryData(FMDataDao.textAndPics);
            }else {
                lister.loadHistoryData(FMDataDao.audioMessages);
            }

        }
    }

    private static List<FriendEntity> friendEntities = new ArrayList<>();

    /**
     * Replaces the held friends in place. Listeners receive the caller's list, not friendEntities.
     */
    public static void loadAllFriends(List<FriendEntity> friends) {
        friendEntities.clear();
        friendEntities.addAll(friends);
        for (OnDataUpdateLister lister : OnDataUpdateListers) {
            lister.loadAllFriends(friends);
        }
    }

    /**
     * Removes the first friend equal to the argument; a friend not present is ignored, but
     * listeners are still notified.
     */
    public static void onFriendLeave(FriendEntity friend) {
        if(friendEntities != null) friendEntities.remove(friend);

        for (OnDataUpdateLister lister : OnDataUpdateListers) {
            lister.onFriendLeave(friend);
        }
    }

    /**
     * No duplicate check is made, so a friend who joins twice is held twice.
     */
    public static void onFriendJoin(FriendEntity friend) {
        if(friendEntities != null )friendEntities.add(friend);
        for (OnDataUpdateLister lister : OnDataUpdateListers) {
            lister.onFriendJoin(friend);
        }
    }

    /**
     * The getters return the live lists themselves. After a setter swaps in a new list, anyone
     * holding the old reference, such as a listener given it by loadHistoryData, no longer sees
     * updates.
     */
    public static ArrayList<J_AudioMessage> getMessageQueue() {
        return mMessageQueue;
    }

    public static void setMessageQueue(ArrayList<J_AudioMessage> messageQueue) {
        mMessageQueue = messageQueue;
    }

    private static ArrayList<J_AudioMessage> mMessageQueue = new ArrayList<>();

    public static void setAudioMessages(ArrayList<J_AudioMessage> audioMessages) {
        FMDataDao.audioMessages = audioMessages;
    }

    private static ArrayList<J_AudioMessage> audioMessages = new ArrayList<>();

    public static ArrayList<J_AudioMessage> getAudioMessages() {
        return audioMessages;
    }

    public static void setTextAndPics(ArrayList<J_AudioMessage> textAndPics) {
        FMDataDao.textAndPics = textAndPics;
    }

    private static ArrayList<J_AudioMessage> textAndPics = new ArrayList<>();

    public static ArrayList<J_AudioMessage> getTextAndPics() {
        return textAndPics;
    }

    public static void setFriendEntities(List<FriendEntity> friendEntities) {
        FMDataDao.friendEntities = friendEntities;
    }

    public static List<FriendEntity> getFriendEntities() {
        return friendEntities;
    }

    public interface onFMStateLister {
        void getFmRoomBean(FMRoomBean roomBean);
        void getFmBean(FMBean fmBean);
    }

    public interface OnRedPacketDataChangeListener{
        void onGetRedPacketHome(RedPacketBean bean);
        void onGetRedPacketRule(RedPacketRule rule);
    }

    /**
     * Each method except onRedPacketMessageUpdate is called from a matching fan-out loop in this
     * class.
     */
    public interface OnDataUpdateLister {
        void onAudioUpdate(J_AudioMessage newAudio);

        void onTexPicUpdate(J_AudioMessage newData);

        void loadHistoryData(List<J_AudioMessage> message);

        void loadAllFriends(List<FriendEntity> friends);

        void onFriendLeave(FriendEntity friend);

        void onFriendJoin(FriendEntity friend);

        void onRedPacketMessageUpdate(J_AudioMessage message);
    }

    /**
     * Drops all listeners but keeps every piece of data, so listeners added later are replayed
     * only by setOnFMStateLister.
     */
    public static void clearFMListener() {
        OnDataUpdateListers.clear();
        onFMStateLister = null;
        onRedPacketDataChangeListener = null;
    }


    /**
     * Empties the lists in place and nulls the room and red packet fields, but fmBean, channel,
     * shutup, ruleEntity and all listeners are kept; fmBean is only cleared by clearFM.
     */
    public static void clearFMData(){
        fmRoomBean = null;
        redPacketBean = null;
        redPacketRule = null;

        mMessageQueue.clear();
        textAndPics.clear();
        audioMessages.clear();
        friendEntities.clear();
    }

    public static FMBean getFmBean() {
        return fmBean;
    }

    public static void clearFM() {
        fmBean = null;
    }

    public static Channel getChannel() {
        return channel;
    }

    public static void setChannel(Channel channel) {
        FMDataDao.channel = channel;
    }

    public static boolean isShutup(){
        return shutup;
    }

    public static void setShutup(boolean shutup) {
        FMDataDao.shutup = shutup;
    }

    private static boolean shutup;

    public static RuleEntity getRuleEntity() {
        return ruleEntity;
    }

    public static void setRuleEntity(RuleEntity ruleEntity) {
        FMDataDao.ruleEntity = ruleEntity;
    }

    private static RuleEntity ruleEntity;

    /**
     * Only the red packet bean is dropped; the rule stays.
     */
    public static void clearRedPacket(){
        redPacketBean = null;
    }

    /**
     * The listed types always count as text. Any other value, including type 1 audio, returns
     * false.
     */
    public static boolean isTextTypeMessage(J_AudioMessage message){
       boolean isTrue = false;
       switch (message.getMessageType()){
           case 0:
           case 3:
           case 4:
           case 5:
           case 6:
           case 13:
           case 14:
           case 15:
           case 18:
               isTrue = true;
               break;
           // these types only count as text in user live rooms
           case -1:
           case 2:
           case 16:
           case 17:
               if(fmBean != null && fmBean.isUserLiveType()) isTrue = true;
               break;
       }

        return isTrue;
    }

    /**
     * Makes one pass and keeps a message of type 2, 17 or -1 only if it is its friend's first
     * message of that type or comes more than 10000 ms after the last kept one. For a friend
     * sending type 2 at 0, 5000 and 12000 ms, the messages at 0 and 12000 are kept and the one at
     * 5000 is dropped; a gap of exactly 10000 is also dropped. Other types and messages without a
     * friend are always kept, and the order is preserved.
     */
    public static ArrayList<J_AudioMessage> mergeMessageInTimeScope(ArrayList<J_AudioMessage> data){
        if(data != null && data.size() != 0){
            ArrayList<J_AudioMessage> result = new ArrayList<>();
            Map<String,Long> flowerFilterLines = new HashMap<>();
            Map<String,Long> zanFilterLines = new HashMap<>();
            Map<String,Long> enterRoomFilterLines = new HashMap<>();
            for (J_AudioMessage message : data) {
                if(message.getFriend() != null){
                    String userId = message.getFriend().getId();
                    if(message.getMessageType() == 2){
                        if(!flowerFilterLines.containsKey(userId)){
                            result.add(message);
                            flowerFilterLines.put(userId,message.getTimestamp());
                        }else {
                            // The gap is measured from the last kept timestamp, so a message whose
                            // timestamp is earlier than that gives a negative gap and is dropped.
                            if(message.getTimestamp() - flowerFilterLines.get(userId) > 10 * 1000){
                                flowerFilterLines.put(userId,message.getTimestamp());
                                result.add(message);
                            }
                        }
                    }else if (message.getMessageType() == 17){
                        if(!zanFilterLines.containsKey(userId)){
                            result.add(message);
                            zanFilterLines.put(userId,message.getTimestamp());
                        }else {
                            if(message.getTimestamp() - zanFilterLines.get(userId) > 10 * 1000){
                                zanFilterLines.put(userId,message.getTimestamp());
                                result.add(message);
                            }
                        }
                    }else if (message.getMessageType() == -1){
                        if(!enterRoomFilterLines.containsKey(userId)){
                            result.add(message);
                            enterRoomFilterLines.put(userId,message.getTimestamp());
                        }else {
                            if(message.getTimestamp() - enterRoomFilterLines.get(userId) > 10 * 1000){
                                enterRoomFilterLines.put(userId,message.getTimestamp());
                                result.add(message);
                            }
                        }
                    }else {
                        result.add(message);
                    }
                }else {
                    result.add(message);
                }
            }
            // The merge rewrites the argument in place, which is why onTexPicUpdate can ignore the
            // return value: the static lists themselves change.
            data.clear();
            data.addAll(result);

        }else {
            // A null or empty argument is left untouched and a fresh empty list is returned
            // instead.
            data = new ArrayList<>();
        }
        return data;
    }
}
