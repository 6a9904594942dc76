/*
 * Models a response envelope made of a result code, a message, a total and a list of OilDrop
 * records, each a flat set of fields with accessors. The envelope and each record both extend
 * BaseEntity. Nothing here fills or checks the values, so list is null and the numbers are 0 until
 * a setter or a mapper assigns them.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.entity.inter.BaseEntity;

import java.util.List;

public class OilDropEntity extends BaseEntity {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Declared after the accessors above; field order inside a Java class has no effect on
     * behaviour.
     */
    private String msg;
    private List<OilDrop> list;
    /**
     * total is stored apart from list and is not derived from its size, so the two need not match.
     */
    private int total;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<OilDrop> getList() {
        return list;
    }

    public void setList(List<OilDrop> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested, so records can be created without an enclosing OilDropEntity. val and inout
     * are separate ints, and no sign is applied to val here.
     */
    public static class OilDrop extends BaseEntity {
        private int tp;
        private String way;
        private String tm;
        private int val;
        private int inout;
        private String et;
        private String cm;
        private int god_id;

        public int getTp() {
            return tp;
        }

        public void setTp(int tp) {
            this.tp = tp;
        }

        public String getWay() {
            return way;
        }

        public void setWay(String way) {
            this.way = way;
        }

        public String getTm() {
            return tm;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }

        public int getInout() {
            return inout;
        }

        public void setInout(int inout) {
            this.inout = inout;
        }

        public String getEt() {
            return et;
        }

        public void setEt(String et) {
            this.et = et;
        }

        public String getCm() {
            return cm;
        }

        public void setCm(String cm) {
            this.cm = cm;
        }

        public int getGod_id() {
            return god_id;
        }

        public void setGod_id(int god_id) {
            this.god_id = god_id;
        }
    }
}
