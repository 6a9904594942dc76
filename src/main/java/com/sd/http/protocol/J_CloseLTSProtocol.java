/*
 * Builds a close request for the given id, sent as user_id with the session id and c_s in the JSON
 * body. The base response hook is kept, so the String result stays null after parsing.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

public class J_CloseLTSProtocol extends J_AbxProtocol<String> {

    String id;

    public J_CloseLTSProtocol(String id){
        this.id=id;
    }

    @Override
    public String url() {
        return super.url()+"yh_cy_ltszb_close_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("user_id",id);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        return jsonObject.toString();
    }

}
