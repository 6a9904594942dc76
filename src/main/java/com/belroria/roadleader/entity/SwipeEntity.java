/*
 * Holds one person's profile data (nickname, avatar, age, photos, tags, cars and a comma-separated
 * location string) and lets map clustering and sorting use it. getPosition parses the location
 * into a LatLng through GPSHelper for the ClusterItem interface. getDis measures from the current
 * user's position, read from the RoadApplication singleton, to that same location. Because
 * compareTo uses getDis, sort order depends on where the current user is at the moment of sorting.
 * Some getters return derived display text, or write a replacement back into the field, instead of
 * returning the raw value.
 */
package com.belroria.roadleader.entity;

import android.support.annotation.NonNull;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.entity.inter.BaseEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.map.ClusterItem;

import java.util.List;

public class SwipeEntity extends BaseEntity implements ClusterItem, Comparable<SwipeEntity> {
    /**
     * An instance field, not static, so each object holds its own copy of the class name, which
     * toString prints first.
     */
    private String TAG = SwipeEntity.class.getSimpleName();

    private String signature;
    private String head;
    private String nick;
    private String special;
    /**
     * Read back only as text through getStatus; no getter returns the raw int.
     */
    private int status;
    private String age;
    private String constellation;
    private String uid;
    private String lu_birth;
    private List<String> lu_hobby;
    private String location;
    private String sex;
    private List<String> lu_personality;
    private List<UserInfoEntity.GpsaddrBean> lu_attention_gps;
    private String lu_mobile;
    private String lu_end_time;
    private List<String> picture;
    private String answer_num;
    private int pos;
    private int isAttention;
    /**
     * Only stored and returned by its accessors. getDis and compareTo compute distance afresh and
     * never read this field.
     */
    private float distance;
    /**
     * Exposed as getModelName and setModelName rather than under the field's own name.
     */
    private List<ModelName> car;
    private boolean isComeplate;
    private int quizNum;

    public SwipeEntity() {
    }

    /**
     * Leaves status at 0, which getStatus shows as 在线, and leaves lu_hobby, lu_personality,
     * lu_attention_gps and car null.
     */
    public SwipeEntity(String uid, String head, String nick, String special, String age, String constellation,
                       String location, String sex, String answer_num, List<String> picture, String signature) {
        this.uid = uid;
        this.head = head;
        this.nick = nick;
        this.special = special;
        this.age = age;
        this.constellation = constellation;
        this.location = location;
        this.sex = sex;
        this.answer_num = answer_num;
        this.picture = picture;
        this.signature = signature;
    }

