/*
 * Places an order. It sends userid, id-to-num pairs held in a Bundle, an addr and two integer
 * amounts, coin and cash, as JSON, then posts the parsed OneBuyOrderEntity on the EventBus.
 * getRequestBody turns each Bundle entry into one {id, num} object of the list array. onReqSuccess
 * maps result 0 to id 10323 with the entity. Every other outcome, including onReqFailure, posts
 * 10324.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyOrderEntity;

import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购确认下单
 * 通过post方式联网请求
 */
public class GetOneBuyOrderNet extends BaseProtocol {
    private static final String TAG = GetOneBuyOrderNet.class.getSimpleName();
    private String userid, addr;
    /**
     * Keys are the ids and values are the quantities. The constructor keeps the reference, so
     * entries changed before the body is built are the ones sent.
     */
    private Bundle list;
    private int coin, cash;


    public GetOneBuyOrderNet(String userid, Bundle list, String addr, int coin, int cash) {
        this.userid = userid;
        this.list = list;
        this.addr = addr;
        this.coin = coin;
        this.cash = cash;
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            JSONArray jsonArray = new JSONArray();
            // list must not be null, since keySet() would throw a NullPointerException that the
            // JSONException catch does not handle. An empty Bundle produces "list":[].
            Set<String> strings = list.keySet();
            for (String id : strings) {
                JSONObject js = new JSONObject();
                js.put("id", id);
                // For example, a Bundle entry "12" mapped to 2 becomes {"id":"12","num":2}. The id
                // is always a string, and num keeps whatever type was stored in the Bundle.
                js.put("num", list.get(id));
                jsonArray.put(js);
            }
            jsonObject.put("list", jsonArray);
            jsonObject.put("addr", addr);
            jsonObject.put("coin", coin);
            // coin and cash are ints, so they are sent as JSON numbers exactly as the caller
            // passed them.
            jsonObject.put("cash", cash);
        } catch (JSONException e) {
            // If a put fails partway, later keys such as addr, coin and cash are missing from the
            // body that is still sent.
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae20";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10324);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 for a missing or non-numeric result, so that reply is treated as a
            // placed order.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                // Gson maps the full reply into the entity. The entity is attached only on this
                // success path.
                OneBuyOrderEntity oneBuyOrderEntity = new Gson().fromJson(json, OneBuyOrderEntity.class);
                baseEvent.setObject(oneBuyOrderEntity);
                baseEvent.setEventId(10323);
            } else {
                baseEvent.setEventId(10324);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Unreadable or non-JSON replies also post 10324, so the caller never waits on an
            // order with no event.
            e.printStackTrace();
            baseEvent.setEventId(10324);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
