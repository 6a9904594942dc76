/*
 * Asks the host's "lwyhz17" endpoint for a list of integer ids belonging to the logged-in user and
 * publishes the result on the default EventBus. The body carries the current user's id and a
 * constant "token" string. Result 0 posts event 10215 with a List<Integer>. Any other result, a
 * parse error or a transport failure posts 10216 with a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWithoutListProtocol extends BaseProtocol {
    @Override
    String getUrl() {

        return getHost() + "lwyhz17";
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A logged-in user must exist, because a null mUser or J_Usr throws outside the
            // JSONException catch.
            jsonObject.put("userid", RoadApplication.getInstance().mUser.getJ_Usr().getId());
            jsonObject.put("token", "token");
            LogUtils.d("BaseProtocol", "json=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent msg = new BaseEvent();
        msg.setEventId(10216);
        msg.setMsg("网络异常，请重试...");
        EventBus.getDefault().post(msg);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent msg = new BaseEvent();
        try {

            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            Log.d("BaseProtocol", "onReqSuccess: " + jsonObject.toString());
            int rc = jsonObject.optInt("result");


            if (rc == 0) {
                JSONArray list = jsonObject.optJSONArray("list");
                List<Integer> idList = new ArrayList<Integer>();
                for (int i = 0; i < list.length(); i++) {
                    // optInt gives 0 for elements that are not numeric, so [5,"x"] becomes [5, 0].
                    idList.add(list.optInt(i));
                }

                msg.setObject(idList);
                msg.setEventId(10215);

            } else {
                // The server's "msg" text is used when present, and the fixed busy text otherwise.
                msg.setMsg(jsonObject.optString("msg", "服务繁忙，请稍后..."));
                msg.setEventId(10216);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.setMsg("数据异常");
            msg.setEventId(10216);
        }
        // Posting after the try means exactly one event leaves each success callback, even when
        // "list" is missing and list.length() throws.
        EventBus.getDefault().post(msg);
    }
}
