/*
 * Sends a praise request for one road item or a list of them and reports the outcome through
 * EventBus. getRequestBody builds the JSON body, and getUrl appends roadpraise to getHost(). The
 * two hooks turn the reply into 50003 when result is 0, or 50004 for any other result, exception
 * or transport failure.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficFavorNet extends BaseProtocol {
    private String TAG = TrafficFavorNet.class.getSimpleName();

    private String uid;
    private int type;
    /**
     * Holds a single id or, when type is 4, the text of a JSON array of ids.
     */
    private String mIds;

    public TrafficFavorNet(String uid, int type, String mIds) {
        this.uid = uid;
        this.type = type;
        this.mIds = mIds;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", "0");
            jsonObject.put("type", 1);
            // For type 4, mIds must parse as a JSON array: "[5,9]" becomes "ids":[5,9]. Text that
            // is not an array throws JSONException, and the body goes out without any id key.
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
        return getHost() + "roadpraise";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(50004);
        EventBus.getDefault().post(baseEvent);

    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String responseStr = response.body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            // optInt returns 0 when result is missing, so a reply lacking it counts as success.
            int result = jsonObject.optInt("result");
            if (result == 0) {//成功
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(50003);
                EventBus.getDefault().post(baseEvent);
            } else {//失败
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(50004);
                EventBus.getDefault().post(baseEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(50004);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
