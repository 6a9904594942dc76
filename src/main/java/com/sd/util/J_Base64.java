/*
 * Wraps Android's Base64, writing without line breaks and reading with the default flags.
 */
package com.sd.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of file data and parameters sent to the server, on one line.
 */
public class J_Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the newlines that the default inserts every 76 characters, so the
        // text remains a single line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Declares UnsupportedEncodingException as its callers catch it.
     */
    public static byte[] decode(String data) throws UnsupportedEncodingException {
        // DEFAULT also accepts text that has line breaks; input that is not Base64 makes Android's
        // decoder throw IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }
}
