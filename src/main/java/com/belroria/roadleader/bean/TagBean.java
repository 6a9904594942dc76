/*
 * Holds parsed data only; getList returns the list as Gson filled it, so it is null when the reply
 * has no list key.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * The tab names of the shop screens (Gson reads "list"): each tab's name and its first sub tab.
 */
public class TagBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One tab entry; its field names match the reply's keys, so renaming a field breaks parsing.
     */
    public static class ListBean {
        private String tab_name;
        private String sub_tab;

        public String getTab_name() {
            return tab_name;
        }

        public String getSub_tab() {
            return sub_tab;
        }
    }
}
