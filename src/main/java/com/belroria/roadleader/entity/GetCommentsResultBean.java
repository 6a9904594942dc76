/*
 * Gson holder; the total arrives as the string number, while each ListBean row keeps numeric id,
 * mid, ts and dislike.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of place reviews (Gson reads "number", the total, and "list").
 */
public class GetCommentsResultBean {
    private String number;
    private List<ListBean> list;

    public String getNumber() {
        return number;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private int mid;
        /**
         * A long, so large time values fit; the unit is whatever the reply sends.
         */
        private long ts;
        private int dislike;
        private String head;
        private String nick;
        private String content;

        public int getId() {
            return id;
        }

        public int getMid() {
            return mid;
        }

        public long getTs() {
            return ts;
        }

        /**
         * The getter is spelled getDisLike with a capital L while the field is dislike; Gson goes
         * by the field name, so the getter's spelling does not affect parsing.
         */
        public int getDisLike() {
            return dislike;
        }

        public String getHead() {
            return head;
        }

        public String getNick() {
            return nick;
        }

        public String getContent() {
            return content;
        }
    }
}
