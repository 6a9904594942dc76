/*
 * Sends a list of user ids together with one requesting user id as a JSON POST to the host's
 * "lw4211" endpoint and publishes the reply on the default EventBus. getUrl and getRequestBody
 * describe the request, and onReqSuccess and onReqFailure turn the outcome into a BaseEvent. A
 * reply with result 0 posts event 42009 carrying a List<SwipeEntity>. A nonzero result or a
 * transport failure posts 42010 with a fixed failure message.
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

public class GetUserListInFmNet extends BaseProtocol {
    private String userid;
    private List<String> userlist;
    private static final String TAG = GetUserListInFmNet.class.getSimpleName();

    public GetUserListInFmNet(List<String> userlist, String userid) {
        this.userid = userid;
        this.userlist = userlist;
    }

    @Override
    String getUrl() {
        return getHost() + "lw4211";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // userlist must not be null: iterating over null throws a NullPointerException, which
            // the JSONException catch does not cover.
            for (String str : userlist) {
                array.put(str);
            }
            jsonObject.put("userlist", array);
            jsonObject.put("userid", userid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG,"jsonObject: "+jsonObject.toString());
        // If a put failed above, the body still goes out with whatever keys were set before the
        // failure.
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent msg = new BaseEvent();
        msg.setEventId(42010);
        msg.setMsg("获取用户列表失败");
        EventBus.getDefault().post(msg);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when "result" is absent or not numeric, so such a reply takes the
            // success branch.
            int result = jsonObject.optInt("result");

            BaseEvent msg = new BaseEvent();
            if (result == 0) {

                List<SwipeEntity> swipeEntityList = new ArrayList<SwipeEntity>();

                JSONArray list = jsonObject.optJSONArray("list");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.optJSONObject(i);
                    Gson gson = new Gson();
                    // Each element is turned back into text and mapped onto SwipeEntity by Gson,
                    // and element order is kept in the posted list.
                    SwipeEntity swipeEntity = gson.fromJson(obj.toString(), SwipeEntity.class);

                    swipeEntityList.add(swipeEntity);
                }
                msg.setEventId(42009);
                msg.setObject(swipeEntityList);
            } else {
                msg.setEventId(42010);
                msg.setMsg("获取用户列表失败");
            }
            EventBus.getDefault().post(msg);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
