/*
 * Fetches a coin list for the pair of userid and ownerid and posts the reply on the EventBus. The
 * two ids and the token go out as JSON. onReqSuccess maps the body to a TakeOilGetUserCoinListBean
 * and posts it as 8183. A failed request, an unreadable body or a Gson mapping error posts 8184
 * with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.TakeOilGetUserCoinListBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeOilUserCoinListNet extends BaseProtocol {

    private String userid;
    private String ownerid;

    @Override
    String getUrl() {
        return "http://oil.api.example:8080/lwyhz05";
    }

    public TakeOilUserCoinListNet(String userid, String ownerid) {
        this.userid = userid;
        this.ownerid = ownerid;
    }

    private String token = "token";

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("userid", userid);
            jsonObject.put("ownerid", ownerid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8184);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * 服务器端返回的结果封装成事件发送
     *
     * @param response
     */
    @Override
    void onReqSuccess(Response response) {

        try {
            String resultJson = response.body().string();
            // The body is mapped as is, with no result-code check, so an error reply from the
            // server still arrives as 8183, and the subscriber must check the bean's fields.
            TakeOilGetUserCoinListBean entity = new Gson().fromJson(resultJson, TakeOilGetUserCoinListBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8183);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            // The IOException branch and the general branch post the same event.
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8184);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8184);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
