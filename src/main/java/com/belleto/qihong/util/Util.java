/*
 * Single static helper that hashes a UTF-8 string with the named MessageDigest algorithm and
 * renders the digest as hex, returning null when the algorithm or encoding is unavailable.
 */
package com.belleto.qihong.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * 摘要加密, 返回小写十六进制字符串
     *
     * @param text      明文, 按UTF-8编码
     * @param algorithm 算法名, 如 "SHA-256"
     * @return 摘要, 算法不可用时为null
     */
    public static String Encrypt(String text, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, and a single hex digit gets a
                // leading zero, so -1 gives "ff" and 10 gives "0a"; the output has two characters
                // per byte, 64 for SHA-256.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
