/*
 * Builds a follow-related request whose type code and friend id go into the JSON body with session
 * id and c_s. The friend, type and optional list position are kept and exposed through getters, so
 * code holding this protocol, such as a J_Callback it is passed to, can tell which item and action
 * the reply belongs to.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Friend;
import com.sd.config.J_Config;

public class J_FriendOperate extends J_AbxProtocol{

    int type;
    J_Friend mJ_friend;
    int position;

    public J_FriendOperate(int type,J_Friend friend){
        this.type=type;
        this.mJ_friend=friend;
    }
    /**
     * With the two-argument constructor, position stays 0.
     */
    public J_FriendOperate(int type,J_Friend friend,int position){
        this.type=type;
        this.mJ_friend=friend;
        this.position=position;
    }

    public int getPosition() {
        return position;
    }
    public int getType(){
        return type;
    }

    public J_Friend getJ_friend() {
        return mJ_friend;
    }

    @Override
    public String url() {
        return super.url()+"yh_cy_gz_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("type",type);
        jsonObject.addProperty("user_id",mJ_friend.getId());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        return jsonObject.toString();
    }

}
