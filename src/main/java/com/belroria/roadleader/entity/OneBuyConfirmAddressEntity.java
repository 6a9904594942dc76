/*
 * An outer wrapper holding a list of OneBuyConfirmAddress entries, each made of three read-only
 * strings. An empty reply list gives an empty list and a missing key gives null, so callers must
 * check for both.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The user's delivery addresses (Gson reads "list").
 */
public class OneBuyConfirmAddressEntity {
    private List<OneBuyConfirmAddress> list;

    public List<OneBuyConfirmAddress> getList() {
        return list;
    }

    public static class OneBuyConfirmAddress {
        private String name;
        private String mb;
        private String addr;

        public String getName() {
            return name;
        }

        public String getMb() {
            return mb;
        }

        public String getAddr() {
            return addr;
        }
    }
}
