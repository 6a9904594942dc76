/*
 * Gson holder; msg is a single object rather than a list, and it also carries a url that getUrl
 * exposes.
 */
package com.belroria.roadleader.entity;

/**
 * An alert text for highway travel (Gson reads "msg" with title and content).
 */
public class HighSpeedAlertContentEntity {
    private MsgBean msg;

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String title;
        private String content;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
