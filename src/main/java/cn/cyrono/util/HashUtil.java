/*
 * Computes MD5 digests of strings as 32-character lowercase hex. The variants differ in how text
 * becomes bytes and how failure is handled. md5Salted appends the salt, uses UTF-8 and throws if
 * MD5 is missing. md5Hex uses the platform default charset and returns an empty string instead.
 */
package cn.cyrono.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String md5Salted(String content, String salt) {
        // The salt goes after the content, so content "a" with salt "b" hashes the string "ab".
        content = content + salt;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // Wraps the checked exception and throws, unlike md5Hex, which only prints the same
            // error.
            throw new RuntimeException(e);
        }
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);

        byte[] md5Bytes = md.digest(bytes);
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255, written
            // "ff".
            int val = md5Byte & 0xff;
            // Single-digit values are padded so each byte gives exactly two characters, for
            // example 10 becomes "0a", not "a".
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

    public static String md5(String str) {
        // Gives the same result as md5Hex.
        return md5Hex(str);
    }

    public static String md5Hex(String str) {
        String signStr = new String();
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input may hash differently than
            // md5Salted with an empty salt.
            digest.update(str.getBytes());
            byte[] bs = digest.digest();
            StringBuffer hexValue = new StringBuffer("");
            for (int i = 0; i < bs.length; ++i) {
                int val = bs[i];
                // Adding 256 does the same job as the 0xff mask in md5Salted; for example, -16
                // becomes 240, written "f0".
                if (val < 0) {
                    val += 256;
                }
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            signStr = hexValue.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Empty string when MD5 was unavailable.
        return signStr;
    }

    private static String md5Utf8Hex(String str) {
        MessageDigest digest = null;
        byte[] bs;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Same digest as md5Hex, but the text is encoded explicitly as UTF-8.
            digest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bs = digest.digest();
        StringBuffer hexValue = new StringBuffer("");
        for (int i = 0; i < bs.length; ++i) {
            int val = bs[i];
            if (val < 0) {
                val += 256;
            }
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
