/*
 * Fetches one page of a book's play list for a user, paging by id in one direction at a time, and
 * publishes the result as a BaseEvent on the default EventBus. getRequestBody builds the JSON from
 * the constructor's fields. onReqSuccess maps a result-0 reply with Gson to a PlayEntity, attaches
 * the requested BookEntity and posts 10259. Server errors, transport failures and parse errors all
 * post 10260 with a message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.entity.PlayEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取播单信息
 */
public class GetPlayListNet extends BaseProtocol {
    private static final String TAG = GetPlayListNet.class.getSimpleName();
    private String userid;    // 用户id
    private int maxId;
    private int minId;
    /**
     * Read by getRequestBody for its id and by onReqSuccess to attach to the result, so it must
     * not be null.
     */
    private BookEntity bookEntity;

    public GetPlayListNet(String userid, BookEntity bookEntity, int maxId, int minId) {
        this.userid = userid;
        this.bookEntity = bookEntity;
        this.maxId = maxId;
        this.minId = minId;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("id", bookEntity.id);
            // maxId takes precedence: any value 0 or above sends maxId and ignores minId, and only
            // a negative maxId sends minId; for example maxId -1 with minId 120 sends minId 120.
            if (maxId >= 0) {
                jsonObject.put("maxId", maxId);//更新
            } else {
                jsonObject.put("minId", minId);//回退
            }
            // Page size is fixed at 50 whatever the caller wants.
            jsonObject.put("limit", 50);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        return requestBody;
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm10";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent event = new BaseEvent();
        event.setEventId(10260);
        event.setMsg("获取播单失败");
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String str = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + str);
            JSONObject json = new JSONObject(str);
            // optInt yields 0 when result is missing, so a reply without it is treated as success
            // and handed to Gson.
            int result = json.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // The whole reply object, not a sub-field, is mapped onto PlayEntity.
                PlayEntity playEntity = gson.fromJson(json.toString(), PlayEntity.class);
                playEntity.setBookEntity(bookEntity);
                event.setEventId(10259);
                event.setObject(playEntity);
            } else {
                event.setEventId(10260);
                event.setMsg(json.optString("msg", "获取播单失败"));
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            event.setEventId(10260);
            event.setMsg("获取播单失败");
            EventBus.getDefault().post(event);
        }
    }
}
