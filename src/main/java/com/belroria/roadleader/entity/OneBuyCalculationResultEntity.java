/*
 * A parsed result whose summary numbers have setters, while the slist entries are read-only.
 * Nothing in the class computes sumdata, allcount or remainder; it only stores what it is given.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * How a winning code was computed: the last entries with their numbers, their sum, the total
 * number of entries and the remainder.
 */
public class OneBuyCalculationResultEntity {
    /**
     * A long, so a sum of many large entry numbers still fits where an int would overflow past
     * 2,147,483,647.
     */
    private long sumdata;
    private int allcount;
    private int remainder;
    private List<OneBuySlist> slist;

    public long getSumdata() {
        return sumdata;
    }

    /**
     * Setters let code overwrite the parsed values, and no check ties remainder to sumdata or
     * allcount.
     */
    public void setSumdata(long sumdata) {
        this.sumdata = sumdata;
    }

    public int getAllcount() {
        return allcount;
    }

    public void setAllcount(int allcount) {
        this.allcount = allcount;
    }

    public int getRemainder() {
        return remainder;
    }

    public void setRemainder(int remainder) {
        this.remainder = remainder;
    }

    public List<OneBuySlist> getSlist() {
        return slist;
    }

    public static class OneBuySlist {
        private String username;
        private String ip;
        private String time;
        /**
         * ecode and ecodeData are two independent strings, and neither is derived from the other
         * here.
         */
        private String ecode;
        private String ecodeData;
        /**
         * A list of strings, so one entry can carry several codes, kept in the order received.
         */
        private List<String> gajl_code;

        public String getUsername() {
            return username;
        }

        public String getIp() {
            return ip;
        }

        public String getTime() {
            return time;
        }

        public String getEcode() {
            return ecode;
        }

        public String getEcodeData() {
            return ecodeData;
        }

        public List<String> getGajl_code() {
            return gajl_code;
        }
    }
}
