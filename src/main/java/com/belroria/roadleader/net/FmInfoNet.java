/*
 * Sends fmid and userid as JSON, then turns the reply into FmInfoEntity. onReqSuccess rewrites
 * empty-object lists before Gson parses the text. A failed request goes to onReqFailure, and a
 * parse error inside onReqSuccess is routed back through it. As a result, every failure path ends
 * in the same event id.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FmInfoEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads station details; posts 8117 with the parsed entity, or 8118 if the body cannot be read or
 * parsed.
 */
public class FmInfoNet extends BaseProtocol{

    private String fmid;
    private String userid;

    @Override
    String getUrl() {
        return "http://api.example:8080/fm_lw_4001";
    }

    public FmInfoNet(String fmid, String userid) {
        this.fmid = fmid;
        this.userid = userid;

    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fmid", fmid);
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(8118);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            /*
                电台详情中的空列表返回为{}，这里替换为[]以便解析
             */
            result = result.replace("\"Authlist\":{}","\"Authlist\":[]");
            // This is the same literal replacement as the line above, applied to the whole body.
            // Spacing variants such as "Prolist": {} are left unchanged.
            result = result.replace("\"Prolist\":{}","\"Prolist\":[]");

            Gson gson = new Gson();

            FmInfoEntity entity = gson.fromJson(result, FmInfoEntity.class);

            BaseEvent event = new BaseEvent();
            event.setEventId(8117);
            event.setObject(entity);
            EventBus.getDefault().post(event);
        } catch (IOException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(8118);
            EventBus.getDefault().post(event);
        }catch (Exception e){
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
