/*
 * Gson holder whose msg rows pair shkmc with zhye, both as strings; the list is null when msg is
 * missing.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * Card balances by merchant (Gson reads "msg").
 */
public class CheapGasolineBalanceEntity {
    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String shkmc;
        private String zhye;

        public String getShkmc() {
            return shkmc;
        }

        public String getZhye() {
            return zhye;
        }
    }
}
