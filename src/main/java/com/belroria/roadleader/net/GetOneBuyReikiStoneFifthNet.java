/*
 * Sends a classes value for the user and reports the server's message on the EventBus, rather than
 * a parsed entity. The body holds userid, a literal token string and classes. onReqSuccess copies
 * classes into the event position and sets msg on both result branches: id 10293 for result 0 and
 * 10294 otherwise. When the reply cannot be read or parsed, and in onReqFailure, 10294 is posted
 * with no msg.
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
 * 一币购灵石接口
 * 通过post方式联网请求
 */
public class GetOneBuyReikiStoneFifthNet extends BaseProtocol {
    private static final String TAG = GetOneBuyReikiStoneFifthNet.class.getSimpleName();
    private String userid;
    /**
     * classes is both sent to the server and returned as the event position.
     */
    private int classes;
    public GetOneBuyReikiStoneFifthNet( String userid, int classes){
        this.userid = userid;
        this.classes = classes;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token","token");
            jsonObject.put("classes",classes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae05";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10294);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // Set before parsing, so the catch path's failure event also carries classes. onReqFailure
        // does not set it.
        baseEvent.setPosition(classes);
            try {
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // A missing or non-numeric result reads as 0 and counts as success.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    // optString returns an empty string when msg is absent, so the event's msg is
                    // a string, not null, on both branches.
                    String msg = jsonObject.optString("msg");
                    baseEvent.setEventId(10293);
                    baseEvent.setMsg(msg);
                }else{
                    // The failure branch keeps the server's msg as well, so the receiver can show
                    // why the request was refused.
                    String msg = jsonObject.optString("msg");
                    baseEvent.setEventId(10294);
                    baseEvent.setMsg(msg);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                // Reading or parsing errors post 10294 without any msg.
                e.printStackTrace();
                baseEvent.setEventId(10294);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
