/*
 * Small helpers for random numbers in fixed or caller-given ranges.
 */
package com.belroria.roadleader.utils;

import java.util.Random;

public class RandomUtils {
    public static int getInt(int num) {
        Random random = new Random();
        // nextInt returns 0 to num minus 1 and throws IllegalArgumentException when num is not
        // positive.
        int rad = random.nextInt(num);
        return rad;
    }

    public static int getRandomInt(int i) {
        int random5 = (int) (Math.random() * 50 + 71);// 71-120内的随机数
        return random5;
    }

    public static int getRandomInt1(int i) {
        int random6 = (int) (Math.random() * 50 + 301);// 301-350内的随机数
        return random6;
    }

    public static float getRandomFloat(int num) {
        Random random = new Random();
        Float ff = random.nextFloat() * num;
        // Rounds to one decimal place: with num 10 and nextFloat 0.4567, ff is 4.567,
        // Math.round(45.67) is 46, and the result is 4.6.
        ff = (float) Math.round(ff * 10) / 10;
        return ff;
    }
}
