/*
 * Posts a comment query with userid, token, ctype, limit and a paging id to a fixed absolute
 * address rather than one built from getHost(). A zero result is mapped to a GetCommentsResultBean
 * with Gson. Success posts 10185 with the bean and the server's "msg", and a non-zero result posts
 * 10186 with the server's "des". JSON and I/O errors post 10186 with no message, while a transport
 * failure posts the separate id 10184.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.GetCommentsResultBean;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsNet extends BaseProtocol {
    private final static String TAG = GetCommentsNet.class.getSimpleName();
    private String userid;
    private String token;
    private int ctype;
    private int limit;
    private int maxid;

    public GetCommentsNet(String userid, String token, int ctype, int limit, int maxid) {
        this.userid = userid;
        this.token = token;
        this.ctype = ctype;
        this.limit = limit;
        this.maxid = maxid;
    }

    @Override
    String getUrl() {
        // This address does not go through getHost(), so a host change made there does not affect
        // this request.
        return "https://if.app.example:8080//lw5002";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", token);
            jsonObject.put("ctype", ctype);
            jsonObject.put("limit", limit);
            // For ctype 55 the same value is sent under "minid". For example, ctype 55 with maxid
            // 100 sends "minid":100 and no "maxid".
            if(ctype == 55){
                jsonObject.put("minid", maxid);
            }else {
                jsonObject.put("maxid", maxid);
            }
            LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "response:" + json);
            JSONObject rootJson = new JSONObject(json);
            int result = rootJson.optInt("result");
            BaseEvent baseEvent = new BaseEvent();
            if (result == 0) {
                // Read from "msg" on success, while the failure branch reads "des". Either is ""
                // when absent.
                String s = rootJson.optString("msg");
                Gson gson = new Gson();
                GetCommentsResultBean getCommentsResultBean = gson.fromJson(rootJson.toString(), GetCommentsResultBean.class);
                baseEvent.setObject(getCommentsResultBean);
                baseEvent.setEventId(10185);
                baseEvent.setMsg(s);

            } else {
                String s = rootJson.optString("des");
                baseEvent.setMsg(s);
                baseEvent.setEventId(10186);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10186);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10186);
            EventBus.getDefault().post(baseEvent);
        }
    }
    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        // 10184 differs from the 10186 used for server and parse failures, so a receiver can tell
        // transport problems apart.
        baseEvent.setEventId(10184);
        EventBus.getDefault().post(baseEvent);
    }
}
