/*
 * Wraps a list of OneBuyTap records, each holding an int, a user id string and a name behind plain
 * accessors. Nothing is checked or converted. The list stays null until setList is called, so
 * callers that iterate it must test for null first.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class OneBuyTapEntity {

    private List<OneBuyTap> list;

    public List<OneBuyTap> getList() {
        return list;
    }

    public void setList(List<OneBuyTap> list) {
        this.list = list;
    }

    public static class OneBuyTap {
        private int cnp;
        private String gajl_userid;
        private String name;

        public int getCnp() {
            return cnp;
        }

        public void setCnp(int cnp) {
            this.cnp = cnp;
        }

        public String getGajl_userid() {
            return gajl_userid;
        }

        public void setGajl_userid(String gajl_userid) {
            this.gajl_userid = gajl_userid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
