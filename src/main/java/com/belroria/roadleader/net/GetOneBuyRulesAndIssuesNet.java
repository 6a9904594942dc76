/*
 * Requests content selected by act for the user and posts the parsed OneBuyRulesAndIssuesEntity on
 * the EventBus. The body holds only userid and act, with no token key. type is never sent;
 * onReqSuccess stores it as the event position so the receiver can match the reply to its request.
 * Result 0 gives id 10352 with the entity, and everything else gives 10353.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyRulesAndIssuesEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购获得规则和问题解决方案
 * 通过post方式联网请求
 */
public class GetOneBuyRulesAndIssuesNet extends BaseProtocol {
    private static final String TAG = GetOneBuyRulesAndIssuesNet.class.getSimpleName();
    private String userid,act;
    /**
     * type is used only as the event position and is not part of the request.
     */
    private int type;
    public GetOneBuyRulesAndIssuesNet( String userid,String act,int type){
        this.userid = userid;
        this.act = act;
        this.type = type;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            // Android's JSONObject.put removes a key whose value is null, so a null act leaves act
            // out of the body.
            jsonObject.put("act",act);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae30";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10353);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // Set before the try so the catch path's failure event also carries type. onReqFailure
        // does not set a position.
        baseEvent.setPosition(type);
            try {
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 for a missing or non-numeric result, so such a reply counts as
                // success.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    // Gson maps the whole reply into the entity. The JSONObject is used only to
                    // read result.
                    OneBuyRulesAndIssuesEntity oneBuyRulesAndIssuesEntity = new Gson().fromJson(json, OneBuyRulesAndIssuesEntity.class);
                    baseEvent.setEventId(10352);
                    baseEvent.setObject(oneBuyRulesAndIssuesEntity);
                }else{
                    baseEvent.setEventId(10353);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                e.printStackTrace();
                // Read or parse errors post 10353 with type still attached as the position.
                baseEvent.setEventId(10353);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
