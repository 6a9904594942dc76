/*
 * Posts a comment or reply to the server and reports the result on EventBus. The request carries
 * the poster's identity, the target item id, the text and the reply type, plus pid when one is
 * set. Which success event is posted depends on the type the instance was built with. Every
 * failure posts 10273: a failed request, a nonzero "result", or any exception while reading or
 * parsing the reply.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评论
 */
public class CommitCommentProtocol extends BaseProtocol {

    public static final String TAG = "CommitCommentProtocol";

    // 请求参数
    private String userid;
    private int type; // 评论回复类型
    private String mid; // 事件id或留言id
    private String comm; // 内容
    private String nick; // 评论回复者昵称
    private String head; // 评论回复者头像
    private int pid; // 回复者的id，为0时不发送


    @Override
    String getUrl() {
        return getHost() + "lwfm12";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("ctype", type);
            jsonObject.put("mid", mid);
            jsonObject.put("comm", comm);
            jsonObject.put("nick", nick);
            jsonObject.put("head", head);
            // Zero means no pid, so pid is sent only when nonzero. For example, pid 0 yields a
            // body with no "pid" key at all, while the type always goes out under "ctype".
            if(pid!=0) {
                jsonObject.put("pid", pid);
            }
            LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    public CommitCommentProtocol(String userid, int type, String mid, String comm, String nick, String head, int pid) {
        super();
        this.userid = userid;
        this.type = type;
        this.mid = mid;
        this.comm = comm;
        this.nick = nick;
        this.head = head;
        this.pid = pid;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10273);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        // The event is created before the try so the catch block can reuse it. Whatever id was set
        // inside the try is overwritten with 10273 there.
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject jsonObject = new JSONObject(body);
            // optInt returns 0 when "result" is missing or not numeric, so such a reply is also
            // treated as success. With result 0, type 2 posts 10270, while a type outside 1 to 3,
            // such as 7, posts 10272.
            if (jsonObject.optInt("result") == 0) {
                // 成功事件按评论类型区分
                if (type == 1) {
                    baseEvent.setEventId(10269);
                } else if (type == 2) {
                    baseEvent.setEventId(10270);
                } else if (type == 3) {
                    baseEvent.setEventId(10271);
                } else {
                    baseEvent.setEventId(10272);
                }
            } else {
                baseEvent.setEventId(10273);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10273);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
