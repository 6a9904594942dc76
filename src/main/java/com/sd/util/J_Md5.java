/*
 * Hashes the UTF-8 bytes of the text with MD5 and formats them as hex.
 */
package com.sd.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: the full 32 characters, or the middle 16 of them.
 */
public class J_Md5 {

    public static String MD5_32(String text) {
        try {
            // A null text throws a NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned and %02x pads it: byte -1 gives "ff",
                // byte 5 gives "05".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java requires both MD5 and UTF-8 on every platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String Md5_16(String text) {
        // Characters 8 to 23 of the 32, that is 16 of them.
        return MD5_32(text).substring(8, 24);
    }
}
