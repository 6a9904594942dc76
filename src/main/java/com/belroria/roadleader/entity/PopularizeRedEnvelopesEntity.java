/*
 * A mutable object in which every field has a getter and a setter, so it can be filled field by
 * field and read back. No setter checks its input, so a value such as an rp_num of 0 or a negative
 * rp_value is stored exactly as given.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A promotion red packet being put together: kind, area and place, pictures, text, music, tags,
 * number and value of packets, how it is paid, the link and how many days it runs.
 */
public class PopularizeRedEnvelopesEntity {
    /**
     * The accessors are getmClass and setmClass, with a lowercase m after get and set, matching
     * the field name as written.
     */
    private int mClass;
    private int type;
    private int area;
    /**
     * AreaBox has the same gps and addr shape as UserInfoEntity.GpsaddrBean but is a separate
     * type, so a list of one cannot be passed as a list of the other.
     */
    private List<AreaBox> area_box;
    /**
     * Setters keep the caller's list itself, not a copy, so later changes to that list show up
     * here too; the same holds for tags and area_box.
     */
    private List<String> pics;
    private String intro;
    private int music;
    private List<String> tags;
    /**
     * rp_num, rp_value and money are independent ints, and nothing here derives money from the
     * other two; for example, setting 10 packets of 5 leaves money unchanged rather than making it
     * 50.
     */
    private int rp_num;
    private int rp_value;
    /**
     * pay is a raw int code that nothing here interprets.
     */
    private int pay;
    private int money;
    private String url;
    /**
     * An int with no upper or lower bound enforced; zero and negative values are kept as set.
     */
    private int indate;

    public int getmClass() {
        return mClass;
    }

    public void setmClass(int mClass) {
        this.mClass = mClass;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public List<AreaBox> getArea_box() {
        return area_box;
    }

    public void setArea_box(List<AreaBox> area_box) {
        this.area_box = area_box;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getRp_num() {
        return rp_num;
    }

    public void setRp_num(int rp_num) {
        this.rp_num = rp_num;
    }

    public int getRp_value() {
        return rp_value;
    }

    public void setRp_value(int rp_value) {
        this.rp_value = rp_value;
    }

    public int getPay() {
        return pay;
    }

    public void setPay(int pay) {
        this.pay = pay;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndate() {
        return indate;
    }

    public void setIndate(int indate) {
        this.indate = indate;
    }

    /**
     * Pairs a gps string with an address string, and both can be set after the object is created.
     */
    public static class AreaBox {
        private String gps;
        private String addr;

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }
    }
}
