/*
 * Sends a single like record for one media item, together with the user id and a fixed token. The
 * "content" array always holds exactly one object built from the constructor values.
 */
package com.belroria.roadleader.net;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 访问路径：http://gateway.example:8080/lwtt01
 请求数据例子：
 {
 "userid":"用户ID",
 "token":"token",
 "content":[
 {
 "mid": "",
 "ratio": "1.23",
 "like": "1"
 }
 ]
 }
 返回数据例子：
 {
 "result": "1"
 }
 */
public class NewsMediaLikeNet extends BaseProtocol {

  private String userid;
  private String mid;
  private float ratio;
  private int like;
  /**
   * Fixed token shared by all instances.
   */
  private final static String token = "YOUR_MEDIA_LIKE_TOKEN";

  @Override
  String getUrl() {
    return "http://gateway.example:8080/lwtt01";
  }

  public NewsMediaLikeNet(String userid, String mid, float ratio, int like) {
    this.userid = userid;
    this.mid = mid;
    this.ratio = ratio;
    this.like = like;
  }


  @Override
  protected RequestBody getRequestBody() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("userid", userid);
      jsonObject.put("token", token);

      JSONArray jsonArray = new JSONArray();
      JSONObject contentJson = new JSONObject();
      contentJson.put("mid", mid);
      // ratio is a float widened to double by put. For example, 1.23f goes out as
      // 1.2300000190734863, and like goes out as a JSON number rather than a string.
      contentJson.put("ratio", ratio);
      contentJson.put("like", like);
      // Wrapped in a one-element array because the documented request shape has "content" as a
      // list.
      jsonArray.put(contentJson);

      jsonObject.put("content", jsonArray);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
  }

  @Override
  void onReqFailure(Response response, Exception e) {
  }

  @Override
  void onReqSuccess(Response response) {
  }
}
