/*
 * Fetches a page of traffic-camera vote entries for a location and reports it through EventBus.
 * The constructor fixes the query: session id, coordinates, type and paging cursor. getRequestBody
 * serialises those six values into a JSON body, and the success hook parses the whole reply with
 * Gson into TrafficCameraVoteListEntity. 7034 follows a reply that parses as JSON, with the entity
 * attached only when rc is "0". 7035 covers transport failure, unreadable bodies and malformed
 * JSON.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.TrafficCameraVoteListEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficCameraVoteNet extends BaseProtocol {
    private String sid;
    private String lat;
    private String lon;
    private int type;
    private int start_id;//上次返回返来的id，如第一次传0
    private int sum;//每页显示多少个

    @Override
    String getUrl() {
        return "http://camera.roadapp.example/rooodad/get_cameratplb_1_0.do";
    }
    public TrafficCameraVoteNet(String sid, String lat, String lon, int type, int start_id, int sum) {
        this.sid = sid;
        this.lat = lat;
        this.lon = lon;
        this.type = type;
        this.start_id = start_id;
        this.sum = sum;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid",sid);
            jsonObject.put("lat",lat);
            jsonObject.put("lon",lon);
            jsonObject.put("type",type);
            jsonObject.put("start_id",start_id);
            jsonObject.put("sum",sum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String res = response.body().string();
            JSONObject resJson = new JSONObject(res);
            // optString gives an empty string when rc is absent, so that case fails the check
            // below.
            String rc = resJson.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            // The id is set before the rc check, so a non-zero rc still posts 7034, only with no
            // object attached; subscribers must test the object for null.
            baseEvent.setEventId(7034);
            if (rc.equals("0")) {
                TrafficCameraVoteListEntity voteListEntity = new Gson().fromJson(res, TrafficCameraVoteListEntity.class);
                baseEvent.setObject(voteListEntity);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7035);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7035);
            EventBus.getDefault().post(baseEvent);
        }
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7035);
        EventBus.getDefault().post(baseEvent);
    }
}
