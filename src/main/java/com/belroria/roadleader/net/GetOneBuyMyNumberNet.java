/*
 * Requests the user's number data, keyed either by an integer oid or by a string aid, and posts
 * the parsed OneBuyMyNumberEntity on the EventBus. The constructor used decides the body:
 * getRequestBody sends oid when it is not -1, and aid otherwise. type never reaches the server;
 * onReqSuccess only copies it into the event's position. Success is id 10303 with the entity, and
 * failure is 10304.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyMyNumberEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购获取我的号码信息
 * 通过post方式联网请求
 */
public class GetOneBuyMyNumberNet extends BaseProtocol {
    private static final String TAG = GetOneBuyMyNumberNet.class.getSimpleName();
    private String userid;
    /**
     * -1 means no oid was given. The aid constructor leaves it at -1, so those requests take the
     * aid branch.
     */
    private int oid = -1, type;
    private String aid;

    public GetOneBuyMyNumberNet(String userid, int oid, int type) {
        this.userid = userid;
        this.oid = oid;
        this.type = type;
    }

    public GetOneBuyMyNumberNet(String userid, String aid, int type) {
        this.userid = userid;
        this.aid = aid;
        this.type = type;
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // For example, new GetOneBuyMyNumberNet(u, 7, 1) sends
            // {"userid":u,"token":"token","oid":7}, while the aid constructor with "A9" sends
            // "aid":"A9". Passing oid -1 also takes the aid branch, with aid null, and Android's
            // JSONObject.put removes a key whose value is null.
            if (oid != -1) {
                jsonObject.put("oid", oid);
            }else {
                jsonObject.put("aid", aid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae10";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10304);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // Set before the try so the failure event from the catch also carries type. onReqFailure
        // does not set a position.
        baseEvent.setPosition(type);
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            int result = jsonObject.optInt("result");
            if (result == 0) {
                // Gson parses the whole reply again into the entity. The JSONObject above is used
                // only to read result.
                OneBuyMyNumberEntity oneBuyMyNumberEntity = new Gson().fromJson(json, OneBuyMyNumberEntity.class);
                baseEvent.setObject(oneBuyMyNumberEntity);
                baseEvent.setEventId(10303);
            } else {
                baseEvent.setEventId(10304);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A parse error or an unreadable body still ends in the failure id 10304, with no
            // object attached.
            e.printStackTrace();
            baseEvent.setEventId(10304);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
