/*
 * Runs a query of a given type for the user and posts the parsed OneBuyRealTimeQueryEntity on the
 * EventBus. The body sends userid, a literal token string and type. page is not sent; onReqSuccess
 * only copies it into the event position, so the receiver gets back the page it passed in. Result
 * 0 gives id 10354 with the entity, and anything else gives 10355.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyRealTimeQueryEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购实时查询接口
 * 通过post方式联网请求
 */
public class GetOneBuyRealTimeQueryNet extends BaseProtocol {
    private static final String TAG = GetOneBuyRealTimeQueryNet.class.getSimpleName();
    /**
     * type goes into the request body, while page is used only as the event position in
     * onReqSuccess.
     */
    private int type,page;
    private String userid;
    public GetOneBuyRealTimeQueryNet( String userid,int type,int page){
        this.userid = userid;
        this.type = type;
        this.page = page;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token","token");
            // Only these three keys form the body, so the server sees the same request for any
            // page value.
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae32";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10355);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // Set before the try so the failure event from the catch also carries page. onReqFailure
        // leaves position unset.
        baseEvent.setPosition(page);
            try {
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // optInt gives 0 when result is missing or not a number, which takes the success
                // branch.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    // Gson parses the entire reply into the entity. The JSONObject is used only
                    // for result.
                    OneBuyRealTimeQueryEntity oneBuyRealTimeQueryEntity  = new Gson().fromJson(json, OneBuyRealTimeQueryEntity.class);
                    baseEvent.setEventId(10354);
                    baseEvent.setObject(oneBuyRealTimeQueryEntity);
                }else{
                    baseEvent.setEventId(10355);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                // A non-JSON or unreadable reply still posts 10355 with the page position already
                // set.
                e.printStackTrace();
                baseEvent.setEventId(10355);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
