/*
 * Requests details for one user id and parses the reply's user array into J_Friend objects, each
 * carrying a track of J_Address points and a photo list. position is held only to be handed back
 * through getPosition; post() does not send it. Parsing stops with an exception at the first
 * required key that is missing.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Address;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetFrendsDetailListProtocol extends J_AbxProtocol<List<J_Friend>>{

    String usr_id;
    /**
     * Caller-supplied array returned as is by getPosition; the reference is stored, not copied,
     * and it is never sent.
     */
    int position[];
    public J_GetFrendsDetailListProtocol(String usr_id,int position[]){
        this.usr_id=usr_id;
        this.position=position;
    }
    @Override
    public String url() {
        return super.url()+"yh_cy_getinfo_1_0.do";
    }

    public int[] getPosition() {
        return position;
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        // user_id is the only request-specific field, yet the reply is still parsed as an array of
        // users.
        jsonObject.addProperty("user_id",usr_id);
        return jsonObject.toString();
    }

    @Override
    protected List<J_Friend> response(String json) throws Exception {
        JSONObject object=new JSONObject(json);
        List<J_Friend>friends=new ArrayList<>();
        JSONArray array=object.getJSONArray("user");
        for(int i=0;i<array.length();i++){
            JSONObject jsonObject=array.getJSONObject(i);
            J_Friend j_friend=new J_Friend();
            j_friend.setId(jsonObject.getString("id"));
            j_friend.setName(jsonObject.getString("name"));
            j_friend.setHead_img(jsonObject.getString("head_img"));
            j_friend.setCar_img(jsonObject.getString("car_img"));
            j_friend.setIndex_img(jsonObject.getString("index_img"));
            // age, status, province and city are the optional keys; each is read only when has()
            // finds it, so an absent one leaves the J_Friend default.
            if(jsonObject.has("age"))
                j_friend.setAge(jsonObject.getString("age"));
            j_friend.setIs_gz(jsonObject.getString("is_gz"));
            if(jsonObject.has("status"))
                j_friend.setStatus(jsonObject.getInt("status"));
            j_friend.setLts_type(jsonObject.getString("lts_type"));
            j_friend.setLts_id(jsonObject.getString("lts_id"));
            j_friend.setLts_img(jsonObject.getString("lts_img"));
            j_friend.setTel(jsonObject.getString("tel"));
            j_friend.setCode(jsonObject.getString("code"));
            if(jsonObject.has("province"))
                j_friend.setProvince(jsonObject.getString("province"));
            if(jsonObject.has("city"))
                j_friend.setCity(jsonObject.getString("city"));
            j_friend.setCar_name(jsonObject.getString("car_name"));
            j_friend.setBirthday(jsonObject.getString("birthday"));
            // The reply key is_shimin feeds setIs_shiming; the names differ, so renaming either
            // side breaks the mapping.
            j_friend.setIs_shiming(jsonObject.getString("is_shimin"));
            j_friend.setZjb_id(jsonObject.getString("zjb_id"));
            j_friend.setWx_id(jsonObject.getString("wx_id"));
            j_friend.setWx_name(jsonObject.getString("wx_name"));
            j_friend.setSign(jsonObject.getString("sign"));

            //轨迹列表
            JSONArray addrs=jsonObject.getJSONArray("addrlist");
            // Each addrlist entry becomes one J_Address appended to the friend's existing
            // addrlist; an empty array adds nothing, a missing one throws.
            for(int j=0;j<addrs.length();j++){
                JSONObject addr=addrs.getJSONObject(j);
                J_Address address=new J_Address();
                address.setLatitude(addr.getString("latitude"));
                address.setLongitude(addr.getString("longitude"));
                address.setTime(addr.getString("time"));
                address.setSpeed(addr.getString("speed"));
                j_friend.getAddrlist().add(address);
            }
            //相册列表
            JSONArray imgs=jsonObject.getJSONArray("imglist");
            // Only the img string of each imglist entry is kept, appended to getImglist().
            for(int j=0;j<imgs.length();j++){
                JSONObject img=imgs.getJSONObject(j);
                j_friend.getImglist().add(img.getString("img"));
            }
            friends.add(j_friend);
        }
        return friends;
    }

}
