/*
 * Turns a string's UTF-8 bytes or a file's contents into an MD5 digest written as lowercase hex.
 * Both public methods feed bytes to a fresh MessageDigest and pass the 16-byte result to toHex.
 * Any failure is logged and gives an empty string instead of an exception.
 */
package com.belroria.roadleader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class MD5Util {

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes each byte 0 to 255, so it prints as exactly two digits: byte -1
            // becomes 255, written "ff". The 16 digest bytes therefore give 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String getMD5String(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws here and is caught, so it also yields an empty string.
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    public static String getFileMD5String(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8 KB chunks, so its size does not decide memory use. A missing
            // or unreadable file ends in the catch below.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
