/*
 * Handles files that begin with a fixed ten-byte marker. isMarked checks for the marker, and
 * decryptAes skips it and decrypts the rest with AES in ECB mode under a key hashed from a string.
 * Errors are printed and reported as null or false rather than thrown.
 */
package com.taldaro.crypto;

import android.annotation.SuppressLint;

import org.apache.commons.io.IOUtils;
import app.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

    /**
     * Hashes the key string's UTF-8 bytes with SHA-256, so any string yields a 32-byte AES-256
     * key. It returns null only when SHA-256 is unavailable.
     */
    private static SecretKeySpec sha256Key(String key) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        digest.update(key.getBytes(Charset.forName("UTF-8")));
        return new SecretKeySpec(digest.digest(), "AES");
    }

    /**
     * Builds a new array on each call, so a caller that changes its copy cannot affect any other
     * caller.
     */
    public static byte[] marker() {
        return new byte[] { 0x00, 0x03, 0x01, 0x03, 0x04, 0x00, 0x08, 0x02, 0x08, 0x08 };
    }

    @SuppressLint("GetInstance")
    public static byte[] decryptAes(String key, String filePath) {
        SecretKeySpec keySpec = sha256Key(key);
        byte[] bytes = readBodyBytes(filePath);

        try {
            // ECB takes no IV, so only the key is passed to init.
            Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] readBodyBytes(String filePath) {
        FileInputStream is = null;
        byte[] marker = marker();
        byte[] bytes = null;

        try {
            is = new FileInputStream(filePath);
            // Skipping the marker length leaves only the encrypted body to be read. If opening or
            // reading fails, bytes stays null.
            is.skip(marker.length);
            bytes = StreamUtils.readStreamBytes(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bytes;
    }

    public static boolean isMarked(String filePath) {
        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            return false;
        }

        byte[] marker = marker();
        FileInputStream is = null;
        try {
            is = new FileInputStream(imgFile);
            for (byte aByte : marker) {
                // read returns 0 to 255, or -1 at end of file. The marker bytes are small
                // non-negative values, so they compare directly, and a file shorter than ten bytes
                // fails when read reaches -1.
                if (is.read() != aByte) {
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(is);
        }
        return true;
    }

}
