/*
 * Fetches a user's fuel data and posts event 8179 with the Gson-parsed MyOilBean, or 8180 on any
 * failure. The request carries a fixed token plus the user id. The reply is logged and mapped onto
 * MyOilBean without checking any result code, so subscribers receive whatever the server returned.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 访问路径：http://gateway.example:8080/lwyhz01
 请求数据例子：
 {
 "userid":"用户ID",
 "token":"token"
 }
 返回数据例子
 {
 "userid": "用户ID",
 "token": "token",
 "oilno": "89",
 "allnum": "2468",
 "last": "1113",
 "oldcoupon": "113",
 "coupon": "2113",
 "updatetime": "",
 "cardlist": [
 {
 "userid": "用户ID",
 "cardno": "卡号",
 "cardstate": "已审核",
 "updatetime": "",
 "last": "",
 "oldcoupon": "",
 "coupon": "",
 "allnum": "",
 "oilno": "85/89/97"
 ｝
 ]
 }
 */
public class MyOilNet extends BaseProtocol {
  private static final String TAG = MyOilNet.class.getSimpleName();
  private String userid;
  /**
   * Constant request token, since no constructor or setter changes it.
   */
  private String token = "token";


  @Override
  String getUrl() {
    return "http://gateway.example:8080/lwyhz01";
  }

  public MyOilNet(String userid) {
    this.userid = userid;

  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("token", token);
      jsonObject.put("userid", userid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Logs the exact JSON sent, including the user id.
    LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(8180);
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    try {
      String resultJson = response.body().string();
      LogUtils.d(TAG, "onReqSuccess: " + resultJson);
      // No status field is inspected, so any well-formed reply is treated as success.
      MyOilBean myOilBean = new Gson().fromJson(resultJson, MyOilBean.class);
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8179);
      baseEvent.setObject(myOilBean);
      EventBus.getDefault().post(baseEvent);
    } catch (IOException e) {
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8180);
      EventBus.getDefault().post(baseEvent);
    } catch (Exception e) {
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8180);
      EventBus.getDefault().post(baseEvent);
    }
  }
}
