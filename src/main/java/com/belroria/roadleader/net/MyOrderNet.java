/*
 * Loads one page of a user's orders and posts them as a list of MyOrderEntity. The optional filter
 * type selects both the endpoint and whether a "business" field is sent, and -1 means unfiltered.
 * Success posts 7005 and failure posts 7006. Both events are tagged with the order status, so a
 * subscriber handling several statuses can tell which request answered. The total count from the
 * reply travels as the event message string.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MyOrderEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderNet extends BaseProtocol {

  /**
   * 分页数量, 默认10条
   */
  public static final int PAGE_SIZE = 10;
  private String mUserId;
  private int mOrderStatus;
  private int mStartIndex;
  private int mPageSize;
  /**
   * -1 is the no-filter sentinel, and only the five-argument constructor sets another value.
   */
  private int mFilterType = -1;

  /**
   * startIndex is sent as "startno" and pageSize as "pagesize". The caller does the paging
   * arithmetic.
   */
  public MyOrderNet(String userId, int orderStatus, int startIndex, int pageSize) {
    mUserId = userId;
    mOrderStatus = orderStatus;
    mStartIndex = startIndex;
    mPageSize = pageSize;
  }

  /**
   * filterType comes second here, before orderStatus, unlike the four-argument constructor.
   * Swapping them compiles but sends the wrong values.
   */
  public MyOrderNet(String userId, int filterType, int orderStatus, int startIndex, int pageSize) {
    mUserId = userId;
    mOrderStatus = orderStatus;
    mStartIndex = startIndex;
    mPageSize = pageSize;
    mFilterType = filterType;
  }

  @Override
  String getUrl() {
    String url;
    if (-1 == mFilterType)
      url = "http://orders.example/rooodad/ddlb";
    else
      url = "http://orders.example/rooodad/ddlb_search";
    return url;
  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userid", mUserId);
      jsonObject.put("startno", mStartIndex);
      jsonObject.put("pagesize", mPageSize);
      jsonObject.put("type", mOrderStatus);
      // Unfiltered requests omit "business" entirely rather than sending -1.
      if (-1 != mFilterType)
        jsonObject.put("business", mFilterType);
      LogUtils.d("BaseProtocol", "jsonObject.toString()=" + jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(7006);
    baseEvent.setTag(String.valueOf(mOrderStatus));
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    BaseEvent baseEvent;
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(response.body().string());
      String rc = jsonObject.optString("rc");
      baseEvent = new BaseEvent();
      if (rc.equals("0")) {// 表示成功
        baseEvent.setEventId(7005);
        baseEvent.setTag(String.valueOf(mOrderStatus));
        // "msg" is read as a string and parsed again as a JSON object holding "ddlb". A missing
        // "msg" yields "", which throws JSONException and ends in onReqFailure.
        JSONObject msgJsonObject = new JSONObject(jsonObject.optString("msg"));
        // "count" is read from the top level, not from "msg". A missing count becomes 0, so the
        // message is then "0".
        int totalCount = jsonObject.optInt("count");
        baseEvent.setMsg(String.valueOf(totalCount));
        JSONArray jsonArray = msgJsonObject.optJSONArray("ddlb");
        List<MyOrderEntity> orderList = new ArrayList<MyOrderEntity>();
        // The null check in the loop condition turns a missing "ddlb" into an empty list instead
        // of an exception.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
          // Each element is taken as a string and re-parsed by Gson into MyOrderEntity.
          String jsonString = jsonArray.getString(i);
          MyOrderEntity blockEntity = new Gson().fromJson(jsonString, MyOrderEntity.class);
          orderList.add(blockEntity);
        }
        baseEvent.setObject(orderList);
      } else {// 表示失败
        baseEvent.setEventId(7006);
        baseEvent.setTag(String.valueOf(mOrderStatus));
      }
      EventBus.getDefault().post(baseEvent);
    } catch (JSONException e) {
      e.printStackTrace();
      // Parse and read errors go through onReqFailure, so they produce the same tagged 7006 event
      // as transport failures.
      onReqFailure(response, e);
    } catch (IOException e) {
      e.printStackTrace();
      onReqFailure(response, e);
    }
  }

}
