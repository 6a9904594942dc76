/*
 * Fetches details for one rid and userid from the fixed address for "fm_lw_4107" and builds an
 * FMBean from the first element of the reply's "list". It then posts that bean as event 8159 on
 * the default EventBus. When the three-argument constructor supplies an OnlineNum, that value
 * replaces the bean's own before posting. Any failure posts 8160.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFmInfoNet extends BaseProtocol {
    private String rid;
    private String userid;
    /**
     * Stays null with the two-argument constructor; the bean then keeps whatever FMBean.fromJson
     * set.
     */
    private FMBean.OnlineNum mOnlineNum;

    public GetFmInfoNet(String rid, String userid) {
        this.rid = rid;
        this.userid = userid;
    }


    public GetFmInfoNet(String rid, String userid, FMBean.OnlineNum onlineNum) {
        this.rid = rid;
        this.userid = userid;
        mOnlineNum = onlineNum;
    }

    @Override
    String getUrl() {
        // Unlike the sibling requests, this URL is a full fixed address rather than one built from
        // getHost.
        return "http://api.example:8080/fm_lw_4107";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rid", rid);
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8160);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String resultJson = response.body().string();
            // The reply's "result" field is not checked. getJSONArray and getJSONObject(0) throw
            // on a missing "list" or an empty array, and that throw reaches the generic catch
            // below.
            FMBean fmBean = FMBean.fromJson(new JSONObject(resultJson).getJSONArray("list").getJSONObject(0));
            if (mOnlineNum != null) {
                fmBean.setOnlineNum(mOnlineNum);
            }
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8159);
            baseEvent.setObject(fmBean);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8160);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
