/*
 * Models the red packet replies of an FM room. Its two list fields let one class hold either the
 * room summary (total, sumMoney, rcNum, rcList) or a plain page of records in list. The nested
 * RedPacket shares its name with the top-level bean RedPacket but is a different type. Besides the
 * parsed data it carries state, counters and the is_dianzan and playing flags, which have setters
 * so the client can change them after parsing.
 */
package com.belroria.roadleader.bean;

import com.sd.bean.J_Friend;
import java.util.List;

/**
 * The red packets of an FM room: the user's balance (total), the sum of the packets, their number
 * and list (rcList), or a page of records (list).
 */
public class RedPacketBean {
    /**
     * Money is held as float, so a value like 0.1 is stored inexactly and should be shown with a
     * fixed number of decimals.
     */
    private float total;
    private float sumMoney;
    private int rcNum;
    /**
     * rcList and list are filled independently, and either is null when the reply lacks that
     * field.
     */
    private List<RedPacket> rcList;
    private List<RedPacket> list;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(float sumMoney) {
        this.sumMoney = sumMoney;
    }

    public int getRcNum() {
        return rcNum;
    }

    public List<RedPacket> getRcList() {
        return rcList;
    }

    public List<RedPacket> getList() {
        return list;
    }

    /**
     * Inside this file the simple name RedPacket means this nested type, because a member type
     * shadows the top-level class of the same package.
     */
    public static class RedPacket {
        private int rcID;
        private String rbID;
        private String uid;
        private String nick;
        private String head;
        private String fmName;
        private String locname;
        private String time;
        private float money;
        private int mtype;
        private int length;
        private String url;
        private String originurl;
        private String videourl;
        private int state;
        private int goodNum;
        private int complain;
        private boolean is_dianzan;
        /**
         * is_dianzan and playing default to false until set.
         */
        private boolean playing;

        /**
         * The sender as a friend, for opening their profile.
         */
        public J_Friend getJ_Friend() {
            // Builds a new J_Friend on every call from uid, nick and head, so changes to the
            // returned object do not reach this packet.
            J_Friend friend = new J_Friend();
            friend.setId(uid);
            friend.setName(nick);
            friend.setHead_img(head);
            return friend;
        }

        /**
         * Gson reads fields directly, so this getter's name matters only to the code that calls
         * it.
         */
        public boolean is_dianzan() {
            return is_dianzan;
        }

        public void setIs_dianzan(boolean is_dianzan) {
            this.is_dianzan = is_dianzan;
        }

        public int getRcID() {
            return rcID;
        }

        public String getRbID() {
            return rbID;
        }

        public String getUid() {
            return uid;
        }

        public String getNick() {
            return nick;
        }

        public String getHead() {
            return head;
        }

        public String getFmName() {
            return fmName;
        }

        public String getLocname() {
            return locname;
        }

        public String getTime() {
            return time;
        }

        public float getMoney() {
            return money;
        }

        public int getMtype() {
            return mtype;
        }

        public int getLength() {
            return length;
        }

        public String getUrl() {
            return url;
        }

        public String getOriginurl() {
            return originurl;
        }

        public String getVideourl() {
            return videourl;
        }

        public int getState() {
            return state;
        }

        /**
         * state, goodNum and complain can be changed after parsing, so a shown record can be
         * updated in place without reloading the page.
         */
        public void setState(int state) {
            this.state = state;
        }

        public int getGoodNum() {
            return goodNum;
        }

        public void setGoodNum(int goodNum) {
            this.goodNum = goodNum;
        }

        public int getComplain() {
            return complain;
        }

        public void setComplain(int complain) {
            this.complain = complain;
        }

        public boolean isPlaying() {
            return playing;
        }

        /**
         * playing is changed only through this setter, so it holds until the code sets it again.
         */
        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }
}