    public String getTAG() {
        return TAG;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHead() {
        // When StringUtils.isEmpty reports true, the field itself is overwritten with an empty
        // string, so later reads and toString see that value instead of the original.
        if (StringUtils.isEmpty(head)){
            head = "";
        }
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getLu_birth() {
        return lu_birth;
    }

    public void setLu_birth(String lu_birth) {
        this.lu_birth = lu_birth;
    }

    public List<String> getLu_hobby() {
        return lu_hobby;
    }

    public void setLu_hobby(List<String> lu_hobby) {
        this.lu_hobby = lu_hobby;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<String> getLu_personality() {
        return lu_personality;
    }

    public void setLu_personality(List<String> lu_personality) {
        this.lu_personality = lu_personality;
    }

    public List<UserInfoEntity.GpsaddrBean> getLu_attention_gps() {
        return lu_attention_gps;
    }

    public void setLu_attention_gps(List<UserInfoEntity.GpsaddrBean> lu_attention_gps) {
        this.lu_attention_gps = lu_attention_gps;
    }

    public String getLu_mobile() {
        return lu_mobile;
    }

    public void setLu_mobile(String lu_mobile) {
        this.lu_mobile = lu_mobile;
    }

    public String getLu_end_time() {
        return lu_end_time;
    }

    public void setLu_end_time(String lu_end_time) {
        this.lu_end_time = lu_end_time;
    }

    public List<String> getPicture() {
        return picture;
    }

    public void setPicture(List<String> picture) {
        this.picture = picture;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(String answer_num) {
        this.answer_num = answer_num;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getStatus() {
        // Only status 0, which is also the default, gives 在线; any other value, such as 1 or -1,
        // gives 离线.
        return this.status == 0 ? "在线" : "离线";
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAnswerNum() {
        // Uses plain string concatenation, so a null answer_num ends the text with the word null.
        return "真心话大冒险: " + answer_num;
    }

    public int getQuizNum() {
        return quizNum;
    }

    public void setQuizNum(int quizNum) {
        this.quizNum = quizNum;
    }

    public int getNum() {
        // Converts answer_num to an int for callers that need a number rather than the raw string
        // or getAnswerNum's labelled text. 0 is passed to NumberUtil.parseInt as its second
        // argument.
        return NumberUtil.parseInt(answer_num, 0);
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public List<ModelName> getModelName() {
        return car;
    }

    public void setModelName(List<ModelName> modelName) {
        this.car = modelName;
    }

    public boolean isComeplate() {
        return isComeplate;
    }

    public void setComeplate(boolean comeplate) {
        isComeplate = comeplate;
    }

    @Override
    public LatLng getPosition() {
        // Parses location with a comma as the separator, the same parse getDis applies, so map
        // position and distance come from one string.
        return GPSHelper.getGPSLatLng(location, ",");
    }

    @Override
    public String toString() {
        // Lists TAG and the fields up to pos; isAttention, distance, car, isComeplate and quizNum
        // are not printed.
        return "SwipeEntity{" +
                "TAG='" + TAG + '\'' +
                ", signature='" + signature + '\'' +
                ", head='" + head + '\'' +
                ", nick='" + nick + '\'' +
                ", special='" + special + '\'' +
                ", status=" + status +
                ", age='" + age + '\'' +
                ", constellation='" + constellation + '\'' +
                ", uid='" + uid + '\'' +
                ", lu_birth='" + lu_birth + '\'' +
                ", lu_hobby=" + lu_hobby +
                ", location='" + location + '\'' +
                ", sex='" + sex + '\'' +
                ", lu_personality=" + lu_personality +
                ", lu_attention_gps=" + lu_attention_gps +
                ", lu_mobile='" + lu_mobile + '\'' +
                ", lu_end_time='" + lu_end_time + '\'' +
                ", picture=" + picture +
                ", answer_num='" + answer_num + '\'' +
                ", pos=" + pos +
                '}';
    }

    public float getDis() {
        // Picks the reference point in priority order: the located city GPS, then the last GPS
        // string parsed with a comma separator, then the initial coordinates. Each fallback runs
        // only when the step before left loc null. The user is looked up anew on every call.
        LatLng loc= RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if(loc==null){
            loc=GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(),",");
        }
        if(loc==null){
            loc=RoadApplication.getInstance().mUser.getInitLatLon();
        }
        // Measures from the chosen point to the person's location, parsing that string again on
        // each call rather than caching it.
        return GPSHelper.getDis(loc, GPSHelper.getGPSLatLng(location,","));
    }

    @Override
    public int compareTo(@NonNull SwipeEntity o) {
        // Orders by distance, ascending; equal distances compare as 0. Each comparison calls
        // getDis twice.
        return Float.compare(this.getDis(), o.getDis());
    }

    /**
     * One entry of the list returned by getModelName, holding two strings with plain accessors.
     */
    public static class ModelName extends BaseEntity {
        // 车型图片
        private String car_img;
        // 车型名称
        private String car_name;

        public String getCar_img() {
            return car_img;
        }

        public void setCar_img(String car_img) {
            this.car_img = car_img;
        }

        public String getCar_name() {
            return car_name;
        }

        public void setCar_name(String car_name) {
            this.car_name = car_name;
        }
    }
}
