/*
 * Requests the user's own book library and reports the result on the default EventBus rather than
 * returning it. The user id is wrapped in a JSON body and sent to getHost plus "lwfm05". Then one
 * of the two BaseProtocol callbacks posts a single BaseEvent. Id 10255 carries a BookListEntity
 * parsed with Gson, and 10256 carries a failure message, either the server's "msg" or the fixed
 * text.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookListEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的书库
 */

public class GetMyLibraryListNet extends BaseProtocol {

    private static final String TAG = GetMyLibraryListNet.class.getSimpleName();

    private String userid;

    public GetMyLibraryListNet(String userid){

        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        // If put throws, the exception is only printed and the request still goes out with the
        // fields added so far.
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm05";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10256);
        baseEvent.setMsg("获取我的书库失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // A failure while reading the body or building the JSONObject falls through to the
            // catch, which still posts 10256.
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // A reply with no numeric "result" reads as 0 here and is handled as a success.
            int resultCode = resJson.optInt("result");
            if (0 == resultCode) {

                // Gson parses the re-serialized JSONObject, not the raw string, so the entity sees
                // the same fields org.json accepted.
                BookListEntity bookListEntity = new Gson().fromJson(resJson.toString(),BookListEntity.class);

                baseEvent.setEventId(10255);
                baseEvent.setObject(bookListEntity);

            } else {
                baseEvent.setEventId(10256);
                baseEvent.setMsg(resJson.optString("msg", "获取我的书库失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10256);
            baseEvent.setMsg("获取我的书库失败");
            EventBus.getDefault().post(baseEvent);
        }

    }
}
