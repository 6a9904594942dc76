/*
 * Sends a user id with a ulevel number and publishes the reply on the default EventBus. The body
 * carries these two values and no token. When result is 0, the full reply is mapped by Gson into
 * an OneBuyUpgradeBean and posted with id 10327. Transport failure, a non-zero result and any
 * exception while reading or parsing each post 10328 with no object attached.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.OneBuyUpgradeBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyUpgradeNet extends BaseProtocol {

    private static final String TAG = GetOneBuyUpgradeNet.class.getSimpleName();
    private String userid;
    private int ulevel;

    /**
     * ulevel is sent unchanged as a JSON number; this class does not check its range.
     */
    public GetOneBuyUpgradeNet(String userid, int ulevel) {
        this.userid = userid;
        this.ulevel = ulevel;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("ulevel", ulevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae29";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10328);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // A reply with no result key also passes this test, because optInt falls back to 0.
            if (jsonObject.optInt("result") == 0) {
                OneBuyUpgradeBean oneBuyUpgradeBean = new Gson().fromJson(string, OneBuyUpgradeBean.class);
                baseEvent.setObject(oneBuyUpgradeBean);
                baseEvent.setEventId(10327);
            }else{
                baseEvent.setEventId(10328);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Read, parse and mapping errors all end here and become the 10328 failure event, so
            // listeners need handle only these two ids.
            e.printStackTrace();
            baseEvent.setEventId(10328);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
