/*
 * Gson holder for friends; each row carries profile text plus isAddressList and addrNick.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The friend list (Gson reads "list").
 */
public class ContactEntity {
    private List<ContactItemBean> list;

    public List<ContactItemBean> getList() {
        return list;
    }

    public static class ContactItemBean {
        private String head;
        private String nick;
        private String sex;
        /**
         * Age is text rather than a number, as the reply sends it.
         */
        private String age;
        private String constellation;
        private String special;
        private String signature;
        /**
         * An int flag rather than a boolean; an absent key gives 0.
         */
        private int isAddressList;
        /**
         * Null when the reply has no addrNick key for this row.
         */
        private String addrNick;

        public String getHead() {
            return head;
        }

        public String getNick() {
            return nick;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getSpecial() {
            return special;
        }

        public String getSignature() {
            return signature;
        }

        public int getIsAddressList() {
            return isAddressList;
        }

        public String getAddrNick() {
            return addrNick;
        }
    }
}
