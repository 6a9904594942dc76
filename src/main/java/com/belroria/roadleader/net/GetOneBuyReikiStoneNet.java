/*
 * Fetches the user's ReikiStone data, sending only userid and a literal token string, and posts
 * the parsed OneBuyReikiStoneEntity on the EventBus. onReqSuccess maps result 0 to id 10291 with
 * the entity attached. A non-zero result, an exception while reading or parsing, and onReqFailure
 * all post 10292 without an entity.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyReikiStoneEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购获取灵石信息
 * 通过post方式联网请求
 */
public class GetOneBuyReikiStoneNet extends BaseProtocol {
    private static final String TAG = GetOneBuyReikiStoneNet.class.getSimpleName();
    private String userid;
    public GetOneBuyReikiStoneNet( String userid){
        this.userid = userid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            // The body has just these two keys, so the reply depends only on userid.
            jsonObject.put("token","token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae04";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10292);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
            try {
                // OkHttp allows a single read of the body, so json is kept for both the result
                // check and Gson.
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 for a missing or non-numeric result, which is handled as
                // success.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    // Gson maps the whole reply into the entity, which is attached only on this
                    // branch.
                    OneBuyReikiStoneEntity oneBuyReikiStoneEntity = new Gson().fromJson(json, OneBuyReikiStoneEntity.class);
                    baseEvent.setObject(oneBuyReikiStoneEntity);
                    baseEvent.setEventId(10291);
                }else{
                    baseEvent.setEventId(10292);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                // Parsing or reading errors end in 10292, the same id used by onReqFailure.
                e.printStackTrace();
                baseEvent.setEventId(10292);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
