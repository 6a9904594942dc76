/*
 * Plain holder for a level, an honour title and two use counts; there is no constructor logic, so
 * the fields stay 0 or null until their setters run.
 */
package com.belroria.roadleader.entity;

public class IssueRedEnvelopesEntity  {
    private int level; //红包等级
    private String honour;//红包头衔
    private int tr_use;//红包可转让次数
    private int nr_use; //投诉/举报次数


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public int getTr_use() {
        return tr_use;
    }

    public void setTr_use(int tr_use) {
        this.tr_use = tr_use;
    }

    public int getNr_use() {
        return nr_use;
    }

    public void setNr_use(int nr_use) {
        this.nr_use = nr_use;
    }

    
}
