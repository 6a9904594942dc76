/*
 * Builds a request that submits a name and ID number, sent as name and sfz_id with the session id
 * and c_s from J_Config. The base response hook is kept, so parsing yields null.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

public class J_AuthProtocol extends J_AbxProtocol{

    String name,idcard;

    public J_AuthProtocol(String name,String idcard){
        this.name=name;
        this.idcard=idcard;
    }
    @Override
    public String url() {
        return super.url()+"yh_user_shiminxinxi_tj_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("name",name);
        jsonObject.addProperty("sfz_id",idcard);
        return jsonObject.toString();
    }

}
