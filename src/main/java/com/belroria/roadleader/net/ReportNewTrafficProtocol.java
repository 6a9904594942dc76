/*
 * Uploads a new traffic report to the lwfm03 path under getHost. The JSON body holds the user id,
 * report type, loc, gps coordinates, pipe-separated picture paths and lane direction. It posts
 * event 10267 on success or 10268 on any failure through the default EventBus. Neither event
 * carries a payload or a message, so subscribers learn only whether the upload was accepted.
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
 * 上报新交通的数据接口
 */
public class ReportNewTrafficProtocol extends BaseProtocol {
    /**
     * Public and static, unlike the per-instance TAG fields of the sibling requests, so it can be
     * referenced without an instance.
     */
    public static final String TAG="ReportNewTrafficProtocol";
    private String userid;
    private int type;
    private String loc;
    private String gps;
    private String pic;
    private String way;

    /**
     *
     * @param userid 登录用户ID
     * @param type 上报的新交通类型
     * @param loc
     * @param gps 经纬度
     * @param pic 上报的图片，图片路径以|分割
     * @param way 车道方向
     */
    public ReportNewTrafficProtocol(String userid, int type, String loc, String gps, String pic, String way) {
        this.userid = userid;
        this.type = type;
        this.loc = loc;
        this.gps = gps;
        this.pic = pic;
        this.way = way;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // type is written as a JSON number and the other fields as strings; a null String
            // field is left out of the body, because JSONObject.put removes the key when the value
            // is null.
            jsonObject.put("type", type);
            jsonObject.put("loc", loc);
            jsonObject.put("gps", gps);
            jsonObject.put("pic", pic);//图片的地址，多个地址用|隔开
            jsonObject.put("way", way);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG,"jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwfm03";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG,"response: "+response+"e: "+e);
        BaseEvent baseEvent=new BaseEvent();
        baseEvent.setEventId(10268);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent= new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG,"onReqSuccess: "+body);
            JSONObject resJson = new JSONObject(body);
            // A missing or non-numeric "result" counts as 0 and posts 10267.
            int result=resJson.optInt("result");
            if(0==result){
                baseEvent.setEventId(10267);
            }else {
                baseEvent.setEventId(10268);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A read or parse failure posts the same 10268 as a server-side rejection, so
            // subscribers cannot tell the two apart.
            e.printStackTrace();
            baseEvent.setEventId(10268);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
