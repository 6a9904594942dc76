/*
 * Holds one list response of comments: a result code, a message, a total count and `ListBean`
 * rows. Each row carries a nested list of `PreLyBean` entries. Both nested beans are static, so
 * they can be created without an outer instance. They share the same fields except the nested
 * list, so the tree is at most two levels deep. All members are plain fields with getters and
 * setters, with no logic that fills or validates them.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class FmAnchorCommentListEntity {

    private String msg;
    private int count;
    private int result;
    /**
     * Null until `setList` is called. `count` is stored separately, and nothing ties it to this
     * list's size.
     */
    private List<ListBean> list;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One top-level entry: name, head image, text, time, status, a like count, two ids and a
     * nested list.
     */
    public static class ListBean {

        private String sTime;
        private String sHead;
        private String sName;
        private String status;
        private int goodNum;
        private String sid;
        private int lyid;

        public int getLyid() {
            return lyid;
        }

        public void setLyid(int lyid) {
            this.lyid = lyid;
        }

        private String sInfo;
        private List<PreLyBean> preLy;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Accessors use an upper-case S (`getSTime` for field `sTime`). JavaBeans introspection
         * therefore names the property `STime`, while field-based mappers use `sTime`.
         */
        public String getSTime() {
            return sTime;
        }

        public void setSTime(String sTime) {
            this.sTime = sTime;
        }

        public String getSName() {
            return sName;
        }

        public void setSName(String sName) {
            this.sName = sName;
        }

        public String getSInfo() {
            return sInfo;
        }

        public void setSInfo(String sInfo) {
            this.sInfo = sInfo;
        }

        public String getSHead() {
            return sHead;
        }

        public void setSHead(String sHead) {
            this.sHead = sHead;
        }

        public int getGoodNum() {
            return goodNum;
        }

        public void setGoodNum(int goodNum) {
            this.goodNum = goodNum;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        /**
         * May be null. Each `PreLyBean` has no list of its own, so nesting stops here.
         */
        public List<PreLyBean> getPreLy() {
            return preLy;
        }

        public void setPreLy(List<PreLyBean> preLy) {
            this.preLy = preLy;
        }

        /**
         * Repeats `ListBean`'s fields without the nested list and uses the same upper-case-S
         * accessor naming.
         */
        public static class PreLyBean {

            private String sTime;
            private int lyid;

            public int getLyid() {
                return lyid;
            }

            public void setLyid(int lyid) {
                this.lyid = lyid;
            }

            private String sHead;
            private String sName;
            private String status;
            private int goodNum;
            private String sid;
            private String sInfo;

            /**
             * `goodNum` and `lyid` are ints that default to 0 when absent, while the string fields
             * default to null.
             */
            public int getGoodNum() {
                return goodNum;
            }

            public void setGoodNum(int goodNum) {
                this.goodNum = goodNum;
            }

            public String getSHead() {
                return sHead;
            }

            public void setSHead(String sHead) {
                this.sHead = sHead;
            }

            public String getSInfo() {
                return sInfo;
            }

            public void setSInfo(String sInfo) {
                this.sInfo = sInfo;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getSTime() {
                return sTime;
            }

            public void setSTime(String sTime) {
                this.sTime = sTime;
            }

            public String getSName() {
                return sName;
            }

            public void setSName(String sName) {
                this.sName = sName;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
