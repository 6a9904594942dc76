/*
 * Holds a list of OneBuyJoinRecordCompetition records, each a flat set of values with accessors.
 * Most fields come in two prefixed groups, s_ and w_, and each group has a timestamp string. s_sec
 * is a double while w_sec is a string, so only the s_ value can be compared as a number without
 * parsing. No logic runs beyond the getters and setters.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class OneBuyJoinRecordCompetitionEntity {


    private List<OneBuyJoinRecordCompetition> list;

       public List<OneBuyJoinRecordCompetition> getList() {
        return list;
    }

    public void setList(List<OneBuyJoinRecordCompetition> list) {
        this.list = list;
    }

    /**
     * s_ts and w_ts stay as text and are never parsed here, so sorting or comparing by time needs
     * a parse step in the caller.
     */
    public static class OneBuyJoinRecordCompetition {
           /**
         * name : 伴侣移动电子血压计e120
         * s_ts : 2016-07-05 17:02:41
         * s_sec : 0.21
         * s_win : 3
         * w_ts : 2016-07-06 17:17:36
         * w_sec : 21:0.02,18:0.10,30:0.20,30:0.60,30:0.70,30:0.80,30:0.90,55:21.00
         * np : 500
         * status : 0
         * rank : 30
         */
        private int aid;
        /**
         * There is no equals or hashCode override, so two records with the same aid are still
         * unequal in collections.
         */
        private String name;
        private int np;
        private int rank;
        /**
         * Held as a binary double, so sums of such values can show rounding error in the same way
         * as 0.1 plus 0.2.
         */
        private double s_sec;
        private String s_ts;
        private int s_win;
        /**
         * w_jid is a String while jid below is an int, so comparing the two needs a conversion
         * first.
         */
        private String w_jid;
        private String w_nick;
        /**
         * Raw string: the sample shows comma-separated entries with a colon inside each. This
         * class never splits it, so any per-entry use has to split on ',' and then on ':'.
         */
        private String w_sec;
        private String w_ts;
        private String tu;
        private int jid;
        private int status;


        public int getAid() {
            return aid;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTu() {
            return tu;
        }

        public void setTu(String tu) {
            this.tu = tu;
        }

        public String getS_ts() {
            return s_ts;
        }

        public void setS_ts(String s_ts) {
            this.s_ts = s_ts;
        }

        public double getS_sec() {
            return s_sec;
        }

        public void setS_sec(double s_sec) {
            this.s_sec = s_sec;
        }

        public int getS_win() {
            return s_win;
        }

        public void setS_win(int s_win) {
            this.s_win = s_win;
        }

        public String getW_jid() {
            return w_jid;
        }

        public void setW_jid(String w_jid) {
            this.w_jid = w_jid;
        }

        public String getW_nick() {
            return w_nick;
        }

        public void setW_nick(String w_nick) {
            this.w_nick = w_nick;
        }

        public String getW_ts() {
            return w_ts;
        }

        public void setW_ts(String w_ts) {
            this.w_ts = w_ts;
        }

        public String getW_sec() {
            return w_sec;
        }

        public void setW_sec(String w_sec) {
            this.w_sec = w_sec;
        }

        public int getNp() {
            return np;
        }

        public void setNp(int np) {
            this.np = np;
        }

        public int getJid() {
            return jid;
        }

        public void setJid(int jid) {
            this.jid = jid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

    }
}
