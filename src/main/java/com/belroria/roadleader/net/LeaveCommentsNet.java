/*
 * Posts one comment with its author details, target and sentiment, and reports the server's
 * verdict as a BaseEvent. The constructor stores every field, and getRequestBody copies them into
 * a JSON body. onReqSuccess reads the result code to choose between the success and failure ids
 * listed below, and carries the server's text along in the event message.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*type:
        10183留言成功（广场）
        10184留言失败（广场）
        10186网络请求失败
*/
public class LeaveCommentsNet extends BaseProtocol {
    private static final String TAG = LeaveCommentsNet.class.getSimpleName();
    private String userid;
    private String token;
    private int ctype;
    private int mid;
    private String content;
    private String nick;
    private int parentid;
    private int dislike;
    private String head;

    public LeaveCommentsNet(String userid, String token, int ctype, int mid, String content, String nick, int parentid, int dislike, String head) {
        this.userid = userid;
        this.token = token;
        this.ctype = ctype;
        this.mid = mid;
        this.content = content;
        this.nick = nick;
        this.parentid = parentid;
        this.dislike = dislike;
        this.head = head;
    }

    //用户评论地图的常量
    public static final int TYPE_MAP = 55;

    //第三方地图标识
    public static final int MID_AMAP = 1;
    public static final int MID_BAIDU = 2;
    public static final int MID_TENCENT = 3;

    //留言的情感值
    public static final int LIKE = 0;
    public static final int DISLIKE = 1;


    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080//lw5004";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", token);
            jsonObject.put("ctype", ctype);
            jsonObject.put("mid", mid);
            jsonObject.put("content", content);
            jsonObject.put("nick", nick);
            jsonObject.put("head", head);
            // The wire key is parentId in camel case, unlike the field name, so any rename must
            // keep the server's spelling.
            jsonObject.put("parentId", parentid);
            jsonObject.put("dislike", dislike);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialised before the token is removed, so the request keeps it and only the logged copy
        // drops it.
        String json = jsonObject.toString();
        // the user token is kept out of the log
        jsonObject.remove("token");
        LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10186);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String s = response.body().string();
            LogUtils.d(TAG, "response:" + s);
            JSONObject object = new JSONObject(s);
            // optInt falls back to 0 when result is missing or not a number, so such a reply takes
            // the success branch; for example {"msg":"x"} posts 10183 with message x.
            int rc = object.optInt("result");
            BaseEvent baseEvent = new BaseEvent();
            if (rc == 0) {
                // On success the msg field, not des, becomes the event message; optString gives an
                // empty string when the key is absent.
                String collectUrl = object.optString("msg");
                baseEvent.setEventId(10183);
                baseEvent.setMsg(collectUrl);
            } else {
                String des = object.optString("des");
                baseEvent.setMsg(des);
                baseEvent.setEventId(10184);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10184);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10184);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
