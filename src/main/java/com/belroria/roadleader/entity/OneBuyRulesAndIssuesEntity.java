/*
 * Two independent lists parsed from one reply: each rule entry wraps one string, and each issue
 * entry pairs two strings. Either list is null if its key is absent.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The rules (Gson reads "rule") and the frequent questions ("qa").
 */
public class OneBuyRulesAndIssuesEntity {
    private List<OneBuyRules> rule;
    private List<OneBuyIssues> qa;

    public List<OneBuyRules> getRule() {
        return rule;
    }

    public List<OneBuyIssues> getQa() {
        return qa;
    }

    public static class OneBuyRules {
        private String val;

        public String getVal() {
            return val;
        }
    }

    /**
     * q and a are read-only, so an entry is shown exactly as received.
     */
    public static class OneBuyIssues {
        private String q;
        private String a;

        public String getQ() {
            return q;
        }

        public String getA() {
            return a;
        }
    }
}
