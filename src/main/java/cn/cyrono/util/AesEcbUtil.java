/*
 * Decrypts Base64 AES-ECB text with the raw key bytes and returns the plaintext as a String.
 * Unlike AesUtil, the key is not padded, and every error is passed on to the caller.
 */
package cn.cyrono.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEcbUtil {


    public static String decrypt(String encryptedText, String secretKey) throws Exception {
        LogUtil.logFormat("AESECB", "#AESECB.decrypt# encryptedText=%s", encryptedText);
        byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
        // Key bytes come from the platform default charset and must total 16, 24 or 32, or init
        // throws.
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        // For AES's 16-byte block this padding matches the PKCS5Padding that AesUtil uses.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted);
    }
}
