/*
 * Asks the lw4210 path under getHost() for nearby users, sending userid, num and a gps string.
 * Each entry of the reply list is parsed by Gson into a SwipeEntity. Result 0 posts event 42011
 * carrying that list on the default EventBus. A failed request or a nonzero result posts 42012
 * with a fixed message. An IOException or JSONException while reading is only printed and posts
 * nothing.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.SwipeEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserListByGpsNet extends BaseProtocol {
    private String userid;
    private int num;
    /**
     * The gps value is sent as a single string exactly as given; no parsing or formatting happens
     * here.
     */
    private String gps;
    private static final String TAG = GetUserListByGpsNet.class.getSimpleName();

    public GetUserListByGpsNet(String userid, int num, String gps) {
        this.userid = userid;
        this.num = num;
        this.gps = gps;
    }

    @Override
    String getUrl() {
        return getHost() + "lw4210";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("num", num);
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        // The same id and message are posted on a nonzero result, so subscribers handle both cases
        // alike.
        baseEvent.setEventId(42012);
        baseEvent.setMsg("获取周边用户失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            Log.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt returns 0 when "result" is missing, which takes the success branch.
            int result = resJson.optInt("result");
            BaseEvent baseEvent = new BaseEvent();
            if (result == 0) {
                List<SwipeEntity> list = new ArrayList<>();
                // optJSONArray returns null when "list" is absent; the loop below relies on the
                // key being present.
                JSONArray array = resJson.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Gson gson = new Gson();
                    // Each entry is parsed on its own and added in reply order, so the list keeps
                    // the server's ordering.
                    SwipeEntity entity = gson.fromJson(jsonObject.toString(), SwipeEntity.class);
                    list.add(entity);
                }
                baseEvent.setEventId(42011);
                baseEvent.setObject(list);
            } else {
                baseEvent.setEventId(42012);
                baseEvent.setMsg("获取周边用户失败");
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
