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
        private String head;
        private String nick;
        private String time;
        private String comm;

        public String getHead() {
            return head;
        }

        public String getNick() {
            return nick;
        }

        public String getTime() {
            return time;
        }

        public String getComm() {
            return comm;
        }
    }
}
