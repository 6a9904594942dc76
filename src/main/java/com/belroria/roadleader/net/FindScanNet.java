/*
 * Sends one action on an item (rtype, the item id mid, a class value and optional tags) for userid
 * and reports the outcome over EventBus. The constructor fixes every request field. getRequestBody
 * turns them into a JSON body, and getUrl appends the endpoint path to getHost(). The two response
 * hooks each post a BaseEvent: 10235 tagged with rtype on success, 10236 otherwise.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindScanNet extends BaseProtocol {

    private int mid;
    private String userid;
    private int classX;
    private List<String> tags;
    private int rtype;

    /**
     * Candidate values for rtype. The shown code sends rtype as given and never compares it with
     * these.
     */
    public static final int SCAN = 1;
    public static final int ZAN = 2;
    public static final int SHARE = 3;

    private String TAG = FindScanNet.class.getSimpleName();

    public FindScanNet(String userid, int mid, int classX, List<String> tags, int rtype) {
        this.userid = userid;
        this.mid = mid;
        this.classX = classX;
        this.tags = tags;
        this.rtype = rtype;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "FIND_SCAN_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
            // The field goes out under the JSON key "class". That is a Java keyword, so the field
            // itself is named classX.
            jsonObject.put("class", classX);
            jsonObject.put("rtype", rtype);
            // A null or empty list leaves out the "tags" key entirely rather than sending an empty
            // array.
            if(tags!=null && tags.size() >0){
                JSONArray jsonArray = new JSONArray();
                for(String s:tags){
                    jsonArray.put(s);
                }
                jsonObject.put("tags", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwtt07";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: "+e);
        BaseEvent event = new BaseEvent();
        event.setEventId(10236);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // optInt yields 0 when "result" is missing or not numeric, so such a reply is handled
            // as a success.
            int resultState = jsonObject.optInt("result");
            if (resultState == 0) {
                //成功
                event.setTag(rtype + "");
                event.setEventId(10235);
            }else {
                //失败
                event.setEventId(10236);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            //失败
            event.setEventId(10236);
            EventBus.getDefault().post(event);
        }

    }
}
