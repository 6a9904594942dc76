/*
 * Gson fills result from the order reply; all five pay fields, timestamp included, are kept as
 * strings, so callers pass them on without converting.
 */
package com.belroria.roadleader.entity;

/**
 * Reply to a top-up order: result holds the WeChat pay request fields.
 */
public class CheapChargeEntity {
    /**
     * Null when the reply has no result key, so callers must check it before reading the pay
     * fields.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String paySign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPaySign() {
            return paySign;
        }
    }
}
