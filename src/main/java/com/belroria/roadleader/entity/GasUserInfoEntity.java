/*
 * Plain data holder of seven strings, a list of strings and a list of ModellstBean entries, each
 * reached through a getter and setter, with no logic.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class GasUserInfoEntity {


    private String rc;
    private String jqzbh;
    private String des;
    private String ye;
    private String jqzxx;
    private String sjh;
    private String cph;
    /**
     * The list setters store the caller's list object and the getters hand that same object back,
     * so changes made through either reference are seen by both.
     */
    private List<String> jqqlb;
    /**
     * Null until setModellst runs, so a caller iterating it must check for null first.
     */
    private List<ModellstBean> modellst;

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getJqzbh() {
        return jqzbh;
    }

    public void setJqzbh(String jqzbh) {
        this.jqzbh = jqzbh;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getYe() {
        return ye;
    }

    public void setYe(String ye) {
        this.ye = ye;
    }

    public String getJqzxx() {
        return jqzxx;
    }

    public void setJqzxx(String jqzxx) {
        this.jqzxx = jqzxx;
    }

    public String getSjh() {
        return sjh;
    }

    public void setSjh(String sjh) {
        this.sjh = sjh;
    }

    public String getCph() {
        return cph;
    }

    public void setCph(String cph) {
        this.cph = cph;
    }

    public List<String> getJqqlb() {
        return jqqlb;
    }

    public void setJqqlb(List<String> jqqlb) {
        this.jqqlb = jqqlb;
    }

    public List<ModellstBean> getModellst() {
        return modellst;
    }

    public void setModellst(List<ModellstBean> modellst) {
        this.modellst = modellst;
    }

    /**
     * Static nested bean holding a model string and its modelname string; being static, it can be
     * created without an outer GasUserInfoEntity.
     */
    public static class ModellstBean {

        private String model;
        private String modelname;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModelname() {
            return modelname;
        }

        public void setModelname(String modelname) {
            this.modelname = modelname;
        }
    }
}
