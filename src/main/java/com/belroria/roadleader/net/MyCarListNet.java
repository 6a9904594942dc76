/*
 * Requests the car model list for a session id and reports the outcome on the default EventBus.
 * The base protocol builds the POST from getUrl and getRequestBody. It then hands the reply to
 * onReqSuccess, or a transport error to onReqFailure. Each handled path posts one BaseEvent. Id
 * 7070 carries the Gson-parsed MyCarEntity when "rc" is "0". Id 7071 marks every other outcome and
 * carries the server description only when the body could be parsed.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MyCarEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取车型列表
 * 请求地址：
 *      http://service.example/rooodad/get_carlst_1_0.do
 * http请求方式：
 *      POST，
 *      Content-Type:application/json
 *
 * 请求：
 {
     "sid":”登录标识”
 }
 * 返回数值
 *     {
 *     "rc":  ￥return cade，￥rc 数值为\"0"\为正常，其它为失败。}
 *     与描述
 *     “msg：”
 *     {
 *       “des”：￥return describe ￥描述字符串,
 *   "carlst":
 *             [{
 *             "car_id":"车型编号",
 *             "car_name":
 *             	"车型厂商或类型",
 *         "bname":
 *             "车型品牌"
 *         },
 *         { ......}
 *             ]
 *   }
 * }
 */
public class MyCarListNet extends BaseProtocol {
  /**
   * Session identifier sent as "sid". It is set once by the constructor and never changed.
   */
  private String sid;

  @Override
  String getUrl() {
    return "http://service.example/rooodad/get_carlst_1_0.do";
  }

  public MyCarListNet(String sid) {
    this.sid = sid;
  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      // A JSONException here is only printed, so the body is still built from whatever was put
      // before it.
      jsonObject.put("sid", sid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(7071);
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    try {
      String json = response.body().string();
      JSONObject js = new JSONObject(json);
      // optString returns "" when "rc" is absent, so a reply without it takes the failure branch
      // instead of throwing.
      String rc = js.optString("rc");
      BaseEvent baseEvent = new BaseEvent();
      if (rc.equals("0")) {
        MyCarEntity myCarEntity = new Gson().fromJson(json, MyCarEntity.class);
        baseEvent.setObject(myCarEntity);
        baseEvent.setEventId(7070);
      } else {
        // The failure branch still maps the body with Gson so that the server's "des" text can be
        // forwarded as the event message.
        MyCarEntity myCarEntity = new Gson().fromJson(json, MyCarEntity.class);
        baseEvent.setEventId(7071);
        if (null != myCarEntity) {
          baseEvent.setMsg(myCarEntity.getDes());
        }
      }
      EventBus.getDefault().post(baseEvent);
    } catch (JSONException e) {
      e.printStackTrace();
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(7071);
      EventBus.getDefault().post(baseEvent);
    } catch (IOException e) {
      e.printStackTrace();
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(7071);
      EventBus.getDefault().post(baseEvent);
    }
  }
}
