/*
 * A parsed reply that pairs three totals with a list of OilExchangeEntity items. Every field is
 * read-only except an item's status, so status is the one value code can change after parsing. All
 * other fields keep what the parser put in.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * What oil coins can be exchanged for (Gson reads "list") and the user's coin, card and cash
 * totals.
 */
public class OilExchangeListEntity {
    /**
     * coin_total is a double while the card and cash totals are floats, so the coin total keeps
     * more precision. A missing key leaves each total at 0.
     */
    private double coin_total;
    private float card_total;
    private float cash_total;
    private List<OilExchangeEntity> list;

    public double getCoin_total() {
        return coin_total;
    }

    public float getCard_total() {
        return card_total;
    }

    public float getCash_total() {
        return cash_total;
    }

    public List<OilExchangeEntity> getList() {
        return list;
    }

    public static class OilExchangeEntity {
        private int gid;
        private String type;
        private int control;
        /**
         * val is kept as text, not a number, so any arithmetic on it needs the caller to parse it
         * first.
         */
        private String val;
        private String unit;
        private String cm;
        private String way;
        private int status;

        public int getGid() {
            return gid;
        }

        public String getType() {
            return type;
        }

        public int getControl() {
            return control;
        }

        public String getVal() {
            return val;
        }

        public String getUnit() {
            return unit;
        }

        public String getCm() {
            return cm;
        }

        public String getWay() {
            return way;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Changes only this in-memory object; nothing here sends the new status anywhere.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
