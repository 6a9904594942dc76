/*
 * A mixed profile object. Fields the user can edit have setters, while the all_ choice lists, the
 * two special lists, location, num, quizNum, modelName and quizList are read-only. Code can
 * therefore change a profile in place but never the choices offered. Nested types hold places,
 * cars, answered questions and tests, and QuizBean maps a reserved-word key onto a legal field
 * name.
 */
package com.belroria.roadleader.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A user's profile as the user detail request returns it (Gson reads the keys by field name):
 * text fields, tag lists with every choice the profile screen offers, places, cars, answered
 * questions and tests.
 */
public class UserInfoEntity {
    private String uid;
    private String head;
    private String nick;
    /**
     * sex and age are strings, not numbers, so comparisons need parsing first; as text, an age of
     * "9" sorts after "10".
     */
    private String sex;
    private String age;
    private String birthDate;
    private String constellation;
    private String special;
    private String signature;
    /**
     * location has a getter but no setter, so an edited location cannot be stored back into this
     * object.
     */
    private String location;
    /**
     * num is text while quizNum is an int; they are separate fields and nothing here relates them.
     */
    private String num;
    /**
     * Separate from quizList, and nothing keeps it equal to quizList.size().
     */
    private int quizNum;
    /**
     * hobby and personality hold the user's picks, while all_hobby and all_personality hold every
     * choice. A pick can be matched against the choices with indexOf, which returns -1 when the
     * reply no longer offers it.
     */
    private List<String> hobby;
    private List<String> personality;
    /**
     * Each setter stores the given list itself, not a copy, so later changes to the caller's list
     * show up here.
     */
    private List<String> picture;
    private List<String> all_age;
    private List<String> all_hobby;
    private List<String> all_personality;
    /**
     * man_special and woman_special are two separate choice lists, while the single special field
     * holds one chosen value.
     */
    private List<String> man_special;
    private List<String> woman_special;
    private List<GpsaddrBean> gpsaddr;
    private List<ModelName> modelName;
    /**
     * Settable, so changed answers can be put back on the profile before it is used again.
     */
    private List<QuestionBean> question;
    private List<QuizBean> quizList;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHead() {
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLocation() {
        return location;
    }

    public String getNum() {
        return num;
    }

    public int getQuizNum() {
        return quizNum;
    }

    public List<String> getHobby() {
        return hobby;
    }

    public void setHobby(List<String> hobby) {
        this.hobby = hobby;
    }

    public List<String> getPersonality() {
        return personality;
    }

    public void setPersonality(List<String> personality) {
        this.personality = personality;
    }

    public List<String> getPicture() {
        return picture;
    }

    public void setPicture(List<String> picture) {
        this.picture = picture;
    }

    public List<String> getAll_age() {
        return all_age;
    }

    public List<String> getAll_hobby() {
        return all_hobby;
    }

    public List<String> getAll_personality() {
        return all_personality;
    }

    public List<String> getMan_special() {
        return man_special;
    }

    public List<String> getWoman_special() {
        return woman_special;
    }

    public List<GpsaddrBean> getGpsaddr() {
        return gpsaddr;
    }

    public void setGpsaddr(List<GpsaddrBean> gpsaddr) {
        this.gpsaddr = gpsaddr;
    }

    public List<ModelName> getModelName() {
        return modelName;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    public void setQuestion(List<QuestionBean> question) {
        this.question = question;
    }

    public List<QuizBean> getQuizList() {
        return quizList;
    }

    /**
     * Same gps and addr shape as PopularizeRedEnvelopesEntity.AreaBox, but a distinct type.
     */
    public static class GpsaddrBean {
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

    /**
     * A read-only car entry whose field names keep their underscores, so the parser matches
     * car_name and car_img by name.
     */
    public static class ModelName {
        private String car_name;
        private String car_img;

        public String getCar_name() {
            return car_name;
        }

        public String getCar_img() {
            return car_img;
        }
    }

    /**
     * qc has no setter while qid and qa do, so an answer is changed by calling setQa on the same
     * object.
     */
    public static class QuestionBean {
        private int qid;
        private String qc;
        private String qa;

        public int getQid() {
            return qid;
        }

        public void setQid(int qid) {
            this.qid = qid;
        }

        public String getQc() {
            return qc;
        }

        public String getQa() {
            return qa;
        }

        public void setQa(String qa) {
            this.qa = qa;
        }
    }

    public static class QuizBean {
        private int mid;
        private String title;
        /**
         * person_time and content_pic_size are strings, so any numeric use of them needs parsing
         * first.
         */
        private String person_time;
        private String content_pic;
        private String content_pic_size;

        /**
         * Maps the JSON key class onto classX, because class cannot be a Java field name. Without
         * this annotation the parser would look for a key named classX and leave the value at 0.
         */
        @SerializedName("class")
        private int classX;


        public int getClassX() {
            return classX;
        }

        public int getMid() {
            return mid;
        }

        public String getTitle() {
            return title;
        }

        public String getPerson_time() {
            return person_time;
        }

        public String getContent_pic() {
            return content_pic;
        }

        public String getContent_pic_size() {
            return content_pic_size;
        }
    }
}
