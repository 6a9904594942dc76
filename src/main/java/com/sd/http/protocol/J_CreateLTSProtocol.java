/*
 * Builds a publish request from a J_Room, sending its title, video flag, address coordinates and
 * virtual-address flag with session id and c_s. The reply fills the same room object with server
 * values, so the caller's room is changed in place and returned as the result.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Room;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_CreateLTSProtocol extends J_AbxProtocol<J_Room> {

    J_Room mJ_room;

    public J_CreateLTSProtocol(J_Room room){
        this.mJ_room=room;
    }

    @Override
    public String url() {
        return super.url()+"yh_cy_lts_pub_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("title",mJ_room.getTitle());
        jsonObject.addProperty("is_video",mJ_room.getIs_video());
        jsonObject.addProperty("longitude",mJ_room.getJ_address().getLongitude());
        jsonObject.addProperty("latitude",mJ_room.getJ_address().getLatitude());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("is_viraddress",mJ_room.getIs_viraddress());
        return jsonObject.toString();
    }

    @Override
    protected J_Room response(String json) throws Exception {
        JSONObject object=new JSONObject(json);
        mJ_room.setId(object.getString("lts_id"));
        // live_url is optional in the reply; lts_id and zb_jf are required, and getString throws
        // if either is missing.
        if(object.has("live_url"))
            mJ_room.setLive_url(object.getString("live_url"));
        mJ_room.setGift(object.getString("zb_jf"));
        return mJ_room;
    }
}
