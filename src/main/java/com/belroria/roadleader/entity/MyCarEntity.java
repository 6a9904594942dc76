/*
 * Gson fills des and msg. Each MsgBean row is one car with its number, images, codes, phone and
 * url, and ismain is the only field that code can change afterwards.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The user's cars (Gson reads "msg"; "des" is the error text).
 */
public class MyCarEntity {
    private String des;
    /**
     * Null when the reply has no msg key, for example alongside an error in des.
     */
    private List<MsgBean> msg;

    public String getDes() {
        return des;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String carid;
        private String carnumber;
        private String cb;
        private String car_img;
        private String carcode;
        private String cardrive;
        private String tel;
        private String url;
        /**
         * A string flag rather than a boolean; setIsmain lets code change it locally, e.g. after
         * choosing a main car, without fetching a new reply.
         */
        private String ismain;

        public String getCarid() {
            return carid;
        }

        public String getCarnumber() {
            return carnumber;
        }

        public String getCb() {
            return cb;
        }

        public String getCar_img() {
            return car_img;
        }

        public String getCarcode() {
            return carcode;
        }

        public String getCardrive() {
            return cardrive;
        }

        public String getTel() {
            return tel;
        }

        public String getUrl() {
            return url;
        }

        public String getIsmain() {
            return ismain;
        }

        public void setIsmain(String ismain) {
            this.ismain = ismain;
        }
    }
}
