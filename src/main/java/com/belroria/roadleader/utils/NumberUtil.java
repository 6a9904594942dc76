/*
 * Converts text to numbers without throwing. Each parse overload trims the text and returns the
 * given default for null, blank or malformed input; the one-argument forms use zero as the
 * default. The other methods round floats and doubles to whole numbers or fixed decimals, and the
 * half-up ones work on the value's decimal text.
 */
package com.belroria.roadleader.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Number parsing with defaults, rounding and short formats.
 */
public class NumberUtil {

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            // Trimming lets " 42 " parse as 42. A null value throws on trim and lands in the
            // catch, like "4.2" or an out-of-range value, and gives the default.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String value) {
        return parseDouble(value, 0.0);
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value) {
        return parseFloat(value, 0f);
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Rounded to the nearest whole number. */
    public static int convertFloatToInt(float value) {
        // Ties go toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    /** Rounded to the nearest whole number. */
    public static int convertDoubleToInt(double value) {
        // Math.round yields a long, which is narrowed to int here, so the result only holds for
        // values inside the int range.
        return (int) Math.round(value);
    }

    /** Rounded to the nearest whole number, as text. */
    public static String convertDoubleToStr(double value) {
        return String.valueOf(Math.round(value));
    }

    /** One decimal, e.g. 12.345 gives "12.3". */
    public static String floatOne(float value) {
        // Locale.CHINA keeps the point as the decimal separator whatever the device locale is.
        return String.format(Locale.CHINA, "%.1f", value);
    }

    /** Rounded half up to the given decimals, e.g. (0.2468, 2) gives 0.25. */
    public static float getFloatFromFloatRoundHalfUp(float value, int scale) {
        // The BigDecimal is built from String.valueOf, so the decimal text seen in printing is
        // rounded, not the binary value. For example, 2.345f reads as "2.345" and gives 2.35 at
        // scale 2.
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Rounded half up to two decimals. */
    public static double DoubleFormat(double value) {
        // As above, 1.005 reads as "1.005" and rounds to 1.01. The double constructor would see
        // 1.00499… and give 1.0.
        return new BigDecimal(String.valueOf(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
