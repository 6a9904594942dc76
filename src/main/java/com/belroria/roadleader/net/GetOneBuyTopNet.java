/*
 * Fetches data keyed by aid and publishes it on the default EventBus. Only aid is sent; type never
 * reaches the server and is returned to listeners as the event's position, so a caller can tell
 * which of its requests a reply belongs to. A result of 0 posts an OneBuyTapEntity with id 10333;
 * other outcomes post 10334.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyTapEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyTopNet extends BaseProtocol {

    private static final String TAG = GetOneBuyTopNet.class.getSimpleName();
    /**
     * aid is the only value put in the request body.
     */
    private int aid;
    private int type;

    public GetOneBuyTopNet(int aid,int type) {
        this.aid = aid;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aid", aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae22";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // This event is built without setPosition, so a transport failure arrives with the default
        // position, not with type.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10334);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // Position is set before the try, so both the success event and the catch-path failure
        // event carry type, which the onReqFailure event lacks.
        baseEvent.setPosition(type);
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.optInt("result") == 0){
                OneBuyTapEntity oneBuyTapEntity = new Gson().fromJson(string, OneBuyTapEntity.class);
                baseEvent.setObject(oneBuyTapEntity);
                baseEvent.setEventId(10333);
            }else{
                baseEvent.setEventId(10334);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Any exception during read or parse posts 10334, keeping the position already set
            // above.
            e.printStackTrace();
            baseEvent.setEventId(10334);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
