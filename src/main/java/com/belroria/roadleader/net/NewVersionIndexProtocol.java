/*
 * Loads map data and stores it on the application's current user before announcing completion. The
 * body sends a fixed token, the user id, the GPS string, an empty city and a 20000 radius. It is
 * built with RequestBodyWithoutCharset and posted to a path under getHost(). A "result" of 0 maps
 * every "list" element into MapEntity, saves the list through RoadApplication, then posts 10261
 * with no payload. Otherwise 10262 carries the server "msg" or a default text.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MapEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionIndexProtocol extends BaseProtocol {
  private String TAG = NewVersionIndexProtocol.class.getSimpleName();
  private String userid;
  private String gps;
  private String city = "";
  /**
   * Radius sent with every request, since no constructor changes it.
   */
  private int radius = 20000;

  public NewVersionIndexProtocol(String userid, String city, String gps) {
    this.userid = userid;
    this.gps = gps;

  }


  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("token", "token");
      jsonObject.put("userid", userid);
      jsonObject.put("gps", gps);
      jsonObject.put("city", "");
      jsonObject.put("radius", radius);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Log.d(TAG, "getRequestBody: " + jsonObject.toString());
    // Built through RequestBodyWithoutCharset instead of RequestBody.create with MEDIA_TYPE_JSON,
    // unlike the other requests here.
    return RequestBodyWithoutCharset.create(jsonObject.toString());
  }

  @Override
  String getUrl() {
    return getHost() + "lwfm01";
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(10262);
    baseEvent.setMsg("获取首页数据失败");
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    BaseEvent baseEvent = new BaseEvent();
    try {
      String body = response.body().string();
      LogUtils.d(TAG, "onReqSuccess: " + body);
      JSONObject resJson = new JSONObject(body);
      // optInt gives 0 when "result" is missing, so such a reply counts as success. A missing
      // "list" then fails inside the loop and ends in the catch as 10262.
      if (resJson.optInt("result") == 0) {
        JSONArray list = resJson.optJSONArray("list");
        Gson gson = new Gson();
        List<MapEntity> mapEntities = new ArrayList<MapEntity>();
        for (int i = 0; i < list.length(); i++) {
          MapEntity entity = gson.fromJson(list.get(i).toString(), MapEntity.class);
          mapEntities.add(entity);
        }
        // The 10261 event carries no object, so the parsed list is reachable only through the user
        // object set here.
        RoadApplication.getInstance().mUser.setMapEntityList(mapEntities);
        baseEvent.setEventId(10261);
      } else {
        baseEvent.setEventId(10262);
        baseEvent.setMsg(resJson.optString("msg", "获取首页数据失败"));
      }

      EventBus.getDefault().post(baseEvent);
    } catch (Exception e) {
      e.printStackTrace();
      baseEvent.setEventId(10262);
      baseEvent.setMsg("获取首页数据失败");
      EventBus.getDefault().post(baseEvent);
    }
  }
}
