/*
 * A list of entries whose only behaviour is toString, which builds the scrolling line. The fields
 * have no getters, so that text is the only way their values leave the object.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The latest winners for the scrolling notice (Gson reads "list").
 */
public class OneBuyMarqueeViewEntity {
    private List<OneBuyMarqueeView> list;

    public List<OneBuyMarqueeView> getList() {
        return list;
    }

    public static class OneBuyMarqueeView {
        private String nick;
        private String np;
        private String name;

        /**
         * The line the notice scrolls, e.g. "恭喜 Tom 获得第12期 油卡".
         */
        @Override
        public String toString() {
            // This is plain concatenation, so a missing field prints as "null" inside the line.
            return "恭喜 " + nick + " 获得第" + np + "期 " + name;
        }
    }
}
