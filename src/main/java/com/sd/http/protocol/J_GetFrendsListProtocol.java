/*
 * Requests a page of nearby users: post() reads type, start_id and sum from the J_Condition and
 * longitude, latitude and distance from the J_Address in its obj, and logs the URL. response()
 * logs the raw reply and maps each entry of its user array to a J_Friend, with optional current
 * position, defaulted text fields, a track list and frequent-place names.
 */
package com.sd.http.protocol;

import android.util.Log;

import com.google.gson.JsonObject;
import com.sd.bean.J_Address;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetFrendsListProtocol extends J_AbxProtocol<List<J_Friend>> {

    private final String TAG=J_GetFrendsListProtocol.class.getSimpleName();

    J_Condition mJCondition;

    /**
     * J_Address here is a method type variable, not the bean class; it only types the condition,
     * and post() later casts its obj to the bean.
     */
    public <J_Address> J_GetFrendsListProtocol(J_Condition<J_Address>j_c){
        mJCondition=j_c;
    }
    @Override
    public String url() {
        return super.url()+"yh_cy_list_1_0.do";
    }

    public J_Condition getJCondition() {
        return mJCondition;
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("type",mJCondition.getType());
        jsonObject.addProperty("start_id",mJCondition.getStart_id());
        jsonObject.addProperty("sum",mJCondition.getSum());
        // getObj() must hold a J_Address bean, or this cast throws ClassCastException.
        jsonObject.addProperty("longitude",((J_Address)mJCondition.getObj()).getLongitude());
        jsonObject.addProperty("latitude",((J_Address)mJCondition.getObj()).getLatitude());
        // The distance is sent under the key km.
        jsonObject.addProperty("km",((J_Address)mJCondition.getObj()).getDistance());
        Log.d(TAG,"url:"+url());
        return jsonObject.toString();
    }

    @Override
    protected List<J_Friend> response(String json) throws Exception {
        // The whole reply is logged before parsing, so a reply that fails to parse can still be
        // inspected in the log.
        Log.d(TAG,"response:"+json);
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
            if(jsonObject.has("age"))
                j_friend.setAge(jsonObject.getString("age"));
            j_friend.setIs_gz(jsonObject.getString("is_gz"));
            if(jsonObject.has("status"))
                j_friend.setStatus(jsonObject.getInt("status"));
            // room_id is read only by this list reply and is required.
            j_friend.setRoom_id(jsonObject.getString("room_id"));

            // Current coordinates are optional; each is copied into the friend's J_Address only
            // when its key exists.
            if(jsonObject.has("current_latitude")&&jsonObject.getString("current_latitude")!=null)
                j_friend.getJAddress().setLatitude(jsonObject.getString("current_latitude"));
            if(jsonObject.has("current_longitude")&&jsonObject.getString("current_longitude")!=null)
                j_friend.getJAddress().setLongitude(jsonObject.getString("current_longitude"));

            j_friend.setCar_name(jsonObject.getString("car_name"));
            j_friend.setZjb_id(jsonObject.getString("zjb_id"));

            j_friend.setSign(jsonObject.getString("sign"));
            j_friend.setSex(jsonObject.getString("sex"));
            // A JSON null comes back from getString as the text "null", so it is matched as text
            // and replaced by a default: yhs 0, title empty, jl 0, dlsj empty. Example: yhs null
            // gives "0", yhs 12 gives "12". All four keys must be present, since getString throws
            // before optString's default could apply.
            if(jsonObject.getString("yhs").equals("null")){
                j_friend.setYhs("0");
            }else{
                j_friend.setYhs(jsonObject.optString("yhs", "0"));
            }
            if(jsonObject.getString("title").equals("null")){
                j_friend.setTitle("");
            }else{
                j_friend.setTitle(jsonObject.optString("title", ""));
            }
            if(jsonObject.getString("jl").equals("null")){
                j_friend.setJl("0");
            }else {
                j_friend.setJl(jsonObject.optString("jl", "0"));
            }
            if (jsonObject.getString("dlsj").equals("null")){
                j_friend.setDlsj("");
            }else {
                j_friend.setDlsj(jsonObject.optString("dlsj"));
            }


            //轨迹列表
         JSONArray addrs=jsonObject.getJSONArray("addrlist");
            // Each addrlist entry adds one J_Address with position, time and speed to the friend's
            // track; frequentlist entries below add only their location string.
            for(int j=0;j<addrs.length();j++){
                JSONObject addr=addrs.getJSONObject(j);
                J_Address address=new J_Address();
                address.setLatitude(addr.getString("latitude"));
                address.setLongitude(addr.getString("longitude"));
                address.setTime(addr.getString("time"));
                address.setSpeed(addr.getString("speed"));
                j_friend.getAddrlist().add(address);
            }
            //常用地点列表
            JSONArray frequents=jsonObject.getJSONArray("frequentlist");
            for(int j=0;j<frequents.length();j++){
                JSONObject frequent=frequents.getJSONObject(j);
                j_friend.getFrequentlist().add(frequent.getString("location"));
            }
            friends.add(j_friend);
        }
        return friends;
    }
}
