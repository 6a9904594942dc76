/*
 * Builds a phone-binding request from a phone number and verification code, adding c_s, c_v and
 * the session id from J_Config to the JSON body. When a reply is parsed, response() copies its rc
 * field into rc, so callers read it through getRc after parseResponse.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_BindPhoneProtocol extends J_AbxProtocol {

    String tel,vccode;  //绑定的手机号，验证码
    String rc="";

    public J_BindPhoneProtocol(String tel,String vccode){
        this.tel=tel;
        this.vccode=vccode;
    }

    @Override
    public String url() {
        return super.url()+"yh_user_bindtel_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("user_tel",tel);
        jsonObject.addProperty("code",vccode);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("c_v",J_Config.get().getCV());
        jsonObject.addProperty("sid",J_Config.get().getSession());
        return jsonObject.toString();
    }

    @Override
    protected Object response(String json) throws Exception {
        JSONObject object=new JSONObject(json);
        // getString throws if rc is absent, so parseResponse fails on such a reply.
        rc=object.getString("rc");
        return super.response(json);
    }

    public String getRc() {
        return rc;
    }
}
