/*
 * Holds the result of a live room operation together with the room's channel id, name and type,
 * its online count and its member list. All fields are filled through setters. Only state, result,
 * onlineNum and the members can be read back, the members through getFriendEntityList.
 */
package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.FriendEntity;
import java.util.List;

/**
 * Outcome of joining, leaving or refreshing a live room: state is the operation asked for
 * (1 join, 2 leave), result is 0 on success; the members come with it.
 */
public class LiveRoomEntity {
    private int state;
    private int result;
    private int onlineNum;
    private String channelId;
    private String channelName;
    private String channelType;
    /**
     * Returned by getFriendEntityList. setmJ_friends stores the given list itself, not a copy, so
     * later changes to that list show here.
     */
    private List<FriendEntity> mJ_friends;

    public List<FriendEntity> getFriendEntityList() {
        return mJ_friends;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setmJ_friends(List<FriendEntity> mJ_friends) {
        this.mJ_friends = mJ_friends;
    }
}
