/*
 * Gson fills rc, des and msg from one reply; rc and des are strings, and each MsgBean holds a
 * type, a title, an image url and a detail url.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of news (Gson reads "rc", "des" and "msg").
 */
public class NewsListEntity {
    /**
     * A string code, so callers compare it as text.
     */
    private String rc;
    private String des;
    /**
     * Null when the reply has no msg key, so callers must check before looping.
     */
    private List<MsgBean> msg;

    public String getRc() {
        return rc;
    }

    public String getDes() {
        return des;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String type;
        private String title;
        private String imgurl;
        private String detailurl;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getDetailurl() {
            return detailurl;
        }
    }
}
