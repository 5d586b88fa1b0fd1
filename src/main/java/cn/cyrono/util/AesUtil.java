package cn.cyrono.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, carrying the ciphertext as
 * Base64 text. Keys are built from a string by right-padding it with '0' characters to 16 and
 * encoding it as UTF-8. Both directions catch every exception, log it and return null instead of
 * throwing, so callers must check for null.
 */
public class AesUtil {
    private static final String TAG = AesUtil.class.getSimpleName() + " --> ";
    private static final String ALGORITHM = "AES";
    /**
     * No IV is used, so encrypting the same text with the same key always gives the same Base64
     * output.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * 密钥长度
     */
    public static final int KEY_LENGTH = 16;
    private static final String PAD_CHAR = "0";
    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * 编码
     *
     * @param byteArray 二进制数组
     * @return base64 String
     */
    public static String base64Encode(byte[] byteArray) {
        // NO_WRAP keeps the output on one line with no newline characters.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * 解码Base64
     *
     * @param base64 base64
     * @return byte[]
     */
    public static byte[] base64Decode(String base64) {
        // Uses the same flag as base64Encode, so its output decodes back to the original bytes.
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * 加密，将AES已加密字节再转为base64
     *
     * @param str       明文
     * @param secretKey 密钥
     * @return Base64密文
     */
    public static String encrypt(String str, String secretKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(secretKey));
            // The plaintext is encoded as UTF-8, matching the decoding in decrypt.
            byte[] bytes = cipher.doFinal(str.getBytes(UTF8));
            return base64Encode(bytes);
        } catch (Exception e) {
            logError(e);
            // null stands for any failure, including a key whose byte length is not a valid AES
            // size.
            return null;
        }
    }

    /**
     * base64内容解密
     *
     * @param base64Str base64
     * @param secretKey 密钥
     * @return 解密后的串
     */
    public static String decrypt(String base64Str, String secretKey) {
        try {
            byte[] bytes = base64Decode(base64Str);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, buildKey(secretKey));
            byte[] plainBytes = cipher.doFinal(bytes);
            return new String(plainBytes, UTF8);
        } catch (Exception e) {
            logError(e);
            // A wrong key, corrupt Base64 or bad padding all end here and give null.
            return null;
        }
    }

    private static void logError(Exception e) {
        e.printStackTrace();
        Log.e(TAG, TAG + e);
    }

    /**
     * 制做秘钥key, 如果可选秘钥key小于密钥长度则在可选秘钥kye后面补0
     *
     * @param optionalKey 可选秘钥, key
     * @return SecretKeySpec
     */
    public static SecretKeySpec buildKey(String optionalKey) {
        // Only short keys are padded. Longer keys pass through unchanged, so their UTF-8 length
        // must itself be 16, 24 or 32 bytes, or init throws. Padding counts characters, not bytes,
        // so a short key with non-ASCII characters can still come out longer than 16 bytes.
        optionalKey = padKey(optionalKey, KEY_LENGTH, PAD_CHAR);
        return new SecretKeySpec(optionalKey.getBytes(UTF8), ALGORITHM);
    }

    private static String padKey(String optionalKey, int length, String text) {
        int size = optionalKey.length();
        // Keys of 16 or more characters are returned as they are; for example, "abc" (size 3) gets
        // 13 '0' characters appended to make "abc0000000000000".
        if (size < length) {
            StringBuilder optionalKeyBuilder = new StringBuilder();
            optionalKeyBuilder.append(optionalKey);
            for (int i = 0; i < length - size; i++) {
                optionalKeyBuilder.append(text);
            }
            optionalKey = optionalKeyBuilder.toString();
        }
        return optionalKey;
    }
}
