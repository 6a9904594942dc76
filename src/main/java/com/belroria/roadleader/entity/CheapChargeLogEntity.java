/*
 * A Gson holder: msg carries the records, each with type, je, giveamount, time and a details page
 * url, all as strings.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of top-up records (Gson reads "msg").
 */
public class CheapChargeLogEntity {
    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String type;
        /**
         * je and giveamount are text, so any sum has to parse them first.
         */
        private String je;
        private String giveamount;
        private String time;
        private String details_page_url;

        public String getType() {
            return type;
        }

        public String getJe() {
            return je;
        }

        public String getGiveamount() {
            return giveamount;
        }

        public String getTime() {
            return time;
        }

        public String getDetails_page_url() {
            return details_page_url;
        }
    }
}
