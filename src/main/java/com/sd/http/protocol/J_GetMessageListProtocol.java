/*
 * Fetches one page of messages, each with its nested replies, for the session user. post() sends
 * the session values plus the start id and page size from the J_Condition, with no search key.
 * response(String) records the server's total in sum, then builds a J_Message for each entry of
 * the msg array and fills its reply list from that entry's replylist. getSum() reads the total
 * after parsing.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Message;
import com.sd.bean.J_Reply;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetMessageListProtocol extends J_AbxProtocol<List<J_Message>> {
    int sum;
    J_Condition mJCondition;

    public J_GetMessageListProtocol(J_Condition mJCondition) {
        this.mJCondition = mJCondition;
    }

    @Override
    public String url() {
        return super.url() + "yh_cy_msglist_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("start_id", mJCondition.getStart_id());
        jsonObject.addProperty("sum", mJCondition.getSum());
        return jsonObject.toString();
    }

    @Override
    public List<J_Message> response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        List<J_Message> list = new ArrayList<>();
        // Read before the msg array, so sum reflects this reply even if a later entry throws.
        sum = jsonObject.getInt("sum");
        JSONArray jsonArray = jsonObject.getJSONArray("msg");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            J_Message j_message = new J_Message();
            j_message.setId(object.getString("id"));
            // The message uses the key userid while each reply uses user_id; keep both spellings
            // when editing.
            j_message.setUser_id(object.getString("userid"));
            j_message.setHead_img(object.getString("head_img"));
            j_message.setCar_img(object.getString("car_img"));
            j_message.setUser_name(object.getString("user_name"));
            j_message.setTime(object.getString("time"));
            j_message.setIs_gz(object.getString("is_gz"));
            j_message.setLatitude(object.getString("latitude"));
            j_message.setLongitude(object.getString("longitude"));
            j_message.setContent(object.getString("content"));
            // Every message must contain replylist: an empty array gives a message with no
            // replies, and a missing key throws and fails the whole page.
            JSONArray replyArray = object.getJSONArray("replylist");
            for (int j = 0; j < replyArray.length(); j++) {
                JSONObject replyObject = replyArray.getJSONObject(j);
                J_Reply j_reply = new J_Reply();
                j_reply.setId(replyObject.getString("id"));
                j_reply.setUser_id(replyObject.getString("user_id"));
                j_reply.setUser_name(replyObject.getString("user_name"));
                j_reply.setTime(replyObject.getString("time"));
                j_reply.setLatitude(replyObject.getString("latitude"));
                j_reply.setLongitude(replyObject.getString("longitude"));
                j_reply.setContent(replyObject.getString("content"));
                // Needs getJ_Replys() to return a non-null, modifiable list on a freshly built
                // J_Message.
                j_message.getJ_Replys().add(j_reply);
            }
            list.add(j_message);
        }
        return list;
    }


    /**
     * Returns 0 before any reply is parsed, and otherwise the total from the most recent parse.
     */
    public int getSum() {
        return sum;
    }
}
