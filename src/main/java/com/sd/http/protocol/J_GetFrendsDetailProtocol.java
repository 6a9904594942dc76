/*
 * Requests profile data for one user, sent as lts_userid with the session id and c_s, and maps the
 * flat reply object into a single new J_Friend.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_GetFrendsDetailProtocol extends J_AbxProtocol<J_Friend>{

    String usr_id;
    public J_GetFrendsDetailProtocol(String usr_id){
        this.usr_id=usr_id;
    }
    @Override
    public String url() {
        return super.url()+"yh_cy_user_info_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("lts_userid",usr_id);
        return jsonObject.toString();
    }

    @Override
    protected J_Friend response(String json) throws Exception {
        JSONObject jsonObject=new JSONObject(json);
        J_Friend j_friend=new J_Friend();
        // This reply uses different key names from the list replies: userid and usernic fill id
        // and name here.
        j_friend.setId(jsonObject.getString("userid"));
        j_friend.setName(jsonObject.getString("usernic"));
        j_friend.setHead_img(jsonObject.getString("head_img"));
        j_friend.setCar_img(jsonObject.getString("car_img"));
        j_friend.setIndex_img(jsonObject.getString("index_img"));
        j_friend.setIs_gz(jsonObject.getString("is_gz"));
        j_friend.setSex(jsonObject.getString("sex"));
        j_friend.setCar_name(jsonObject.getString("car_name"));
        j_friend.setIs_shiming(jsonObject.getString("is_shimin"));
        // is_zjb fills the zjb_id field, just as is_shimin fills is_shiming above.
        j_friend.setZjb_id(jsonObject.getString("is_zjb"));
        j_friend.setWx_id(jsonObject.getString("wx_id"));
        j_friend.setSign(jsonObject.getString("sign"));
        // lycount and gzcount are kept as strings; every key here is required, so any missing one
        // makes getString throw and parseResponse fail.
        j_friend.setLycount(jsonObject.getString("lycount"));
        j_friend.setGzcount(jsonObject.getString("gzcount"));
        return j_friend;
    }
}
