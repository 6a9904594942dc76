/*
 * Fetches the details of one event for a user and publishes them on EventBus as an
 * EventDetailEntity. The body carries userid, eventid and the numeric req value, and the URL is
 * getHost() plus a fixed path. No result code is checked: any body that parses as JSON and builds
 * an entity posts 7020, with the entity as the event object. Anything that throws along the way,
 * such as an unreadable body, bad JSON or a failing entity constructor, posts 7021, and so does a
 * failed request.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.EventDetailEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailNet extends BaseProtocol {
    private String TAG = EventDetailNet.class.getSimpleName();
    private String userid;
    private String eventid;
    private int req;

    public EventDetailNet(String userid, String eventid, int req) {
        this.userid = userid;
        this.eventid = eventid;
        this.req = req;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("eventid", eventid);
            jsonObject.put("req", req);
            LogUtils.d(TAG, "json=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_eventdetail";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure =" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7021);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body is read once into a string because an OkHttp response body can only be
            // consumed once. The same text is then both logged and parsed.
            String s = response.body().string();
            LogUtils.d(TAG, "onReqSuccess =" + s);
            JSONObject jsonObject=new JSONObject(s);
            if (response != null) {
                EventDetailEntity eventDetailEntity = new EventDetailEntity(jsonObject);
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(eventDetailEntity);
                baseEvent.setEventId(7020);
                EventBus.getDefault().post(baseEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Exception =" + e);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7021);
            EventBus.getDefault().post(baseEvent);
        }

    }
}
