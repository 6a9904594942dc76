/*
 * A parsed list under the key msg, with every entry read-only.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The cameras to vote on (Gson reads "msg"): picture, name, address, votes and state ("1" voted).
 */
public class TrafficCameraVoteListEntity {
    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String img;
        private String name;
        private String address;
        /**
         * dps is an int count, and with no setter it cannot be bumped locally after a vote.
         */
        private int dps;
        /**
         * state is a string, so test it with "1".equals(state) rather than as an int; that form is
         * also simply false when state is null.
         */
        private String state;

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public int getDps() {
            return dps;
        }

        public String getState() {
            return state;
        }
    }
}
