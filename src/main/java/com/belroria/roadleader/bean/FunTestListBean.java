/*
 * Gson model of the fun test list: a list of ListBean entries whose fields mirror the JSON names.
 * Only participated has a setter, which makes it the one field the client can change after
 * parsing.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * The fun test list (Gson reads "list").
 */
public class FunTestListBean {
    /**
     * Null when the reply carries no list field.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int mid;
        private String type;
        private String title;
        /**
         * Field names keep the JSON's snake_case, because Gson maps by field name when no
         * annotation says otherwise.
         */
        private String sub_title;
        private String tag;
        private String pic_url;
        private int person_time;
        private String truth_score;
        private int participated;

        public int getMid() {
            return mid;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getTag() {
            return tag;
        }

        public String getPic_url() {
            return pic_url;
        }

        public int getPerson_time() {
            return person_time;
        }

        public String getTruth_score() {
            return truth_score;
        }

        public int getParticipated() {
            return participated;
        }

        /**
         * Changes only this in-memory entry, so the value holds until the list is parsed again.
         */
        public void setParticipated(int participated) {
            this.participated = participated;
        }
    }
}
