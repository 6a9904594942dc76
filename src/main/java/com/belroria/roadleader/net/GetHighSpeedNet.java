/*
 * Queries the lwzhgs01 endpoint for a user and a province, naming the province both by name and by
 * numeric id, and reports the reply via the EventBus. getRequestBody writes userid, prov_name and
 * prov_id into one JSON object. When result is 0, onReqSuccess posts a HighSpeedEntity built by
 * Gson with id 10217. Every other path, including onReqFailure, posts id 10218 without an object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighSpeedEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighSpeedNet extends BaseProtocol {
    private String TAG = GetHighSpeedNet.class.getSimpleName();
    private String userid;
    private String prov_name;
    private int prov_id;

    /**
     * @param prov_name 省名字
     * @param prov_id 省ID
     */
    public GetHighSpeedNet(String userid, String prov_name, int prov_id) {
        this.userid = userid;
        this.prov_name = prov_name;
        this.prov_id = prov_id;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("prov_name", prov_name);
            jsonObject.put("prov_id", prov_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs01";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10218);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // With a body like {"result":0,...} the status is 0 and the Gson branch runs. With
            // {"result":-1} only 10218 is set. An unparseable body throws from the JSONObject
            // constructor, and the catch block posts 10218 instead.
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                Gson gson = new Gson();
                HighSpeedEntity entity = gson.fromJson(result, HighSpeedEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10217);
            } else {
                baseEvent.setEventId(10218);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10218);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
