/*
 * A parsed reply of one time string and a list of entries. Each entry is keyed by an int sid, with
 * name, seconds and time held as strings. Nothing here sorts the list, so it keeps the reply's
 * order.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The best challenge results up to the last entry time (Gson reads "lasttime" and "list").
 */
public class OneBuyResultsInquiryEntity {
    private String lasttime;
    private List<OneBuyResultsInquiry> list;

    public String getLasttime() {
        return lasttime;
    }

    public List<OneBuyResultsInquiry> getList() {
        return list;
    }

    public static class OneBuyResultsInquiry {
        private int sid;
        private String nickname;
        /**
         * Because sec is text, ordering by it as strings puts "10" before "9"; parse it to a
         * number before comparing.
         */
        private String sec;
        private String time;

        public int getSid() {
            return sid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSec() {
            return sec;
        }

        public String getTime() {
            return time;
        }
    }
}
