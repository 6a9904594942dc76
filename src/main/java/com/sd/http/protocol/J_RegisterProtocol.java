/*
 * Builds the registration request from a phone number, password and code, and turns the JSON reply
 * into a J_Usr. The constructor keeps pwd only in its J_Md5.MD5_32 form, so the request and the
 * returned user both carry that value rather than the raw input. response() also stores the
 * returned sid in the shared J_Config session.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_Md5;

import org.json.JSONObject;

/**
 * 注册
 */

public class J_RegisterProtocol extends J_AbxProtocol<J_Usr> {

    public J_RegisterProtocol(String tel, String pwd, String vccode) {
        this.tel = tel;
        this.pwd = J_Md5.MD5_32(pwd);
        this.vccode = vccode;
    }

    J_Usr user;

    String tel;
    String pwd;
    String vccode;

    @Override
    public String url() {
        return super.url() + "yh_user_reg_submit_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ch_id", "000000");
        jsonObject.addProperty("ua",  J_Config.get().getUa());
        jsonObject.addProperty("user_pwd", pwd);
        jsonObject.addProperty("user_tel", tel);
        jsonObject.addProperty("vccode", vccode);
        // Adding "user_pwd" again replaces the earlier entry in the Gson JsonObject with the same
        // value, so the body holds the key once.
        jsonObject.addProperty("user_pwd", pwd);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("c_v", J_Config.get().getCV());
        return jsonObject.toString();
    }

    @Override
    protected J_Usr response(String response) throws Exception {
        user = new J_Usr();
        JSONObject jobj = new JSONObject(response);
        // The session is set first, and org.json getString throws on a missing key, so a reply
        // with sid but no user_id still updates J_Config yet returns no user.
        J_Config.get().setSession(jobj.getString("sid"));
        user.setId(jobj.getString("user_id"));
        user.setMyim_id(jobj.getString("myim_id"));
        user.setHead_img(jobj.getString("head_img"));
        user.setIs_vip(jobj.getString("is_vip"));
        user.setTel(tel);
        user.setPwd(pwd);
        user.setSid(jobj.getString("sid"));
        return user;
    }
}
