/*
 * Fetches a user's media feed and posts 8175 with the Gson-parsed NewsMediaListEntity. The event
 * is tagged so the caller can tell which kind of load produced it. The first constructor marks a
 * fresh load with an autoPlay flag, and the second marks a load-more with a caller-supplied
 * marker. Only userid and token are sent, so both kinds of request have the same body. Transport
 * and body-read failures post 8176.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.NewsMediaListEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**

 访问路径：http://gateway.example:8080/lwtt02
 请求数据例子：
 { "userid"：”用户ID”，
 "token": "token",
 }
 返回数据例子
 {
 "rc": "0"
 "msg": {
 "des": "",
 "play": "1"
 }
 "slide": [
 {
 "mid": "",
 "media": "mp4",
 "url": "",
 "size": "",
 "pic_url": "",
 "desc": "",
 "spic_url": "",
 "use_ad": "0",
 "ad_type": "0",
 "ad_tp": "0",
 "ad_id": "",
 "ad_desc": "",
 "text": "",
 "t1": "",
 "t2": "",
 "ad_aim": "",
 "mark": ""
 }
 ]
 }
 */
public class NewsMediaListNet extends BaseProtocol {
  private final static String TAG = NewsMediaListNet.class.getSimpleName();
  private String userid;
  /**
   * Only used for the tag when more is empty.
   */
  private boolean autoPlay;
  /**
   * Stays null with the first constructor. A non-empty value makes the success tag this string
   * instead of the autoPlay flag.
   */
  private String more;
  private final static String token = "YOUR_MEDIA_LIST_TOKEN";

  @Override
  String getUrl() {
    return "http://gateway.example:8080/lwtt02";
  }

  public NewsMediaListNet(String userid, boolean autoPlay) {
    this.userid = userid;
    this.autoPlay = autoPlay;
  }

  /**
   * 加载更多
   */
  public NewsMediaListNet(String userid, String more) {
    this.userid = userid;
    this.more = more;
  }

  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userid", userid);
      jsonObject.put("token", token);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
    BaseEvent baseEvent = new BaseEvent();
    baseEvent.setEventId(8176);
    EventBus.getDefault().post(baseEvent);
  }

  @Override
  void onReqSuccess(Response response) {
    try {
      String resultJson = response.body().string();
      LogUtils.d(TAG, "response:" + resultJson);
      NewsMediaListEntity entity = new Gson().fromJson(resultJson, NewsMediaListEntity.class);
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8175);
      //用于标记是否是加载更多
      if (StringUtils.isEmpty(more)) {
        // A fresh load gets tag "1" when autoPlay is true and "0" when false. A load-more gets its
        // own marker back unchanged.
        baseEvent.setTag(autoPlay ? "1" : "0");
      } else {
        baseEvent.setTag(more);
      }
      baseEvent.setObject(entity);
      EventBus.getDefault().post(baseEvent);
    } catch (IOException e) {
      BaseEvent baseEvent = new BaseEvent();
      baseEvent.setEventId(8176);
      EventBus.getDefault().post(baseEvent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
