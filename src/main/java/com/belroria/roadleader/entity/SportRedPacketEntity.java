/*
 * A Serializable pair of lists, so it can be passed whole between screens. The nested TopEntity is
 * Serializable too, which is needed because Java serialization fails with NotSerializableException
 * on any member that is not.
 */
package com.belroria.roadleader.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A game red packet: gamers holds the prize rank, how many took part and how many open it; the
 * top list holds the best players.
 */
public class SportRedPacketEntity implements Serializable {
    /**
     * gamers is positional, so each value's meaning depends on its index. Callers read fixed
     * positions and must check the size before calling get(2), or they get
     * IndexOutOfBoundsException.
     */
    private List<Integer> gamers;
    private List<TopEntity> toplist;

    public List<Integer> getGamers() {
        return gamers;
    }

    public List<TopEntity> getToplist() {
        return toplist;
    }

    public static class TopEntity implements Serializable {
        private String head;
        private String nick;
        private String time;
        private int level;
        private String honour;
        /**
         * score is an int, while time stays a string exactly as received.
         */
        private int score;

        public String getHead() {
            return head;
        }

        public String getNick() {
            return nick;
        }

        public String getTime() {
            return time;
        }

        public int getLevel() {
            return level;
        }

        public String getHonour() {
            return honour;
        }

        public int getScore() {
            return score;
        }
    }
}
