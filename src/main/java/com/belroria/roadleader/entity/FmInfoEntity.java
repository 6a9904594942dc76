/*
 * Holds one info response: a result and message, a `FmInfoBean` header with name, id, counts and
 * logo, a list of `ProlistBean` rows and a list of `AuthlistBean` rows. The three nested beans are
 * static and independent; no field links a `ProlistBean` row to an `AuthlistBean` row. Every
 * member is a plain field with a getter and setter, with no parsing or checks.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class FmInfoEntity {

    private String msg;
    private FmInfoBean fmInfo;
    private int result;
    /**
     * These two fields start upper-case while their getters are `getProlist` and `getAuthlist`.
     * Field-based mappers therefore match the keys `Prolist` and `Authlist`, and getter-based ones
     * see `prolist` and `authlist`.
     */
    private List<ProlistBean> Prolist;
    private List<AuthlistBean> Authlist;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public FmInfoBean getFmInfo() {
        return fmInfo;
    }

    public void setFmInfo(FmInfoBean fmInfo) {
        this.fmInfo = fmInfo;
    }

    public List<ProlistBean> getProlist() {
        return Prolist;
    }

    /**
     * Stores the argument in the upper-case field as given; the list is not copied.
     */
    public void setProlist(List<ProlistBean> prolist) {
        this.Prolist = prolist;
    }

    public List<AuthlistBean> getAuthlist() {
        return Authlist;
    }

    public void setAuthlist(List<AuthlistBean> authlist) {
        this.Authlist = authlist;
    }


    /**
     * Header data for the response. The int counts and `fmid` default to 0, and the strings to
     * null, when never set.
     */
    public static class FmInfoBean {

        private String fmName;
        private int fmid;
        private int fmAtten;
        private String logo;
        private int fmLike;
        private int viewNum;

        public String getFmName() {
            return fmName;
        }

        public void setFmName(String fmName) {
            this.fmName = fmName;
        }

        public int getFmid() {
            return fmid;
        }

        public void setFmid(int fmid) {
            this.fmid = fmid;
        }

        public int getFmAtten() {
            return fmAtten;
        }

        public void setFmAtten(int fmAtten) {
            this.fmAtten = fmAtten;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getFmLike() {
            return fmLike;
        }

        public void setFmLike(int fmLike) {
            this.fmLike = fmLike;
        }

        public int getViewNum() {
            return viewNum;
        }

        public void setViewNum(int viewNum) {
            this.viewNum = viewNum;
        }
    }

    public static class ProlistBean {

        private String proName;
        /**
         * `isLiving` is a `String`, not a `boolean`, so callers compare its text. Its getter is
         * `getIsLiving`, not an is-prefixed boolean getter.
         */
        private String isLiving;
        private String proTime;

        public String getProName() {
            return proName;
        }

        public void setProName(String proName) {
            this.proName = proName;
        }

        public String getIsLiving() {
            return isLiving;
        }

        public void setIsLiving(String isLiving) {
            this.isLiving = isLiving;
        }

        public String getProTime() {
            return proTime;
        }

        public void setProTime(String proTime) {
            this.proTime = proTime;
        }
    }

    /**
     * One row with a head image, name, program text, introduction, a status string, a fan count
     * and an int id.
     */
    public static class AuthlistBean {

        /**
         * Fields such as `aHeadImg` get accessors like `getAHeadImg`, which JavaBeans
         * introspection reads as the property `AHeadImg`. Field-based mappers use `aHeadImg`.
         */
        private String aHeadImg;
        private String aName;
        private String attenStatus;
        private int fansNum;
        private String program;
        private String introduce;
        /**
         * The id here is an int, while the comment beans in `FmAnchorCommentListEntity` hold `sid`
         * as a `String`.
         */
        private int aid;

        public String getAttenStatus() {
            return attenStatus;
        }

        public void setAttenStatus(String attenStatus) {
            this.attenStatus = attenStatus;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getAHeadImg() {
            return aHeadImg;
        }

        public void setAHeadImg(String aHeadImg) {
            this.aHeadImg = aHeadImg;
        }

        public String getProgram() {
            return program;
        }

        public void setProgram(String program) {
            this.program = program;
        }

        public int getFansNum() {
            return fansNum;
        }

        public void setFansNum(int fansNum) {
            this.fansNum = fansNum;
        }

        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getAName() {
            return aName;
        }

        public void setAName(String aName) {
            this.aName = aName;
        }
    }
}
