/*
 * Sends a receive request for a red packet identified by rcID and rbID on behalf of a user. It
 * posts event 9005 carrying the amount on success, or 9006 on any failure, through the default
 * EventBus. The tag from the four-argument constructor is copied onto the success event; the
 * three-argument constructor leaves it null, so that event's tag is then null.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收红包
 */
public class ReceiveRedPacketProtocol extends BaseProtocol {
    private String userid;
    private int rcID;
    private int rbID;
    /**
     * Read only in onReqSuccess and only for the 9005 event; failure events never carry it.
     */
    private String tag;

    /**
     * @param userid
     * @param rcID   接口所用
     * @param rbID
     */
    public ReceiveRedPacketProtocol(String userid, int rcID, int rbID) {
        this.userid = userid;
        this.rcID = rcID;
        this.rbID = rbID;
    }

    public ReceiveRedPacketProtocol(String userid, int rcID, int rbID,String tag) {
        this.userid = userid;
        this.rcID = rcID;
        this.rbID = rbID;
        this.tag = tag;
    }

    @Override
    String getUrl() {
        return getHost() + "fm_receive_lkhb";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "TOKEN_PLACEHOLDER");
            jsonObject.put("userid", userid);
            jsonObject.put("rcID", rcID);
            jsonObject.put("rbID", rbID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(9006);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            // Logs under the literal tag "BaseProtocol" because this class defines no TAG field of
            // its own.
            LogUtils.d("BaseProtocol", "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result = resJson.optInt("result");
            if (0 == result) {
                // The amount is boxed as a Double; with no "money" key, or one that cannot be read
                // as a number, optDouble returns 0.0, so subscribers can receive 9005 with 0.0.
                baseEvent.setObject(resJson.optDouble("money", 0d));
                baseEvent.setTag(tag);
                baseEvent.setEventId(9005);
            } else {
                baseEvent.setEventId(9006);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(9006);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
