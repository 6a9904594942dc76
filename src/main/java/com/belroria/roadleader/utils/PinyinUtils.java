/*
 * Picks the section letter under which a pinyin name is listed. Null, empty and non-letter starts
 * all map to "#".
 */
package com.belroria.roadleader.utils;

import java.util.Locale;

/**
 * Index letters of pinyin names (city lists).
 */
public class PinyinUtils {

    /**
     * The upper-case first letter of a pinyin text, e.g. "huhehaote" gives "H"; "@" and "#" (the
     * list's head and tail marks) stay as they are, anything else gives "#".
     */
    public static String getFirstLetter(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return "#";
        }
        // Locale.US keeps the mapping plain, so "i" becomes "I" rather than the Turkish dotted
        // capital, and [A-Z] still matches.
        String first = pinyin.substring(0, 1).toUpperCase(Locale.US);
        if (first.equals("@") || first.matches("[A-Z]")) {
            return first;
        }
        return "#";
    }
}
