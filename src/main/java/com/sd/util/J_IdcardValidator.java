/*
 * Checks the format first, then the birth date with a strict calendar, and for the 18-character
 * form also the weighted check character.
 */
package com.sd.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Resident identity card numbers: the 18-character form (17 digits, a real birth date and the
 * ISO 7064 check character) and the older 15-digit form (a real birth date in 19yy).
 */
public class J_IdcardValidator {
    /**
     * WEIGHTS[i] multiplies digit i of the first 17; CHECK_CODES is read at the sum mod 11.
     */
    static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    static final String CHECK_CODES = "10X98765432";

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.matches("\\d{15}")) {
            // Characters 6 to 11 of the 15-digit form are yyMMdd, and "19" is added in front to
            // make a full date.
            return isDate("19" + idcard.substring(6, 12));
        }
        if (!idcard.matches("\\d{17}[0-9Xx]") || !isDate(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Every character here is a digit, already confirmed by the regex above, so
            // subtracting '0' gives its value.
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        // A remainder of 2 requires an 'X' (lower-case 'x' is accepted); a remainder of 0 requires
        // '1'.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }

    static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as 19990230 instead of rolling them over into
        // March.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
