/*
 * Encrypts a byte array with AES, taking the key from a string's UTF-8 bytes and the IV from the
 * string's bytes. Any failure is printed and gives a null result.
 */
package com.taldaro.crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * wrapper for javax.crypto.Cipher
 *
 */
public class AesCipher {

    /**
     * The string's UTF-8 bytes are used directly as the key, so a 16-character string of digits
     * gives a 16-byte AES-128 key.
     */
    private static SecretKeySpec keyFrom(String hex) {
        byte[] keyBytes = hex.getBytes(Charset.forName("UTF-8"));
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] encryptCbc(String key, String iv, byte[] bytes) {
        return transform(key, iv, bytes, "AES/CBC/PKCS5Padding");
    }

    public static byte[] transform(String key, String iv, byte[] bytes, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            // The cipher is always in encrypt mode, whatever mode string is passed. An unknown
            // algorithm or a wrong key or IV length ends in null instead of an exception.
            cipher.init(Cipher.ENCRYPT_MODE, keyFrom(key), new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
