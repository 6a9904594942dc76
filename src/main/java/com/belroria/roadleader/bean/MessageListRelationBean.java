/*
 * Gson model of a list of uid and relation pairs, both kept as strings as parsed. It has no
 * setters.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * How the user stands to each chat partner (Gson reads "list" of uid and relation).
 */
public class MessageListRelationBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String uid;
        private String relation;

        public String getUid() {
            return uid;
        }

        public String getRelation() {
            return relation;
        }
    }
}
