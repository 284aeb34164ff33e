/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the digest as lowercase hex, two digits per
 * byte.
 */
package com.velviria.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptMD5 {

    /**
     * 字符串的MD5值，32位小写十六进制
     */
    public static String setMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xff passes the byte as an int from 0 to 255; for example, byte -1
                // becomes 255 and prints as ff.
                result.append(String.format("%02x", digest[i] & 0xff));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
