/*
 * Updates part of a user profile, with the parts chosen by mode. post() always sends the session
 * values and the user id, then a switch adds the fields for that mode from the J_Usr passed in.
 * getUser() returns that same J_Usr.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

public class J_ModifyPersonalInformation extends J_AbxProtocol {
    /**
     * Mode codes; each one selects one case of the switch in post().
     */
    public static final int SEX = 1;
    public static final int SIGN = 2;
    public static final int RESI = 3;
    public static final int UPDATE = 4;
    J_Usr user;
    int mode;

    public J_ModifyPersonalInformation(J_Usr user, int mode) {
        this.user = user;
        this.mode = mode;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_modifynamesex_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        // Added without string concatenation, so the JSON type of c_s follows the return type of
        // getCS().
        jsonObject.addProperty("c_s", J_Config.get().getCS());
        jsonObject.addProperty("id", user.getId());
        // A mode matching none of the constants adds nothing, so only sid, c_s and id are sent.
        switch (mode) {
            case SEX:
                jsonObject.addProperty("sex", user.getSex());
                break;
            case SIGN:
                jsonObject.addProperty("sign", user.getSign());
                break;
            // The car id is sent under the key car_aid.
            case RESI:
                jsonObject.addProperty("name", user.getName());
                jsonObject.addProperty("zjb_id", user.getZjb_id());
                jsonObject.addProperty("car_name", user.getCar_name());
                jsonObject.addProperty("car_img", user.getCar_img());
                jsonObject.addProperty("car_aid", user.getCar_id());
                break;
            // UPDATE sends the widest set, including sex, but never sign.
            case UPDATE:
                jsonObject.addProperty("name", user.getName());
                jsonObject.addProperty("province", user.getProvince());
                jsonObject.addProperty("city", user.getCity());
                jsonObject.addProperty("birthday", user.getBirthday());
                jsonObject.addProperty("car_name", user.getCar_name());
                jsonObject.addProperty("car_img", user.getCar_img());
                jsonObject.addProperty("sex", user.getSex());
                jsonObject.addProperty("car_aid", user.getCar_id());
                jsonObject.addProperty("is_pos", user.getIs_pos());
                break;
        }
        return jsonObject.toString();
    }

    public J_Usr getUser() {
        return user;
    }
}
