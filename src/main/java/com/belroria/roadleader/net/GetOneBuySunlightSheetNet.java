/*
 * Submits a user's review of an item, with score, comment text, picture list, item id and good
 * name, and reports the outcome on the default EventBus. The picture strings are copied one by one
 * into a JSON array inside the body. A result of 0 maps the reply into an
 * OneBuySunlightSheetEntity and posts it with id 10309. Transport failure, a non-zero result and
 * any exception all post 10310 with no object.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuySunlightSheetEntity;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuySunlightSheetNet extends BaseProtocol {

    private static final String TAG = GetOneBuySunlightSheetNet.class.getSimpleName();
    private String userid;
    private String score;
    private String comm;
    private List<String> pics;
    private String id;
    private String goodname;

    public GetOneBuySunlightSheetNet(String userid, String score, String comm, List<String> pics, String id, String goodname) {
        this.userid = userid;
        this.score = score;
        this.comm = comm;
        this.pics = pics;
        this.id = id;
        this.goodname = goodname;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // score is a String field, so it goes into the JSON as a string value, not a number.
            jsonObject.put("score", score);
            jsonObject.put("comm", comm);
            JSONArray jsonArray = new JSONArray();
            // pics must not be null, because size() is called on it; an empty list yields
            // "pics":[] in the body.
            for (int i = 0; i < pics.size(); i++) {
                jsonArray.put(pics.get(i));
            }
            // If a put throws, the catch below still lets the request go out with only the keys
            // added before the failure.
            jsonObject.put("pics", jsonArray);
            jsonObject.put("id", id);
            jsonObject.put("goodname", goodname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae13";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10310);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // A missing or non-numeric "result" reads as 0 through optInt, so such a reply takes
            // the success branch and goes to Gson.
            if (jsonObject.optInt("result") == 0){
                OneBuySunlightSheetEntity oneBuySunlightSheetEntity = new Gson().fromJson(string, OneBuySunlightSheetEntity.class);
                baseEvent.setObject(oneBuySunlightSheetEntity);
                baseEvent.setEventId(10309);
            }else {
                baseEvent.setEventId(10310);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10310);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
