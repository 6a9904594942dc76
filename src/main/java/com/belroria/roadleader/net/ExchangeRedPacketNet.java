/*
 * Submits a red packet exchange to getHost() plus a fixed path. The body holds a token field, the
 * user id, the zfbid and zfbName values, and the amount as a string. Results go out on EventBus as
 * 8129 on success and 8130 on failure. Every 8130 event carries a message, so a subscriber always
 * has text to show.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换红包
 */
public class ExchangeRedPacketNet extends BaseProtocol {

    private String TAG = ExchangeRedPacketNet.class.getSimpleName();

    private String userid;
    private String zfbid;
    private String zfbName;
    private String money;

    public ExchangeRedPacketNet(String userid, String zfbid, String zfbName, String money) {
        this.userid = userid;
        this.zfbid = zfbid;
        this.zfbName = zfbName;
        this.money = money;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "YOUR_API_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("zfbid", zfbid);
            jsonObject.put("zfbName", zfbName);
            jsonObject.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is built with RequestBodyWithoutCharset rather than with the MEDIA_TYPE_JSON
        // create used by the other requests.
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4007";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        //兑换请求异常
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8130);
        baseEvent.setMsg("兑换失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject jsonObject = new JSONObject(body);
            // optInt treats a missing or non-numeric "result" as 0, so such a reply counts as
            // success. On failure the server's "msg" is used, falling back to a fixed text when it
            // is absent.
            if (jsonObject.optInt("result") == 0) {//成功
                baseEvent.setEventId(8129);
            } else { //失败
                baseEvent.setEventId(8130);
                baseEvent.setMsg(jsonObject.optString("msg", "兑换失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            //兑换请求异常
            e.printStackTrace();
            // This overwrites any id already set in the try, so an exception raised after parsing
            // still ends as 8130 with its own fixed message.
            baseEvent.setEventId(8130);
            baseEvent.setMsg("解析错误");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
