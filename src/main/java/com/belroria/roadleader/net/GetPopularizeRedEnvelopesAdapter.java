/*
 * Submits a promotional red-envelope campaign built from a PopularizeRedEnvelopesEntity plus the
 * user's nickname and avatar from MyOilBean, and posts the server's verdict on the default
 * EventBus. getRequestBody flattens the entity into JSON, including arrays for the area box,
 * pictures and tags. onReqSuccess only checks the result code, posting 10247 when it is 0 and
 * 10248 otherwise. Transport failures and parse errors also post 10248, and no data from the reply
 * is forwarded.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PopularizeRedEnvelopesEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传推广红包接口适配类
 */

public class GetPopularizeRedEnvelopesAdapter extends BaseProtocol {
    private static final String TAG = GetPopularizeRedEnvelopesAdapter.class.getSimpleName();
    private String userid;
    /**
     * Must hold at least one area_box entry and non-null pics and tags lists, since getRequestBody
     * reads them without checks.
     */
    private PopularizeRedEnvelopesEntity entity;
    private MyOilBean myOilBean;

    public GetPopularizeRedEnvelopesAdapter(String userid, PopularizeRedEnvelopesEntity entity, MyOilBean myOilBean) {
        this.userid = userid;
        this.entity = entity;
        this.myOilBean = myOilBean;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("class", entity.getmClass());
            jsonObject.put("type", entity.getType());
            jsonObject.put("area", entity.getArea());
            // Only the first area_box entry is sent, wrapped as a one-element array; any further
            // entries are left out.
            JSONArray area_box = new JSONArray();
            JSONObject area_box_item = new JSONObject();
            area_box_item.put("gps", entity.getArea_box().get(0).getGps());
            area_box_item.put("addr", entity.getArea_box().get(0).getAddr());
            area_box.put(area_box_item);
            jsonObject.put("area_box", area_box);
            JSONArray pics = new JSONArray();
            // Pictures are copied in list order, and an empty list sends an empty array; tags
            // below follow the same pattern.
            for (String s : entity.getPics()) {
                pics.put(s);
            }
            jsonObject.put("pics", pics);
            jsonObject.put("intro", entity.getIntro());
            jsonObject.put("music", entity.getMusic());
            JSONArray tags = new JSONArray();
            for (String s : entity.getTags()) {
                tags.put(s);
            }
            jsonObject.put("tags", tags);
            jsonObject.put("rp_num", entity.getRp_num());
            jsonObject.put("rp_value", entity.getRp_value());
            jsonObject.put("pay", entity.getPay());
            jsonObject.put("money", entity.getMoney());
            jsonObject.put("url", entity.getUrl());
            jsonObject.put("indate", entity.getIndate());
            // Nick and head come from the user's profile bean, not from the campaign entity.
            jsonObject.put("nick", myOilBean.getName());
            jsonObject.put("head", myOilBean.getHead());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        return requestBody;
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb05";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(10248);
        EventBus.getDefault().post(event);
    }


    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject json = new JSONObject(body);
            // A missing result reads as 0 through optInt, so it counts as success.
            int result = json.optInt("result");
            if (result == 0) {
                event.setEventId(10247);
            } else {
                event.setEventId(10248);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            event.setEventId(10248);
            EventBus.getDefault().post(event);
        }
    }
}
