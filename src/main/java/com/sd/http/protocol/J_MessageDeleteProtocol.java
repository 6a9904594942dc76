/*
 * Requests deletion of one message and keeps the J_Message so callers can read it back with
 * getJ_message(). Only the message id goes into the body with the session values, and the reply is
 * left to the base class.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Message;
import com.sd.config.J_Config;

public class J_MessageDeleteProtocol extends J_AbxProtocol {
    J_Message mJ_message;

    public J_MessageDeleteProtocol(J_Message mJ_message) {
        this.mJ_message = mJ_message;
    }

    @Override
    public String url() {
        return super.url() + "yh_cy_msgdelete_1_0.do";
    }

    public J_Message getJ_message() {
        return mJ_message;
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        // Only the message's id is sent, not the rest of its content.
        jsonObject.addProperty("msg_id", mJ_message.getId());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }
}
