/*
 * Adds an item to a user's favourites and reports the outcome over the default EventBus.
 * getRequestBody sends the user id, the item id and a token field to lwfm08 on the shared host.
 * When the reply's result is 0, it is parsed into a BookListEntity and posted as 10253 together
 * with the caller's list position. Every other path posts 10254 with a message.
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
 * 收藏
 */
public class CollectNet extends BaseProtocol {
    private static final String TAG = CollectNet.class.getSimpleName();
    private String userid;
    private String id;
    /**
     * Returned as the event tag in decimal text, e.g. pos 4 becomes "4"; it is never sent to the
     * server.
     */
    private int pos;

    public CollectNet(String userid, String id, int pos) {
        this.userid = userid;
        this.id = id;
        this.pos = pos;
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
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm08";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        // api 失败
        BaseEvent event = new BaseEvent();
        event.setEventId(10254);
        event.setMsg("收藏失败");
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);

            // optInt yields 0 for a missing or non-numeric "result", so such a reply is treated as
            // success and parsed.
            if (resJson.optInt("result") == 0) {
                // 数据正常
                BookListEntity bookListEntity = new Gson().fromJson(resJson.toString(), BookListEntity.class);
                event.setEventId(10253);
                // The tag is set only on success, so failure events carry no position.
                event.setTag(pos + "");
                event.setObject(bookListEntity);
            } else {
                event.setEventId(10254);
                // The server's msg text is used when present; otherwise the default failure text
                // is used.
                event.setMsg(resJson.optString("msg", "收藏失败"));
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null body or a Gson mapping error, ends here and reuses
            // the same event object with the failure id and generic text.
            event.setEventId(10254);
            event.setMsg("收藏失败");
            EventBus.getDefault().post(event);
        }
    }
}
