/*
 * Groups stateless text helpers: emptiness and validity tests, money formats with two rounding
 * rules, resource lookup, road-code extraction and plate-number matching.
 */
package com.belroria.roadleader.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks and formats shared by screens, protocols and entities.
 */
public class StringUtils {

    /**
     * True for null or "" (text of an input field too).
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the text holds something other than blanks and is not the word "null" that
     * servers send for a missing value.
     */
    public static boolean isValid(String str) {
        // Blanks are trimmed first, so "  " and " NULL " both count as invalid.
        return str != null && str.trim().length() > 0 && !"null".equalsIgnoreCase(str.trim());
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String getMoneyFormat(double money) {
        // DecimalFormat rounds half even by default, so 2.125 gives "2.12". By contrast,
        // getMoneyFromDouble(2.125, 2) gives "2.13".
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * The value rounded half up to the given number of decimals, e.g. (2.345, 2) gives "2.35".
     */
    public static String getMoneyFromDouble(double value, int scale) {
        // The value's decimal text is rounded, not its binary form. toPlainString keeps exponent
        // notation out of the result.
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Index of the first occurrence of sub in str, -1 when absent.
     */
    public static int getStringIndex(String str, String sub) {
        // A null str throws here.
        return str.indexOf(sub);
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     */
    public static String getStringByKey(Context context, int resId, Object... formatArgs) {
        // Without arguments the resource is returned unformatted, so a literal % in it needs no
        // escaping.
        if (formatArgs == null || formatArgs.length == 0) {
            return context.getString(resId);
        }
        return context.getString(resId, formatArgs);
    }

    /**
     * The national road code in a road name, e.g. "G2京沪高速" gives "G2"; the name itself when it
     * holds none.
     */
    public static String getRoadCode(String roadName) {
        // Only the first G followed by digits is kept: "G15W沈海" gives "G15". A null name throws
        // here.
        Matcher matcher = Pattern.compile("G\\d+").matcher(roadName);
        if (matcher.find()) {
            return matcher.group();
        }
        return roadName;
    }

    /**
     * A mainland plate number: province character, letter, then five (or six, new energy)
     * letters or digits, e.g. "京A12345".
     */
    public static boolean isCarnumberNO(String carNumber) {
        if (isEmpty(carNumber)) {
            return false;
        }
        // The regex accepts two whole-string forms. The first has seven characters: a province
        // character (or 使 or 领), a letter, four letters or digits, and a final letter, digit or
        // one of 挂学警港澳. The second has eight characters: a province character, a letter and six
        // letters or digits, as in "京AD12345".
        String regex = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{4}[A-Z0-9挂学警港澳]|[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{6}";
        // Upper-casing first lets "京a12345" match.
        return carNumber.toUpperCase().matches(regex);
    }
}
