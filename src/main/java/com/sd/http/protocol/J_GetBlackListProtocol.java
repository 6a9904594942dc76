/*
 * Requests one page of the blacklist, with start_id and sum taken from the J_Condition in the JSON
 * body. response() turns each entry of the reply's user array into a J_Friend and stores the
 * reply's sum in a field that getSum returns after parseResponse.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Condition;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetBlackListProtocol extends J_AbxProtocol<List<J_Friend>> {

    /**
     * Total from the last parsed reply; 0 before any parse.
     */
    int sum;

    J_Condition mJCondition;
    public J_GetBlackListProtocol(J_Condition j_c){
        mJCondition=j_c;
    }

    @Override
    public String url() {
        return super.url()+"yh_cy_hmdlist_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("start_id",mJCondition.getStart_id());
        jsonObject.addProperty("sum",mJCondition.getSum());
        return jsonObject.toString();
    }

    @Override
    protected List<J_Friend> response(String json) throws Exception {
        JSONObject object=new JSONObject(json);
        List<J_Friend>friends=new ArrayList<>();
        // Read before the array, so a missing sum fails the parse even when the user array is
        // present.
        sum=object.getInt("sum");
        JSONArray array=object.getJSONArray("user");
        // An empty user array gives an empty list, not null.
        for(int i=0;i<array.length();i++){
            JSONObject jsonObject=array.getJSONObject(i);
            J_Friend j_friend=new J_Friend();
            j_friend.setId(jsonObject.getString("id"));
            j_friend.setName(jsonObject.getString("name"));
            j_friend.setBirthday(jsonObject.getString("birthday"));
            // type is optional; every other field is required, and an absent one throws.
            if(jsonObject.has("type"))
                j_friend.setType(jsonObject.getString("type"));
            j_friend.setHead_img(jsonObject.getString("head_img"));
            j_friend.setIndex_img(jsonObject.getString("index_img"));
            friends.add(j_friend);
        }
        return friends;
    }

    public int getSum() {
        return sum;
    }
}
