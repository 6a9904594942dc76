/*
 * Sends an op code for one live room and reports the outcome as a single LiveRoomEntity on the
 * EventBus. The constructor creates that entity and stamps it with op. getRequestBody builds the
 * JSON from the J_Config session plus the room id and op. Exactly one of the two callbacks then
 * sets result to 0 for a parsed reply or 1 for any failure, and posts that same instance.
 * Subscribers tell outcomes apart by the result field, while state echoes the op that was
 * requested.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JoinLiveRoomNet extends BaseProtocol {
    private String TAG = JoinLiveRoomNet.class.getSimpleName();
    private String id;
    private int op;
    private LiveRoomEntity liveRoomEntity;

    public JoinLiveRoomNet(String id, int op) {
        this.id = id;
        this.op = op;
        // Created once per instance, so every post from this object carries the same entity; the
        // state set here lets subscribers match a reply to the op they asked for.
        liveRoomEntity = new LiveRoomEntity();
        liveRoomEntity.setState(op);
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("pd_id", id);
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            jsonObject.put("op", op);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body string is taken before sid is removed, so the request still carries the session
        // and only the logged copy loses it.
        String json = jsonObject.toString();
        // the session id is kept out of the log
        jsonObject.remove("sid");
        LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() +"yh_cy_pduser_op_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        liveRoomEntity.setResult(1);
        EventBus.getDefault().post(liveRoomEntity);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // Any read or parse error, including a JSONException thrown out of parseJson, lands in
            // the catch below and is posted as result 1.
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess body=" + body);
            parseJson(body);
        } catch (Exception e) {
            e.printStackTrace();
            liveRoomEntity.setResult(1);
            EventBus.getDefault().post(liveRoomEntity);
        }
    }


    private void parseJson(String body) throws JSONException {
        JSONObject object = new JSONObject(body);
        // The friend list is set only when the reply has a user key; without it the entity is
        // still posted with result 0 and no friends.
        if (object.has("user")) {
            List<FriendEntity> friends = new ArrayList<FriendEntity>();
            JSONArray array = object.optJSONArray("user");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                friends.add(new FriendEntity(obj));
            }
            liveRoomEntity.setmJ_friends(friends);
        }
        liveRoomEntity.setResult(0);
        EventBus.getDefault().post(liveRoomEntity);

    }

}
