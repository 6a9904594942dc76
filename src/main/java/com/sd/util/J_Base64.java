package com.sd.util;

import android.util.Base64;

/**
 * Base64 of file data and parameters sent to the server, on one line.
 */
public class J_Base64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
