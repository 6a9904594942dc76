/*
 * Gson model of one page of comments: total, plus the list of comments, each with its id, author
 * head and nick, time and text. Both classes are read-only after parsing.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * A page of comments (Gson reads "total" and "list"); mid of the last one is the next cursor.
 */
public class CommentBean {
    private int total;
    /**
     * Gson leaves the list null when the reply has no list field, so callers check it before
     * iterating.
     */
    private List<Comment> list;

    public int getTotal() {
        return total;
    }

    public List<Comment> getList() {
        return list;
    }

    public static class Comment {
        private int mid;
        private String head;
        private String nick;
        private String time;
        private String comm;

        public int getMid() {
            return mid;
        }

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
