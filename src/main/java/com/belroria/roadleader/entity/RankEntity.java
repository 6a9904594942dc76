/*
 * A parsed list of Rank rows. Each row's no comes from the reply rather than from its list
 * position, so it need not match the row's index.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The oil ranking (Gson reads "list").
 */
public class RankEntity {
    private List<Rank> list;

    public List<Rank> getList() {
        return list;
    }

    public static class Rank {
        private int no;
        private String head;
        private String name;
        private int level;
        private String honour;
        /**
         * A primitive double, unlike the boxed oil_total in OneBuyUserInformationEntity, so a
         * missing key reads 0.0 rather than null.
         */
        private double total;

        public int getNo() {
            return no;
        }

        public String getHead() {
            return head;
        }

        public String getName() {
            return name;
        }

        public int getLevel() {
            return level;
        }

        public String getHonour() {
            return honour;
        }

        public double getTotal() {
            return total;
        }
    }
}
