/*
 * Fetches the one-buy draw calculation for an id from getHost plus "lwae14" and posts it on the
 * default EventBus. The body carries the user id, a token and the id. On a zero result, Gson maps
 * the whole reply into a OneBuyCalculationResultEntity. The code then reads the nested summary
 * object separately and copies three of its values onto that entity before posting id 10311. Any
 * other outcome posts 10312 with no message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyCalculationResultEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元购计算结果
 */

public class GetOneBuyCalculationResultNet extends BaseProtocol {

    private static final String TAG = GetOneBuyCalculationResultNet.class.getSimpleName();

    private String userid;
    private int id;

    public GetOneBuyCalculationResultNet(String userid, int id) {

        this.userid = userid;
        this.id = id;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae14";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10312);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int resultCode = resJson.optInt("result");

            if (0 == resultCode) {
                // Gson fills the entity from the full reply first, and the setters below then
                // overwrite its summary fields. If "rsum" is missing, getJSONObject throws and the
                // catch posts 10312 instead of a partial result.
                OneBuyCalculationResultEntity calculationResult = new Gson().fromJson(result, OneBuyCalculationResultEntity.class);
                // the summary values come in the nested "rsum" object
                JSONObject rsum = resJson.getJSONObject("rsum");
                // Missing keys inside rsum read as 0. For example, rsum
                // {"sumdata":900,"allcount":40,"remainder":5} sets sumdata 900, allcount 40 and
                // remainder 5 on the entity. sumdata is read as a long so values beyond the int
                // range survive.
                long sumdata = rsum.optLong("sumdata");

                calculationResult.setSumdata(sumdata);
                calculationResult.setAllcount(rsum.optInt("allcount"));
                calculationResult.setRemainder(rsum.optInt("remainder"));
                baseEvent.setEventId(10311);
                baseEvent.setObject(calculationResult);
            } else {
                baseEvent.setEventId(10312);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10312);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
