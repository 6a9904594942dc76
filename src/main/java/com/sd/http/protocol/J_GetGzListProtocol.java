/*
 * Requests one page of a user list filtered by a search key and turns the reply into J_Friend
 * objects. post() builds the JSON body from the session values in J_Config and the search key,
 * start id and page size held by the J_Condition given to the constructor. response(String) reads
 * the reply, stores the server's total count in sum and returns the page, and getSum() reads that
 * count back afterwards.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetGzListProtocol extends J_AbxProtocol<List<J_Friend>> {
    /**
     * Total count reported by the server, separate from the number of entries in the page; it
     * stays 0 until a reply has been parsed.
     */
    int sum;
    J_Condition mJCondition;

    public J_GetGzListProtocol(J_Condition<String> mJCondition) {
        this.mJCondition = mJCondition;
    }

    @Override
    public String url() {
        return super.url() + "yh_cy_gzlist_1_0.do";
    }


    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        // The cast relies on the constructor's J_Condition<String> parameter, since the field
        // itself is a raw J_Condition.
        jsonObject.addProperty("search_key", (String) mJCondition.getObj());
        jsonObject.addProperty("start_id", mJCondition.getStart_id());
        jsonObject.addProperty("sum", mJCondition.getSum());
        return jsonObject.toString();
    }

    @Override
    protected List<J_Friend> response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        List<J_Friend> list = new ArrayList<>();
        // sum is assigned before the user array is read, so it is updated even if a later entry
        // fails to parse; getInt throws if the key is missing or not numeric.
        sum = jsonObject.getInt("sum");
        JSONArray jsonArray = jsonObject.getJSONArray("user");
        // Every entry must carry all seven keys, because getString throws on a missing one and a
        // single incomplete entry fails the whole page; an empty array gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            J_Friend j_friend = new J_Friend();
            j_friend.setId(object.getString("id"));
            j_friend.setName(object.getString("name"));
            j_friend.setBirthday(object.getString("birthday"));
            j_friend.setType(object.getString("type"));
            j_friend.setHead_img(object.getString("head_img"));
            j_friend.setIndex_img(object.getString("index_img"));
            j_friend.setRoom_id(object.getString("roomid"));
            list.add(j_friend);
        }
        return list;
    }


    public int getSum() {
        return sum;
    }
}
