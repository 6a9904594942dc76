/*
 * Sends an operation code op for the room with id lts_id and turns the reply into a J_Room. The
 * room gets its background image, optional voice and live stream URLs, video flag, host details,
 * follow flag, title and gift value. Audience entries, when present, are collected separately into
 * mJ_friends, read with getJ_friends(), and getOp() returns the code that was sent.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Room;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_JoinLTSProtocol extends J_AbxProtocol<J_Room> {
    String id;
    int op;
    /**
     * Created once per instance and only appended to, so parsing two replies on the same instance
     * accumulates both audiences.
     */
    List<J_Friend> mJ_friends = new ArrayList<>();

    public J_JoinLTSProtocol(String id, int op) {

        this.id = id;
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    @Override
    public String url() {
        return super.url() + "yh_cy_ltsuser_op_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("lts_id", id);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("op", op);
        return jsonObject.toString();
    }

    @Override
    protected J_Room response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        J_Room room = new J_Room();
        // The room id comes from the request, not from the reply.
        room.setId(id);
        room.setIndex_img(jsonObject.getString("back_img"));
        // voice_url and live_url are optional and leave the J_Room defaults when absent; the other
        // keys read with getString are required and throw if missing.
        if (jsonObject.has("voice_url"))
            room.setVoice_url(jsonObject.getString("voice_url"));
        if (jsonObject.has("live_url"))
            room.setLive_url(jsonObject.getString("live_url"));
        room.setIs_video(jsonObject.getString("is_video"));
        // Needs a new J_Room to already hold a non-null friend object for the host fields.
        room.getJ_friend().setId(jsonObject.getString("zb_userid"));
        room.getJ_friend().setHead_img(jsonObject.getString("zb_headimg"));
        room.getJ_friend().setName(jsonObject.getString("zb_nic"));
        room.setIs_gz(jsonObject.getString("is_gz"));
        room.setTitle(jsonObject.getString("zb_title"));
        room.setGift(jsonObject.getString("zb_jf"));
        // audiencelist is optional; without it the audience list stays empty.
        if (jsonObject.has("audiencelist")) {
            JSONArray jsonArray = jsonObject.getJSONArray("audiencelist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                J_Friend j_friend = new J_Friend();
                j_friend.setId(object.getString("id"));
                j_friend.setName(object.getString("name"));
                // Audience images use the camel-case key headImage.
                j_friend.setHead_img(object.getString("headImage"));
                mJ_friends.add(j_friend);
            }
        }
        return room;
    }

    public List<J_Friend> getJ_friends() {
        return mJ_friends;
    }
}
