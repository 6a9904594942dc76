/*
 * Holds a list of OneBuyJoinRecord entries. Only the nested record implements Serializable, so a
 * record can travel as a Serializable extra in a Bundle or Intent while the wrapping entity
 * cannot. Each record stores its values as given, mixing String and int even where the sample
 * shows numbers, and has no logic beyond getters and setters.
 */
package com.belroria.roadleader.entity;

import java.io.Serializable;
import java.util.List;

public class OneBuyJoinRecordEntity {


       private List<OneBuyJoinRecord> list;

           public List<OneBuyJoinRecord> getList() {
        return list;
    }

    public void setList(List<OneBuyJoinRecord> list) {
        this.list = list;
    }


    /**
     * Serialization works because every field is a String or an int; adding a field of a
     * non-serializable type would make serializing a record throw NotSerializableException. No
     * serialVersionUID is declared, so the JVM derives one from the class shape, and changing the
     * fields changes that value.
     */
    public static class OneBuyJoinRecord implements Serializable {
        /**
         * name : 小米母婴体重秤
         * np : 100.0
         * wr : 226
         * apn : 1
         * bpn : 1
         * wf : 2
         * wt : 2016-06-12 21:46:25
         * addr : 14
         * so : CR201606012020
         * smf : 8
         * oid : 2289
         * bingoid : 201606009900002289
         * jid : 272
         * mypn : 1
         * npn : 1
         */
           private String name;
        private String tu;
         /**
          * A String although the sample shows 100.0, so the decimal text is kept as sent and must
          * be parsed before any arithmetic.
          */
         private String np;
         /**
          * Also text even though its sample value is numeric; no parse happens here.
          */
         private String wr;
         private int apn;
         private int bpn;
         /**
          * wc, ct and winip do not appear in the sample comment and stay null when never set.
          */
         private String wc;
         private int wf;
         private String wt;
        private int addr;
        private String so;
        private int smf;
        private int oid;
        /**
         * A String while oid is an int. The sample bingoid exceeds the int maximum of
         * 2,147,483,647, so text holds it without overflow.
         */
        private String bingoid;
        private String ct;
        private int jid;
        /**
         * mypn and npn default to 0 when unset, which callers cannot tell apart from a real 0.
         */
        private int mypn;
        private int npn;
        private String winip;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTu() {
            return tu;
        }

        public void setTu(String tu) {
            this.tu = tu;
        }

        public String getNp() {
            return np;
        }

        public void setNp(String np) {
            this.np = np;
        }

        public String getWr() {
            return wr;
        }

        public void setWr(String wr) {
            this.wr = wr;
        }

        public int getApn() {
            return apn;
        }

        public void setApn(int apn) {
            this.apn = apn;
        }

        public int getBpn() {
            return bpn;
        }

        public void setBpn(int bpn) {
            this.bpn = bpn;
        }

        public String getWc() {
            return wc;
        }

        public void setWc(String wc) {
            this.wc = wc;
        }

        public int getWf() {
            return wf;
        }

        public void setWf(int wf) {
            this.wf = wf;
        }

        public String getWt() {
            return wt;
        }

        public void setWt(String wt) {
            this.wt = wt;
        }

        public int getAddr() {
            return addr;
        }

        public void setAddr(int addr) {
            this.addr = addr;
        }

        public String getSo() {
            return so;
        }

        public void setSo(String so) {
            this.so = so;
        }

        public int getSmf() {
            return smf;
        }

        public void setSmf(int smf) {
            this.smf = smf;
        }

        public int getOid() {
            return oid;
        }

        public void setOid(int oid) {
            this.oid = oid;
        }

        public String getBingoid() {
            return bingoid;
        }

        public void setBingoid(String bingoid) {
            this.bingoid = bingoid;
        }

        public String getCt() {
            return ct;
        }

        public void setCt(String ct) {
            this.ct = ct;
        }

        public int getJid() {
            return jid;
        }

        public void setJid(int jid) {
            this.jid = jid;
        }

        public int getMypn() {
            return mypn;
        }

        public void setMypn(int mypn) {
            this.mypn = mypn;
        }

        public int getNpn() {
            return npn;
        }

        public void setNpn(int npn) {
            this.npn = npn;
        }

        public String getWinip() {
            return winip;
        }

        public void setWinip(String winip) {
            this.winip = winip;
        }
    }
}
