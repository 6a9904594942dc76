/*
 * Queries road events near a GPS position and posts those with usable coordinates. The request
 * carries the position string and an integer type. Each item of the reply's "list" array is built
 * into a NearEventEntity through its fromJSON factory. Success posts 7024 with the filtered list,
 * which may be empty. Any transport or parsing error posts 7025 with no payload.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.NearEventEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近事件数据请求
 */
public class NearEventNet extends BaseProtocol {
  private String TAG = NearEventNet.class.getSimpleName();

  private String gps;
  private int type;

  /**
   * gps is sent unchanged, so its format is up to the caller.
   */
  public NearEventNet(String gps, int type) {
    this.gps = gps;
    this.type = type;
  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("gps", gps);
      jsonObject.put("type", type);
      LogUtils.d(TAG, "json=" + jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  String getUrl() {
    return "http://203.0.113.10:8802/luba_road_action";
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    LogUtils.d(TAG, "onReqFailure =" + e);
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(7025);
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    String result;
    try {
      result = response.body().string();
      LogUtils.d(TAG, "onReqSuccess =" + result);
      JSONObject jsonObject = new JSONObject(result);
      if (response != null) {
        List<NearEventEntity> eventList = new ArrayList<NearEventEntity>();
        // optJSONArray returns null when "list" is missing or not an array, which still yields a
        // 7024 event with an empty list.
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray != null) {
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            // Entries whose gps equals the all-zero coordinate string are dropped. Any exception
            // while building an entry discards the whole list and reports 7025, not only that
            // entry.
            NearEventEntity nearEvent = NearEventEntity.fromJSON(itemJson);
            // 过滤无效坐标的事件
            if (!nearEvent.getGps().equals("0.000000000,0.000000000"))
              eventList.add(nearEvent);
          }
        }
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setObject(eventList);
        baseEvent.setEventId(7024);
        EventBus.getDefault().post(baseEvent);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.d(TAG, "Exception =" + e);
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(7025);
      EventBus.getDefault().post(baseEvent);
    }
  }

}
