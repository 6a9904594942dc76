/*
 * Asks the app server to open a live room for a user, sending the room type, topic and cover as
 * JSON. execute() posts the body built in getRequestBody to the fm_lw_4103 path on the app host.
 * On a reply with result 0, the returned list is parsed into FMBeans and posted as 8137. Every
 * other outcome posts 8138, carrying the server's "des" text only when the server itself refused.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an anchor's video (type 1) or audio (type 2) live room with its topic and cover, once the
 * push stream is known. Success posts 8137 with the room as a station list, anything else 8138.
 */
public class AnchorOpenNet extends BaseProtocol {
    private String TAG = AnchorOpenNet.class.getSimpleName();
    private String userid;
    private int type;
    private String topic;
    private String cover;

    public AnchorOpenNet(String userid, int type, String topic, String cover) {
        this.userid = userid;
        this.type = type;
        this.topic = topic;
        this.cover = cover;
    }

    @Override
    protected RequestBody getRequestBody() {
        // With Android's org.json, putting a null value removes the key, so a null topic or cover
        // is left out of the body instead of being sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            jsonObject.put("topic", topic);
            jsonObject.put("cover", cover);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        // getHost ends with a separator, so the path is appended directly.
        return getHost() + "fm_lw_4103";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Transport and HTTP failures post 8138 without a message, unlike a refusal from the
        // server.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8138);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // A missing result reads as -1 and is treated as a refusal; des becomes an empty
            // string when it is absent.
            if (resJson.optInt("result", -1) == 0) {
                ArrayList<FMBean> fmList = new ArrayList<>();
                JSONArray array = resJson.optJSONArray("list");
                // A missing list still counts as success and posts 8137 with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    fmList.add(FMBean.fromJson(array.optJSONObject(i)));
                }
                baseEvent.setObject(fmList);
                baseEvent.setEventId(8137);
            } else {
                baseEvent.setEventId(8138);
                baseEvent.setMsg(resJson.optString("des"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8138);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
