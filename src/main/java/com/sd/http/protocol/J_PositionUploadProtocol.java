/*
 * Uploads longitude, latitude and speed from a J_Address with the session values. Both
 * response(String) and parseResponse(String) return null without reading the reply, so the request
 * yields no parsed result.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Address;
import com.sd.config.J_Config;

public class J_PositionUploadProtocol extends J_AbxProtocol {
    J_Address mJ_address;

    public J_PositionUploadProtocol(J_Address j_address) {
        this.mJ_address = j_address;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_posup_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("longitude", mJ_address.getLongitude());
        jsonObject.addProperty("latitude", mJ_address.getLatitude());
        jsonObject.addProperty("speed", mJ_address.getSpeed());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        return null;
    }

    @Override
    public Object parseResponse(String responseBody) throws Exception {
        return null;
    }
}
