/*
 * Asks for a page of comments by ctype, mid, lastid and limit, optionally narrowed by pid, and
 * posts a CommentBean mapped by Gson to the default EventBus. The success id depends on type: 1, 2
 * and 3 give 10274, 10275 and 10276, and any other value gives 10278. A receiver can therefore
 * tell the request types apart. A non-zero result, any exception and a transport failure all post
 * 10279, which carries neither payload nor tag.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.CommentBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentProtocol extends BaseProtocol {
    public final static String TAG = "GetCommentProtocol";
    private String userid;
    private String mid;
    private int lastid;
    private int limit;
    private int type;
    /**
     * Left at 0 by the five-argument constructor, and 0 keeps pid out of the request.
     */
    private int pid;

    public GetCommentProtocol(String userid, int type, String mid, int lastid, int limit) {
        this.userid = userid;
        this.type = type;
        this.mid = mid;
        this.lastid = lastid;
        this.limit = limit;
    }

    /**
     * pid sits between mid and lastid. pid, lastid and limit are all ints, so swapped arguments
     * would still compile.
     */
    public GetCommentProtocol(String userid, int type, String mid,int pid, int lastid, int limit) {
        this.userid = userid;
        this.type = type;
        this.mid = mid;
        this.lastid = lastid;
        this.limit = limit;
        this.pid = pid;
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm11";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            // The type field goes out under the key "ctype".
            jsonObject.put("ctype", type);
            jsonObject.put("mid", mid);
            jsonObject.put("lastid", lastid);
            jsonObject.put("limit", limit);
            // A pid of 0 cannot be sent, because it is treated as having no pid.
            if (pid != 0) {
                jsonObject.put("pid", pid);
            }
            LogUtils.d("GetCommentProtocol", "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            LogUtils.d("GetCommentProtocol", "onReqSuccess: " + json);
            JSONObject resJson = new JSONObject(json);
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // Gson parses the raw body string here, and CommentBean is filled from the same
                // fields as the JSONObject checked above.
                CommentBean commitBean = gson.fromJson(json, CommentBean.class);
                baseEvent.setObject(commitBean);
                // A lastid of 20 gives the tag "20", which lets the receiver match the page to its
                // request.
                baseEvent.setTag(lastid + "");
                if (type == 1) {
                    baseEvent.setEventId(10274);
                } else if (type == 2) {
                    baseEvent.setEventId(10275);
                } else if (type == 3) {
                    baseEvent.setEventId(10276);
                } else {
                    baseEvent.setEventId(10278);
                }
            } else {
                baseEvent.setEventId(10279);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10279);
            EventBus.getDefault().post(baseEvent);
        }
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Posted without tag or message, like the other failure paths.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10279);
        EventBus.getDefault().post(baseEvent);
    }
}
