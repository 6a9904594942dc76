/*
 * Fetches verification info for the session user: post() sends only the session id and c_s, and
 * response() copies four image fields from the reply root and status, name and ID number from its
 * nested shimin object into a new J_AuthInfo.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_AuthInfo;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_GetAuthInfoProtocol extends J_AbxProtocol<J_AuthInfo> {

    @Override
    public String url() {
        return super.url()+"yh_user_shimin_xinxi_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        return jsonObject.toString();
    }

    @Override
    protected J_AuthInfo response(String json) throws Exception {
        JSONObject object=new JSONObject(json);
        J_AuthInfo authInfo=new J_AuthInfo();
        authInfo.setImg_sfz_b(object.getString("img_sfz_b"));
        authInfo.setImg_sfz_z(object.getString("img_sfz_z"));
        authInfo.setImg_sfz_s(object.getString("img_sfz_s"));
        authInfo.setImg_xsz(object.getString("img_xsz"));
        // Every key is read with getString or getJSONObject, which throw when it is absent, so a
        // reply missing any of them makes parseResponse fail.
        JSONObject shi_minObj=object.getJSONObject("shimin");
        authInfo.setStatus(shi_minObj.getString("status"));
        authInfo.setName(shi_minObj.getString("name"));
        authInfo.setSfz_id(shi_minObj.getString("sfz_id"));

        return authInfo;
    }
}
