/*
 * Requests a list of books for a user, sending lastid and a fixed limit of 10, and posts 10251
 * with a BookListEntity or 10252 with a message. Result handling follows the book-detail request:
 * a result of 0 counts as success, even when the key is absent. Other results use the server's msg
 * or a fixed text. Exceptions and transport failures always use the fixed text, so every 10252
 * carries a message.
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

public class GetBookListNet extends BaseProtocol {
    private static final String TAG = GetBookListNet.class.getSimpleName();
    private String userid;
    private int lastid;

    public GetBookListNet(String userid, int lastid) {
        this.userid = userid;
        this.lastid = lastid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // lastid is an int, so it goes out as a JSON number; callers vary only this value
            // between requests.
            jsonObject.put("lastid", lastid);
            // The limit is a constant and cannot be set through the constructor.
            jsonObject.put("limit", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm07";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10252);
        baseEvent.setMsg("获取推荐列表失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // A missing result reads as 0 through optInt and takes this success branch.
            if (resJson.optInt("result") == 0) {
                BookListEntity bookListEntity = new Gson().fromJson(resJson.toString(), BookListEntity.class);
                baseEvent.setEventId(10251);
                baseEvent.setObject(bookListEntity);
            } else {
                baseEvent.setEventId(10252);
                // The server's msg is used when the key is present, and the fixed text otherwise.
                baseEvent.setMsg(resJson.optString("msg", "获取推荐列表失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // This one catch covers reading the body, parsing the JSON and the Gson mapping, and
            // each case posts 10252 with the fixed text.
            e.printStackTrace();
            baseEvent.setEventId(10252);
            baseEvent.setMsg("获取推荐列表失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
