/*
 * Small working replacement of the push SDK's utilities (com.netease.push.utils): a stable
 * non-negative int for a text, used as a notification id.
 */
package com.netease.push.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Crypto {
    private Crypto() {
    }

    public static int getUniqueInteger(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            int value = ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);
            return value & 0x7fffffff;
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text).hashCode() & 0x7fffffff;
        }
    }
}
