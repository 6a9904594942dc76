/*
 * Sends a user id and GPS position and forwards the server's "complete_set" string to subscribers.
 * The status is read from "result" rather than "rc". "0" posts 8165 with "complete_set" as the
 * message, and any other value posts 8166 with the server's "des". Read and parse errors also post
 * 8166, but with no message.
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

public class NeedCompleteInfoNet extends BaseProtocol {

  public static final String TAG = NeedCompleteInfoNet.class.getSimpleName();

  private String userid;
  private String gps;

  public NeedCompleteInfoNet(String userid, String gps) {
    this.userid = userid;
    this.gps = gps;

  }

  @Override
  String getUrl() {
    return "http://gateway.example:8080/lw4209";
  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userid", userid);
      jsonObject.put("gps", gps);
      LogUtils.d(TAG, "jsonObject.toString()=" + jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(8166);
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(response.body().string());
      // A missing "result" gives "", so it takes the failure branch.
      String rc = jsonObject.optString("result");

      BaseEvent baseEvent = new BaseEvent();
      if (rc.equals("0")) {
        // The message is whatever string "complete_set" holds, or "" if that key is absent.
        String collectUrl = jsonObject.optString("complete_set");
        baseEvent.setEventId(8165);
        baseEvent.setMsg(collectUrl);
      } else {
        String des = jsonObject.optString("des");
        baseEvent.setMsg(des);
        baseEvent.setEventId(8166);
      }
      EventBus.getDefault().post(baseEvent);
    } catch (JSONException e) {
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8166);
      EventBus.getDefault().post(baseEvent);
    } catch (IOException e) {
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8166);
      EventBus.getDefault().post(baseEvent);
    }
  }

}
