/*
 * Requests a page of oil-drop detail records for a user from the getFMHost server and posts the
 * result on the default EventBus. The request carries the user id, the caller's lastid and a fixed
 * limit of 10. Only the success branch, id 10209, carries a parsed OilDropEntity. Every failure
 * path posts id 10210 with a message, and that message is the server's "msg" only when the server
 * answered with a non-zero result.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilDropEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOilDropListNet extends BaseProtocol {
    private static final String TAG = GetOilDropListNet.class.getSimpleName();
    private String userid;
    /**
     * lastid is sent unchanged. Choosing its value for the next page is left to the caller.
     */
    private int lastid;

    public GetOilDropListNet(String userid,int lastid) {
        this.userid = userid;
        this.lastid = lastid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token", "token");
            jsonObject.put("lastid", lastid);
            // The page size is fixed here and cannot be set through the constructor.
            jsonObject.put("limit",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getFMHost() + "lwyhz07";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10210);
        baseEvent.setMsg("获取油滴明细失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // A missing or non-numeric "result" becomes 0 and therefore counts as success.
            int resultCode = resJson.optInt("result");
            if (0 == resultCode) {
                OilDropEntity rankEntity = new Gson().fromJson(resJson.toString(),OilDropEntity.class);
                baseEvent.setEventId(10209);
                baseEvent.setObject(rankEntity);
            } else {
                baseEvent.setEventId(10210);
                baseEvent.setMsg(resJson.optString("msg", "获取油滴明细失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Reaching this catch means the body could not be read, parsed as JSON or mapped by
            // Gson. In each of these cases the same fixed failure message is posted.
            e.printStackTrace();
            baseEvent.setEventId(10210);
            baseEvent.setMsg("获取油滴明细失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
