/*
 * Fetches the details of one book by mid for a user and posts a BaseEvent: 10280 carrying a
 * BookEntity when result is 0, and 10281 with a message otherwise. The message is the server's msg
 * when the reply has one and a fixed text when it does not. Every 10281 posted here therefore has
 * a msg set, whether it comes from a transport failure, a refusal or an exception.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.BookEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookDetailNet extends BaseProtocol {
    private static final String TAG = GetBookDetailNet.class.getSimpleName();
    private String userid;
    private String mid;

    public GetBookDetailNet(String userid, String mid) {
        this.userid = userid;
        this.mid = mid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
            // token is a constant string sent alongside userid and mid.
            jsonObject.put("token", "token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        // The path is appended to getHost() as is, with no separator added.
        return getHost() + "lwfm13";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Only the response is logged; the exception is neither logged nor passed on in the event.
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10281);
        baseEvent.setMsg("获取小说详情失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // optInt returns 0 when result is absent, so a reply without it is treated as success.
            if (resJson.optInt("result") == 0) {
                // Gson reads resJson.toString(), the reply serialized again, which holds the same
                // data as resStr.
                BookEntity bookEntity = new Gson().fromJson(resJson.toString(), BookEntity.class);
                baseEvent.setEventId(10280);
                baseEvent.setObject(bookEntity);
            } else {
                baseEvent.setEventId(10281);
                // The server msg is used whenever the key exists; a reply such as {"result":2}
                // falls back to the fixed text.
                baseEvent.setMsg(resJson.optString("msg", "获取小说详情失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10281);
            baseEvent.setMsg("获取小说详情失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
