/*
 * Loads one live room's details and audience from a fixed endpoint and keeps them in
 * package-visible fields instead of posting events. getRequestBody sends the session id and c_s
 * value from J_Config, together with the room id and op given to the constructor. onReqSuccess
 * parses the reply with org.json into a new J_Room and appends the audience to mJ_friends. Callers
 * see results only through mJ_room and mJ_friends.
 */
package com.belroria.roadleader.net;

import com.google.gson.JsonObject;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Room;
import com.sd.config.J_Config;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveRoomInfoProtocol extends BaseProtocol {

    private static final String TAG = GetLiveRoomInfoProtocol.class.getSimpleName();
    private String id;
    private String op;

    public GetLiveRoomInfoProtocol(String id, String op) {
        this.id = id;
        this.op = op;
    }

    @Override
    String getUrl() {
        return "http://api.example/app/yh_cy_fmuser_op_1_0";
    }

    @Override
    void onReqFailure(Response response, Exception e) {

    }

    /**
     * Audience entries from each successful reply are appended, and nothing in this class clears
     * the list, so it holds the entries of every success on this instance.
     */
    List<J_Friend> mJ_friends = new ArrayList<>();

    /** The room details of the last success (null until then). */
    J_Room mJ_room;

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "body:" + result);
            JSONObject object = new JSONObject(result);
            J_Room room = new J_Room();
            room.setId(id);
            room.setIndex_img(object.getString("back_img"));
            if (object.has("voice_url"))
                room.setVoice_url(object.getString("voice_url"));
            if (object.has("live_url"))
                room.setLive_url(object.getString("live_url"));
            room.setIs_video(object.getString("is_video"));
            room.getJ_friend().setId(object.getString("zb_userid"));
            room.getJ_friend().setHead_img(object.getString("zb_headimg"));
            room.getJ_friend().setName(object.getString("zb_nic"));
            room.setIs_gz(object.getString("is_gz"));
            room.setTitle(object.getString("zb_title"));
            room.setGift(object.getString("zb_jf"));
            // mJ_room is replaced only after every required room key has been read. A missing key
            // such as zb_title makes getString throw a JSONException first, which leaves the
            // previous room in place. voice_url and live_url are set only when present.
            mJ_room = room;
            // The room is already stored at this point, so a bad audience entry stops the loop
            // with the room updated and only the entries before it added.
            if (object.has("audiencelist")) {
                JSONArray array = object.getJSONArray("audiencelist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    J_Friend f = new J_Friend();
                    f.setId(obj.getString("id"));
                    f.setName(obj.getString("name"));
                    f.setHead_img(obj.getString("headImage"));
                    mJ_friends.add(f);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RequestBody getRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("lts_id", id);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("op", op);
        // the session id is left out of the log
        LogUtils.d(TAG, "getRequestBody: lts_id=" + id + ", op=" + op);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }
}
