/*
 * Orders cities by the first letter of their pinyin. Entries whose letter is "@" go to the front
 * and entries whose letter is "#" go to the back. Entries with the same letter compare as equal.
 */
package com.belroria.roadleader.utils;

import com.belroria.roadleader.entity.CityEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityEntity> {

    public int compare(CityEntity o1, CityEntity o2) {
        if (PinyinUtils.getFirstLetter(o1.pinyin).equals("@") || PinyinUtils.getFirstLetter(o2.pinyin).equals("#")) {
            return -1;
        } else if (PinyinUtils.getFirstLetter(o1.pinyin).equals("#") || PinyinUtils.getFirstLetter(o2.pinyin).equals("@")) {
            return 1;
        } else {
            return PinyinUtils.getFirstLetter(o1.pinyin).compareTo(PinyinUtils.getFirstLetter(o2.pinyin));
        }

    }

}
