/*
 * Sends a user's name, mb and addr as a JSON POST body to a fixed path appended to getHost(), and
 * reports the outcome on the EventBus as a BaseEvent. getRequestBody copies the four constructor
 * strings into the body unchanged. onReqSuccess posts id 10350 with the server's msg when result
 * is 0. A non-zero result, an unreadable reply or a transport failure in onReqFailure all post
 * 10351.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购修改用户地址
 * 通过post方式联网请求
 */
public class GetOneBuyModifyUserAddressNet extends BaseProtocol {
    private static final String TAG = GetOneBuyModifyUserAddressNet.class.getSimpleName();
    private String userid,name,mb,addr;

    public GetOneBuyModifyUserAddressNet(String userid,String name,String mb,String addr){
        this.userid = userid;
        this.name = name;
        this.mb = mb;
        this.addr = addr;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("name",name);
            jsonObject.put("mb",mb);
            jsonObject.put("addr",addr);
        } catch (JSONException e) {
            // A JSONException is only logged, so the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae31";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        // Transport failures carry no msg, only the failure id.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10351);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
            try {
                // OkHttp lets a response body be read only once, so this string is the only copy
                // of the reply used below.
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 when result is missing or not numeric, so a reply such as
                // {"msg":"ok"} with no result key counts as success.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    String msg = jsonObject.optString("msg");
                    baseEvent.setMsg(msg);
                    baseEvent.setEventId(10350);
                }else{
                    baseEvent.setEventId(10351);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                // Any exception, such as a non-JSON body, still posts the failure id, so a waiting
                // subscriber always receives an event.
                e.printStackTrace();
                baseEvent.setEventId(10351);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
