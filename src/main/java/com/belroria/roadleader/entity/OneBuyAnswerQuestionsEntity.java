/*
 * A parsed round made of header values and a list of OneBuyAnswerQuestions. Each question keeps
 * its choices in val and its answer in ans. Nothing here decodes ans or checks it against val.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A challenge round (Gson reads it): its id, the time stamp to sign with, the seconds allowed, the
 * number of questions and the questions with their choices and encoded answer.
 */
public class OneBuyAnswerQuestionsEntity {
    private int sid;
    /**
     * ts is kept as the exact string received, so it can be used unchanged rather than as a
     * reformatted number.
     */
    private String ts;
    private int sec;
    /**
     * num is separate from list, and nothing here keeps it equal to list.size(), so a caller
     * should not assume one from the other.
     */
    private int num;
    private List<OneBuyAnswerQuestions> list;

    public int getSid() {
        return sid;
    }

    public String getTs() {
        return ts;
    }

    public int getSec() {
        return sec;
    }

    public int getNum() {
        return num;
    }

    public List<OneBuyAnswerQuestions> getList() {
        return list;
    }

    public static class OneBuyAnswerQuestions {
        private String id;
        private String title;
        /**
         * val is null if the reply omits it; otherwise the choices keep the order they were
         * received in.
         */
        private List<String> val;
        private String ans;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getVal() {
            return val;
        }

        public String getAns() {
            return ans;
        }
    }
}
