/*
 * Submits an exchange request tied to a user and a zfb account and reports the outcome through
 * EventBus. getRequestBody turns the money string into an integer card field through
 * NumberUtil.parseInt, with 0 as its second argument, and the JSON goes to lwyhz18 under
 * getHost(). Result 0 posts 8129. Any other result, parse error or transport failure posts 8130
 * with a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeIndexProtocol extends BaseProtocol{
    private String TAG = WithoutMoneyProtocol.class.getSimpleName();
    private String userid;
    private String zfbid;//支付宝id
    private String money;

    public UpgradeIndexProtocol(String userid, String zfbid, String money) {
        this.userid = userid;
        this.zfbid = zfbid;
        this.money = money;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("zfb", zfbid);
            // money stays a string in this object; it is converted only here, each time the body
            // is built.
            jsonObject.put("card", NumberUtil.parseInt(money,0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getRequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz18";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8130);
        baseEvent.setMsg("兑换失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res );
            JSONObject resJson = new JSONObject(res);
            if (resJson.optInt("result") == 0) {
                baseEvent.setEventId(8129);
            } else {
                baseEvent.setEventId(8130);
                // optString with a fallback returns the fixed failure text when msg is absent, so
                // a non-zero result never posts a null message.
                baseEvent.setMsg(resJson.optString("msg", "兑换失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures use a different text from transport failures, so the two can be told
            // apart by msg.
            baseEvent.setEventId(8130);
            baseEvent.setMsg("解析错误");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
