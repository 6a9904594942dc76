/*
 * Asks a caller-supplied endpoint for a share link and delivers it through EventBus. The
 * constructor also reads the current user's uid and located city code from RoadApplication, so
 * those values are fixed when the object is built, not when the body is sent. getRequestBody packs
 * user, type, share media, city and the id or id list into JSON. A result of 0 posts 50001 with
 * the returned url string; everything else posts 50002.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficShareNet extends BaseProtocol {

    private String TAG = TrafficShareNet.class.getSimpleName();

    private String uid,cityCode;
    private int type;
    private String mIds;
    private int mShareMedia;
    /**
     * Full request URL chosen by the caller; getUrl returns it unchanged instead of appending a
     * path to getHost().
     */
    private String url;

    public TrafficShareNet(String url, int type, int mShareMedia, String mIds) {
        this.url = url;
        this.type = type;
        this.mShareMedia = mShareMedia;
        this.mIds = mIds;
        uid = RoadApplication.getInstance().mUser.getUid();
        cityCode = RoadApplication.getInstance().mUser.getLocatedCityCode();
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            jsonObject.put("type", type);
            jsonObject.put("sm", mShareMedia);
            jsonObject.put("city", cityCode);
            // Type 4 expects mIds as JSON array text, so "[2,8]" is sent as "ids":[2,8]; otherwise
            // the raw string goes under id. A bad array aborts the try, leaving userid, type, sm
            // and city already in the body.
            if (type == 4) {
                JSONArray jsonArray = new JSONArray(mIds);
                jsonObject.put("ids", jsonArray);
            } else {
                jsonObject.put("id", mIds);
            }
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        RequestBody requestBody = RequestBodyWithoutCharset.create(jsonObject.toString());
        return requestBody;
    }

    @Override
    String getUrl() {
        return url;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(50002);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String responseStr = response.body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            int result = jsonObject.optInt("result");

            if (result == 0) {//成功
                // optString gives an empty string when url is absent, so 50001 can carry "" rather
                // than null.
                String shareUrl = jsonObject.optString("url");
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(shareUrl);//api返回的url
                baseEvent.setEventId(50001);
                EventBus.getDefault().post(baseEvent);
            } else {//失败
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(50002);
                EventBus.getDefault().post(baseEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(50002);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
