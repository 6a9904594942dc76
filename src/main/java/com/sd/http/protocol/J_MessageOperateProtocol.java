/*
 * Posts a reply to a message, sending the position, speed, images and text held by the J_Reply
 * together with the session values. The J_Reply stays available through getJ_reply(), and the
 * reply from the server is left to the base class.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Reply;
import com.sd.config.J_Config;

public class J_MessageOperateProtocol extends J_AbxProtocol {
    J_Reply mJ_reply;

    public J_MessageOperateProtocol(J_Reply mJ_reply) {
        this.mJ_reply = mJ_reply;
    }

    @Override
    public String url() {
        return super.url() + "yh_cy_reply_1_0.do";
    }

    public J_Reply getJ_reply() {
        return mJ_reply;
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        // The reply's own id is sent as msg_id, so before constructing this protocol the J_Reply's
        // id must hold the id of the message being answered.
        jsonObject.addProperty("msg_id", mJ_reply.getId());
        jsonObject.addProperty("user_id", mJ_reply.getUser_id());
        jsonObject.addProperty("user_name", mJ_reply.getUser_name());
        jsonObject.addProperty("latitude", mJ_reply.getLatitude());
        jsonObject.addProperty("longitude", mJ_reply.getLongitude());
        jsonObject.addProperty("speed", mJ_reply.getSpeed());
        jsonObject.addProperty("head_img", mJ_reply.getHead_img());
        jsonObject.addProperty("car_img", mJ_reply.getCar_img());
        jsonObject.addProperty("content", mJ_reply.getContent());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }
}
