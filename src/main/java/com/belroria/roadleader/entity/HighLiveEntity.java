/*
 * Holds the live-camera list that HighEventEntity keeps in a static slot. Each HighLive entry
 * carries a code, a name and a camera count, with plain getters and setters.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class HighLiveEntity {
    private List<HighLive> list;

    public List<HighLive> getList() {
        return list;
    }

    public void setList(List<HighLive> list) {
        this.list = list;
    }

    public static class HighLive {
        private String hc_code;
        private String hc_name;
        /**
         * Defaults to 0 until setCam_num is called.
         */
        private int cam_num;

        public String getHc_code() {
            return hc_code;
        }

        public void setHc_code(String hc_code) {
            this.hc_code = hc_code;
        }

        public String getHc_name() {
            return hc_name;
        }

        public void setHc_name(String hc_name) {
            this.hc_name = hc_name;
        }

        public int getCam_num() {
            return cam_num;
        }

        public void setCam_num(int cam_num) {
            this.cam_num = cam_num;
        }
    }
}
