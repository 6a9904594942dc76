/*
 * Sends a shopping-cart request for one item and reports the outcome on the default EventBus as a
 * BaseEvent. The constructor used decides what goes in the body: with type 1 the act string is
 * sent, and with any other type the gcount number is sent instead. Both outcome hooks choose the
 * event id from the same type/act split, so each success id has a matching failure id: 10319/10320
 * for type 1 with act "add", 10335/10336 for type 1 with any other act, and 10337/10338 for every
 * other type.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyShoppingCartNet extends BaseProtocol {

    private static final String TAG = GetOneBuyShoppingCartNet.class.getSimpleName();
    private String userid;
    private String id;
    private String act;
    private int type;
    private int gcount;
    private OneBuyGoods oneBuyGoods;

    /**
     * Constructor for the type 1 path; gcount stays 0 and is not sent while type is 1.
     */
    public GetOneBuyShoppingCartNet(String userid, String id, String act, int type, OneBuyGoods oneBuyGoods) {
        this.userid = userid;
        this.id = id;
        this.act = act;
        this.type = type;
        this.oneBuyGoods = oneBuyGoods;
    }

    /**
     * Constructor for the gcount path; act stays null, and if type 1 is passed here the ids fall
     * to the non-"add" pair, because "add".equals(null) is false.
     */
    public GetOneBuyShoppingCartNet(String userid, String id, int type, int gcount, OneBuyGoods oneBuyGoods) {
        this.userid = userid;
        this.id = id;
        this.type = type;
        this.gcount = gcount;
        this.oneBuyGoods = oneBuyGoods;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("id", id);
            jsonObject.put("type", type);
            // Only one of act and gcount is put in the body, so type 2 with gcount 3 sends
            // "type":2 and "gcount":3 with no act key.
            if (type == 1){
                jsonObject.put("act", act);
            }else {
                jsonObject.put("gcount", gcount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae18";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        // This is the same type/act split as in onReqSuccess, so a failed call always reports the
        // failure id that pairs with the success id the caller waits for.
        if (type == 1){
            if ("add".equals(act)){
                baseEvent.setEventId(10320);
            }else {
                baseEvent.setEventId(10336);
            }
        }else{
            baseEvent.setEventId(10338);
        }

        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject resJson = new JSONObject(string);
            // optInt gives 0 when "result" is missing or not a number, so a reply without that key
            // is also taken as success.
            if (resJson.optInt("result") == 0) {
                String msg = resJson.optString("msg");
                baseEvent.setMsg(msg);
                if (type == 1) {
                    if ("add".equals(act)){
                        baseEvent.setEventId(10319);
                    }else {
                        baseEvent.setEventId(10335);
                    }
                } else {
                    baseEvent.setEventId(10337);
                }
                // The success event carries the goods object given to the constructor, not data
                // parsed from the reply; only msg comes from the server.
                baseEvent.setObject(oneBuyGoods);
            } else {
                if (type == 1) {
                    if ("add".equals(act)){
                        baseEvent.setEventId(10320);
                    }else {
                        baseEvent.setEventId(10336);
                    }
                } else {
                    baseEvent.setEventId(10338);
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            if (type == 1) {
                if ("add".equals(act)){
                    baseEvent.setEventId(10320);
                }else {
                    baseEvent.setEventId(10336);
                }
            } else {
                baseEvent.setEventId(10338);
            }
            EventBus.getDefault().post(baseEvent);
        }
    }
}
