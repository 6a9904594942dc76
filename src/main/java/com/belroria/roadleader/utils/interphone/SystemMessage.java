/*
 * Holds the JSON of a room system message as Gson fills it. The fields are set only by Gson
 * reflection and read through getters; there are no setters.
 */
package com.belroria.roadleader.utils.interphone;

import com.sd.bean.J_AudioMessage;

/**
 * A room's system message, e.g. a user muted ("JY") or unmuted: code names the kind, user the
 * user it concerns, ext.op "yes" or "no" and ext.msg the room message it answers. Parsed from the
 * room message JSON with Gson.
 */
public class SystemMessage extends J_AudioMessage {

    /**
     * Any field or nested object missing from the JSON stays null, so a call such as
     * getExt().getMsg() needs getExt() checked first.
     */
    private String code;
    private User user;
    private Ext ext;

    public String getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }

    public Ext getExt() {
        return ext;
    }

    public static class User {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Ext {
        private String op;
        private Msg msg;

        public String getOp() {
            return op;
        }

        public Msg getMsg() {
            return msg;
        }
    }

    public static class Msg {
        /**
         * The id of the room message this system message refers to.
         */
        private String msgid;

        public String getMsgid() {
            return msgid;
        }
    }
}
