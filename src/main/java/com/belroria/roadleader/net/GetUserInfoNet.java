/*
 * Fetches another user's profile from the server set in J_Config and writes the reply into
 * whichever entity the object was built with. Built from an IMessageEntity, it copies head_img
 * onto the message, stores it through IMessageEntityDao.insertIM and posts the message. Built from
 * a FriendEntity, it sets five profile fields and posts the friend. Both post the entity itself
 * rather than a BaseEvent. Only an exception in onReqSuccess posts BaseEvent 20001; a failed
 * request only logs.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.FriendEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoNet extends BaseProtocol {
    private String TAG = GetUserInfoNet.class.getSimpleName();
    /**
     * Each constructor sets one of friendEntity and iMessageEntity, and that choice picks the
     * branch in onReqSuccess.
     */
    private FriendEntity friendEntity;
    private IMessageEntity iMessageEntity;
    private String uid;

    public GetUserInfoNet(FriendEntity friendEntity) {
        this.friendEntity = friendEntity;
        // getUserid is read at once, so the friend entity must be non-null when passed in.
        this.uid = friendEntity.getUserid();

    }

    public GetUserInfoNet(IMessageEntity iMessageEntity) {
        this.iMessageEntity = iMessageEntity;
        // The requested user is the message's sender, fromId.
        this.uid = iMessageEntity.fromId;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The session id and the CS value come from J_Config; c_s is sent as a string.
            jsonObject.put("sid",  J_Config.get().getSession());
            jsonObject.put("lts_userid",uid);
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the body carries the session id, so only the requested user is logged
        LogUtils.d(TAG, "getRequestBody:lts_userid=" + uid);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return  J_Config.get().getServer() + "yh_cy_user_info_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // No event is posted here, so subscribers hear nothing when the request itself fails.
        LogUtils.d(TAG,"onReqFailure response=" +response +";e="+e);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG,(response != null) ? "Code:" + response.code()  + ",Message:" + response.message() + ",Response body:" + body : "Request Error!");
            JSONObject jsonObject = new JSONObject(body);
            // The message branch is tested first, but only one entity is ever set, so just one
            // branch runs.
            if(jsonObject != null && iMessageEntity != null) {
                iMessageEntity.fromHeadImg = jsonObject.optString("head_img");
                // The message is stored before it is posted, so subscribers see a saved row.
                IMessageEntityDao.insertIM(iMessageEntity);
                EventBus.getDefault().post(iMessageEntity);
            } else if(jsonObject != null && friendEntity != null) {
                // optString gives an empty string for a missing key, so absent fields overwrite
                // earlier values with empty strings.
                friendEntity.setIndex_img(jsonObject.optString("index_img"));
                friendEntity.setCar_img(jsonObject.optString("car_img"));
                friendEntity.setDldd(jsonObject.optString("dldd"));
                friendEntity.setDlsj(jsonObject.optString("dlsj"));
                friendEntity.setSex(jsonObject.optString("sex"));
                EventBus.getDefault().post(friendEntity);
            }
        } catch (Exception e){
            e.printStackTrace();
            BaseEvent mBaseEvent = new BaseEvent();
            mBaseEvent.setEventId(20001);
            EventBus.getDefault().post(mBaseEvent);
        }
    }
}
