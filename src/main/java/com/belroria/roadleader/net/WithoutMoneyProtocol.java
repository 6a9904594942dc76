/*
 * Sends a cash exchange request for a user to a payment account and reports the outcome to the
 * rest of the app through EventBus. getRequestBody turns the user id, account and amount into a
 * UTF-8 JSON body, and getUrl adds a fixed path to the host that BaseProtocol supplies. Each
 * result callback posts exactly one BaseEvent: id 8129 when the server's result field is 0, and
 * 8130 with a message in every other case.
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

public class WithoutMoneyProtocol extends BaseProtocol {
    private String TAG = WithoutMoneyProtocol.class.getSimpleName();
    // 用户id
    private String userid;
    // 我的支付宝号
    private String zfbid;
    // 要兑换多少现金
    private String money;

    public WithoutMoneyProtocol(String userid, String zfbid, String money) {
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
            // The amount goes out as an integer converted from the money string, with 0 passed to
            // NumberUtil.parseInt as the default, rather than as the string held in the field.
            jsonObject.put("card", NumberUtil.parseInt(money, 0));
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
        // The response and exception are ignored, so a network failure always reaches subscribers
        // as 8130 with the same fixed message.
        BaseEvent event = new BaseEvent();
        event.setEventId(8130);
        event.setMsg("兑换失败");
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            // An OkHttp body can be read only once, so the text is kept in result and logged from
            // there.
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject json = new JSONObject(result);
            // optInt returns 0 when the key is missing or not numeric, so a reply with no result
            // field also takes the 8129 branch; {"result":1} with no msg gives 8130 with the
            // default text.
            if (json.optInt("result") == 0) {
                event.setEventId(8129);
            } else {
                event.setEventId(8130);
                event.setMsg(json.optString("msg", "兑换失败"));
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            event.setEventId(8130);
            event.setMsg("解析错误");
            EventBus.getDefault().post(event);
        }
    }
}
