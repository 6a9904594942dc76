/*
 * Reports an operation code op for a point identified by pd_id to the server named by J_Config,
 * not getHost, and publishes the outcome as a LiveRoomEntity on the default EventBus. The
 * constructor creates that entity with its state set to op, and both response paths reuse the same
 * instance. They set result 0 and post 7036 when the body parses, or result 1 and post 7037 on a
 * transport or parse failure. When the reply has a "user" array, each element becomes a
 * FriendEntity in the entity's friend list.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.LiveRoomEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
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

/**
 * 上报点状态
 * yh_cy_pduser_op_1_0.do
 */
public class RefreshInterphoneMarkerNet extends BaseProtocol {
    private String TAG = RefreshInterphoneMarkerNet.class.getSimpleName();
    private String id;
    private int op;

    /**
     * One entity per request object; the result and friend list written by the latest response are
     * what subscribers receive.
     */
    private LiveRoomEntity liveRoomEntity;

    public RefreshInterphoneMarkerNet(String id, int op) {
        this.id = id;
        this.op = op;
        liveRoomEntity = new LiveRoomEntity();
        liveRoomEntity.setState(op);
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Session id and c_s are read from the J_Config singleton when the body is built, not
            // when the constructor ran; c_s goes out as a string, op as a number, and type as the
            // string "1".
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("pd_id", id);
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            jsonObject.put("op", op);
            jsonObject.put("type", "1");
            LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "yh_cy_pduser_op_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        liveRoomEntity.setResult(1);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7037);
        baseEvent.setObject(liveRoomEntity);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess body=" + body);
            // parseJson throws JSONException for a body that is not a JSON object, and the catch
            // below turns that into result 1 and event 7037.
            parseJson(body);
        } catch (Exception e) {
            e.printStackTrace();
            liveRoomEntity.setResult(1);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7037);
            baseEvent.setObject(liveRoomEntity);
            EventBus.getDefault().post(baseEvent);
        }
    }

    private void parseJson(String response) throws JSONException {
        JSONObject j_response = new JSONObject(response);
        // No "result" field is checked, so any body that parses as a JSON object is reported as
        // success (7036).
        if (j_response.has("user")) {
            List<FriendEntity> friends = new ArrayList<>();
            // If "user" is present but not an array, optJSONArray returns null and array.length()
            // throws a NullPointerException, which onReqSuccess catches and reports as 7037.
            JSONArray array = j_response.optJSONArray("user");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                FriendEntity j_friend = new FriendEntity(obj);
                friends.add(j_friend);
            }
            // Without a "user" key this setter is never called, so the entity keeps whatever
            // friend list it already had.
            liveRoomEntity.setmJ_friends(friends);
        }
        liveRoomEntity.setResult(0);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7036);
        baseEvent.setObject(liveRoomEntity);
        EventBus.getDefault().post(baseEvent);
    }


}
