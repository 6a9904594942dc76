/*
 * Holds one response of exchange records: a message, a result code, a count and the list of
 * `ExchangeLog` rows. The class carries only data, with getters and setters. Nothing here fills or
 * checks the fields, and nothing ties `count` to the size of `list`.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;

import java.util.List;

public class ExchangeLogEntity extends BaseEntity {

    private String msg;
    private int count;
    private int result;
    /**
     * Null until `setList` is called; there is no empty default.
     */
    private List<ExchangeLog> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ExchangeLog> getList() {
        return list;
    }

    public void setList(List<ExchangeLog> list) {
        this.list = list;
    }

    /**
     * Declared as a non-static inner class, so creating one with `new` needs an enclosing
     * `ExchangeLogEntity` instance. This differs from the static nested beans in the other
     * entities.
     */
    public class ExchangeLog extends BaseEntity{

        private String exName;
        private double exMoney;
        private String exAccount;
        /**
         * Kept as raw text; this class does no date parsing.
         */
        private String exTime;
        private int exid;
        private int exStatus;
        private String userid;
        /**
         * Status and type are plain ints that default to 0 when never set. No constants here give
         * their values meaning.
         */
        private int exType;

        public String getExName() {
            return exName;
        }

        public void setExName(String exName) {
            this.exName = exName;
        }

        public double getExMoney() {
            return exMoney;
        }

        public void setExMoney(double exMoney) {
            this.exMoney = exMoney;
        }

        public String getExAccount() {
            return exAccount;
        }

        public void setExAccount(String exAccount) {
            this.exAccount = exAccount;
        }

        public String getExTime() {
            return exTime;
        }

        public void setExTime(String exTime) {
            this.exTime = exTime;
        }

        public int getExid() {
            return exid;
        }

        public void setExid(int exid) {
            this.exid = exid;
        }

        public int getExStatus() {
            return exStatus;
        }

        public void setExStatus(int exStatus) {
            this.exStatus = exStatus;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public int getExType() {
            return exType;
        }

        public void setExType(int exType) {
            this.exType = exType;
        }
    }
}
