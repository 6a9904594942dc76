/*
 * Submits a comment to a live broadcast and signals the result with event 6003 on success or 6004
 * otherwise. getRequestBody sends the current session, the author's id, name and avatar, and the
 * broadcast pdid. It also sends the content with its ctype, curl and clen. onReqSuccess decides on
 * the server's rc field. Every other path, whether a network failure, an unreadable body or
 * non-JSON text, collapses into the same 6004, and no event carries an object.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCreatePLNet extends BaseProtocol {

    private String TAG = LiveCreatePLNet.class.getSimpleName();
    private String sid;
    private String userid;       //用户id
    private String username;     //用户昵称
    private String headurl;      //用户头像url
    private String pdid;        //直播pdid
    private String content;      //评论内容
    private String ctype;        //内容类型
    private String curl;
    private String clen;

    public LiveCreatePLNet(String sid, String userid, String username, String headurl, String pdid, String content, String ctype, String curl, String clen) {
        this.sid = sid;
        this.userid = userid;
        this.username = username;
        this.headurl = headurl;
        this.pdid = pdid;
        this.content = content;
        this.ctype = ctype;
        this.curl = curl;
        this.clen = clen;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The session is read from J_Config when the body is built, not taken from the
            // constructor, so it reflects the login at send time.
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", "1");

            jsonObject.put("userid", userid);//用户id
            jsonObject.put("username", username);
            jsonObject.put("headurl", headurl);
            jsonObject.put("pdid", pdid);
            jsonObject.put("ltype", "1");
            jsonObject.put("content", content);
            jsonObject.put("ctype", ctype);
            jsonObject.put("curl", curl);
            jsonObject.put("clen", clen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Taken before sid is removed, so the body keeps the session while the log line does not.
        String json = jsonObject.toString();
        // the session id is kept out of the log
        jsonObject.remove("sid");
        LogUtils.d(TAG, "jsonObject=" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    @Override
    String getUrl() {
        return "http://live.roadapp.example/rooodad/hd_live_pl_op_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Network-level failures share 6004 with comments the server rejected.
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(6004);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();

            String message = response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + body : "Request Error!";
            LogUtils.d(TAG, message);
            if (response != null) {
                JSONObject object=new JSONObject(body);
                // rc is compared as text: a numeric 0 and the string "0" both read as "0", while a
                // missing rc gives an empty string and so counts as failure.
                if(object.optString("rc").equals("0")){
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setEventId(6003);
                    EventBus.getDefault().post(baseEvent);
                }else{
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setEventId(6004);
                    EventBus.getDefault().post(baseEvent);
                }

            } else {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(6004);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            // Any failure to read the body or parse it as JSON ends here with the same 6004 as a
            // server rejection, so subscribers cannot tell the two apart.
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(6004);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
