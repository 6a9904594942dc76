/*
 * Three levels: a list of OneBuyOrder, each with amounts, a status code and its own list of
 * OneBuyOrderListGoods. All fields are read-only and filled by parsing. goodsCount is a separate
 * parsed field, not derived from the size of the goods list.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The user's orders (Gson reads "list"), each with its goods.
 */
public class OneBuyOrderListEntity {
    private List<OneBuyOrder> list;

    public List<OneBuyOrder> getList() {
        return list;
    }

    public static class OneBuyOrder {
        private String orderid;
        private String time;
        /**
         * stat is a raw int code; its values are not named or checked here.
         */
        private int stat;
        private int goodsCount;
        /**
         * coin and cash are floats, so summing many amounts can pick up rounding error; for
         * example, adding 0.1f ten times does not give exactly 1.0.
         */
        private float coin;
        private float cash;
        /**
         * Each order carries its own aliString, the same field name that OneBuyOrderEntity uses.
         */
        private String aliString;
        private List<OneBuyOrderListGoods> goods;

        public String getOrderid() {
            return orderid;
        }

        public String getTime() {
            return time;
        }

        public int getStat() {
            return stat;
        }

        public int getGoodsCount() {
            return goodsCount;
        }

        public float getCoin() {
            return coin;
        }

        public float getCash() {
            return cash;
        }

        public String getAliString() {
            return aliString;
        }

        public List<OneBuyOrderListGoods> getGoods() {
            return goods;
        }

        public static class OneBuyOrderListGoods {
            private String id;
            private String n;
            private String u;
            /**
             * v and num are ints, unlike the order's float amounts, and nothing here multiplies
             * them together.
             */
            private int v;
            private int num;

            public String getId() {
                return id;
            }

            public String getN() {
                return n;
            }

            public String getU() {
                return u;
            }

            public int getV() {
                return v;
            }

            public int getNum() {
                return num;
            }
        }
    }
}
