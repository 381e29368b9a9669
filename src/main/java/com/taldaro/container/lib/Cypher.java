/*
 * Encrypts a string with AES in CBC mode and PKCS7 padding, using a key and IV that come from the
 * native "cypher" library, which loads when the class loads. The ciphertext comes back as Base64
 * text, or null if any cipher step throws.
 */
package com.taldaro.container.lib;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cypher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    static {
        System.loadLibrary("cypher");
    }

    /**
     * Its bytes become the AES key, and the cipher only accepts a key of 16, 24 or 32 bytes.
     */
    public static native String getKey();

    /**
     * Its bytes become the IV, which must be 16 bytes for AES-CBC.
     */
    public static native String getIV();

    @SuppressLint("TrulyRandom")
    public static String encrypt(String text) {
        String key = getKey();
        String iv = getIV();
        // getBytes without a charset uses the platform default encoding, so the key, the IV and
        // the text are all converted the same way.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec ivParameter = new IvParameterSpec(iv.getBytes());
        String encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);
            byte[] byteData = cipher.doFinal(text.getBytes());
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            encrypted = Base64.encodeToString(byteData, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return encrypted;
    }
}
