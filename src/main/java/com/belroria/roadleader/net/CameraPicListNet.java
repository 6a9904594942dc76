/*
 * Fetches the latest picture list of one highway camera for a user. execute() POSTs userid and cid
 * as JSON to luba_gslk_campic on the app host. A reply with result 0 and a non-empty list becomes
 * ResEntity objects posted with event 1040. An empty list, a refusal, a transport or HTTP error,
 * or unparsable JSON all post 1041 with no object.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ResEntity;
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
 * Loads the latest pictures of one highway camera. Posts 1040 with the pictures (url "u", thumb
 * "tu", time "t"), or 1041 when the camera has none or the request fails.
 */
public class CameraPicListNet extends BaseProtocol {

    private String TAG = CameraPicListNet.class.getSimpleName();
    private String uid;
    private String cid;

    public CameraPicListNet(String uid, String cid) {
        this.uid = uid;
        this.cid = cid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null uid or cid removes that key from the body under Android's org.json.
            jsonObject.put("userid", uid);
            jsonObject.put("cid", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_campic";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // e is null when this is called with an HTTP error status? No: an HTTP error status
        // arrives with an IOException describing the code, while a transport error arrives with a
        // null response.
        LogUtils.d(TAG, "onReqFailure: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1041);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "body: " + body);
            JSONObject json = new JSONObject(body);
            JSONArray array = json.optJSONArray("list");
            // All three conditions must hold: result 0, a list present, and at least one entry; an
            // empty list posts 1041, unlike AnchorOpenNet, which posts success with an empty list.
            if (json.optInt("result", -1) == 0 && array != null && array.length() > 0) {
                List<ResEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A list entry that is not an object gives null here, and the exception that
                    // follows sends 1041 for the whole reply.
                    JSONObject object = array.optJSONObject(i);
                    ResEntity entity = new ResEntity();
                    // optString turns a missing u, tu or t into an empty string.
                    entity.setU(object.optString("u"));
                    entity.setTu(object.optString("tu"));
                    entity.setT(object.optString("t"));
                    list.add(entity);
                }
                baseEvent.setObject(list);
                baseEvent.setEventId(1040);
            } else {
                baseEvent.setEventId(1041);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse exception posts 1041 with no object.
            baseEvent.setEventId(1041);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
