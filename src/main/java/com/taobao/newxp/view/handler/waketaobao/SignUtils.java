/*
 * Builds a randomized sign string from app and device fields plus an extra pre-sign value, along
 * with the MD5 and hex helpers it uses. generateSign picks one of the comma-separated APK
 * signatures at random and hashes the joined fields. It then splits that hash at a time-derived
 * point, inserts random base-36 noise drawn from SALT_BYTES, and appends an MD5 of the whole
 * result. SALT_BYTES and ALPHABET_36 are filled once in the static initializer and only read
 * afterwards.
 */
package com.taobao.newxp.view.handler.waketaobao;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SignUtils {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] ALPHABET_36;
    public static final String SDK_NAME = "alimama-sdk-android";
    private static final String SEPARATOR = "-";
    public static final String DEVICE_UUID_KEY = "device-uuid";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String APP_KEY_KEY = "appKey";
    public static final String APP_SECRET_KEY = "appSecret";
    public static final String APK_SIGNATURE_KEY = "apkSignature";
    public static final int MAX_RANDOM = 10000;
    private static byte[] SALT_BYTES;

    public SignUtils() {
    }

    // Sign layout: signature index (2 chars), split position, signature count, md5 head, random noise, md5 tail, md5 of all that.
    public static String generateSign(String preSign, Map<String, String> params) throws Exception {
        if(params == null) {
            throw new Exception("params couldn't be null.");
        } else {
            String uuid = params.get(DEVICE_UUID_KEY);
            String timestamp = params.get(TIMESTAMP_KEY);
            String appkey = params.get(APP_KEY_KEY);
            String appSecret = params.get(APP_SECRET_KEY);
            String apkSign = params.get(APK_SIGNATURE_KEY);
            if(uuid != null && timestamp != null && appkey != null && appSecret != null && apkSign != null) {
                // A single signature gives len 1, so rand is always 0. ALPHABET_36[len] further
                // down needs len to be at most 35.
                String[] apkSigns = apkSign.split(",");
                int len = apkSigns.length;
                // Example: with three signatures and Math.random() returning 0.5, 5000 % 3 picks
                // index 2.
                int rand = (int)(Math.random() * MAX_RANDOM) % len;
                String currentApkSign = apkSigns[rand];
                StringBuilder original = new StringBuilder();
                // The field order and the '-' separator decide originMD5, so changing either one
                // changes every sign produced.
                original.append(appkey).append(SEPARATOR).append(appSecret).append(SEPARATOR).append(timestamp).append(SEPARATOR).append(uuid).append(SEPARATOR).append(currentApkSign).append(SEPARATOR).append(preSign);
                String originMD5 = md5Hex(original.toString());
                // After the +4, mid ranges from 4 to 19, so it fits in one base-36 character and
                // both halves of the 32-character hash are non-empty. For example, a remainder of
                // 7 splits after 11 characters.
                int mid = (int)(System.currentTimeMillis() % 16L);
                mid += 4;
                String beginMD5 = originMD5.substring(0, mid);
                String endMD5 = originMD5.substring(mid);
                StringBuilder sb = new StringBuilder();
                // The chosen index is written as two base-36 characters, padded with '0', so index
                // 2 gives "02".
                if(rand < 36) {
                    sb.append('0').append(ALPHABET_36[rand]);
                } else {
                    sb.append(ALPHABET_36[rand / 36]).append(ALPHABET_36[rand % 36]);
                }

                sb.append(ALPHABET_36[mid]);
                sb.append(ALPHABET_36[len]);
                sb.append(beginMD5);

                // Three noise characters are added per signature, so the total length is 68 + 3 *
                // len, for example 74 for two signatures.
                for(int i = 0; i < len * 3; ++i) {
                    // The byte value can be negative, so Math.abs keeps the ALPHABET_36 index in
                    // range.
                    byte salt = hexDigitValue((char)SALT_BYTES[(int)(Math.random() * MAX_RANDOM % SALT_BYTES.length)]);
                    sb.append(ALPHABET_36[Math.abs(salt) % 36]);
                }

                sb.append(endMD5);
                // The trailing MD5 covers every character before it, including the noise.
                sb.append(md5Hex(sb.toString()));
                return sb.toString();
            } else {
                throw new Exception("uuid, timestamp, appkey, appSecret, apkSign couldn't be null.");
            }
        }
    }

    private static byte hexDigitValue(char hexDigit) {
        return hexDigit <= '9'?(byte)(hexDigit - '0'):(byte)(hexDigit - 'a' + 10);
    }

    public static String md5Hex(String str) {
        return new String(toHexChars(md5Bytes(str)));
    }

    public static byte[] md5Bytes(String str) {
        // getBytes() uses the platform default charset, so the hash of non-ASCII input depends on
        // that setting.
        return md5Digest(str.getBytes());
    }

    public static byte[] md5Digest(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so a 16-byte MD5 gives 32
     * characters. Masking with 0xf0 before shifting drops the sign extension, so byte 0xAB gives
     * "ab".
     */
    public static char[] toHexChars(byte[] digest) {
        int len = digest.length;
        char[] chars = new char[len << 1];
        int k = 0;

        for(int i = 0; i < len; ++i) {
            chars[k++] = HEX_DIGITS[(0xf0 & digest[i]) >>> 4];
            chars[k++] = HEX_DIGITS[0x0f & digest[i]];
        }

        return chars;
    }

    static {
        try {
            // The string is encoded as UTF-8, so each non-ASCII character adds several bytes to
            // the noise pool.
            SALT_BYTES = "=\u597dasd1\u54e6231d\u4e2das\u90ced12\u56fd3ssa&731%2\u306esdan\u6765123\u975610".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        ALPHABET_36 = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    }
}
