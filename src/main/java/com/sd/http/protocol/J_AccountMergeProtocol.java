/*
 * Builds a request from a phone number, third-party id and code: url() appends its endpoint to the
 * server address, and post() packs the three values with the session id and c_s from J_Config into
 * a JSON body. The base response hook is kept, so the parsed list result stays null; the overrides
 * of parseResponse and getResponse only delegate to the base class.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import java.util.List;

public class J_AccountMergeProtocol<J_Response> extends J_AbxProtocol<List<J_Response>>{

    String user_tel="",third_id="",code="";
    public J_AccountMergeProtocol(String user_tel,String third_id,String code){
        this.user_tel=user_tel;
        this.third_id=third_id;
        this.code=code;
    }
    @Override
    public String url(){
        return super.url()+"yh_user_combinetel_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("user_tel",user_tel);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("third_id",third_id);
        jsonObject.addProperty("code",code);
        return jsonObject.toString();
    }

    @Override
    public List<J_Response> parseResponse(String json) throws Exception {
        return super.parseResponse(json);
    }


    @Override
    public List<J_Response> getResponse() {
        return super.getResponse();
    }

}
