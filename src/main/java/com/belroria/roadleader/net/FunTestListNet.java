/*
 * Requests one page of up to 15 items for userid and publishes it as a FunTestListBean over
 * EventBus. Paging works by cursor: the caller passes maxId and minId, and getRequestBody sends
 * either a first-page marker or the minId to continue from. Success posts 8173 with the parsed
 * bean, and a failed read posts 8174.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.FunTestListBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FunTestListNet extends BaseProtocol {
    /**
     * These request fields are fixed: is_filtration 0, cType 1 and a page size of 15. Nothing
     * outside the class can change them.
     */
    private int is_filtration = 0;
    private int cType = 1;
    private int minId;
    private int maxId;
    private int limit = 15;
    private String userid;

    @Override
    String getUrl() {
        return "http://api.server.example:8080/lw4501";
    }

    public FunTestListNet(String userid, int maxId, int minId) {
        this.userid = userid;
        this.maxId = maxId;
        this.minId = minId;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("cType", cType);
            // Both ids at zero mean a first load, which is sent as maxId 0. Any other pair sends
            // only minId, and the maxId passed in is dropped. Example: (maxId 0, minId 0) gives
            // {"maxId":0}, and (maxId 50, minId 31) gives {"minId":31}.
            if (maxId == 0 && minId == 0) {
                jsonObject.put("maxId", maxId);
            } else {
                jsonObject.put("minId", minId);
            }
            jsonObject.put("limit", limit);
            jsonObject.put("is_filtration", is_filtration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8174);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String resultJson = response.body().string();
            FunTestListBean entity = new Gson().fromJson(resultJson, FunTestListBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8173);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8174);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
