/*
 * Requests a list from the lwzhgs03 endpoint for a user id, a gps string and a province, and
 * returns it only by posting to the EventBus. The request body uses the same keys as
 * GetHighLiveListNet: userid, token, gps and prov. The reply is accepted when its result field is
 * 0; Gson then maps it onto HighPicListEntity, which is posted with id 10223. Any other outcome
 * posts id 10224 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighPicListEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighPicListNet extends BaseProtocol {
    private String TAG = GetHighPicListNet.class.getSimpleName();
    private String userid;
    private String gps;
    private String prov;

    public GetHighPicListNet(String userid, String gps, String prov) {
        this.userid = userid;
        this.gps = gps;
        this.prov = prov;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("gps", gps);
            jsonObject.put("prov", prov);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs03";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10224);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            // The raw reply is handed to LogUtils.d before any parsing, so it is logged even when
            // parsing then fails and 10224 is posted.
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                Gson gson = new Gson();
                HighPicListEntity entity = gson.fromJson(result, HighPicListEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10223);
            } else {
                baseEvent.setEventId(10224);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10224);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
