/*
 * Uploads a user's profile to a fixed endpoint and reports the outcome on the default EventBus.
 * getRequestBody flattens the UserInfoEntity into one JSON object. Its string lists become JSON
 * arrays, and its GPS addresses and question answers become arrays of small objects. The first two
 * entries of carList become a single-element "car" array. onReqSuccess posts 42005 when the
 * reply's "result" is 0 and 42006 otherwise; 42006 also covers transport failures and unparsable
 * replies.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveInfoNet extends BaseProtocol {

    private static final String TAG = "SaveInfoNet";
    private UserInfoEntity userInfoEntity;
    private String userid;
    /**
     * Read by position: index 0 is sent as "car_img" and index 1 as "car_name", so the list needs
     * at least two entries.
     */
    private List<String> carList;
    /**
     * Holds the age code derived in getRequestBody; it is recomputed each time the body is built.
     */
    private int age;

    public SaveInfoNet(UserInfoEntity userInfoEntity, String userid, List<String> carList) {
        this.userInfoEntity = userInfoEntity;
        this.userid = userid;
        this.carList = carList;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "info");
            jsonObject.put("userid", userid);
            JSONArray arrayh = new JSONArray();
            // The hobby, personality and picture lists are copied element by element in their
            // order, so each must be non-null.
            for (String s : userInfoEntity.getHobby()) {
                arrayh.put(s);
            }
            jsonObject.put("hobby", arrayh);
            JSONArray arrayp = new JSONArray();
            for (String s : userInfoEntity.getPersonality()) {
                arrayp.put(s);
            }
            jsonObject.put("personality", arrayp);
            jsonObject.put("special", userInfoEntity.getSpecial());
            JSONArray arrayG = new JSONArray();
            for (int i = 0; i < userInfoEntity.getGpsaddr().size(); i++) {
                JSONObject g = new JSONObject();
                g.put("gps", userInfoEntity.getGpsaddr().get(i).getGps());
                g.put("addr", userInfoEntity.getGpsaddr().get(i).getAddr());
                arrayG.put(g);
            }
            jsonObject.put("gpsAddr", arrayG);
            jsonObject.put("signature", userInfoEntity.getSignature());
            JSONArray arrayP = new JSONArray();
            for (String s : userInfoEntity.getPicture()) {
                arrayP.put(s);
            }
            jsonObject.put("picture", arrayP);
            jsonObject.put("head", userInfoEntity.getHead());
            jsonObject.put("nick", userInfoEntity.getNick());
            // The sex string is converted by NumberUtil.parseInt with 1 as its second argument.
            jsonObject.put("sex", NumberUtil.parseInt(userInfoEntity.getSex(), 1));
            // getAge() must be non-null and non-empty. The exact text "60前" maps to 5. Any other
            // value is cut to its first character and parsed with 0 as the second argument; for
            // example "85" is reduced to "8" before parsing.
            if (userInfoEntity.getAge().equals("60前")) {
                age = 5;
            }else {
                age = NumberUtil.parseInt(userInfoEntity.getAge().substring(0, 1), 0);
            }
            jsonObject.put("age", age);
            jsonObject.put("birthDate", userInfoEntity.getBirthDate());
            jsonObject.put("constellation", userInfoEntity.getConstellation());
            JSONArray arrayQ = new JSONArray();
            for (int i = 0; i < userInfoEntity.getQuestion().size(); i++) {
                JSONObject q = new JSONObject();
                q.put("qid", userInfoEntity.getQuestion().get(i).getQid());
                q.put("qa", userInfoEntity.getQuestion().get(i).getQa());
                arrayQ.put(q);
            }
            jsonObject.put("question", arrayQ);

            JSONArray cars = new JSONArray();
            // Only one car object is built, however many entries carList holds.
            JSONObject car = new JSONObject();
            car.put("car_img", carList.get(0));
            car.put("car_name", carList.get(1));
            cars.put(car);
            jsonObject.put("car", cars);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return "http://if.app.example:8080/lw4207";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(42006);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result = resJson.optInt("result");
            // A reply without "result" reads as 0 and counts as success.
            if (result == 0) {
                baseEvent.setEventId(42005);
            } else {
                baseEvent.setEventId(42006);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(42006);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
