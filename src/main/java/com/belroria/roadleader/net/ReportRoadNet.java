/*
 * Uploads a road report to fm_lw_4109 under getHost and posts 8155 on success or 8156 on failure
 * through the default EventBus. The report is made of the reporter's uid, nick and avatar plus
 * alen, aurl, rid, locname, image and video URLs and mtype. The ten constructor arguments map
 * one-to-one onto body keys of the same names, with a token key added. No data from the response
 * is passed on to subscribers.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报路况
 */
public class ReportRoadNet extends BaseProtocol {
    private String TAG = ReportRoadNet.class.getSimpleName();
    private String uid;
    private String nick;
    private String avatar;
    private int alen;
    private String aurl;
    private int rid;
    private String locname;
    private String imgurl;
    private String videourl;
    private int mtype;

    /**
     * Order matters because neighbouring arguments share types: swapping nick and avatar, alen and
     * rid, or imgurl and videourl still compiles but sends the values under the wrong keys.
     */
    public ReportRoadNet(String uid, String nick, String avatar, int alen, String aurl, int rid, String locname, String imgurl, String videourl, int mtype) {
        this.uid = uid;
        this.nick = nick;
        this.avatar = avatar;
        this.alen = alen;
        this.aurl = aurl;
        this.rid = rid;
        this.locname = locname;
        this.imgurl = imgurl;
        this.videourl = videourl;
        this.mtype = mtype;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("uid", uid);
            jsonObject.put("nick", nick);
            jsonObject.put("avatar", avatar);
            // alen, rid and mtype are written as JSON numbers; a null String field is dropped from
            // the body, because JSONObject.put removes the key when the value is null.
            jsonObject.put("alen", alen);
            jsonObject.put("aurl", aurl);
            jsonObject.put("rid", rid);
            jsonObject.put("locname", locname);
            jsonObject.put("imgurl", imgurl);
            jsonObject.put("videourl", videourl);
            jsonObject.put("mtype", mtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4109";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Neither the response nor the exception is logged here, so a transport failure leaves no
        // log line from this class.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8156);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // A missing or non-numeric "result" reads as 0 and posts 8155.
            int result = resJson.optInt("result");
            if (0 == result) {
                baseEvent.setEventId(8155);
            } else {
                baseEvent.setEventId(8156);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Any exception while reading or parsing the body posts the same 8156 as a non-zero
            // result.
            e.printStackTrace();
            baseEvent.setEventId(8156);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
