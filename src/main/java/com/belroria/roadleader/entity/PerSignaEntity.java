/*
 * Holds a list of plain strings and a list of SignAndUrlList pairs, each a name with a URL string.
 * The two lists are set separately, so nothing ties their lengths or order to each other. Both are
 * null until their setters run.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class PerSignaEntity {

    private List<String> signlist;
    private List<SignAndUrlList> signAndUrlList;

    public List<String> getSignlist() {
        return signlist;
    }

    public void setSignlist(List<String> signlist) {
        this.signlist = signlist;
    }

    public List<SignAndUrlList> getSignAndUrlList() {
        return signAndUrlList;
    }

    public void setSignAndUrlList(List<SignAndUrlList> signAndUrlList) {
        this.signAndUrlList = signAndUrlList;
    }

    public static class SignAndUrlList {
        private String signName;
        private String signUrl;

        public String getSignName() {
            return signName;
        }

        public void setSignName(String signName) {
            this.signName = signName;
        }

        public String getSignUrl() {
            return signUrl;
        }

        public void setSignUrl(String signUrl) {
            this.signUrl = signUrl;
        }
    }
}
