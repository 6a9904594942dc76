/*
 * Holds one scheme string and one Uri in static fields shared across the whole process, with no
 * synchronization. equalsScheme compares case-insensitively and returns false when either side is
 * null or empty; removeScheme clears both values.
 */
package com.sd.util;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeUtils {
    private static String scheme;
    private static Uri schemeUri;

    private SchemeUtils() {
    }

    public static boolean equalsScheme(String scheme) {
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(SchemeUtils.scheme)) {
            return false;
        }
        return SchemeUtils.scheme.toLowerCase().equals(scheme.toLowerCase());
    }

    public static void removeScheme() {
        scheme = null;
        schemeUri = null;
    }


    public static boolean isEmpty() {
        return TextUtils.isEmpty(scheme);
    }

    public static void setScheme(String scheme) {
        SchemeUtils.scheme = scheme;
    }

    public static String getScheme() {
        return scheme;
    }

    public static void setSchemeUri(Uri schemeUri) {
        SchemeUtils.schemeUri = schemeUri;
    }

    public static Uri getSchemeUri() {
        return schemeUri;
    }
}
