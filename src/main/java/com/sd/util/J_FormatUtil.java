/*
 * Checks done on plain strings only, without a Context.
 */
package com.sd.util;

import android.text.TextUtils;

/**
 * Format checks of what the user types.
 */
public class J_FormatUtil {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNO(String mobiles) {
        // matches needs the whole string to fit: "13812345678" passes, while a number starting
        // with 12 or twelve digits fails.
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
    }
}
