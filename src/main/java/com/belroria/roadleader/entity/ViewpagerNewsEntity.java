/*
 * A parsed list of MsgBean plus a static factory for a fallback entry. MsgBean has no setters, so
 * the factory, being in the enclosing class, sets the nested class's private fields directly.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The news of the home page header (Gson reads "msg"): type 1 opens FM, 2 a given FM room (fmid),
 * else the detail link.
 */
public class ViewpagerNewsEntity {
    private List<MsgBean> msg;

    /**
     * The entry shown when there is no news: it opens the FM tab.
     */
    public static MsgBean getDefaultVideoEntity() {
        // Returns a new object on each call; imgurl, detailurl and fmid stay null, so code reading
        // them gets null for this entry.
        MsgBean msgBean = new MsgBean();
        // Set as the string "1", so it matches the same text comparison used for parsed types.
        msgBean.type = "1";
        msgBean.title = "路网FM";
        return msgBean;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }

    public static class MsgBean {
        private String type;
        private String title;
        private String imgurl;
        private String detailurl;
        private String fmid;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public String getFmid() {
            return fmid;
        }
    }
}
