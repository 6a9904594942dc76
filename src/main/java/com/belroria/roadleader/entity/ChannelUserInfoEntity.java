/*
 * Built by hand from an org.json object rather than by Gson: the constructor reads num and hands
 * each element of user to FriendEntity's JSONObject constructor.
 */
package com.belroria.roadleader.entity;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel's members as the channel user query returns them: the online count and the users.
 */
public class ChannelUserInfoEntity {
    private int num;
    private List<FriendEntity> user;

    public ChannelUserInfoEntity(JSONObject object) {
        // optInt yields 0 when num is missing or not a number.
        num = object.optInt("num");
        // Always an empty list rather than null, even when user is absent.
        user = new ArrayList<>();
        JSONArray array = object.optJSONArray("user");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed on to FriendEntity as is.
                user.add(new FriendEntity(array.optJSONObject(i)));
            }
        }
    }

    public int getNum() {
        return num;
    }

    public List<FriendEntity> getUser() {
        return user;
    }
}
